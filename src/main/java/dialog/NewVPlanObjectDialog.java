package dialog;

import adapter.VPlanObjectProperty;

import catalog.ModelCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.base.Strings;

import component.CustomComponent;
import component.RefObjectBox;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecVPlanObject;

import util.DataUtils;
import util.IntegerTextField;
import util.MultiLineTextArea;

/**
 * Dialog zum Erstellen eines neuen VPlanObjects.
 * 
 * Unterstützte Feldtypen: String, Enum, Boolean, Integer. Neue Felder bei VPlanObject brauchen keine Änderungen,
 * sie können über {@link #addField(queries.spec.MetaDataField) } bereits hinzugefügt werden.
 * Wenn ein neuer Feldtyp dazukommt, muss er hinzugefügt werden.
 */
public class NewVPlanObjectDialog
        extends DetailsGridPaneDialog<VPlanObjectProperty>
        implements CustomDialog<VPlanObjectProperty>,
        CustomComponent {

    public NewVPlanObjectDialog(ObjectClass objectClass) {
        super(NewObjectDialogStrings.fromObjectClass(objectClass).getDialogPrompt());
        if (objectClass != null) {
            // Registered in the constructor, so this modifier is added before any field's
            // modifier. Without an object class, no class is written at all.
            addResultModifier(v -> v.setField(SpecVPlanObject.OBJECTCLASS, objectClass));
        }
    }

    /**
     * Only a mandatory title field, so OK stays locked until a title is typed.
     */
    public static NewVPlanObjectDialog createBasicVPlanObjectDialog(ObjectClass objectClass) {
        return new NewVPlanObjectDialog(objectClass)
                .addField(SpecVPlanObject.TITLE);
    }

    /**
     * Rows appear in call order. The user-defined id and short title may stay empty, while the
     * title is mandatory and gets "(Pflichtfeld)" on a second label line.
     */
    public static NewVPlanObjectDialog createRegularVPlanObjectDialog(ObjectClass objectClass) {
        return new NewVPlanObjectDialog(objectClass)
                .addField(SpecVPlanObject.USERDEF_ID.getDisplayTitle(), SpecVPlanObject.USERDEF_ID, true)
                .addField(SpecVPlanObject.SHORT_TITLE.getDisplayTitle(), SpecVPlanObject.SHORT_TITLE, true)
                .addField(SpecVPlanObject.TITLE.getDisplayTitle() + "\n(Pflichtfeld)", SpecVPlanObject.TITLE);
    }

    /**
     * Fügt ein Pflicht-Eingabefeld für das angegebene Feld hinzu. 
     * Abhängig vom Feldtyp {@link MetaDataField#getType()}
     * wird passender Inputtyp gewählt, z.B. <tt>ChoiceBox</tt> bei Enum-Typen oder <tt>CheckBox</tt> bei boolschen Feldern.
     * 
     * @param field Das Feld, das befüllt werden soll.
     */
    public <T> NewVPlanObjectDialog addField(MetaDataField<T> field) {
        // This overload always makes the field mandatory.
        return addField(field.getDisplayTitle(), field, false);
    }

    /**
     * Fügt ein Eingabefeld für das angegebene Feld hinzu. 
     * Abhängig vom Feldtyp {@link MetaDataField#getType()}
     * wird passender Inputtyp gewählt, z.B. <tt>ChoiceBox</tt> bei Enum-Typen oder <tt>CheckBox</tt> bei boolschen Feldern.
     * 
     * @param field Das Feld, das befüllt werden soll, falls das Eingabefeld nicht leer gelassen wird.
     * @param optional Ob das erzeugte Eingabefeld leer gelassen werden darf.
     */
    public <T> NewVPlanObjectDialog addField(MetaDataField<T> field, boolean optional) {
        return addField(field.getDisplayTitle(), field, optional);
    }

    /**
     * Fügt ein Pflicht-Eingabefeld für das angegebene Feld hinzu. 
     * Abhängig vom Feldtyp {@link MetaDataField#getType()}
     * wird passender Inputtyp gewählt, z.B. <tt>ChoiceBox</tt> bei Enum-Typen oder <tt>CheckBox</tt> bei boolschen Feldern.
     * 
     * @param title Anzeigename des Feldes
     * @param field Das Feld, das befüllt werden soll.
     */
    public <T> NewVPlanObjectDialog addField(String title, MetaDataField<T> field) {
        return addField(title, field, false);
    }

    /**
     * Fügt ein Eingabefeld für das angegebene Feld hinzu. 
     * Abhängig vom Feldtyp {@link MetaDataField#getType()}
     * wird passender Inputtyp gewählt, z.B. <tt>ChoiceBox</tt> bei Enum-Typen oder <tt>CheckBox</tt> bei boolschen Feldern.
     * 
     * @param title Anzeigename des Feldes
     * @param field Das Feld, das befüllt werden soll, falls das Eingabefeld nicht leer gelassen wird.
     * @param optional Ob das erzeugte Eingabefeld leer gelassen werden darf.
     */
    public <T> NewVPlanObjectDialog addField(String title, MetaDataField<T> field, boolean optional) {
        addFieldFull(title, field, optional);
        return this;
    }

    /**
     * Fügt ein Eingabefeld für das angegebene Feld hinzu, wobei die erzeugte Eingabekomponente zurückgegeben wird.
     * Abhängig vom Feldtyp {@link MetaDataField#getType()}
     * wird passender Inputtyp gewählt, z.B. <tt>ChoiceBox</tt> bei Enum-Typen oder <tt>CheckBox</tt> bei boolschen Feldern.
     * 
     * @param title Anzeigename des Feldes
     * @param field Das Feld, das befüllt werden soll, falls das Eingabefeld nicht leer gelassen wird.
     * @param optional Ob das erzeugte Eingabefeld leer gelassen werden darf.
     */
    @SuppressWarnings("unchecked")
    public <T> Node addFieldFull(String title, MetaDataField<T> field, boolean optional) {
        DataUtils.requireNonEmpty(title);
        Objects.requireNonNull(field);

        Node inputField = null;
        BooleanExpression disableCondition = null;
        EventHandler<ActionEvent> btnCancelHandler = null;
        ObjectModifier<VPlanObjectProperty> vpoMod = null;
        // Dispatch goes by the field's declared class, in the order String, Enum, Boolean,
        // Integer. Each branch fills the same four locals, which are registered together below.
        if (String.class.isAssignableFrom(field.getType())) {
            // TextField

            TextField txf = new TextField();
            txf.setMinWidth(250);

            inputField = txf;
            disableCondition = txf.textProperty().isEmpty();
            btnCancelHandler = event -> txf.clear();

            vpoMod = v -> {
                String text = txf.getText();
                // Empty text leaves the field unset on the result, rather than writing an empty
                // string.
                if (!Strings.isNullOrEmpty(text)) {
                    // ACHTUNG field ist von T, aber String passt dazu
                    v.setFieldUntyped(field, text);
                }
            };

        } else if (Enum.class.isAssignableFrom(field.getType())) {
            // EnumComboBox

            ChoiceBox<T> chb = new ChoiceBox<>(FXCollections
                    .observableArrayList(field.getType().getEnumConstants()));
            // A mandatory enum field starts with the first constant already chosen, so OK is not
            // locked at first. An enum type with no constants makes get(0) throw
            // IndexOutOfBoundsException here.
            if (!optional) // Pflichtfeld: ersten Enumwert vorbelegen
                chb.setValue(chb.getItems().get(0));

            inputField = chb;
            disableCondition = chb.valueProperty().isNull();
            btnCancelHandler = event -> chb.getSelectionModel().clearSelection();
            // Unlike the text branches, this writes the value even when nothing is selected. An
            // optional enum field left empty therefore receives null instead of staying unset.
            vpoMod = v -> v.setFieldUntyped(field, chb.getValue());
        } else if (Boolean.class.isAssignableFrom(field.getType())) {
            // Checkbox
            CheckBox cbx = new CheckBox();

            inputField = cbx;
            // A check box is never "empty", so this condition is constantly false. Even a
            // mandatory boolean field never locks OK.
            disableCondition = Bindings.createBooleanBinding(() -> false);
            btnCancelHandler = event -> cbx.setSelected(false);
            // Always writes either true or false. An untouched box yields false, never an unset
            // field.
            vpoMod = v -> v.setFieldUntyped(field, cbx.isSelected());
        } else if (Integer.class.isAssignableFrom(field.getType())) {

            // IntegerTextField
            TextField txf = new IntegerTextField();
            txf.setMinWidth(250);
            inputField = txf;
            disableCondition = txf.textProperty().isEmpty();
            btnCancelHandler = event -> txf.clear();
            vpoMod = v -> {
                String text = txf.getText();
                if (!Strings.isNullOrEmpty(text)) {
                    // Empty text leaves the field unset. Text that is not a valid int, such as
                    // "3000000000" (above 2147483647), makes parseInt throw NumberFormatException
                    // when the result is built.
                    v.setFieldUntyped(field, Integer.parseInt(text));
                }
            };
        } else {
            // Thrown before addInputNode and the other registrations, so a rejected field type
            // leaves the dialog unchanged.
            throw new IllegalArgumentException("Derzeit können nur MetaDataFields vom Typ " +
                    "String, Integer, Boolean oder einem Enum-Typen verarbeitet werden.");
        }

        addInputNode(title, inputField);
        // Every branch builds a disable condition, but it only takes effect for mandatory fields.
        // Optional fields never lock OK.
        if (!optional) {
            // don't allow empty text fields nor missing selections
            addOKDisableCondition(disableCondition);
        }
        // Cancel resets the control, and the modifier reads the control when the result is built.
        // The result therefore reflects the control's state at that moment, not at the time of
        // this call.
        addCancelEventHandler(btnCancelHandler);
        addResultModifier(vpoMod);

        return inputField;
    }

    // <editor-fold defaultstate="collapsed" desc="Boilerplate-Based Convenience Methods">

    /**
     * Wie {@link #addField(queries.spec.MetaDataField) }, nur für <tt>String</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldString(MetaDataField<String> field) {
        addFieldStringFull(field);
        return this;
    }

    /**
     * Wie {@link #addFieldString(queries.spec.MetaDataField) }, gibt aber das TextField zurück.
     */
    public TextField addFieldStringFull(MetaDataField<String> field) {
        return addFieldStringFull(field, false);
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField, boolean) }, nur für <tt>String</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldString(MetaDataField<String> field, boolean optional) {
        addFieldStringFull(field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldString(queries.spec.MetaDataField, boolean) }, gibt aber das TextField zurück.
     */
    public TextField addFieldStringFull(MetaDataField<String> field, boolean optional) {
        return addFieldStringFull(field.getDisplayTitle(), field, optional);
    }

    /**
     * Wie {@link #addField(java.lang.String, queries.spec.MetaDataField, boolean) }, nur für <tt>String</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldString(String title, MetaDataField<String> field, boolean optional) {
        addFieldStringFull(title, field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldString(java.lang.String, queries.spec.MetaDataField, boolean) }, gibt aber das TextField zurück.
     */
    public TextField addFieldStringFull(String title, MetaDataField<String> field, boolean optional) {
        Node inputNode = addFieldFull(title, field, optional);
        // A String field always takes the TextField branch of addFieldFull, so this cast holds.
        return (TextField) inputNode;
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField) }, nur für <tt>Enum</tt>-Felder.
     */
    public <T extends Enum<T>> NewVPlanObjectDialog addFieldEnum(MetaDataField<T> field) {
        addFieldEnumFull(field);
        return this;
    }

    /**
     * Wie {@link #addFieldEnum(queries.spec.MetaDataField) }, gibt aber die <tt>ChoiceBox</tt> zurück.
     */
    public <T extends Enum<T>> ChoiceBox<T> addFieldEnumFull(MetaDataField<T> field) {
        return addFieldEnumFull(field, false);
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField, boolean) }, nur für <tt>Enum</tt>-Felder.
     */
    public <T extends Enum<T>> NewVPlanObjectDialog addFieldEnum(MetaDataField<T> field, boolean optional) {
        addFieldEnumFull(field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldEnum(queries.spec.MetaDataField, boolean) }, gibt aber die <tt>ChoiceBox</tt> zurück.
     */
    public <T extends Enum<T>> ChoiceBox<T> addFieldEnumFull(MetaDataField<T> field, boolean optional) {
        return addFieldEnumFull(field.getDisplayTitle(), field, optional);
    }

    /**
     * Wie {@link #addField(java.lang.String, queries.spec.MetaDataField, boolean) }, nur für <tt>Enum</tt>-Felder.
     */
    public <T extends Enum<T>> NewVPlanObjectDialog addFieldEnum(String title, MetaDataField<T> field, boolean optional) {
        addFieldEnumFull(title, field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldEnum(java.lang.String, queries.spec.MetaDataField, boolean) }, gibt aber die <tt>ChoiceBox</tt> zurück.
     */
    @SuppressWarnings("unchecked")
    public <T extends Enum<T>> ChoiceBox<T> addFieldEnumFull(String title, MetaDataField<T> field,
            boolean optional) {
        Node inputNode = addFieldFull(title, field, optional);
        // An enum field always takes the ChoiceBox branch of addFieldFull, so this cast holds.
        return (ChoiceBox<T>) inputNode;
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField) }, nur für <tt>Boolean</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldBoolean(MetaDataField<Boolean> field) {
        addFieldBooleanFull(field);
        return this;
    }

    /**
     * Wie {@link #addFieldBoolean(queries.spec.MetaDataField) }, gibt aber die <tt>CheckBox</tt> zurück.
     */
    public CheckBox addFieldBooleanFull(MetaDataField<Boolean> field) {
        return addFieldBooleanFull(field, false);
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField, boolean) }, nur für <tt>Boolean</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldBoolean(MetaDataField<Boolean> field, boolean optional) {
        addFieldBooleanFull(field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldBoolean(queries.spec.MetaDataField, boolean) }, gibt aber die <tt>CheckBox</tt> zurück.
     */
    public CheckBox addFieldBooleanFull(MetaDataField<Boolean> field, boolean optional) {
        return addFieldBooleanFull(field.getDisplayTitle(), field, optional);
    }

    /**
     * Wie {@link #addField(java.lang.String, queries.spec.MetaDataField, boolean) }, nur für <tt>Boolean</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldBoolean(String title, MetaDataField<Boolean> field, boolean optional) {
        addFieldBooleanFull(title, field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldBoolean(java.lang.String, queries.spec.MetaDataField, boolean) }, gibt aber die <tt>CheckBox</tt> zurück.
     */
    public CheckBox addFieldBooleanFull(String title, MetaDataField<Boolean> field, boolean optional) {
        Node inputNode = addFieldFull(title, field, optional);
        // A Boolean field always takes the CheckBox branch of addFieldFull, so this cast holds.
        return (CheckBox) inputNode;
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField) }, nur für <tt>Integer</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldInteger(MetaDataField<Integer> field) {
        addFieldIntegerFull(field);
        return this;
    }

    /**
     * Wie {@link #addFieldInteger(queries.spec.MetaDataField) }, gibt aber das TextField zurück.
     */
    public TextField addFieldIntegerFull(MetaDataField<Integer> field) {
        return addFieldIntegerFull(field, false);
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField, boolean) }, nur für <tt>Integer</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldInteger(MetaDataField<Integer> field, boolean optional) {
        addFieldIntegerFull(field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldInteger(queries.spec.MetaDataField, boolean) }, gibt aber das TextField zurück.
     */
    public TextField addFieldIntegerFull(MetaDataField<Integer> field, boolean optional) {
        return addFieldIntegerFull(field.getDisplayTitle(), field, optional);
    }

    /**
     * Wie {@link #addField(java.lang.String, queries.spec.MetaDataField, boolean) }, nur für <tt>Integer</tt>-Felder.
     */
    public NewVPlanObjectDialog addFieldInteger(String title, MetaDataField<Integer> field, boolean optional) {
        addFieldIntegerFull(title, field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldInteger(java.lang.String, queries.spec.MetaDataField, boolean) }, gibt aber das TextField zurück.
     */
    public TextField addFieldIntegerFull(String title, MetaDataField<Integer> field, boolean optional) {
        Node inputNode = addFieldFull(title, field, optional);
        // The Integer branch creates an IntegerTextField, which is a TextField, so this cast
        // holds.
        return (TextField) inputNode;
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField) }, nur für <tt>String</tt>-Felder, 
     * mit mehrzeiliger <tt>TextArea</tt>.
     * 
     * @param field
     * @return dieser Dialog
     */
    public NewVPlanObjectDialog addFieldStringTextArea(MetaDataField<String> field) {
        addFieldStringTextAreaFull(field);
        return this;
    }

    /**
     * Wie {@link #addFieldStringTextArea(queries.spec.MetaDataField) }, gibt aber das <tt>TextArea</tt> zurück.
     */
    public TextArea addFieldStringTextAreaFull(MetaDataField<String> field) {
        return addFieldStringTextAreaFull(field, false);
    }

    /**
     * Wie {@link #addField(queries.spec.MetaDataField, boolean) }, nur für <tt>String</tt>-Felder, 
     * mit mehrzeiliger <tt>TextArea</tt>.
     * 
     * @param field
     * @param optional
     * @return dieser Dialog
     */
    public NewVPlanObjectDialog addFieldStringTextArea(MetaDataField<String> field, boolean optional) {
        addFieldStringTextAreaFull(field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldStringTextArea(queries.spec.MetaDataField, boolean) }, gibt aber das <tt>TextArea</tt> zurück.
     */
    public TextArea addFieldStringTextAreaFull(MetaDataField<String> field, boolean optional) {
        return addFieldStringTextAreaFull(field.getDisplayTitle(), field, optional);
    }

    /**
     * Wie {@link #addField(java.lang.String, queries.spec.MetaDataField, boolean) }, nur für <tt>String</tt>-Felder, 
     * mit mehrzeiliger <tt>TextArea</tt>.
     * 
     * @param title
     * @param field
     * @param optional
     * @return dieser Dialog
     */
    public NewVPlanObjectDialog addFieldStringTextArea(String title, MetaDataField<String> field, boolean optional) {
        addFieldStringTextAreaFull(title, field, optional);
        return this;
    }

    /**
     * Wie {@link #addFieldStringTextArea(java.lang.String, queries.spec.MetaDataField, boolean) }, gibt aber das <tt>TextArea</tt> zurück.
     */
    public TextArea addFieldStringTextAreaFull(String title, MetaDataField<String> field, boolean optional) {

        DataUtils.requireNonEmpty(title);
        Objects.requireNonNull(field);

        Node inputField = null;
        BooleanExpression disableCondition = null;
        EventHandler<ActionEvent> btnCancelHandler = null;
        ObjectModifier<VPlanObjectProperty> vpoMod = null;

        // This variant does not go through addFieldFull's type dispatch. It repeats the String
        // rules: empty text leaves the field unset, and mandatory fields lock OK while empty.
        TextArea txa = new MultiLineTextArea();
        inputField = txa;
        disableCondition = txa.textProperty().isEmpty();
        btnCancelHandler = event -> txa.clear();
        vpoMod = v -> {
            String text = txa.getText();
            if (!Strings.isNullOrEmpty(text)) {
                v.setFieldUntyped(field, text);
            }
        };

        addInputNode(title, inputField);
        if (!optional) {
            // don't allow empty text fields
            addOKDisableCondition(disableCondition);
        }
        addCancelEventHandler(btnCancelHandler);
        addResultModifier(vpoMod);

        return txa;
    }

    /**
     * Wie {@link #addVPlanObjectChoiceFull(queries.spec.MetaRelation) }, gibt aber den Dialog zurück.
     */
    public NewVPlanObjectDialog addVPlanObjectChoice(MetaRelation rel) {
        addVPlanObjectChoiceFull(rel);
        return this;
    }

    /**
     * Wie {@link #addVPlanObjectChoiceFull(java.lang.String, queries.spec.MetaRelation, catalog.ModelCatalog) },
     * mit dem Anzeigenamen der Beziehung als Titel und einem Katalog der Partner-Objektklasse.
     */
    public RefObjectBox addVPlanObjectChoiceFull(MetaRelation rel) {
        Objects.requireNonNull(rel);
        // A new catalog for the partner object class is created on every call, and rel is checked
        // first so null fails before getDisplayTitleSelf.
        return addVPlanObjectChoiceFull(rel.getDisplayTitleSelf(), rel,
                new VPlanObjectCatalog(rel.getObjectClass(MetaRelation.Position.Other)));
    }

    /**
     * Wie {@link #addVPlanObjectChoiceFull(java.lang.String, queries.spec.MetaRelation) }, gibt aber den Dialog zurück.
     */
    public NewVPlanObjectDialog addVPlanObjectChoice(String title, MetaRelation rel) {
        addVPlanObjectChoiceFull(title, rel);
        return this;
    }

    /**
     * Wie {@link #addVPlanObjectChoiceFull(java.lang.String, queries.spec.MetaRelation, catalog.ModelCatalog) },
     * mit einem Katalog der Partner-Objektklasse.
     */
    public RefObjectBox addVPlanObjectChoiceFull(String title, MetaRelation rel) {
        Objects.requireNonNull(rel);
        // Same as above, but with the caller's title; a new partner-class catalog is created on
        // every call.
        return addVPlanObjectChoiceFull(title, rel,
                new VPlanObjectCatalog(rel.getObjectClass(MetaRelation.Position.Other)));
    }

    /**
     * Wie {@link #addVPlanObjectChoiceFull(java.lang.String, queries.spec.MetaRelation, catalog.ModelCatalog) }, gibt aber den Dialog zurück.
     */
    public NewVPlanObjectDialog addVPlanObjectChoice(String title, MetaRelation relation,
            ModelCatalog<VPlanObject, VPlanObjectProperty> vPlanObjects) {
        addVPlanObjectChoiceFull(title, relation, vPlanObjects);
        return this;
    }

    /**
     * Wie {@link #addVPlanObjectChoiceFull(java.lang.String, java.lang.String, queries.spec.MetaRelation, catalog.ModelCatalog) },
     * mit einem aus der Beziehung gebildeten Dialogtitel.
     */
    public RefObjectBox addVPlanObjectChoiceFull(String title, MetaRelation relation,
            ModelCatalog<VPlanObject, VPlanObjectProperty> vPlanObjects) {
        // The dialog title is built from the partner side of the relation, e.g. a partner printing
        // as "Raum" gives "Raum wählen".
        return addVPlanObjectChoiceFull(title, String.format("%s wählen", relation.getOther()), relation, vPlanObjects);
    }

    /**
     * Fügt eine Objektauswahl für die angegebene Beziehung hinzu und gibt die Eingabe-Komponente zurück.
     *
     * @param title
     * @param dialogTitle
     * @param relation
     * @param vPlanObjects
     * @return die Eingabe-Komponente
     */
    public RefObjectBox addVPlanObjectChoiceFull(String title, String dialogTitle, MetaRelation relation,
            ModelCatalog<VPlanObject, VPlanObjectProperty> vPlanObjects) {

        DataUtils.requireNonEmpty(title);
        Objects.requireNonNull(vPlanObjects);

        // Only relations where the new object has at most one partner fit a single-object choice.
        // Others are rejected before anything is added to the dialog. A null relation fails here
        // with NullPointerException, or earlier when the title is derived from it.
        if (!DataUtils.CARDINALITY_ONE_OR_ONEMANDATORY.test(relation.grvSelf()))
            throw new IllegalArgumentException(String.format("Beziehung %s ist nicht möglich für eine Objektauswahl, da das zu "
                    + "erstellende Objekt mehrere Partner haben kann!", relation));

        String dialogPrompt = DataUtils.getObjectClassPlural(relation.getOther());
        // One selection dialog per choice, reused on every click of the box's change action.
        VPlanObjectSelectionDialog dialog = new VPlanObjectSelectionDialog(vPlanObjects, dialogPrompt);
        RefObjectBox refObjectBox = RefObjectBox.createRefObjBox(relation);
        refObjectBox.setDialog(dialog);
        refObjectBox.setChangeRefObjAction(event -> {
            // Objektliste neu laden
            vPlanObjects.fillList();
            // The owner window is looked up at click time. The box therefore only works once this
            // dialog is shown in a scene, but adding it beforehand is fine.
            Optional<VPlanObjectProperty> dialogResult = DialogHelper.customDialog(dialog, dialogTitle, getScene().getWindow());
            // Wenn ok, dann übernehmen, was ausgewählt wurde
            dialogResult.ifPresent(v -> refObjectBox.refObjectProperty().set(v.get()));
        });

        // Bei Pflichtbeziehung ist OK gesperrt, solange kein Objekt ausgewählt ist
        ObservableBooleanValue value = DataUtils.CARDINALITY_ONEMANDATORY.test(relation.grvSelf())
                ? refObjectBox.refObjectProperty().containsNullProperty() : new ReadOnlyBooleanWrapper(false);
        // Cancel resets the reference to null, which locks OK again for a mandatory relation.
        EventHandler<ActionEvent> btnCancelHandler = event -> refObjectBox.refObjectProperty().set(null);
        // Written even when nothing was chosen, so an optional relation left empty is set to null
        // on the result.
        ObjectModifier<VPlanObjectProperty> vpoMod = v -> v.setField(relation, refObjectBox.refObjectProperty().get());

        addInputNode(title, refObjectBox);
        // Always registered, unlike in addFieldFull. For relations that are not mandatory, the
        // condition is a constant false and never locks OK.
        addOKDisableCondition(value);
        addCancelEventHandler(btnCancelHandler);
        addResultModifier(vpoMod);

        return refObjectBox;
    }
    // </editor-fold>

    /**
     * Erstellt ein leeres VPlanObjectProperty.
     * @return das leere Ergebnisobjekt
     */
    @Override
    protected VPlanObjectProperty createEmptyResultObject() {
        // Every result starts from a fresh, empty property. Only what the registered modifiers
        // write ends up on it.
        return new VPlanObjectProperty();
    }
}
