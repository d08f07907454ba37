/*
 * A tree-table cell that edits one AmRightDefinition field through three radio buttons in a single
 * toggle group: the write right, the read right, and "-" for no right. Two listeners link the
 * cell's item to the selected toggle. When the user picks a button, the matching right is written
 * into the row's object through setField. When the item changes, the matching button is selected.
 * The box of buttons is built once and shown only while the cell is not empty.
 */
package component.mangos;

import adapter.VPlanObjectProperty;

import javafx.geometry.Pos;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeTableCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import queries.data.permission.AmRightDefinition;
import queries.spec.MetaDataField;

import util.CustomBindings;
import util.DataUtils;

public class AmRightDefinitionTreeTableCell  extends TreeTableCell<VPlanObjectProperty, AmRightDefinition> {

    /* Fields */
    private HBox hbxRadioButtons;

    /* Constructors */
    public AmRightDefinitionTreeTableCell(MetaDataField<AmRightDefinition> field, AmRightDefinition writeRight, AmRightDefinition readRight) {

        /* Instantiate radio buttons and apply them to the same toggle group */
        RadioButton rbtEdit = new RadioButton(DataUtils.AM_RIGHT_DEFINITION_TO_STRING.get(writeRight));
        rbtEdit.setUserData(writeRight);
        RadioButton rbtRead = new RadioButton(DataUtils.AM_RIGHT_DEFINITION_TO_STRING.get(readRight));
        rbtRead.setUserData(readRight);
        RadioButton rbtNone = new RadioButton("-");
        // "-" starts selected, so the group matches a null item before any value arrives.
        rbtNone.setSelected(true);
        rbtNone.setUserData(null);
        // Setting the minimum width to the preferred width keeps the buttons from shrinking below
        // their label width when the column is narrowed.
        rbtEdit.setMinWidth(Region.USE_PREF_SIZE);
        rbtRead.setMinWidth(Region.USE_PREF_SIZE);
        rbtNone.setMinWidth(Region.USE_PREF_SIZE);
        ToggleGroup tgr = new ToggleGroup();
        tgr.getToggles().addAll(rbtEdit, rbtRead, rbtNone);

        /* Get changes in radio button selection */
        CustomBindings.bindBidirectionalMutex(itemProperty(), tgr.selectedToggleProperty(),
                /* React to user interaction */
                (observable, oldToggle, newToggle) -> {
                    AmRightDefinition newAMRight = null;
                    // Matching is by reference. Any other toggle, meaning "-" or no selection at
                    // all, leaves newAMRight null and clears the field.
                    if (newToggle == rbtEdit) {
                        newAMRight = writeRight;
                    } else if (newToggle == rbtRead) {
                        newAMRight = readRight;
                    }
                    // The value is written to the row's item rather than the cell's item. This
                    // relies on the row holding an item, which is the case whenever the buttons
                    // are visible.
                    getTreeTableRow().getItem().setField(field, newAMRight);
                },
                /* React to changes in the property itself */
                (observable, oldRight, newRight) -> {
                    // Matching is by reference and checks the write right first. If both rights
                    // are the same object, the edit button wins. Null or any other right selects
                    // "-".
                    if (newRight == writeRight) {
                        tgr.selectToggle(rbtEdit);
                    } else if (newRight == readRight) {
                        tgr.selectToggle(rbtRead);
                    } else {
                        tgr.selectToggle(rbtNone);
                    }
                }
        );

        /* Create container for radio buttons and install it as the graphic of this cell */
        hbxRadioButtons = new HBox(10d, rbtEdit, rbtRead, rbtNone);
        hbxRadioButtons.setMinWidth(HBox.USE_PREF_SIZE);
        hbxRadioButtons.setAlignment(Pos.CENTER);

        /* Avoid the cell from wrapping (use pref size of graphic instead) */
        setMinWidth(Region.USE_PREF_SIZE);

    }

    /* Methods */
    @Override
    protected void updateItem(AmRightDefinition item, boolean empty) {

        // The superclass call must come first so that the cell's item and empty state are current
        // before the graphic is chosen.
        super.updateItem(item, empty);

        // Cells are reused, so an empty cell must drop the buttons it may still show from an
        // earlier row.
        if (empty) {
            setGraphic(null);
        } else {
            setGraphic(hbxRadioButtons);
        }

    }

}
