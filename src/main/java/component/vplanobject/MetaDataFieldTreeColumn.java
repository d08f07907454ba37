/*
 * Shows one MetaDataField of each VPlanObjectProperty row in a tree table column, and also sorts
 * rows by that same field. The constructor sets the header text, puts read-only check boxes in the
 * cells of Boolean fields, and picks the cell values. For DataUtils.DISPLAY_TITLE the value is
 * computed by DataUtils.getVPODisplayTitle; for any other field it is the row's own property for
 * the field. compare uses getComparator, which orders null values by the column's current sort
 * direction and reverses the order itself when the column sorts descending; enum fields instead
 * always put nulls first in natural order.
 */
package component.vplanobject;

import adapter.VPlanObjectProperty;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;

import queries.spec.MetaDataField;

import util.ComponentUtils;
import util.DataUtils;

public class MetaDataFieldTreeColumn<T extends Comparable<T>>
		extends TreeTableColumn<VPlanObjectProperty, T>
		implements Comparator<VPlanObjectProperty> {
	
	/**
	 * Never null; it is checked in the constructor and decides both the cell values and the sort
	 * order.
	 */
	private MetaDataField<T> field;
	
	public MetaDataFieldTreeColumn(MetaDataField<T> field) {
		this(field, null);
	}
	
	public MetaDataFieldTreeColumn(MetaDataField<T> field, String text) {
		Objects.requireNonNull(field);
		this.field = field;
		
		// Spaltentitel
		setText(text != null && !text.isEmpty() ? text : field.getDisplayTitle());
		setEditable(false);
		
		
		// Für boolsche Werte CheckBox anstelle von String setzen
		if (Boolean.class.isAssignableFrom(field.getType())) {
			setCellFactory(column -> {
				return new TreeTableCell<VPlanObjectProperty, T>() {
					private CheckBox cbx = new CheckBox();
					{
						// Disabled so the box only shows the value and cannot be clicked.
						cbx.setDisable(true);
						// The cast only holds because this factory is used just for Boolean
						// fields, so T is Boolean here.
						cbx.selectedProperty().bind((ObservableValue<Boolean>) itemProperty());
					}
					
					@Override
					protected void updateItem(T item, boolean empty) {
						super.updateItem(item, empty);
						// Empty rows get no graphic, so no stray unchecked box shows below the
						// data.
						if (!empty) setGraphic(cbx);
						else setGraphic(null);
					}
				};
			});
		}
		
		
		// Datensätze ansprechen
		if (field == DataUtils.DISPLAY_TITLE) {
			
			/*
			 * Spaltenwert: Anzeigetitel (gesondert)
			 */
			setCellValueFactory(param ->
				new ReadOnlyObjectWrapper(
					DataUtils.getVPODisplayTitle(
						param
							.getValue()
							.getValue()
					)
				)
			);
			
			setMinWidth(250);
			
		} else {
			
			/*
			 * Spaltenwert: normales Datenfeld
			 */
			setCellValueFactory(param ->
			Optional
				.ofNullable(param.getValue().getValue())
				.map(
					(VPlanObjectProperty vpop) ->
					vpop.getProperty(field)
				)
				.orElse(new SimpleObjectProperty()));
			
			ComponentUtils.setColumnMinWidthByTextWidth(this);
			
		}
		
		
	}
	
	public MetaDataField<T> getField() {
		return field;
	}
	
	@Override
	public int compare(VPlanObjectProperty o1, VPlanObjectProperty o2) {
		if (field == DataUtils.DISPLAY_TITLE) {
			return getComparator(this)
					.compare(
							(T) DataUtils.getVPODisplayTitle(o1),
							(T) DataUtils.getVPODisplayTitle(o2));
		} else {
			// Enum values skip getComparator, so their nulls stay first whatever the sort
			// direction.
			if (field.getType().isEnum()) {
				/*
				 * Enumerationen dürfen null sein; Nullwerte werden per Comparator#nullsFirst am Anfang sortiert.
				 */
				return Objects.compare(o1.getField(field),
					o2.getField(field),
					Comparator.nullsFirst(Comparator.naturalOrder()));
			} else
				return getComparator(this)
						.compare(o1.getField(field), o2.getField(field));
		}
	}
	
	private static <R extends Comparable<R>> Comparator<R> getComparator(MetaDataFieldTreeColumn<R> column) {
		/*
		 * Vergleicher, der Nullwerte gesondert und abhängig von der Sortierrichtung behandelt.
		 */
		final Comparator<R> actualComparator;
		/*
		 * Einen (nicht case-sensiblen) alphanumerischen Comparator setzen, falls das Feld Zeichenketten enthält
		 */
		if (column.field.getType() == String.class)
			actualComparator = (Comparator<R>) DataUtils.ALPHANUMERIC_COMPARATOR_CASE_INSENSITIVE;
		else
			actualComparator = Comparator.naturalOrder();
		
		// Nulls come first when ascending and last otherwise. For example, ascending with o1 =
		// null and o2 = "b" gives -1; descending gives 1. For two non-null values the arguments
		// are swapped when descending.
		return (o1, o2) -> {
			int c = 0;
			
			if (o1 == null) {
				if (o2 == null)
					c = 0;
				else
					c = column.getSortType() == SortType.ASCENDING ? -1 : 1;
			} else {
				if (o2 == null)
					c = column.getSortType() == SortType.ASCENDING ? 1 : -1;
				else
					c = column.getSortType() == SortType.ASCENDING ?
							actualComparator.compare(o1, o2) :
							actualComparator.compare(o2, o1);
			}
			
			return c;
		};
	}
	
}
