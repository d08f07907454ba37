/*
 * Tree-table column for one AmRightDefinition metadata field whose cells let the user pick the
 * given edit right, read right or none.
 */
package component.mangos;

import component.vplanobject.MetaDataFieldColumn;

import queries.data.permission.AmRightDefinition;
import queries.spec.MetaDataField;

public class AmRightDefinitionColumn extends MetaDataFieldColumn<AmRightDefinition> {

    /* Constructors */
    public AmRightDefinitionColumn(MetaDataField<AmRightDefinition> field, AmRightDefinition edit, AmRightDefinition read) {
        super(field);
        // Each cell the column creates gets the same field and the same two rights.
        setCellFactory((treeTableColumn) -> new AmRightDefinitionTreeTableCell(field, edit, read));
    }

}
