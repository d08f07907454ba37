/*
 * Relation keyed by a non-null VPlan id string. Identity rests on the id alone, while
 * contentEquals also applies the inherited contentEquals check.
 */
package queries.data;

import java.util.Objects;

public class VPlanIdRelation extends BaseRelation<VPlanIdRelation> {

    private String vplanId;

    public VPlanIdRelation(String vplanId) {
        // Rejecting null here lets hashCode call vplanId.hashCode without a null check.
        this.vplanId = Objects.requireNonNull(vplanId);
    }

    public String getVPlanId() {
        return vplanId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VPlanIdRelation)) {
            return false;
        }

        VPlanIdRelation castOther = (VPlanIdRelation) other;

        return Objects.equals(vplanId, castOther.vplanId);
    }

    @Override
    public int hashCode() {
        return vplanId.hashCode();
    }

    /**
     * Check whether content is equal to another relation.
     * @param other the other relation to compare against
     * @return true if equal, false otherwise
     */
    public boolean contentEquals(VPlanIdRelation other) {
        // Returns false for null; otherwise the ids must match before the base class comparison
        // runs.
        return !Objects.isNull(other)
                && Objects.equals(this.vplanId, other.vplanId)
                && super.contentEquals(other);
    }

    public TidRelation toTidRelation(int tid) {
        TidRelation tidRelation = new TidRelation(tid);
        tidRelation.copyAttributes(this);
        return tidRelation;
    }

}
