package adapter;

import javafx.beans.value.WritableObjectValue;

/**
 * Eine Erweiterung des {@link WritableObjectValue} Interfaces, welches die Funktionalit√§t bereitstellt,
 * den aktuellen Wert als Backup abzuspeichern bzw. ein abgespeichertes Backup wieder auf den aktuellen
 * Wert anzuwenden.
 */
public interface BackedUpValue <T> extends WritableObjectValue<T> {

	/**
	 * Setzt das Backup auf den aktuellen Wert zurueck.
	 */
	public void resetBackup();
	
	/**
	 * Setzt den aktuellen Wert auf das Backup zurueck.
	 */
	void applyBackup();
	
}
