/*
 * Collects UsageNP2 records in a hash set whose contents drive this class's equality, hash code
 * and text. Each record pairs an NP2 id with two flags, usedInAkteToNachricht and
 * usedInNachrichtToAkte, and records compare on all three values.
 */
package queries.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Information about the usage of NP2 objects.
 */
public class StatusUsageNP2 {

    private Set<UsageNP2> usages = new HashSet<>();

    /**
     * Default constructor for empty usage information.
     */
    public StatusUsageNP2() {
    }

    public StatusUsageNP2(UsageNP2 usage) {
        usages.add(usage);
    }

    /**
     * Accepts any Iterable, not only a Collection, through Guava's Iterables.addAll, copying its
     * elements into this object's own set.
     */
    public StatusUsageNP2(Iterable<UsageNP2> usages) {
        Iterables.addAll(this.usages, usages);
    }

    /**
     * Hands out the live internal set, so changes made through it alter this object's equality and
     * hash code.
     */
    public Set<UsageNP2> getUsages() {
        return usages;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StatusUsageNP2)) {
            return false;
        }

        StatusUsageNP2 castOther = (StatusUsageNP2) other;

        // Set equality ignores insertion order, so the same usages added in any order compare
        // equal.
        return Objects.equals(usages, castOther.usages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(usages);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("usages", usages)
                .toString();
    }

    /**
     * Usage information for a specific NP2.
     */
    public static class UsageNP2 {

        private final String vplanIdNP2;
        private final boolean usedInAkteToNachricht;
        private final boolean usedInNachrichtToAkte;

        public UsageNP2(String vplanIdNP2, boolean usedInAkteToNachricht, boolean usedInNachrichtToAkte) {
            this.vplanIdNP2 = vplanIdNP2;
            this.usedInAkteToNachricht = usedInAkteToNachricht;
            this.usedInNachrichtToAkte = usedInNachrichtToAkte;
        }

        public String getVplanIdNP2() {
            return vplanIdNP2;
        }

        public boolean isUsedInAkteToNachricht() {
            return usedInAkteToNachricht;
        }

        public boolean isUsedInNachrichtToAkte() {
            return usedInNachrichtToAkte;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof UsageNP2)) {
                return false;
            }

            UsageNP2 castOther = (UsageNP2) other;

            // Objects.equals on the boolean flags autoboxes them and behaves like ==. A record for
            // one id with flags true and false differs from one for the same id with false and
            // true, so a set can hold both.
            return Objects.equals(vplanIdNP2, castOther.vplanIdNP2)
                    && Objects.equals(usedInAkteToNachricht, castOther.usedInAkteToNachricht)
                    && Objects.equals(usedInNachrichtToAkte, castOther.usedInNachrichtToAkte);
        }

        @Override
        public int hashCode() {
            return Objects.hash(vplanIdNP2, usedInAkteToNachricht, usedInNachrichtToAkte);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("vplanIdNP2", vplanIdNP2)
                    .add("usedInAkteToNachricht", usedInAkteToNachricht)
                    .add("usedInNachrichtToAkte", usedInNachrichtToAkte)
                    .toString();
        }
    }
}
