package component;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import queries.data.ObjectClass;

import util.ComponentUtils;
import util.DataUtils;
import util.MultiLineLabel;

/**
 * Diese Komponente erlaubt die Auswahl einer Ebene, sowie einer Objektklasse.<br>
 * <br>
 * Diese Ebenen verfügen je über ihre eigenen Objektklassen, wodurch eine
 * bequeme Auswahl gewährleistet wird.
 */
public class SectionObjectClassSelection extends HBox
{
	private Label lblSection;
	private ChoiceBox<DataUtils.Section> chbSection;
	
	private Label lblObjectClass;
	private ChoiceBox<ObjectClass> chbObjectClass;

	/**
	 * Built once per class and shared by every instance: one list per Section, holding that
	 * section's object classes. Every enum value is a key, so a non-null section always finds a
	 * list.
	 */
	private static final Map<DataUtils.Section, ObservableList<ObjectClass>> DATA = Arrays.stream(DataUtils.Section.values()).collect(Collectors.toMap(Function.identity(), sec -> FXCollections.observableArrayList(sec.getObjectClasses())));

	public SectionObjectClassSelection()
	{
		//GUI erzeugen
		setAlignment(Pos.CENTER_LEFT);
		setSpacing(10.0);

		lblSection = new MultiLineLabel("Ebene:");

		chbSection = new ChoiceBox<>(FXCollections.observableArrayList(DataUtils.Section.values()));
		ComponentUtils.setFixedWidth(chbSection, 220.0);
		chbSection.valueProperty().addListener((ChangeListener<DataUtils.Section>)
		(observable, oldValue, newValue) -> {
			
			// A cleared section gets an empty list, so no object class from the previous section
			// stays selectable.
			chbObjectClass.setItems(newValue == null ? FXCollections.emptyObservableList() : DATA.get(newValue));
			
			// Selecting the first entry means a section change always leaves an object class
			// chosen whenever the section has any.
			if(chbObjectClass.getItems().size() > 0)
				chbObjectClass.getSelectionModel().select(0);
		});
		
		lblObjectClass = new MultiLineLabel("Objektklasse:");
		lblObjectClass.disableProperty().bind(chbSection.valueProperty().isNull());
		
		chbObjectClass = new ChoiceBox<>();
		// Follows the label, so both are disabled exactly while no section is chosen.
		chbObjectClass.disableProperty().bind(lblObjectClass.disableProperty());
		ComponentUtils.setFixedWidth(chbObjectClass, 80.0);

		//GUI zusammensetzen
		getChildren().addAll(lblSection, chbSection, lblObjectClass, chbObjectClass);
	}
	
	/**
	 * Beschreibt einen {@link javafx.beans.Observable} des aktuellen Wertes der Ebenen-{@link ChoiceBox}.
	 * 
	 * @return {@link javafx.beans.Observable}
	 */
	public ReadOnlyObjectProperty<DataUtils.Section> sectionProperty()
	{
		return chbSection.valueProperty();
	}
	
	/**
	 * Beschreibt einen {@link javafx.beans.Observable} des aktuellen Wertes der Objektklassen-{@link ChoiceBox}.
	 * 
	 * @return {@link javafx.beans.Observable}
	 */
	public ReadOnlyObjectProperty<ObjectClass> objectClassProperty()
	{
		return chbObjectClass.valueProperty();
	}
	
	/**
	 * Setzt die Auswahl dieser Komponente auf die übergebene Objektklasse.<br>
	 * <br>
	 * Die Ebene wird auf die zur Objektklasse gehörende Ebene gesetzt.
	 * Die Objektklasse wird nur gesetzt, falls eine Ebene gefunden wurde.
	 * 
	 * @param oc Die zu setzende Objektklasse
	 */
	public void setObjectClass(ObjectClass oc)
	{
		DataUtils.Section sec = DataUtils.OBJECTCLASS_SECTION_MAP.get(oc);
		
		// Setting the section fires the listener, which swaps the list and selects its first
		// entry. The object class must therefore be set afterwards, or that selection would
		// override it. An object class with no section clears both choice boxes.
		chbSection.setValue(sec);

		//Ohne Ebene gibt es keine passende Objektklassen-Liste
		if(sec != null)
			chbObjectClass.setValue(oc);
	}
}
