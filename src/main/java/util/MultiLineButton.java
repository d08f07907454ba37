package util;

import javafx.beans.NamedArg;
import javafx.scene.control.Button;
import javafx.scene.control.Control;

/**
 * Class {@link MultiLineButton} as a base class for custom implementations. The
 * {@link MultiLineButton} can grow vertically as far as it wants.
 * 
 *
 */
public class MultiLineButton extends Button {

	public MultiLineButton(@NamedArg("text") String text) {
		
		super(text);
		// Minimum follows the preferred size, so a layout cannot squeeze the button below what its
		// text needs.
		setMinHeight(Control.USE_PREF_SIZE);
		setMinWidth(Control.USE_PREF_SIZE);
	}

}
