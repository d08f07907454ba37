/*
 * A tree-table column that shows how an ID is defined: the DEFINITION_ID_FORMATION text when it is
 * set, else the name of the VPLAN_OBJECT enum value, else an empty string.
 */
package component.vplanobject;

import adapter.VPlanObjectProperty;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TreeItem;

import queries.data.ObjectClass;
import queries.spec.SpecID;

public class IDDefinitionColumn extends MetaDataFieldColumn<String> {
	
	public IDDefinitionColumn() {
		super(SpecID.DEFINITION_ID_FORMATION, "Festlegung");
		
		setCellValueFactory(param -> {
			Optional<VPlanObjectProperty> vpop = Optional.ofNullable(param.getValue()).map(TreeItem::getValue);

			// The binding depends on both properties, so the cell recomputes when either changes.
			// A row with no item gets an empty, unchanging wrapper.
			return vpop.isPresent() ? Bindings.createStringBinding(() -> {
				String definitionIDFormat = vpop.get().getField(SpecID.DEFINITION_ID_FORMATION);
				if (definitionIDFormat != null) {
					return definitionIDFormat;
				}
		
				ObjectClass vplanObject = vpop.get().getField(SpecID.VPLAN_OBJECT);
				if (vplanObject != null) {
					return vplanObject.name();
				}
		
				return "";
			}, vpop.get().getProperty(SpecID.DEFINITION_ID_FORMATION), vpop.get().getProperty(SpecID.VPLAN_OBJECT)) : new ReadOnlyStringWrapper();
		});

		setMinWidth(200);
	}
}
