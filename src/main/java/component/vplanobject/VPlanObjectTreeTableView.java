/*
 * Provides a tree table of object rows under a hidden empty root, with a sort policy that orders
 * the children at every level of the tree. Each row shows a context menu only while the row is
 * selected and the menu has items; the context selection menu adds itself to that menu while it is
 * visible. Overloaded helpers add metadata-field and relation columns at a given index or append
 * them, and find or remove them again. The static setup method clears the columns, adds the
 * standard ID and title columns, and passes the catalog's extra fields and relations to
 * addColumns.
 */
package component.vplanobject;

import adapter.VPlanObjectProperty;

import catalog.ModelCatalog;
import catalog.VPlanObjectCatalog;

import component.ContextSelectionMenu;
import component.CustomComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javafx.beans.binding.When;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.util.Callback;

import model.catalog.UsedObjectsCatalog;

import queries.data.VPlanObject;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecVPlanObject;

import util.DataUtils;
import util.TreeItemIterator;

/**
 * TODO: Implement row factory with de-selection of rows which are added via search (do the same for VPlanObjectTables!)
 *
 */
public class VPlanObjectTreeTableView extends TreeTableView<VPlanObjectProperty> implements CustomComponent {

    /**
     * Turns a string extractor into a cell value factory; a NullPointerException during extraction
     * renders an empty string, so a missing nested value leaves the cell blank instead of failing.
     */
    public static final Function<Function<VPlanObjectProperty, String>, Callback<TableColumn.CellDataFeatures<VPlanObjectProperty, String>, ObservableValue<String>>>
            STRING_CELL_VALUE_FACTORY = stringValue -> param -> {
        try {
            return new ReadOnlyStringWrapper(stringValue.apply(param.getValue()));
        } catch (NullPointerException e) {
            return new ReadOnlyStringWrapper("");
        }
    };

    @FXML
    private TreeTableColumn<VPlanObjectProperty, String> displayTitleColumn;

    private ContextMenu rowContextMenu;
    private ListProperty<MenuItem> rowContextMenuItems;

    public VPlanObjectTreeTableView() {
        loadComponent(VPlanObjectTreeTableView.class);
        // The empty root is hidden, so the top-level objects appear as first-level rows.
        setRoot(new TreeItem<>());
        setShowRoot(false);

        // The list from TreeItemIterator.toList contains tree items at every depth, and each
        // item's children are sorted separately, so nested rows are ordered too.
        setSortPolicy((tableView) -> {
            TreeItemIterator.toList(getRoot(), false)
                    .forEach((item) -> {
                        FXCollections.sort(item.getChildren(), (o1, o2) -> {
                            int result = 0;
                            // Columns are tried in sort order and the first non-zero result wins.
                            // A MetaDataFieldColumn uses its own compare first and, on a tie,
                            // falls back to comparing cell texts. Any other column compares cell
                            // texts alphanumerically and case-insensitively, negated when
                            // descending. For example, with sort order [ID, title], two rows with
                            // equal IDs are then ordered by title text. Objects.toString turns a
                            // null cell into the text "null".
                            for (TreeTableColumn<VPlanObjectProperty, ?> col : getSortOrder()) {
                                if (MetaDataFieldColumn.class.isAssignableFrom(col.getClass())
                                        && (result = ((MetaDataFieldColumn) col).compare(o1.getValue(), o2.getValue())) != 0
                                        || (result = DataUtils.ALPHANUMERIC_COMPARATOR_CASE_INSENSITIVE.compare(
                                        Objects.toString(col.getCellData(o1)), Objects.toString(col.getCellData(o2)))
                                        * (col.getSortType() == TreeTableColumn.SortType.DESCENDING ? -1 : 1)) != 0) {
                                    break;
                                }
                            }
                            return result;
                        });
                    });
            // Returning true tells the table that sorting succeeded.
            return true;
        });
        // Replacing the root re-sorts the table, so new content follows the current sort order.
        rootProperty().addListener((ChangeListener<? super TreeItem<VPlanObjectProperty>>) (observable, oldRoot, newRoot) -> {
            sort();
        });

        /* Setting visibility of the table menu button to true so the columns can be selected. */
        setTableMenuButtonVisible(true);

        /* Default fields to display. */
        // TODO: Move this declaration to another place?
        displayTitleColumn = addColumn(DataUtils.DISPLAY_TITLE);

        /* Initializing the row context menu; it is only shown for selected rows when it has items. */
        ContextSelectionMenu ctxSelection = new ContextSelectionMenu(); // TODO: Externalise!
        // Stored in the node's properties under this key so that other code can look up the
        // context selection menu.
        getProperties().put("Kontextobjekt für", ctxSelection);

        rowContextMenu = new ContextMenu();
        // Wrapping the menu's item list in a ListProperty makes its emptiness observable for the
        // row binding below.
        rowContextMenuItems = new SimpleListProperty<>(rowContextMenu.getItems());
        /* The context selection is an item of the row context menu while it has items itself. */
        ctxSelection.visibleProperty().addListener((obs, o, visible) -> {
            // When visible, the context selection is put at index 0 so it appears at the top of
            // the menu.
            if (visible) rowContextMenuItems.add(0, ctxSelection); else rowContextMenuItems.remove(ctxSelection);
        });

        setRowFactory((tableView) -> {
            TreeTableRow<VPlanObjectProperty> row = new TreeTableRow<>();
            // A row has the menu only while it is selected and the menu has items; otherwise it is
            // null, so right-clicking an unselected row shows nothing.
            row.contextMenuProperty().bind(
                    new When(row.selectedProperty().and(rowContextMenuItems.emptyProperty().not()))
                            .then(rowContextMenu)
                            .otherwise((ContextMenu) null));
            return row;
        });

        /* Auto-expanding the selected item. */
        getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) ->
                Optional.ofNullable(getSelectionModel().getSelectedItem()).ifPresent((i) -> i.setExpanded(true)));
    }

    public VPlanObjectTreeTableView(VPlanObjectCatalog catalog) {
        this();
        Objects.requireNonNull(catalog);

        // Catalog-specific columns are added after the display title column that the default
        // constructor created.
        addColumns(catalog.getAdditionalListFields(), catalog.getAdditionalListRelations());
    }

    public ContextMenu getRowContextMenu() {
        return rowContextMenu;
    }

    public void addColumns(Set<MetaDataField<?>> fields, Map<List<GeneralRelationView>, Set<MetaDataField<?>>> relations) {
        /* Order of the added columns:
         * 1. Mandatory one-relations: inserted at the leftmost positions.
         * 2. Fields: all appended.
         * 3. Other one-relations: appended. */
        List<Map.Entry<List<GeneralRelationView>, Set<MetaDataField<?>>>>
                oneMandatoryRelationPaths = new ArrayList<>(), oneRelationPaths = new ArrayList<>();

        // Only paths that are one or one-mandatory relations become columns; all other relation
        // paths are ignored. The cardinality of the last relation on the path decides which group
        // a path goes into.
        for (Map.Entry<List<GeneralRelationView>, Set<MetaDataField<?>>> entry : relations.entrySet()) {
            if (DataUtils.isOneOrOneMandatoryRelationPath(entry.getKey())) {
                GeneralRelationView lastGRV = DataUtils.getLastItem(entry.getKey());
                if (DataUtils.CARDINALITY_ONEMANDATORY.test(lastGRV)) {
                    oneMandatoryRelationPaths.add(entry);
                } else {
                    oneRelationPaths.add(entry);
                }
            }
        }

        // TODO: Define AT which position the mandatory relation columns should rather "visually" appear:
        // TODO: At the leftmost position or after/before the fields column?
        // Optimal: integrate sub-objects into TreeItem if possible?
        if (!oneMandatoryRelationPaths.isEmpty()) {
            // Positions 0, 1, 2 and so on keep the mandatory columns leftmost, in map iteration
            // order; for example, two entries land at 0 and 1 and push existing columns to the
            // right.
            int insertionPos = 0;
            for (Map.Entry<List<GeneralRelationView>, Set<MetaDataField<?>>> entry : oneMandatoryRelationPaths) {
                MetaRelation lastRelation = DataUtils.getLastItem(entry.getKey()).getMetaRelation();
                // A field set equal to the default list relation fields uses the relation-only
                // constructor; any other set is passed to the column.
                getColumns().add(insertionPos++, entry.getValue().equals(VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS)
                        ? new NestedMetaRelationColumn(lastRelation)
                        : new NestedMetaRelationColumn(entry.getValue(), lastRelation));
            }
        }

        /* Fields. */
        if (fields != null) {
            for (MetaDataField<?> field : fields) {
                // A non-Comparable field throws, but columns added earlier in this call, such as
                // mandatory relation columns and earlier fields, stay in the table.
                if (!Comparable.class.isAssignableFrom(field.getType())) {
                    throw new IllegalArgumentException(String.format(
                            "Feld %1$s ist nicht vom Typ MetaDataField<%2$s extends Comparable<%2$s>>!", field, field.getType()));
                }
                // The raw cast is needed so the field matches the Comparable-bounded generic
                // addColumn; the check above guarantees the type.
                addColumn((MetaDataField) field); // yes, casting it must be possible here
            }
        }

        for (Map.Entry<List<GeneralRelationView>, Set<MetaDataField<?>>> entry : oneRelationPaths) {
            /* Non-mandatory one-relations. */
            MetaRelation lastRelation = DataUtils.getLastItem(entry.getKey()).getMetaRelation();
            // Non-mandatory relation columns go after the field columns and always receive their
            // field set.
            getColumns().add(new NestedMetaRelationColumn(entry.getValue(), lastRelation));
        }
    }

    /* ======== ADD & REMOVE COLUMNS ======== */

    public <T extends Comparable<T>> MetaDataFieldColumn<T> addColumn(MetaDataField<T> field) {
        return addColumn(field, null);
    }

    public <T extends Comparable<T>> MetaDataFieldColumn<T> addColumn(MetaDataField<T> field, String headerText) {
        // An index of -1 means append; see the index rule in addColumn(int, TreeTableColumn).
        return addColumn(-1, field, headerText);
    }

    public <T extends Comparable<T>> MetaDataFieldColumn<T> addColumn(int index, MetaDataField<T> field) {
        return addColumn(index, field, null);
    }

    public <T extends Comparable<T>> MetaDataFieldColumn<T> addColumn(int index, MetaDataField<T> field, String headerText) {
        Objects.requireNonNull(field);

        MetaDataFieldColumn<T> fieldColumn = new MetaDataFieldColumn<>(field, headerText);
        addColumn(index, fieldColumn);
        return fieldColumn;
    }

    public TreeTableColumn<VPlanObjectProperty, ?> addColumn(GeneralRelationView rel) {
        return addColumn(-1, rel);
    }

    public TreeTableColumn<VPlanObjectProperty, ?> addColumn(GeneralRelationView rel, String headerText) {
        return addColumn(-1, rel, headerText);
    }

    public TreeTableColumn<VPlanObjectProperty, ?> addColumn(int index, GeneralRelationView rel) {
        // The header defaults to the relation's display title at the view's position.
        return addColumn(index, rel, rel.getMetaRelation().getDisplayTitle(rel.getPosition()));
    }

    public TreeTableColumn<VPlanObjectProperty, ?> addColumn(int index, GeneralRelationView rel, String headerText) {
        TreeTableColumn<VPlanObjectProperty, ?> col =
                new NestedMetaRelationColumn(headerText, rel.getMetaRelation());
        addColumn(index, col);
        return col;
    }

    public void addColumn(int index, TreeTableColumn<VPlanObjectProperty, ?> col) {
        Objects.requireNonNull(col);

        // Any negative index appends: with three columns, -1 becomes position 3. An index larger
        // than the size is passed on unchanged to the column list's add.
        getColumns().add(index >= 0 ? index : getColumns().size(), col);
    }

    // TODO: Does not work for NestedMetaRelationColumns, results in a casting
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> MetaDataFieldColumn<T> getColumn(MetaDataField<T> field) {
        for (TreeTableColumn<VPlanObjectProperty, ?> col : getColumns()) {
            if (col instanceof MetaDataFieldColumn) {
                MetaDataFieldColumn<T> mdfCol = (MetaDataFieldColumn<T>) col;
                // Fields are matched by identity, not equals; if no column matches, the method
                // throws instead of returning null.
                if (mdfCol.getField() == field) {
                    return mdfCol;
                }
            }
        }
        throw new IllegalArgumentException(String.format("Keine MetaDataFieldColumn für %s vorhanden!", field));
    }

    public NestedMetaRelationColumn getColumn(MetaRelation... relations) {
        List<MetaRelation> relationList = Arrays.asList(Objects.requireNonNull(relations));

        for (TreeTableColumn<VPlanObjectProperty, ?> col : getColumns()) {
            if (col instanceof NestedMetaRelationColumn) {
                NestedMetaRelationColumn nestedCol = (NestedMetaRelationColumn) col;
                // Matches only when the column's relation list equals the given relations in the
                // same order.
                if (nestedCol.getRelations().equals(relationList)) {
                    return nestedCol;
                }
            }
        }
        throw new IllegalArgumentException(String.format("Keine MetaDataFieldColumn für %s vorhanden!", Arrays.asList(relations)));
    }

    public <T extends Comparable<T>> boolean removeColumn(MetaDataField<T> field) {
        // getColumn throws when no column matches, so a missing column raises an exception rather
        // than returning false.
        return getColumns().remove(getColumn(field));
    }

    public <T extends Comparable<T>> boolean removeColumn(MetaRelation... relations) {
        return getColumns().remove(getColumn(relations));
    }

    /* ======== HELPER METHODS ======== */

    /* TODO: Split this into several methods! */
    public static void setUpDefaultAndAdditionalVPlanObjectFields(VPlanObjectTreeTableView table,
                                                                  ModelCatalog<VPlanObject, VPlanObjectProperty> catalog) {
        Objects.requireNonNull(table);
        Objects.requireNonNull(catalog);

        // Clearing also removes the display title column added by the constructor, which is then
        // re-added as the third standard column.
        table.getColumns().clear();
        TreeTableColumn<VPlanObjectProperty, String> vpidCol = table.addColumn(SpecVPlanObject.VPLAN_ID);
        table.addColumn(SpecVPlanObject.USERDEF_ID);
        table.addColumn(DataUtils.DISPLAY_TITLE);

        // The table is sorted by VPLAN_ID by default.
        table.getSortOrder().add(vpidCol);

        Set<MetaDataField<?>> fieldsToAdd = catalog.getAdditionalListFields();
        // Default fields are dropped so that they do not get a second column next to the standard
        // ones.
        fieldsToAdd.removeAll(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS);

        // RELATIONS PART
        Map<List<GeneralRelationView>, Set<MetaDataField<?>>> relationsToAdd = new HashMap<>();

        // For both catalog types the relations are merged into one map; if both apply, a later
        // putAll replaces equal keys.
        if (catalog instanceof VPlanObjectCatalog) {
            VPlanObjectCatalog vpoCat = ((VPlanObjectCatalog) catalog);
            relationsToAdd.putAll(vpoCat.getAdditionalListRelations());
        }

        // TODO: When no longer needed: delete this part
        if (catalog instanceof UsedObjectsCatalog) {
            UsedObjectsCatalog usedObjectsCat = ((UsedObjectsCatalog) catalog);
            relationsToAdd.putAll(usedObjectsCat.getAdditionalListRelations());
        }

        table.addColumns(fieldsToAdd, relationsToAdd);
        // Runs after addColumns, so these two fields play no part in the columns built by this
        // call.
        catalog.addAdditionalListFields(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID); // TODO: Either move before or adapt order
    }
}
