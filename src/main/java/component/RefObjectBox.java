package component;

import adapter.VPlanObjectProperty;

import catalog.ModelCatalog;

import com.google.common.collect.Sets;

import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.VPlanObjectSelectionDialog;

import java.util.Arrays;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;

import util.ContextInfo;
import util.DataUtils;

/**
 * Die Klasse repräsentiert eine Box, die eine Anzeige für ein Referenzobjekt bereithält ({@linkplain #refObjDisplay}) sowie einen Button, über den
 * das Referenzobjekt geändert werden kann.
 */
public class RefObjectBox extends HBox implements CustomComponent {

    /**
     * Konstante für die Titelvorlage im Auswahldialog für ein Referenzobjekt.
     */
    public static final String DIALOG_TITLE_FORMAT = "%s wählen";

    /**
     * Konstante für die Beschreibungsvorlage im Auswahldialog für ein Referenzobjekt.
     */
    public static final String DIALOG_PROMPT_FORMAT = "Verfügbare %s";

    /**
     * Anzeige für das Referenzobjekt.
     */
    @FXML
    private VPlanObjectDisplay refObjDisplay;

    /**
     * Button, aus dem der Auswahldialog für das Referenzobjekt aufgerufen werden kann.
     */
    @FXML
    private Button btnChangeRefObj;

    /**
     * Optional vorhandener Button zum Reset des Referenzobjektes ({@linkplain RefObjectBox#refObjDisplay}) auf null. Der Button ist vorhanden, wenn
     * die Kardinalität 1 besteht, ansonsten ist er <code>null</code>.
     */
    private Button btnResetRefObject;

    /**
     * Dialog zum Auswählen eines Referenzobjektes.
     */
    private VPlanObjectSelectionDialog dialog;

    /**
     * Erzeugt eine {@linkplain RefObjectBox} mit einem Button, der zum Setzen des Referenzobjektes den übergebenen Handler setzt.
     *
     * @param changeRefObjAction Handler zum Setzen des Referenzobjektes
     */
    public RefObjectBox(EventHandler<ActionEvent> changeRefObjAction) {
        // Must run before btnChangeRefObj is used below.
        loadComponent(RefObjectBox.class);
        this.setAlignment(Pos.CENTER_LEFT);
        // A null handler is accepted; the no-argument constructor relies on this.
        btnChangeRefObj.setOnAction(changeRefObjAction);
    }

    /**
     * Erzeugt eine {@linkplain RefObjectBox} ohne Handler für den Button zum Ändern des Referenzobjektes.
     */
    public RefObjectBox() {
        this(null);
    }

    /**
     * Die Methode gibt den {@linkplain EventHandler} zum Ändern des Referenzobjektes zurück.
     *
     * @return der {@linkplain EventHandler} des {@linkplain #btnChangeRefObj Buttons zum Ändern des Referenzobjektes}
     */
    public EventHandler<ActionEvent> getChangeRefObjAction() {
        return btnChangeRefObj.getOnAction();
    }

    /**
     * Die Methode setzt den Handler zum Ändern des Referenzobjektes.
     *
     * @param changeRefObjAction der Handler zum Ändern des Referenzobjektes
     */
    public void setChangeRefObjAction(EventHandler<ActionEvent> changeRefObjAction) {
        btnChangeRefObj.setOnAction(changeRefObjAction);
    }

    /**
     * Die Methode führt die mit dem {@linkplain #btnChangeRefObj Button} assoziierte Aktion aus.
     *
     * @param event das an den Handler weitergereichte Ereignis
     */
    public void activateRefObjectSelection(ActionEvent event) {
        // Requires a handler to be set; otherwise getOnAction() returns null.
        btnChangeRefObj.getOnAction().handle(event);
    }

    public Button getBtnChangeRefObj() {
        return btnChangeRefObj;
    }

    /**
     * Null unless the box was built by createRefObjBox(MetaRelation) for a relation whose own side
     * has cardinality one.
     */
    public Button getBtnResetRefObject() {
        return btnResetRefObject;
    }

    public VPlanObjectDisplay getObjectDisplay() {
        return refObjDisplay;
    }

    /**
     * Die Methode gibt die im {@linkplain VPlanObjectDisplay} hinterlegte Property {@linkplain #refObjDisplay vPlanObjectProperty} zurück.
     *
     * @return die <i>vPlanObjectProperty</i> aus der von der {@linkplain RefObjectBox} enthaltenen Anzeige {@linkplain #refObjDisplay}
     */
    public VPlanObjectProperty refObjectProperty() {
        return refObjDisplay.vPlanObjectProperty();
    }

    public VPlanObjectSelectionDialog getDialog() {
        return dialog;
    }

    public void setDialog(VPlanObjectSelectionDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Die Methode erzeugt eine {@linkplain RefObjectBox} und fügt ihr bei Kardinalität 1 einen {@linkplain #btnResetRefObject Button} hinzu, der das
     * Referenzobjekt auf <code>null</code> setzt.
     *
     * @param rel {@linkplain MetaRelation}, die im Kontext vorliegt
     * @return {@linkplain RefObjectBox} mit/ohne Zusatz-Button
     */
    public static RefObjectBox createRefObjBox(MetaRelation rel) {
        RefObjectBox rbx = new RefObjectBox();
        // The reset button only nulls the display property. With the bidirectional binding of the
        // factory below, this also clears the reference in the model.
        if (DataUtils.CARDINALITY_ONE.test(rel.grvSelf())) {
            rbx.btnResetRefObject = new Button("Löschen");
            rbx.btnResetRefObject.setOnAction(event -> rbx.refObjectProperty().set(null));
            rbx.getChildren().add(rbx.btnResetRefObject);
        }
        return rbx;
    }

    /**
     * Die Methode erzeugt eine neue {@linkplain RefObjectBox}, deren Dialogtitel und -beschreibung aus der Partner-Objektklasse der Beziehungsseite gebildet werden.
     *
     * @param availableObjects das Modell, das die Objektdaten für Referenzobjekte enthält
     * @param modelProperty    das Elternelement-Modell, das für eine entstehende Auswahl die Daten setzen soll
     * @param grv              die {@linkplain GeneralRelationView}, zu der das Referenzobjekt gewählt wird
     * @return die neue {@linkplain RefObjectBox RefObjectBox}
     */
    public static RefObjectBox createRefObjBox(ModelCatalog<VPlanObject, VPlanObjectProperty> availableObjects, VPlanObjectProperty modelProperty,
                                               GeneralRelationView grv) {
        // The dialog lists objects of the partner side's class. A display name X gives the title
        // "X wählen" and the prompt "Verfügbare " followed by the plural.
        ObjectClass oc = grv.getMetaRelation().getObjectClass(grv.getPosition().getPartner());
        return createRefObjBox(availableObjects, modelProperty, grv.getMetaRelation(), String.format(DIALOG_TITLE_FORMAT, oc.getDisplayName()),
                String.format(DIALOG_PROMPT_FORMAT, DataUtils.getObjectClassPlural(oc)));
    }

    /**
     * Die statische Methode dient zum Erzeugen einer {@linkplain RefObjectBox}, die {@linkplain VPlanObject Referenzobjekte} ändern kann.<br>
     * Innerhalb wird die Methode {@linkplain #createRefObjBox(MetaRelation)} aufgerufen. Der Button zum Ändern öffnet einen Auswahldialog aus allen
     * verfügbaren Objekten und weist die Auswahl dem Modell zu. Die Anzeige ist bidirektional an die Referenz im Modell gebunden.
     *
     * @param availableObjects    das Objektmodell für die Auswahl
     * @param modelProperty       das Modell, dessen Referenz geändert wird
     * @param rel                 die Beziehung, zu der das Referenzobjekt gehört
     * @param dialogTitle         der Titel des Auswahldialogs
     * @param dialogPrompt        der Prompt im Auswahldialog
     * @return die neue {@linkplain RefObjectBox}
     */
    public static RefObjectBox createRefObjBox(final ModelCatalog<VPlanObject, VPlanObjectProperty> availableObjects, final VPlanObjectProperty modelProperty,
                                               final MetaRelation rel, String dialogTitle, String dialogPrompt) {
        RefObjectBox rbx = createRefObjBox(rel);

        VPlanObjectSelectionDialog dialog = new VPlanObjectSelectionDialog(availableObjects, dialogPrompt);
        rbx.setDialog(dialog);
        rbx.setChangeRefObjAction(event -> {
            // The available objects are reloaded on every click, before the dialog opens.
            availableObjects.fillList();
            // The box must be part of a scene when the button is used; getScene() is null
            // otherwise.
            Optional<VPlanObjectProperty> dialogResult = DialogHelper.customDialog(rbx.dialog, dialogTitle, rbx.getScene().getWindow());
            if (dialogResult.isPresent()) {
                // Ist bereits ein Referenzobjekt gesetzt, werden Felder des gewählten Objekts entfernt, die das bisherige nicht besitzt.
                if (!modelProperty.getProperty(rel).containsNullProperty().get()) {
                    for (MetaDataField<?> field : Sets.difference(dialogResult.get().get().getFields(), modelProperty.getField(rel).getFields())) {
                        dialogResult.get().removeField(field);
                    }
                }
                // The result is assigned only after pruning, so the model never receives fields
                // the current reference lacks.
                modelProperty.setField(rel, dialogResult.get().get());
            }
        });
        // bindBidirectional first gives the display the model's current reference; afterwards each
        // side follows the other.
        rbx.refObjectProperty().bindBidirectional(modelProperty.getProperty(rel));
        return rbx;
    }

    /**
     * Die statische Methode dient zum Erzeugen einer {@linkplain RefObjectBox}, die {@linkplain VPlanObject Referenzobjekte} ändern kann und passend für
     * die Objektansicht {@linkplain VPlanObjectView} aufgebaut ist. Dialogtitel und -beschreibung werden aus der Partner-Objektklasse der Beziehungsseite gebildet.
     *
     * @param availableObjects     das Objektmodell für die Auswahl
     * @param modelProperty        das Modell, dessen Referenz geändert wird
     * @param grv                  die Beziehungsseite, zu der das Referenzobjekt gewählt wird
     * @param view                 die {@linkplain VPlanObjectView Objektansicht}, die die Kontext-Buttons liefert
     * @return die neue {@linkplain RefObjectBox}
     */
    public static RefObjectBox createRefObjBox(final ModelCatalog<VPlanObject, VPlanObjectProperty> availableObjects, final VPlanObjectProperty modelProperty,
                                               final GeneralRelationView grv, VPlanObjectView view) {
        ObjectClass oc = grv.getMetaRelation().getObjectClass(grv.getPosition().getPartner());
        return createRefObjBox(availableObjects, modelProperty, grv.getMetaRelation(), String.format(DIALOG_TITLE_FORMAT, oc.getDisplayName()),
                String.format(DIALOG_PROMPT_FORMAT, DataUtils.getObjectClassPlural(oc)), view);
    }

    /**
     * Die statische Methode dient zum Erzeugen einer {@linkplain RefObjectBox}, die {@linkplain VPlanObject Referenzobjekte} ändern kann und passend für
     * die Objektansicht {@linkplain VPlanObjectView} aufgebaut ist. Zusätzlich werden, sofern für eine der Beziehungsseiten
     * {@linkplain ContextInfo Kontextinformationen} vorliegen, die {@linkplain ContextButtons} der Objektansicht hinzugefügt.
     *
     * @param availableObjects     das Objektmodell für die Auswahl
     * @param modelProperty        das Modell, dessen Referenz geändert wird
     * @param rel                  die Beziehung, zu der das Referenzobjekt gehört
     * @param dialogTitle          der Titel des Auswahldialogs
     * @param dialogPrompt         der Prompt im Auswahldialog
     * @param vpoView              die {@linkplain VPlanObjectView Objektansicht}, die die Kontext-Buttons liefert
     * @return die neue {@linkplain RefObjectBox}
     */
    public static RefObjectBox createRefObjBox(final ModelCatalog<VPlanObject, VPlanObjectProperty> availableObjects, final VPlanObjectProperty modelProperty,
                                               final MetaRelation rel, String dialogTitle, String dialogPrompt, VPlanObjectView vpoView) {
        RefObjectBox refObjBox = createRefObjBox(availableObjects, modelProperty, rel, dialogTitle, dialogPrompt);

        // Kontext-Buttons nur, wenn für eine der beiden Relationsseiten Kontextinformationen hinterlegt sind
        if (ContextInfo.CONTEXTS.containsKey(Arrays.asList(rel.grvSelf())) || ContextInfo.CONTEXTS.containsKey(Arrays.asList(rel.grvOther()))) {
            // The context buttons go after the change button and the optional reset button.
            ContextButtons ctxBtns = vpoView.getContextButtons(rel);
            refObjBox.getChildren().add(ctxBtns);
        }
        return refObjBox;
    }

}
