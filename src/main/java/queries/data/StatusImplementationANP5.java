/*
 * Groups ImplementationANP5 records in a hash set, so records that are equal are stored once; each
 * record carries two VPlan ids, a state text, an NPStatus and an edit timestamp. The outer class's
 * equality and hash code delegate to that set, and each record's equality covers all five fields,
 * so two status objects match only when they hold the same records field for field.
 */
package queries.data;

import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class StatusImplementationANP5 {

    /**
     * Starts empty and is never null; records that are equal by the comparison below collapse into
     * one entry.
     */
    private Set<ImplementationANP5> implementations = new HashSet<>();

    /**
     * Default constructor for empty implementation information.
     */
    public StatusImplementationANP5() {
    }

    public StatusImplementationANP5(ImplementationANP5 implementation) {
        implementations.add(implementation);
    }

    /**
     * Copies the collection's elements; a null collection throws NullPointerException, while
     * HashSet accepts null elements.
     */
    public StatusImplementationANP5(Collection<ImplementationANP5> implementations) {
        this.implementations.addAll(implementations);
    }

    /**
     * Returns the internal set itself, so callers that add or remove through it change this
     * object's contents and its hash code.
     */
    public Set<ImplementationANP5> getImplementations() {
        return implementations;
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof test also returns false for null.
        if (!(other instanceof StatusImplementationANP5)) {
            return false;
        }

        StatusImplementationANP5 castOther = (StatusImplementationANP5) other;

        return Objects.equals(implementations, castOther.implementations);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the set in an array, giving 31 plus the set's hash, which stays
        // consistent with equals.
        return Objects.hash(implementations);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("implementations", implementations)
                .toString();
    }

    /**
     * Information about an ANP5's status.
     */
    public static class ImplementationANP5 {

        private final String vplanIdANP5;
        private final String state;
        private final NPStatus status;
        private final String vplanIdEditor;
        private final Date editTimestamp;

        public ImplementationANP5(String vplanIdANP5, String state, NPStatus status, String vplanIdEditor, Date editTimestamp) {
            this.vplanIdANP5 = vplanIdANP5;
            this.state = state;
            this.status = status;
            this.vplanIdEditor = vplanIdEditor;
            this.editTimestamp = editTimestamp;
        }

        public String getVplanIdANP5() {
            return vplanIdANP5;
        }

        public String getState() {
            return state;
        }

        public NPStatus getStatus() {
            return status;
        }

        public String getVplanIdEditor() {
            return vplanIdEditor;
        }

        public Date getEditTimestamp() {
            return editTimestamp;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ImplementationANP5)) {
                return false;
            }

            ImplementationANP5 castOther = (ImplementationANP5) other;

            // Two records with the same ANP5 id but, for example, different edit timestamps are
            // unequal and both stay in the set.
            return Objects.equals(vplanIdANP5, castOther.vplanIdANP5)
                    && Objects.equals(state, castOther.state)
                    && Objects.equals(status, castOther.status)
                    && Objects.equals(vplanIdEditor, castOther.vplanIdEditor)
                    && Objects.equals(editTimestamp, castOther.editTimestamp);
        }

        @Override
        public int hashCode() {
            return Objects.hash(vplanIdANP5, state, status, vplanIdEditor, editTimestamp);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("vplanIdANP5", vplanIdANP5)
                    .add("state", state)
                    .add("status", status)
                    .add("vplanIdEditor", vplanIdEditor)
                    .add("editTimestamp", editTimestamp)
                    .toString();
        }
    }
}
