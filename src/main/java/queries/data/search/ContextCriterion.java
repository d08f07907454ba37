/*
 * Describes a context condition: a path of one or more relation views plus a list of integer ids,
 * joined by a combinator and carrying modifier bits. The builder takes the path when builder(...)
 * creates it and appends ids through relatedTo in call order. build() passes every collected value
 * to the list constructor, which copies both the path and the ids.
 */
package queries.data.search;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.sf.oval.constraint.AssertValid;
import net.sf.oval.constraint.MinSize;
import net.sf.oval.constraint.NotNull;

import queries.spec.GeneralRelationView;
import queries.spec.MetaRelation;

public final class ContextCriterion {

    /**
     * The OVal MinSize(1) constraint requires at least one view in the path.
     */
    @NotNull
    @MinSize(1)
    @AssertValid
    private final List<GeneralRelationView> relationPath;

    /**
     * May be empty (MinSize 0), and ids added twice stay in the list twice.
     */
    @NotNull
    @MinSize(0)
    private final List<Integer> tids;

    @NotNull
    private final Combinator combinator;

    private final int modifiers;

    public static final class ContextModifier {

        public static final int None = 0b0;
        public static final int Negate = 0b1;
    }

    public ContextCriterion(GeneralRelationView relation, List<Integer> tids, Combinator combinator, int modifiers) {

        // Wraps the single view in a new one-element list.
        this.relationPath = Lists.newArrayList(relation);
        this.tids = new ArrayList<>(tids);
        this.combinator = combinator;
        this.modifiers = modifiers;
    }

    /**
     * Copies the given path, so later changes to the caller's list do not reach this criterion.
     */
    public ContextCriterion(List<GeneralRelationView> relationPath, List<Integer> tids, Combinator combinator, int modifiers) {

        this.relationPath = Lists.newArrayList(relationPath);
        this.tids = new ArrayList<>(tids);
        this.combinator = combinator;
        this.modifiers = modifiers;
    }

    public List<GeneralRelationView> getRelationPath() {
        return relationPath;
    }

    public List<Integer> getTids() {
        return Collections.unmodifiableList(tids);
    }

    public Combinator getCombinator() {
        return combinator;
    }

    public int getModifiers() {
        return modifiers;
    }

    public boolean hasModifiers(int modifiers) {
        // True only when all requested bits are set: with modifiers 0b1, hasModifiers(Negate) is
        // true.
        return (this.modifiers & modifiers) == modifiers;
    }

    public static class Builder implements ImplicitBuilder<ContextCriterion> {

        private List<GeneralRelationView> relationPath;
        private List<Integer> tids;
        private Combinator combinator;
        private int modifiers;

        /**
         * The path comes in as varargs; called with no view, it starts empty and breaks the
         * MinSize(1) rule on relationPath.
         */
        protected Builder(GeneralRelationView... relation) {

            this.relationPath = Lists.newArrayList(relation);
            this.tids = new ArrayList<>();
            this.combinator = Combinator.And;
            this.modifiers = ContextModifier.None;
        }

        public Builder relatedTo(int... tids) {

            // Boxes and appends each id in order without removing duplicates; relatedTo(3, 3) adds
            // 3 twice.
            Arrays.stream(tids).forEach(this.tids::add);

            return this;
        }


        public Builder relatedTo(Collection<Integer> tids) {

            this.tids.addAll(tids);

            return this;
        }

        public Builder combinator(Combinator combinator) {

            this.combinator = combinator;

            return this;
        }

        public Builder modifier(int modifier) {

            this.modifiers |= modifier;

            return this;
        }

        @Override
        public ContextCriterion build() {

            return new ContextCriterion(this.relationPath, this.tids, this.combinator, this.modifiers);
        }
    }

    public static Builder builder(GeneralRelationView... relation) {

        return new Builder(relation);
    }

    /**
     * Resolves the view for the given position of the meta relation and starts a one-element path
     * from it.
     */
    public static Builder builder(MetaRelation metaRelation, MetaRelation.Position position) {

        return new Builder(metaRelation.grv(position));
    }
}
