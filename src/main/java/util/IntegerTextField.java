/*
 * A text field that accepts only an empty text or a non-negative decimal integer without leading
 * zeros that fits in an int. Any other edit is rejected.
 */
package util;

import com.google.common.base.Strings;

import java.util.Optional;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A TextField with a TextFormatter for Integer values.
 */
public class IntegerTextField extends TextField {

	public IntegerTextField() {
		this(null);
	}

	public IntegerTextField(Integer text) {
		super(Optional.ofNullable(text).map(String::valueOf).orElse(null));
		setTextFormatter(new TextFormatter<>(change -> {
			final String t = change.getControlNewText();
			if (Strings.isNullOrEmpty(t))
				return change;

			// "007" fails the pattern. "3000000000" matches it but overflows parseInt, so the edit
			// is rejected.
			if (t.matches("(0|[1-9][0-9]*)"))
				try {
					Integer.parseInt(t);
					return change;
				} catch (NumberFormatException nfe) {
					return null;
				}

			return null;
		}));
	}
	
}
