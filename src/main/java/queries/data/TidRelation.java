/*
 * Relation keyed by a numeric tid; equality and hash code use only the tid, and toVPlanIdRelation
 * turns it into a VPlanIdRelation that keeps the inherited attributes.
 */
package queries.data;

public class TidRelation extends BaseRelation<TidRelation> {

    private int tid;

    public TidRelation(int tid) {
        this.tid = tid;
    }

    public Integer getTid() {
        return tid;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TidRelation)) {
            return false;
        }

        TidRelation castOther = (TidRelation) other;

        return tid == castOther.tid;
    }

    @Override
    public int hashCode() {
        return tid;
    }

    /**
     * A null vplanId makes the VPlanIdRelation constructor throw NullPointerException.
     */
    public VPlanIdRelation toVPlanIdRelation(String vplanId) {
        VPlanIdRelation vplanIdRelation = new VPlanIdRelation(vplanId);
        vplanIdRelation.copyAttributes(this);
        return vplanIdRelation;
    }

}
