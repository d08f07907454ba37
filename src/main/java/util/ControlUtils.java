package util;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

public class ControlUtils {
	
	/**
	 * Gibt die Liste der Werte in der Selection der Baumtabelle zurück
	 * @param ttv
	 * @return
	 */
	public static <T> List<T> getSelectedItemValues(TreeTableView<T> ttv) {
		// Returns a new list in selection-model order, so later selection changes are not
		// reflected.
		return ttv.getSelectionModel().getSelectedItems().stream()
				.map(TreeItem::getValue)
				.collect(Collectors.toList());
	}

}
