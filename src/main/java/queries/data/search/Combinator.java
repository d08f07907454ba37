package queries.data.search;

/**
 * Combinators for clauses.
 */
public enum Combinator {

    /**
     * Clause and criterion builders use And when no combinator is set.
     */
    And,
    Or
}
