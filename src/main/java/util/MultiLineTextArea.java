package util;

import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Class {@link MultiLineTextArea} as a base class for custom implementations. The
 * {@link MultiLineTextArea} can grow vertically as far as it wants.
 * 
 *
 */
public class MultiLineTextArea extends TextArea {

	/**
	 * Sizes in pixels; the width serves as both minimum and preferred width.
	 */
	public static final int TEXTAREA_MINIMAL_HEIGHT = 110;
	public static final int TEXTAREA_MINIMAL_WIDTH = 350;

	public MultiLineTextArea() {
		super();
		// At least the minimal number of characters should be visible
		setMinWidth(TEXTAREA_MINIMAL_WIDTH);
		setPrefWidth(TEXTAREA_MINIMAL_WIDTH);
		// Otherwise a TextArea is too minimalistic
		setMinHeight(TEXTAREA_MINIMAL_HEIGHT);
		// Only takes effect inside a GridPane. SOMETIMES grows only when no other node in the row
		// is set to ALWAYS.
		GridPane.setVgrow(this, Priority.SOMETIMES);
		setWrapText(true);
	}

}
