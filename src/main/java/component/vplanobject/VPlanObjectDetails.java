package component.vplanobject;

import adapter.VPlanObjectProperty;

import component.CustomComponent;
import component.DetailsGridPane;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import queries.spec.SpecVPlanObject;

import util.ComponentUtils;
import util.CustomBindings;
import util.IntegerTextField;

/**
 * content of the {@link VPlanObjectDetailsWindow} FXML
 *
 *
 */
public class VPlanObjectDetails extends VBox implements CustomComponent
{
    @FXML
    private DetailsGridPane grdDetails;
    @FXML
    private Label lblVPID;
    @FXML
    private HBox hbxIDs;
    @FXML
    private TextField txfVPID;
    @FXML
    private TextField txfUserdefID;
    @FXML
    private IntegerTextField txfQuality;
    @FXML
    private TextField txfShortTitle;
    @FXML
    private TextField txfTitle;
    @FXML
    private TextArea txaDescription;
    @FXML
    private HBox hbxSaveDiscardChanges;
    @FXML
    private Button btnSaveChanges;
    @FXML
    private Button btnDiscardChanges;
    private BooleanProperty editable;
    private List<EventHandler<ActionEvent>> saveActions;
    private List<EventHandler<ActionEvent>> discardActions;
    private VPlanObjectProperty vPlanObject;

    public VPlanObjectDetails()
    {
        loadComponent(VPlanObjectDetails.class);
        saveActions = new LinkedList<>();
        discardActions = new LinkedList<>();
        this.vPlanObject = new VPlanObjectProperty();

        this.editable = new SimpleBooleanProperty();
        hbxSaveDiscardChanges.disableProperty().bind(editable.not());
        txfVPID.editableProperty().bind(editable);
        txfUserdefID.editableProperty().bind(editable);
        txfQuality.editableProperty().bind(editable);
        txfShortTitle.editableProperty().bind(editable);
        txfTitle.editableProperty().bind(editable);
        txaDescription.editableProperty().bind(editable);

        // Set only after the bindings, since SimpleBooleanProperty starts as false.
        editable.set(true);

        // The fields are bound bidirectionally to vPlanObject, so typing changes its values
        // directly. Its backup is what discard restores.
        txfVPID.textProperty().bindBidirectional(vPlanObject.getProperty(SpecVPlanObject.VPLAN_ID));
        txfUserdefID.textProperty().bindBidirectional(vPlanObject.getProperty(SpecVPlanObject.USERDEF_ID));
        CustomBindings.bindBidirectionalStringInteger(txfQuality.textProperty(), vPlanObject.getProperty(SpecVPlanObject.QUALITY));
        txfShortTitle.textProperty().bindBidirectional(vPlanObject.getProperty(SpecVPlanObject.SHORT_TITLE));
        txfTitle.textProperty().bindBidirectional(vPlanObject.getProperty(SpecVPlanObject.TITLE));
        txaDescription.textProperty().bindBidirectional(vPlanObject.getProperty(SpecVPlanObject.DESCRIPTION));
    }

    /**
     * returns the DetailsGridPane
     *
     * @return the DetailsGridPane
     */
    public DetailsGridPane getDetailsGrid()
    {
        return grdDetails;
    }

    /**
     * disables all textfields and textareas for editing
     */
    public void setImmutable()
    {
        // The controls stay bound to the old property, now false. After the property is replaced,
        // setEditable and editableProperty only reach the new, unbound property and no longer
        // change the controls.
        setEditable(false);
        editable.unbind();
        editable = new SimpleBooleanProperty();
        hbxSaveDiscardChanges.setVisible(false);
        getChildren().remove(hbxSaveDiscardChanges);
    }

    /**
     * enables or disables the textfields and textareas
     *
     * @param value the new value
     */
    public void setEditable(boolean value)
    {
        editable.set(value);
    }

    /**
     * returns the property editable
     *
     * @return the property editable
     */
    public BooleanProperty editableProperty()
    {
        return editable;
    }

    /**
     * removes some textfields to reduce it's content
     */
    public void setReduced()
    {
        // Only VPlan id, quality and description are put back, in rows 0 and 1. The removed
        // controls keep their bindings.
        grdDetails.getChildren().clear();
        HBox.setHgrow(txfQuality, Priority.ALWAYS);
        HBox hbxQuality = new HBox(20, new Label("Qualitätsstufe"), txfQuality);
        hbxQuality.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(hbxQuality, Priority.ALWAYS);
        Label lblVPlanID = new Label("FIM+ ID");
        GridPane.setRowIndex(lblVPlanID, 0);
        hbxIDs.getChildren().clear();
        hbxIDs.getChildren().addAll(txfVPID, hbxQuality);

        GridPane.setRowIndex(txaDescription, 1);
        Label lblDescription = new Label("Beschreibung");
        GridPane.setRowIndex(lblDescription, 1);

        grdDetails.getChildren().addAll(lblVPlanID, hbxIDs, lblDescription, txaDescription);
    }

    /**
     * fires the "save changes"-button action programatically
     */
    public void saveChanges()
    {
        // ButtonBase.fire does nothing while the button is disabled, so this has no effect while
        // the save/discard row is disabled through editable.
        btnSaveChanges.fire();
    }

    /**
     * fired on pressing the "save changes"-button, requests confimation in case of a too big short title
     * fires the given save actions if successful
     *
     * @param event the button event
     */
    @FXML
    public void btnSaveChangesOnAction(ActionEvent event)
    {
        // The short title length is confirmed only while the field is editable. If the user
        // declines, no save handler runs. The window of the current scene is used as dialog owner,
        // so the component must be in a scene here.
        if (txfShortTitle.isEditable())
            if (!ComponentUtils.confirmShortTitleLength(txfShortTitle.getText(), getScene().getWindow()))
                return;
        for (EventHandler<ActionEvent> handler : saveActions)
        {
            handler.handle(event);
        }
    }

    /**
     * adds an action when saving the temporary data
     *
     * @param handler the eventHandler
     */
    public void addSaveAction(EventHandler<ActionEvent> handler)
    {
        saveActions.add(handler);
    }

    /**
     * returns the disableProperty of the save-Button
     *
     * @return the disableProperty of the save-Button
     */
    public BooleanProperty btnSaveDisable()
    {
        return btnSaveChanges.disableProperty();
    }

    /**
     * fires the "discard changes"-button action programatically
     */
    public void discardChanges()
    {
        btnDiscardChanges.fire();
    }

    /**
     * applies the backup data of the vplanobject to the current data, fires the given actions on pressing the "discard changes"-button
     *
     * @param event the button event
     */
    @FXML
    public void btnDiscardChangesOnAction(ActionEvent event)
    {
        // The backup is applied before the handlers run, so discard handlers already see the
        // restored values.
        vPlanObject.applyBackup();
        for (EventHandler<ActionEvent> handler : discardActions)
        {
            handler.handle(event);
        }
    }

    /**
     * adds an action when discarding changes
     *
     * @param handler the eventHandler
     */
    public void addDiscardAction(EventHandler<ActionEvent> handler)
    {
        discardActions.add(handler);
    }

    /**
     * returns the vPlanObject Property
     *
     * @return the vPlanObject Property
     */
    public VPlanObjectProperty vPlanObjectProperty()
    {
        return vPlanObject;
    }
}
