/*
 * Clause whose elements are field criteria; its Builder fills the inherited list, combinator and
 * modifiers, and build() creates the clause from them. Unlike the other clause classes, it is not
 * final.
 */
package queries.data.search;

import java.util.Collection;

public class FieldClause extends AbstractClause<FieldCriterion> {

    public FieldClause(Collection<FieldCriterion> criteria, Combinator combinator, int modifiers) {

        super(criteria, combinator, modifiers);
    }

    public static class Builder extends AbstractClause.Builder<FieldClause, FieldCriterion, Builder> {

        @Override
        public FieldClause build() {

            return new FieldClause(this.elements, this.combinator, this.modifiers);
        }
    }

    public static Builder builder() {

        return new Builder();
    }
}
