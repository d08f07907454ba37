package component.mangos;

import adapter.VPlanObjectProperty;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Table;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeTableCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import queries.spec.SpecVA;
import queries.spec.SpecVPAN;
import queries.spec.SpecVPN;

import util.CustomBindings;
import util.DataUtils;

/**
 * Provides radio button options for {@link queries.spec.SpecVPAN}s to assign to the possessing {@link queries.spec.SpecVA}.
 */
public class AssociatedVPANTableCell extends TreeTableCell<VPlanObjectProperty, SpecVPAN.Type> {

    /* Fields */
    private HBox vpanTypeChoices;
    /**
     * Represents a VPAN's {@link queries.spec.SpecVPAN.Type}.
     */
    private ToggleGroup tgrVPANChoices;
    private RadioButton rbtNoType;
    private BiMap<SpecVPAN.Type, RadioButton> vpanTypeToRbt;
    private BiMap<RadioButton, SpecVPAN.Type> rbtToVPANType;
    /**
     * Contains every possible associated VPAN to the current VPN depending on the combination of {@link queries.spec.SpecVPN.Type} and
     * {@link queries.spec.SpecVA.Type} values found in the current row.
     */
    private Table<SpecVPN.Type, SpecVA.Type, List<RadioButton>> vpnTypeAndVATypeToRbt;

    /**
     * Kept in a field so that the same instance can be detached from the previous row.
     */
    private ChangeListener<VPlanObjectProperty> rowItemListener;
    private ObjectProperty<SpecVPN.Type> vpnType = new SimpleObjectProperty<>();
    public ObjectProperty<SpecVPN.Type> vpnTypeProperty() { return vpnType; }
    public SpecVPN.Type getVPNType() { return vpnType.get(); }
    public void setVPNType(SpecVPN.Type value) { vpnType.set(value); }

    /* Constructors */
    public AssociatedVPANTableCell() {

        /* Create container for radio button selection and apply as graphic */
        vpanTypeChoices = new HBox(10d);
        // The graphic is installed once; only the container's children change as rows change.
        setGraphic(vpanTypeChoices);

        /* Prepare choices (VPANType <--> RadioButton) for VPN <--> VA relations */
        tgrVPANChoices = new ToggleGroup();
        // The "keine" button stands for a null VPAN type and is not in the bimaps.
        rbtNoType = new RadioButton("keine");
        rbtNoType.setMinWidth(Region.USE_PREF_SIZE);
        rbtNoType.setSelected(true);
        tgrVPANChoices.getToggles().add(rbtNoType);
        vpanTypeToRbt = HashBiMap.create();
        /* Fill mapping of type to radiobutton */
        Arrays.asList(SpecVPAN.Type.values()).forEach(
                vpanType -> {
                    RadioButton rbt = new RadioButton(vpanType.toString());
                    rbt.setMinWidth(Region.USE_PREF_SIZE);
                    tgrVPANChoices.getToggles().add(rbt);
                    vpanTypeToRbt.put(vpanType, rbt);
                }
        );
        // The inverse is a view backed by the same bimap, so both directions always agree.
        rbtToVPANType = vpanTypeToRbt.inverse();

        /* Get changes in radio button selection */
        CustomBindings.bindBidirectionalMutex(itemProperty(), tgrVPANChoices.selectedToggleProperty(),
                /* React to user interaction */
                (observable, oldToggle, newToggle) -> {
                    /* Get the selected type and change the property value of the current VPAN object */
                    SpecVPAN.Type newType = null;
                    // The "keine" button has no entry in the bimap and means null.
                    if (newToggle != rbtNoType) {
                        newType = rbtToVPANType.get(newToggle);
                    }
                    // The type is written to the VPAN object reached through REL_REFERS_TO_VA, not
                    // to the row item itself.
                    VPlanObjectProperty vpan = getTreeTableRow().getItem().getProperty(SpecVPAN.REL_REFERS_TO_VA);
                    /* Set type */
                    vpan.setField(SpecVPAN.TYPE, newType);
                },
                /* React to changes in the property itself */
                (observable, oldType, newType) -> {
                    // A null type selects "keine", mirroring how "keine" writes null.
                    tgrVPANChoices.selectToggle(newType == null ? rbtNoType : vpanTypeToRbt.get(newType));
                }
        );

        /* Prepare all choices (VPN type + VA type <--> RadioButton) list */
        vpnTypeAndVATypeToRbt = HashBasedTable.create();
        // Built once per cell. It converts each set of allowed VPAN types into the buttons created
        // above, so every listed button belongs to tgrVPANChoices.
        for (Table.Cell<SpecVPN.Type, SpecVA.Type, Set<SpecVPAN.Type>> typeSetCell : DataUtils.vpnTypeAndVATypeToPossibleVPANType.cellSet()) {
            vpnTypeAndVATypeToRbt.put(typeSetCell.getRowKey(), typeSetCell.getColumnKey(),
                    typeSetCell.getValue().stream().map(vpanTypeToRbt::get).collect(Collectors.toList())
            );
        }

        /* Calculate contents of container */
        rowItemListener = (observable, oldRow, newRow) -> {
            /* Remove all radio buttons */
            vpanTypeChoices.getChildren().clear();
            /* Only offer choices for rows without null properties and with a known VPN type */
            if (newRow != null && !newRow.containsNullProperty().get() && getVPNType() != null) {
                /* Insert NoType rbt */
                vpanTypeChoices.getChildren().add(rbtNoType);
                /* Install the appropriate radio buttons in the HBox container depending on combination of VPN type and VA type */
                vpnTypeAndVATypeToRbt.get(getVPNType(), newRow.getField(SpecVA.TYPE)).forEach(vpanTypeChoices.getChildren()::add);
            }
        };

        /* Call again whenever the underlying row item (or its property) changes */
        tableRowProperty().addListener((observable, oldRow, newRow) -> {
            if (oldRow != null) {
                oldRow.itemProperty().removeListener(rowItemListener);
                // Clears the choices shown for the row this cell is leaving.
                rowItemListener.changed(null, null, null);
            }
            if (newRow != null) {
                newRow.itemProperty().addListener(rowItemListener);
                // Runs the listener immediately, because a row may already hold an item and no
                // item change would follow.
                rowItemListener.changed(null, null, newRow.getItem());
            }
        });
    }

}
