/*
 * Clause whose elements are whole related-field clauses, so several relation-bound groups of
 * criteria can be joined by And or Or and carry modifiers such as Negate.
 */
package queries.data.search;

import java.util.Collection;

public final class RelatedFieldClauseClause extends AbstractClause<RelatedFieldClause> {

    public RelatedFieldClauseClause(Collection<RelatedFieldClause> clauses, Combinator combinator, int modifiers) {

        super(clauses, combinator, modifiers);
    }

    public static class Builder extends AbstractClause.Builder<RelatedFieldClauseClause, RelatedFieldClause, Builder> {

        @Override
        public RelatedFieldClauseClause build() {

            return new RelatedFieldClauseClause(this.elements, this.combinator, this.modifiers);
        }
    }

    public static Builder builder() {

        return new Builder();
    }
}
