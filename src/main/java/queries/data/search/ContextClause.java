/*
 * Clause whose elements are context criteria, built through the inherited chaining builder;
 * builder() starts with no criteria, the And combinator and no modifiers.
 */
package queries.data.search;

import java.util.Collection;

public final class ContextClause extends AbstractClause<ContextCriterion> {

    public ContextClause(Collection<ContextCriterion> criteria, Combinator combinator, int modifiers) {

        super(criteria, combinator, modifiers);
    }

    public static class Builder extends AbstractClause.Builder<ContextClause, ContextCriterion, Builder> {

        @Override
        public ContextClause build() {

            return new ContextClause(this.elements, this.combinator, this.modifiers);
        }
    }

    public static Builder builder() {

        return new Builder();
    }
}
