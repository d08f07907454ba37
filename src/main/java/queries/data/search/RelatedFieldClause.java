/*
 * Field-criteria clause bound to one relation view, which is fixed when the builder is created and
 * cannot be changed afterwards. Builders come either from a view directly or from a meta relation
 * and position resolved through grv(). Both factories route through the same builder constructor,
 * which rejects a null view. build() passes that view, together with the inherited list,
 * combinator and modifiers, to the constructor.
 */
package queries.data.search;

import java.util.Collection;
import java.util.Objects;

import net.sf.oval.constraint.AssertValid;
import net.sf.oval.constraint.NotNull;

import queries.spec.GeneralRelationView;
import queries.spec.MetaRelation;

public final class RelatedFieldClause extends AbstractClause<FieldCriterion> {

    @NotNull
    @AssertValid
    private final GeneralRelationView relation;

    public RelatedFieldClause(GeneralRelationView relation, Collection<FieldCriterion> criteria, Combinator combinator, int modifiers) {
        super(criteria, combinator, modifiers);

        this.relation = relation;
    }

    public GeneralRelationView getRelation() {
        return relation;
    }

    public static class Builder extends AbstractClause.Builder<RelatedFieldClause, FieldCriterion, Builder> {

        private GeneralRelationView relation;

        /**
         * Private, so builders can only be created through the two builder() factories.
         */
        private Builder(GeneralRelationView relation) {
            this.relation = Objects.requireNonNull(relation);
        }

        @Override
        public RelatedFieldClause build() {

            return new RelatedFieldClause(this.relation, this.elements, this.combinator, this.modifiers);
        }
    }

    public static Builder builder(GeneralRelationView relation) {

        return new Builder(relation);
    }

    public static Builder builder(MetaRelation metaRelation, MetaRelation.Position position) {

        return new Builder(metaRelation.grv(position));
    }
}
