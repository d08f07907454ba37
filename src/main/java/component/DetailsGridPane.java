package component;

import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class DetailsGridPane extends GridPane implements CustomComponent {
	
	public DetailsGridPane() {
		loadComponent(DetailsGridPane.class);
	}
	
	/**
	 * Fügt ein neue Zeile am Ende hinzu
	 */
	public void addRow(Node... children) {
		// Nodes without a row index are skipped; an empty grid gives -1, so the first row is 0.
		// With rows 0 to 2 used, the new row is 3.
		int maxRowIndex = getChildren().stream()
		.map(GridPane::getRowIndex)
		.filter(Objects::nonNull)
		.mapToInt(Integer::intValue).max().orElse(-1);
		
		super.addRow(maxRowIndex + 1, children);
	}
	
	/**
	 * Fügt eine neue Zeile an der angegebenen Position ein
	 */
	public void insertRow(int index, Node... children) {
		// Neue Zeile hinzufügen
		if (getRowConstraints().size() > index)
			getRowConstraints().add(index, new RowConstraints());
		
		// Restliche Zeilen um eins verschieben
		for (Node node : getChildren()) {
            Integer currentRowIndex = GridPane.getRowIndex(node);
            // Example: inserting at 1 moves nodes in rows 1 and 2 to rows 2 and 3, leaving row 1
            // free.
            if (currentRowIndex != null && currentRowIndex >= index) {
                GridPane.setRowIndex(node, currentRowIndex + 1);
            }
        }
		this.addRow(index, children);
	}
}
