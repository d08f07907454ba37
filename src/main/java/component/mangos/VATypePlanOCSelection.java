/*
 * A plan object class selection with a labelled VA type choice box placed in front of it. All
 * constructors lead to the two-argument one. That constructor passes allowNoSelection to the
 * superclass and moves the inherited children into a wrapper box. The wrapper stays disabled while
 * no VA type is chosen. Callers read or replace the type and its list of choices through the
 * exposed properties. They register a single user-change handler through setOnVATypeChangedByUser.
 */
package component.mangos;

import component.PlanObjectClassSelection;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.apache.commons.lang3.StringUtils;

import queries.spec.SpecVA;

import util.ComponentUtils;

public class VATypePlanOCSelection extends PlanObjectClassSelection<SpecVA.Type> {

    /* Fields */
    private HBox hbxVAType;
    /**
     * The box initially offers every SpecVA.Type constant. vaTypesProperty can replace that list.
     */
    private ChoiceBox<SpecVA.Type> chbVAType = new ChoiceBox<>(FXCollections.observableArrayList(SpecVA.Type.values()));
    /**
     * Handler installed on the VA type choice box for changes made by the user.
     */
    private ObjectProperty<EventHandler<Event>> onVATypeChangedByUser;


    /* Constructors */
    public VATypePlanOCSelection() {
        // Defaults: no empty selection allowed and the label "Art:".
        this(false);
    }

    public VATypePlanOCSelection(boolean allowNoSelection) {
        this(allowNoSelection, null);
    }

    public VATypePlanOCSelection(String labelText) {
        this(false, labelText);
    }

    public VATypePlanOCSelection(boolean allowNoSelection, String labelText) {

        super(allowNoSelection);
        ComponentUtils.setFixedWidth(chbVAType, 60d);
        // Handlers registered through setOnVATypeChangedByUser listen for
        // ComponentUtils.ON_VALUE_CHANGED_BY_SELF events on this choice box.
        ComponentUtils.armChoiceBoxWithUserChangeEvent(chbVAType);

        // A null or empty labelText falls back to "Art:" through defaultIfEmpty.
        hbxVAType = new HBox(10d,
                new Label(StringUtils.defaultIfEmpty(labelText, "Art:")),
                chbVAType
        );
        hbxVAType.setAlignment(Pos.CENTER_LEFT);

        /* Move the inherited children into a wrapper, disabled while no VA type is selected, and put the VA type box in front */
        HBox hbxWrapper = new HBox();
        // JavaFX removes a node from its old parent when it is added to a new one, so the
        // inherited children leave this box and live inside the wrapper.
        hbxWrapper.getChildren().addAll(getChildren());
        // The choice box starts without a value, so the inherited controls are disabled until a VA
        // type is picked.
        hbxWrapper.disableProperty().bind(chbVAType.valueProperty().isNull());
        // The inherited spacing is copied before it is changed to 20, so the inner controls keep
        // their original gaps.
        hbxWrapper.setSpacing(getSpacing());
        hbxWrapper.setAlignment(Pos.CENTER_LEFT);
        setSpacing(20d);
        getChildren().addAll(hbxVAType, hbxWrapper);

        /* Listener for onVATypeChangedByUser */
        onVATypeChangedByUser = new SimpleObjectProperty<>();
        // Swapping handlers removes the old one before adding the new one, so at most one handler
        // from this property is installed at a time.
        onVATypeChangedByUser.addListener((observable, oldHandler, newHandler) -> {
            if (oldHandler != null) {
                chbVAType.removeEventHandler(ComponentUtils.ON_VALUE_CHANGED_BY_SELF, oldHandler);
            }
            if (newHandler != null) {
                chbVAType.addEventHandler(ComponentUtils.ON_VALUE_CHANGED_BY_SELF, newHandler);
            }
        });

    }


    /* Methods */
    public ObjectProperty<SpecVA.Type> vaTypeProperty() { return chbVAType.valueProperty(); }

    /**
     * Replacing the list here changes which VA types the user can choose from.
     */
    public ObjectProperty<ObservableList<SpecVA.Type>> vaTypesProperty() { return chbVAType.itemsProperty(); }

    public void setOnVATypeChangedByUser(EventHandler<Event> value) {
        // Passing null removes the current handler.
        onVATypeChangedByUser.set(value);
    }

}
