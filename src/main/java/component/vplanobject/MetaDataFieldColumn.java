/*
 * A generic read-only tree-table column that shows one metadata field of a row's
 * VPlanObjectProperty, optionally reached by following a chain of relations from the row object.
 * It also sorts rows as a Comparator, following the same relation chain. Every constructor
 * delegates to the four-argument one. That constructor picks a check-box cell for Boolean fields
 * and a text cell otherwise, then installs the value factory and sets a minimum width.
 * DISPLAY_TITLE gets special handling in cells, values and comparison: its value comes from
 * DataUtils.getVPODisplayTitle, and its tooltip shows the related object's TITLE.
 */
package component.vplanobject;

import adapter.VPlanObjectProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.control.cell.TextFieldTreeTableCell;
import javafx.util.StringConverter;

import org.apache.commons.lang3.StringUtils;

import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecVPlanObject;

import util.ComponentUtils;
import util.DataUtils;

public class MetaDataFieldColumn<T extends Comparable<T>> extends TreeTableColumn<VPlanObjectProperty, T> implements Comparator<VPlanObjectProperty> {

	public static final double DISPLAY_TITLE_COLUMN_MIN_WIDTH = 250;

	private MetaDataField<T> field;
	/**
	 * Followed in order from the row object. An empty list means the row object itself.
	 */
	private List<MetaRelation> relations;
	/**
	 * Optional. When it is null, cells show Objects.toString with "" for null values.
	 */
	private Function<T, String> cellConverter;

	public MetaDataFieldColumn(MetaDataField<T> field) {
		this(field, (String) null);
	}
	
	public MetaDataFieldColumn(MetaDataField<T> field, String text) {
		this(field, text, new MetaRelation[0]);
	}
	
	public MetaDataFieldColumn(MetaDataField<T> field, MetaRelation... relations) {
		this(field, field.getDisplayTitle(), relations);
	}
	
	public MetaDataFieldColumn(MetaDataField<T> field, String text, MetaRelation... relations) {
		this.field = Objects.requireNonNull(field);
		
		this.relations = new ArrayList<>();
		for (MetaRelation mr : relations) {
			this.relations.add(Objects.requireNonNull(mr));
		}
		
		// A null or empty text falls back to the field's display title.
		setText(StringUtils.defaultIfEmpty(text, field.getDisplayTitle()));
		setEditable(false);
		
		if (Boolean.class.isAssignableFrom(field.getType())) {
			setCellFactory(column -> {
				// The check box reads the cell's observable value, viewed as a BooleanProperty,
				// and cannot be edited.
				TreeTableCell<VPlanObjectProperty, T> cell = (TreeTableCell<VPlanObjectProperty, T>) new CheckBoxTreeTableCell<VPlanObjectProperty, Boolean>(index -> BooleanProperty.booleanProperty((Property<Boolean>) getCellObservableValue(index)));
				cell.setEditable(false);
				
				return cell;
			});
		} else {
			getCellFactory();
			
			setCellFactory(column -> {
				TextFieldTreeTableCell<VPlanObjectProperty, T> cell = new TextFieldTreeTableCell<>();
				cell.setEditable(false);
				cell.setConverter(new StringConverter<T>() {
					
					@Override
					public String toString(T object) {
						return Optional.ofNullable(cellConverter)
						.map(n -> n.apply(object))
						.orElse(Objects.toString(object, ""));
					}
					
					@Override
					public T fromString(String string) {
						throw new UnsupportedOperationException();
					}
				});
				
				Tooltip tooltip = new Tooltip();
				// For the display-title column, the cell follows its row's item and resolves the
				// relation chain into cellVPOP. The tooltip then shows that object's TITLE.
				if (field == DataUtils.DISPLAY_TITLE) {
					ObjectProperty<VPlanObjectProperty> rowItem = new SimpleObjectProperty<>();
					cell.tableRowProperty().addListener((obs, oldRow, newRow) -> {
						// A detached cell unbinds and clears the item, so it stops following a row
						// it no longer belongs to.
						if (newRow == null) {
							rowItem.unbind();
							rowItem.set(null);
						} else {
							@SuppressWarnings("unchecked")
							TreeTableRow<VPlanObjectProperty> row = newRow;
							rowItem.bind(row.itemProperty());
						}
					});
					
					VPlanObjectProperty cellVPOP = new VPlanObjectProperty();
					rowItem.addListener((obs, o, n) -> {
						Optional<VPlanObjectProperty> newCellVPO = Optional.ofNullable(n);
						for (MetaRelation mr : relations) {
							newCellVPO = newCellVPO.map(vpop -> vpop.getProperty(mr));
						}
						// A broken chain clears cellVPOP, which leaves the tooltip text empty.
						cellVPOP.set(newCellVPO.map(ObjectPropertyBase::get).orElse(null));
					});
					tooltip.textProperty().bind(cellVPOP.getProperty(SpecVPlanObject.TITLE));
				} else {
					tooltip.textProperty().bind(cell.textProperty());
				}
				// An empty text gives a null tooltip, so no empty popup appears.
				cell.tooltipProperty().bind(new When(Bindings.isEmpty(tooltip.textProperty())).then((Tooltip) null).otherwise(tooltip));
				
				return cell;
			});
		}
		
		setCellValueFactory(param -> {
			Optional<VPlanObjectProperty> vpop = Optional.ofNullable(param.getValue()).map(TreeItem::getValue);
			// Any link that maps to null empties the Optional, so the cell shows blank.
			for (MetaRelation mr : relations) {
				vpop = vpop.map(v -> v.getProperty(mr));
			}
			if (field == DataUtils.DISPLAY_TITLE) {
				// Computed once as a read-only value. A missing object yields "".
				return new ReadOnlyObjectWrapper<T>((T) vpop.map(DataUtils::getVPODisplayTitle).orElse(""));
			}
			// A missing object gets a fresh empty property rather than null.
			return vpop.map(v -> v.getProperty(field)).orElseGet(SimpleObjectProperty::new);
		});

		if (field == DataUtils.DISPLAY_TITLE) {
			setMinWidth(DISPLAY_TITLE_COLUMN_MIN_WIDTH);
		} else if (field == DataUtils.FP1IO_DISPLAY_TITLE) {
			setMinWidth(200);
		} else {
			ComponentUtils.setColumnMinWidthByTextWidth(this);
		}
	}
	
	public MetaDataField<T> getField() {
		return field;
	}

	public void setCellConverter(Function<T, String> value) {
		this.cellConverter = value;
	}
	
	public Function<T, String> getCellConverter() {
		return cellConverter;
	}

	@Override
	public int compare(VPlanObjectProperty o1, VPlanObjectProperty o2) {
		// Null rows are rejected. Null field values are handled by the comparator's null ordering.
		Objects.requireNonNull(o1);
		Objects.requireNonNull(o2);
		
		for (MetaRelation mr : relations) {
			o1 = o1.getProperty(mr);
			o2 = o2.getProperty(mr);
		}
		if (field == DataUtils.DISPLAY_TITLE) {
			return getComparator(this).compare((T) DataUtils.getVPODisplayTitle(o1), (T) DataUtils.getVPODisplayTitle(o2));
		}
		if (field.getType().isEnum()) {
			// Objects.compare returns 0 when both values are the same reference, including both
			// null, before the comparator is used.
			return Objects.compare(o1.getField(field), o2.getField(field), getComparator(this));
		} else {
			return getComparator(this).compare(o1.getField(field), o2.getField(field));
		}
	}
	
	private static <R extends Comparable<R>> Comparator<R> getComparator(MetaDataFieldColumn<R> column) {
		final Comparator<R> actualComparator;
		if (column.field.getType() == String.class) {
			// ugly hack for Strings
			actualComparator = (Comparator<R>) DataUtils.ALPHANUMERIC_COMPARATOR_CASE_INSENSITIVE;
		} else {
			actualComparator = Comparator.naturalOrder();
		}
		// Ascending puts nulls first in natural order. Descending reverses the order and puts
		// nulls last. Example with integers: ascending gives null, 1, 2; descending gives 2, 1,
		// null.
		return column.getSortType() == SortType.ASCENDING ? Comparator.nullsFirst(actualComparator) : Comparator.nullsLast(actualComparator.reversed());
	}
}
