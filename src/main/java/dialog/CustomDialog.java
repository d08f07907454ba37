package dialog;

import java.util.Optional;

/**
 * Interface für benutzerdefinierte Dialoge, welche ihre Ergebnisdaten in einem {@link Optional} speichern.
 *
 *
 * @param <T>
 *            der Datentyp der gespeicherten Ergebnisdaten
 */
public interface CustomDialog<T> {

	/**
	 * Das Ergebnis des {@link CustomDialog}, sofern vorhanden.
	 *
	 * @return das Ergebnis des {@link CustomDialog}, sofern vorhanden
	 */
	public Optional<T> getResult();

}
