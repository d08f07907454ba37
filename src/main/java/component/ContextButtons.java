/*
 * Up/down button pair loaded from FXML, where each button shows only once an action handler is
 * assigned and both separators show while at least one button does. Tooltips assigned later get
 * the default font.
 */
package component;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.text.Font;

import util.VisibilityHBox;

public class ContextButtons extends VisibilityHBox implements CustomComponent {
	
	@FXML
	private Separator sepLeft, sepRight;
	@FXML
	private Button btnUp, btnDown;

	public ContextButtons() {
		loadComponent(ContextButtons.class);
		
		btnUp.visibleProperty().bind(btnUp.onActionProperty().isNotNull());
		btnDown.visibleProperty().bind(btnDown.onActionProperty().isNotNull());
		sepLeft.visibleProperty().bind(Bindings.or(btnUp.visibleProperty(), btnDown.visibleProperty()));
		sepRight.visibleProperty().bind(sepLeft.visibleProperty());
		
		// Applies to each tooltip assigned after construction; setting the tooltip to null is
		// ignored.
		btnUp.tooltipProperty().addListener((obs, oldValue, newValue) -> { 
			Optional.ofNullable(newValue).ifPresent(t -> t.setFont(Font.getDefault()));
		});
		
		btnDown.tooltipProperty().addListener((obs, oldValue, newValue) -> {
			Optional.ofNullable(newValue).ifPresent(t -> t.setFont(Font.getDefault()));
		});
	}

	public Button getUpButton() {
		return btnUp;
	}
	
	public Button getDownButton() {
		return btnDown;
	}
	
}
