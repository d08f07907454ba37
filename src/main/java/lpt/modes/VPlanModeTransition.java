package lpt.modes;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.vplanobject.VPlanObjectView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javafx.event.EventType;
import javafx.scene.control.Button;

import queries.data.ObjectClass;
import queries.data.Plan;

import util.ControlEvent;
import util.EventUtils;

/**
 * An enum to represent transitions to a VPlanMode for a destination object class.
 * Provides a method to create a corresponding {@link #createButton(java.util.function.Supplier) button}.
 * Also provides {@link #createButtons(java.util.function.Function, queries.data.ObjectClass, lpt.modes.VPlanModeTransition...) a method} to create multiple buttons at once.
 * 
 */
public enum VPlanModeTransition {
    
    /**
     * Each constant pairs a target mode with a destination object class and is named Mode_Class. A
     * class may have several transitions, one per mode it can switch to.
     */
    LPlan_L(VPlanMode.LPlan, ObjectClass.L),
    ZPlan_L(VPlanMode.ZPlan, ObjectClass.L),
    DPlan_L(VPlanMode.DPlan, ObjectClass.L),
    MFNIPlan_L(VPlanMode.MFNIPlan, ObjectClass.L),
    AANPlan_L(VPlanMode.AANPlan, ObjectClass.L),
    
    ZPlan_FR(VPlanMode.ZPlan, ObjectClass.FR),
    AANPlan_FR(VPlanMode.AANPlan, ObjectClass.FR),
    
    DPlan_DT(VPlanMode.DPlan, ObjectClass.DT),
    MFNIPlan_DT(VPlanMode.MFNIPlan, ObjectClass.DT),
    
    MFNIPlan_SKT(VPlanMode.MFNIPlan, ObjectClass.SKT),
    AANPlan_SKT(VPlanMode.AANPlan, ObjectClass.SKT),
    KPlan_SKT(VPlanMode.KPlan, ObjectClass.SKT),
    
    MFNIPlan_SK(VPlanMode.MFNIPlan, ObjectClass.SK),
    AANPlan_SK(VPlanMode.AANPlan, ObjectClass.SK),
    KPlan_SK(VPlanMode.KPlan, ObjectClass.SK),
    MFNIPlan_N(VPlanMode.MFNIPlan, ObjectClass.N),
    AANPlan_N(VPlanMode.AANPlan, ObjectClass.N),
    MFNIPlan_OT(VPlanMode.MFNIPlan, ObjectClass.OT),
    AANPlan_OT(VPlanMode.AANPlan, ObjectClass.OT),
    
    AANPlan_AM(VPlanMode.AANPlan, ObjectClass.AM),
    KPlan_AM(VPlanMode.KPlan, ObjectClass.AM),
    AANPlan_AS(VPlanMode.AANPlan, ObjectClass.AS),
    
    LPlan_P(VPlanMode.LPlan, ObjectClass.P),
    ZPlan_P(VPlanMode.ZPlan, ObjectClass.P),
    AANPlan_P(VPlanMode.AANPlan, ObjectClass.P),
    
    ZPlan_O(VPlanMode.ZPlan, ObjectClass.O),

    KPlan_O(VPlanMode.KPlan, ObjectClass.O),
    ;

    /**
     * An {@link EventType} to indicate switching to a different {@link VPlanObjectView}. The
     * {@link EventUtils.ChangeVPlanObjectViewData} should indicate the plan to
     * be shown.
     */
    public static final EventType<ControlEvent<EventUtils.ChangeVPlanObjectViewData>>
            // specify SWITCH_TO_VPLANOBJECT_VIEW as parent event type
            SWITCH_VPLAN_MODE = new EventType<>(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW, "SWITCH_VPLAN_MODE");
    
    private VPlanMode mode;
    private ObjectClass objectClass;
    
    /**
     * Both fields are set only here and never changed.
     */
    VPlanModeTransition(VPlanMode mode, ObjectClass objectClass) {
        this.mode = mode;
        this.objectClass = objectClass;
    }

    /**
     * Gets the {@link VPlanMode} that is switched to by this transition.
     * @return mode
     */
    public VPlanMode getMode() {
        return mode;
    }

    /**
     * Gets the destination {@link ObjectClass} for this transition.
     * @return objectClass
     */
    public ObjectClass getObjectClass() {
        return objectClass;
    }

    /**
     * Creates a {@link Button} with its text set to the {@link VPlanMode#toString() toString()}
     * of the corresponding {@link VPlanMode} and its onAction-Handler set to fire a
     * {@link #SWITCH_VPLAN_MODE} event. The {@link EventUtils.ChangeVPlanObjectViewData}
     * contains the source view, the first contained plan of the mode and the destination object class.
     * @param sourceView supplier of the view the transition starts from
     * @return the created button
     */
    public Button createButton(Supplier<VPlanObjectView> sourceView) {
        // The label is the mode's title, e.g. "L-Ebene" for LPlan.
        Button btn = new Button(mode.toString());
        btn.setOnAction(event -> {
            // The source view is fetched at click time, not when the button is built. For modes
            // with several plans, which plan comes first follows HashSet iteration order, not the
            // order written in the constant.
            btn.fireEvent(new ControlEvent<>(new EventUtils.ChangeVPlanObjectViewData(
                    sourceView.get(), getMode().getContainedPlans().get(0), getObjectClass()), SWITCH_VPLAN_MODE));
        });
        
        return btn;
    }
    
    /**
     * Creates an array of {@link Button}s for the specified {@link VPlanModeTransition}s.
     * @param viewMapper maps the destination object class of a transition to its source view
     * @param objectClass object class (not used)
     * @param transitions the transitions to create buttons for
     * @return the created buttons
     */
    public static Button[] createButtons(Function<ObjectClass, VPlanObjectView> viewMapper, ObjectClass objectClass, VPlanModeTransition... transitions) {
        // objectClass is not read. Each button looks up the view for its own transition's
        // destination class when clicked.
        return Stream.of(transitions)
                .map(t -> t.createButton(() -> viewMapper.apply(t.getObjectClass()))
        ).toArray(Button[]::new);
    }

    /**
     * An enum to represent the switchable VPlan modes.
     * 
     */
    public enum VPlanMode {
        /**
         * Mode for L-Plan (LPlan).
         */
        LPlan("L-Ebene", Sets.newHashSet(Plan.LPlan)),
        
        /**
         * Mode for Z-Plan (ZPlan).
         */
        ZPlan("Z-Ebene", Sets.newHashSet(Plan.ZPlan)),
        
        /**
         * Mode for D-Plan (DPlan).
         */
        DPlan("D-Ebene", Sets.newHashSet(Plan.DPlan)),
        
        /**
         * Mode for M-, F-, N- and I-Plan.
         */
        MFNIPlan("S/D-Ebene", Sets.newHashSet(Plan.MPlan, Plan.FPlan, Plan.NPlan, Plan.IPlan)),
        
        /**
         * Mode for A- and AN-Plan.
         */
        AANPlan("A/M-Ebene", Sets.newHashSet(Plan.APlan, Plan.ANPlan)),
        
        /**
         * Mode for K-Plan (KPlan).
         */
        KPlan("Betrieb", Sets.newHashSet(Plan.KPlan))
        ;

        private String title;
        private ImmutableList<Plan> containedPlans;

        /**
         * Filled in the static block, which runs after all constants are constructed, so values()
         * is complete there.
         */
        private static final ImmutableMap<Plan, VPlanMode> VPLAN_MODE_LOOKUP;

        static {
            Map<Plan, VPlanMode> vplanModeLookup = new HashMap<>();
            for (VPlanMode mode: VPlanMode.values()) {
                for (Plan plan: mode.getContainedPlans()) {
                    // If a plan were listed in two modes, the later mode in declaration order
                    // would replace the earlier one.
                    vplanModeLookup.put(plan, mode);
                }
            }
            VPLAN_MODE_LOOKUP = ImmutableMap.copyOf(vplanModeLookup);
        }

        VPlanMode(String title, Set<Plan> containedPlans) {
            this.title = title;
            // Copied once, so getContainedPlans() always returns the same order for a given run.
            this.containedPlans = ImmutableList.copyOf(containedPlans);
        }

        /**
         * Title of this mode. Used e.g. as button text.
         * @return title
         */
        public String getTitle() {
            return title;
        }

        /**
         * Allowed {@link Plan}s for this mode.
         * @return list of plans
         */
        public ImmutableList<Plan> getContainedPlans() {
            return containedPlans;
        }

        @Override
        public String toString() {
            return title;
        }

        /**
         * Gets the VPlanMode that contains the specified {@link Plan}.
         * @param plan The plan to find the mode for
         * @return corresponding mode
         */
        public static VPlanMode fromPlan(Plan plan) {
            // Returns null for a plan that no mode contains.
            return VPLAN_MODE_LOOKUP.get(plan);
        }
    }
}
