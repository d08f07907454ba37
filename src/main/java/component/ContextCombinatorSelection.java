/*
 * Radio-button pair for choosing Or or And as the context combinator, kept in two-way sync with an
 * ObjectProperty. The property listener selects the matching button, the button listeners write
 * the property back, and the property starts at Context.DEFAULT_COMBINATOR.
 */
package component;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.HBox;

import queries.data.search.Combinator;

import util.Context;

public class ContextCombinatorSelection extends HBox implements CustomComponent {
	
	@FXML
	private RadioButton rbtOr, rbtAnd;
	
	private ObjectProperty<Combinator> contextCombinator;
	
	public ContextCombinatorSelection() {
		loadComponent(ContextCombinatorSelection.class);
		
		this.contextCombinator = new SimpleObjectProperty<>();
		
		// Registered before the default is set so the initial value already selects a button; any
		// combinator other than Or or And throws.
		contextCombinator.addListener((obs, oldValue, newValue) -> {
			switch(newValue) {
			case Or:
				rbtOr.setSelected(true);
				break;
			case And:
				rbtAnd.setSelected(true);
				break;
			default:
				throw new IllegalArgumentException(String.format("Combinator %s wird derzeit nicht als ContextCombinator unterstützt!", newValue));
			}
		});
		
		contextCombinator.set(Context.DEFAULT_COMBINATOR);
		
		rbtOr.selectedProperty().addListener((obs, oldValue, newValue) -> {
			// Only the newly selected button writes back, the deselection of the other is ignored,
			// and setting an unchanged value fires no change event, so the two listeners do not
			// loop.
			if (newValue)
				contextCombinator.set(Combinator.Or);
		});
		
		rbtAnd.selectedProperty().addListener((obs, oldValue, newValue) -> {
			if (newValue)
				contextCombinator.set(Combinator.And);
		});
		
	}
	
	public Combinator getContextCombinator() {
		return contextCombinator.get();
	}
	
	public ObjectProperty<Combinator> contextCombinatorProperty() {
		return contextCombinator;
	}
}
