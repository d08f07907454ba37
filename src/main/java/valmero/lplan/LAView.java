package valmero.lplan;

import catalog.VPlanObjectCatalog;

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.spec.SpecL;

/**
 * View holding all LA objects.
 * Contains a vplanobject table for the objects assigned via the LA relation.
 */
public class LAView extends GeneralVPlanObjectView {

    /**
     * VPlanObjectCatalog for LA objects.
     */
    public static class LACatalog extends VPlanObjectCatalog {

        /**
         * No-args constructor.
         */
        public LACatalog() {
            // Every catalog of this view is restricted to objects of class LA.
            super(ObjectClass.LA);
        }
    }

    /**
     * No-args constructor.
     */
    public LAView() {
        super(new LACatalog(), ObjectClass.LA, "Neue " + ObjectClass.LA.getDisplayName(), ObjectClass.LA.getDisplayName() + " löschen");
    }

    @Override
    protected void initialize() {
        super.initialize();

        // Runs after the base setup. It adds a table of the objects linked through the assigned-LA
        // relation, seen from the far side of that relation.
        addVPOTable(SpecL.REL_ASSIGNED_LA.grvOther());
    }
}
