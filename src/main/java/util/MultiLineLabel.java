package util;

import javafx.beans.NamedArg;
import javafx.scene.control.Control;
import javafx.scene.control.Label;

/**
 * Class {@link MultiLineLabel} as a base class for custom implementations. The
 * {@link MultiLineLabel} can grow vertically as far as it wants.
 * 
 *
 */
public class MultiLineLabel extends Label {

	public MultiLineLabel(@NamedArg("text") String text) {

		super(text);
		// Minimum follows the preferred size, so a layout cannot squeeze the label below what its
		// text needs.
		setMinHeight(Control.USE_PREF_SIZE);
		setMinWidth(Control.USE_PREF_SIZE);
	}

}
