/*
 * Keeps a type, plan and object class selection in step with one VPlanObject held in a property.
 * Each type gets its own plan ChoiceBox, and each type and plan pair gets its own object class
 * ChoiceBox. All of these boxes are stacked, and bindings make only the boxes that match the
 * current selection visible. A user change in any box writes a clone of the object back to the
 * property, and a new object set on the property drives the boxes. The shared updateInProgress
 * flag stops the two directions from re-triggering each other while one update runs.
 */
package component;

import adapter.VPlanObjectProperty;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import model.catalog.VACatalog;

import queries.data.ObjectClass;
import queries.data.Plan;
import queries.data.VPlanObject;
import queries.spec.MetaDataField;
import queries.spec.SpecVA;
import queries.spec.SpecVA.Type;

import util.ComponentUtils;

public class PartitionPlanObjectClassSelection extends HBox {
    
    private Label lblType;
    private ChoiceBox<SpecVA.Type> chbType;
    
    private Label lblPlan;
    /**
     * Keyed by type; each box lists the plans that are keys of that type's inner map from the
     * constructor's choices.
     */
    private Map<SpecVA.Type, ChoiceBox<Plan>> planChbs;
    private StackPane stpPlanChbs;
    
    private Label lblObjectClass;
    /**
     * Keyed by type, then by plan; each box lists the object classes given for that pair, so a
     * plan absent from a type's choices finds no box.
     */
    private Map<SpecVA.Type, Map<Plan, ChoiceBox<ObjectClass>>> objectClassChbs;
    private StackPane stpObjectClassChbs;
    
    /**
     * Assigned only at the end of the constructor; the box listeners read it, but they run only
     * after a value changes.
     */
    private VPlanObjectProperty va;
    
    /**
     * Re-entrancy guard shared by all four listeners; each sets it before its own setValue calls
     * and clears it in finally, so an exception cannot leave every listener switched off.
     */
    private BooleanProperty updateInProgress = new SimpleBooleanProperty(false);
    
    public PartitionPlanObjectClassSelection(Map<Type, Map<Plan, List<ObjectClass>>> choices, MetaDataField<ObjectClass> objectClassField) {
        super();
        
        // design
        this.setAlignment(Pos.CENTER_LEFT);
        this.setSpacing(10.0);
        
        // init components
        
        // type choice
        this.lblType = new Label("Art");
        this.chbType = new FixedWidthChoiceBox<>(FXCollections.observableArrayList(choices.keySet()));
        this.chbType.valueProperty().addListener((ChangeListener<Type>) (observable, oldValue, newValue) -> {
            if (this.updateInProgress.get()) {
                return;
            }
            this.updateInProgress.set(true);
            try {
                // sets plan and object class chbs to their first items when type changes (needed)
                Type type = newValue;
                ChoiceBox<Plan> chbPlan = planChbs.get(type);
                Plan plan = chbPlan.getItems().get(0);
                chbPlan.setValue(plan);
                
                ChoiceBox<ObjectClass> chbObjectClass = objectClassChbs.get(type).get(plan);
                ObjectClass objectClass = chbObjectClass.getItems().get(0);
                chbObjectClass.setValue(objectClass);
                
                // sets value of objectClassField (needed)
                final VPlanObject newVPO = this.va.get().cloneWithRights().setField(objectClassField, objectClass);
                // this is only needed for CONTAINED_OBJECTCLASS
                if (objectClassField == SpecVA.CONTAINED_OBJECTCLASS) {
                    // TYPE is stored only in this case, which matches the va listener reading TYPE
                    // directly for CONTAINED_OBJECTCLASS.
                    newVPO.setField(SpecVA.TYPE, type);
                }
                // This set fires the va listener, which returns at once because the flag is still
                // true.
                this.va.set(newVPO);
            } finally {
                this.updateInProgress.set(false);
            }
            return;
        });
        
        // plan choice
        this.lblPlan = new Label("Plan");
        this.planChbs = choices.entrySet().stream().collect(
                Collectors.toMap(
                        Entry::getKey,
                        e -> {
                            final ChoiceBox<Plan> chb = new FixedWidthChoiceBox<>(FXCollections.observableArrayList(e.getValue().keySet()));
                            // Only the plan box of the selected type is visible; with no type
                            // selected, every plan box is hidden.
                            chb.visibleProperty().bind(this.chbType.valueProperty().isEqualTo(e.getKey()));
                            chb.valueProperty().addListener((ChangeListener<Plan>) (observable, oldValue, newValue) -> {
                                // set plan on change & sets first objectClass
                                // needed, otherwise objectClassField will not be updated, since it is not bound to selected plan
                                if (!chb.isVisible()) {
                                    // Hidden boxes for other types ignore value changes, so only
                                    // the box on screen can write to va.
                                    return;
                                }
                                if (this.updateInProgress.get()) {
                                    return;
                                }
                                this.updateInProgress.set(true);
                                try {
                                    Type type = this.chbType.getValue();
                                    // The newly chosen plan selects its own object class box,
                                    // whose first entry becomes the value written to va.
                                    ChoiceBox<ObjectClass> chbObjectClass = this.objectClassChbs.get(type).get(newValue);
                                    ObjectClass objectClass = chbObjectClass.getItems().get(0);
                                    chbObjectClass.setValue(objectClass);
                                    
                                    // sets value of objectClassField (needed)
                                    this.va.set(this.va.get().cloneWithRights().setField(objectClassField, objectClass));
                                } finally {
                                    this.updateInProgress.set(false);
                                }
                                return;
                            });
                            return chb;
                        }
                        )
                );
        this.stpPlanChbs = new StackPane();
        this.stpPlanChbs.getChildren().addAll(this.planChbs.values());
        
        // object class choice
        this.lblObjectClass = new Label("Objektklasse");
        this.objectClassChbs = choices.entrySet().stream().collect(
                Collectors.toMap(
                        Entry::getKey,
                        e1 -> e1.getValue().entrySet().stream().collect(
                                Collectors.toMap(
                                        Entry::getKey,
                                        e2 -> {
                                            final ChoiceBox<ObjectClass> chb = new FixedWidthChoiceBox<>(FXCollections.observableArrayList(e2.getValue()));
                                            final ChoiceBox<Plan> planChb = this.planChbs.get(e1.getKey());
                                            // Visible only when the type's plan box is shown and
                                            // that box has this box's plan selected; at most one
                                            // object class box per type and plan is visible.
                                            chb.visibleProperty().bind(planChb.visibleProperty().and(planChb.valueProperty().isEqualTo(e2.getKey())));
                                            chb.valueProperty().addListener((ChangeListener<ObjectClass>) (observable, oldValue, newValue) -> {
                                                if (!chb.isVisible()) {
                                                    return;
                                                }
                                                if (this.updateInProgress.get()) {
                                                    return;
                                                }
                                                this.updateInProgress.set(true);
                                                try {
                                                    // A direct pick of an object class changes only
                                                    // objectClassField; type and plan are already
                                                    // implied by which box is visible.
                                                    this.va.set(this.va.get().cloneWithRights().setField(objectClassField, newValue));
                                                } finally {
                                                    this.updateInProgress.set(false);
                                                }
                                                return;
                                            });
                                            return chb;
                                        }
                                        )
                                )
                        )
                );
        this.stpObjectClassChbs = new StackPane();
        // Flattens the nested map so every object class box for every type and plan sits in one
        // StackPane, one on top of another.
        this.stpObjectClassChbs.getChildren().addAll(this.objectClassChbs.entrySet().stream().map(e -> e.getValue().values()).flatMap(Collection::stream).collect(Collectors.toList()));
        
        // add components
        this.getChildren().addAll(this.lblType, this.chbType, this.lblPlan, this.stpPlanChbs, this.lblObjectClass, this.stpObjectClassChbs);
        
        // transfer data and update components from new va
        this.va = new VPlanObjectProperty();
        // Pushes an externally set object into the boxes; when a box listener sets va itself, the
        // flag makes this listener return at once.
        this.va.addListener((ChangeListener<VPlanObject>) (observable, oldValue, newObject) -> {
            // needed, otherwise ChoiceBoxes will not be updated properly
            // this is not an infinite loop: when if is taken, updateInProgress.set(true) is executed and the update will not be done
            if (this.updateInProgress.get()) {
                return;
            }
            this.updateInProgress.set(true);
            try {
                ObjectClass objectClass = newObject.getField(objectClassField);
                Type type;
                // If objectClassField is CONTAINED_OBJECTCLASS or the partition contains the complete object class,
                // the type is saved directly, otherwise we use the VACatalog map to get the type.
                if (objectClassField == SpecVA.CONTAINED_OBJECTCLASS || Optional.ofNullable(newObject.getField(SpecVA.CONTAINS_COMPLETE_OBJECTCLASS)).orElse(false)) {
                    // With CONTAINED_OBJECTCLASS, or when CONTAINS_COMPLETE_OBJECTCLASS is true
                    // (null counts as false), the type comes from the object's TYPE field.
                    type = newObject.getField(SpecVA.TYPE);
                } else {
                    // Otherwise the type is looked up from the object class; a null object class
                    // gives a null type without a lookup.
                    type = objectClass == null ? null : VACatalog.OBJECTCLASS_TO_VA_TYPE.get(objectClass);
                }
                
                // Exactly one of type and object class is null, for example an object class
                // missing from OBJECTCLASS_TO_VA_TYPE; the boxes are left as they are, and finally
                // still clears the flag.
                if ((type == null) ^ (objectClass == null)) {
                    // possible inconsistency, do not update VA
                    return;
                } else if (type == null) {
                    // sets to null
                    type = this.chbType.getValue();
                    if (type != null) {
                        ChoiceBox<Plan> chbPlan = this.planChbs.get(type);
                        Plan plan = chbPlan.getValue();
                        // Clears the boxes from the bottom up: the object class box is found
                        // through the current plan, so the plan box must keep its value until this
                        // step is done.
                        this.objectClassChbs.get(type).get(plan).setValue(null);
                        chbPlan.setValue(null);
                        this.chbType.setValue(null);
                    }
                } else {
                    // sets nonnull-values
                    this.chbType.setValue(type);
                    Plan plan = objectClass.getPlan();
                    final ChoiceBox<Plan> chbPlan = this.planChbs.get(type);
                    // If the object's plan is not offered for this type, for example after copying
                    // an object from another plan, the first plan of the type is used instead.
                    chbPlan.setValue(chbPlan.getItems().contains(plan) ? plan : chbPlan.getItems().get(0)); // needs update of objectClasses
                    
                    // Looks up the object class box by the plan actually set on the box, not by
                    // the object's own plan, because the fallback above may have chosen a
                    // different plan.
                    final ChoiceBox<ObjectClass> chbObjectClass = this.objectClassChbs.get(type).get(chbPlan.getValue());
                    if (chbObjectClass.getItems().contains(objectClass)) {
                        // The object class fits the chosen plan, so the boxes match va and nothing
                        // needs to be written back.
                        chbObjectClass.setValue(objectClass);
                    } else {
                        // update: here we updated the VA from null (e.g. by copy object, where the objectClass belongs to another plan)
                        // so we have to catch, that we always set a valid caseObjectClass
                        // of one component is null this is broken by construction & should not happen, thus no check.
                        chbObjectClass.setValue(chbObjectClass.getItems().get(0));
                        // update VA (needed)
                        this.va.set(newObject.cloneWithRights().setField(objectClassField, chbObjectClass.getValue()));
                    }
                }
            } finally {
                this.updateInProgress.set(false);
            }
            return;
        });
    }
    
    public VPlanObjectProperty vaProperty() {
        return this.va;
    }
    
    private static class FixedWidthChoiceBox<T> extends ChoiceBox<T> {
        
        /**
         * Width given to every choice box through ComponentUtils, so switching between stacked
         * boxes does not shift the layout.
         */
        public static final double CHOICE_BOX_WIDTH = 80.0;
        
        public FixedWidthChoiceBox(ObservableList<T> items) {
            super(items);
            ComponentUtils.setFixedWidth(this, CHOICE_BOX_WIDTH);
        }
        
    }
    
}
