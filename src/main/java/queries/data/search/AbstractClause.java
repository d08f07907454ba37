/*
 * Holds an ordered list of elements joined by a combinator, plus a bit set of modifier flags, as
 * the shared base for the search clauses. Subclasses fix the element type and supply a concrete
 * Builder. Its self-typed B parameter lets add, combinator and modifier calls chain while
 * returning the subclass builder. build() then hands the collected list to the clause constructor,
 * which copies it.
 */
package queries.data.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.sf.oval.constraint.AssertValid;
import net.sf.oval.constraint.NotNull;

public abstract class AbstractClause<T> {

    @NotNull
    @AssertValid
    private final List<T> elements;

    @NotNull
    private final Combinator combinator;

    private int modifiers;

    public static final class ClauseModifier {

        public static final int None = 0b0;
        public static final int Negate = 0b1;
    }

    public AbstractClause(Collection<T> elements, Combinator combinator, int modifiers) {
        this.elements = new ArrayList<>(elements);
        this.combinator = combinator;
        this.modifiers = modifiers;
    }

    public List<T> getElements() {
        // Read-only view over the constructor's private copy, so changes to the caller's original
        // collection do not reach it.
        return Collections.unmodifiableList(elements);
    }

    public Combinator getCombinator() {
        return combinator;
    }

    public int getModifiers() {
        return modifiers;
    }

    public boolean hasModifiers(int modifiers) {
        // True only when every requested bit is set: with modifiers 0b1, hasModifiers(Negate) is
        // true, and hasModifiers(None) is true for any value because its mask is 0.
        return (this.modifiers & modifiers) == modifiers;
    }

    protected abstract static class Builder<T extends AbstractClause<E>, E, B extends AbstractClause.Builder<T, E, B>>
            implements ImplicitBuilder<T> {

        protected List<E> elements;
        protected Combinator combinator;
        protected int modifiers;

        /**
         * Defaults are an empty element list, And and no modifiers.
         */
        protected Builder() {
            elements = new ArrayList<>();
            combinator = Combinator.And;
            modifiers = ClauseModifier.None;
        }

        public B add(E element) {
            elements.add(element);

            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B add(ImplicitBuilder<E> element) {
            // Builds the nested element at once, so later calls on that nested builder do not
            // change this clause.
            elements.add(element.build());

            return (B) this;
        }

        public B combinator(Combinator combinator) {
            this.combinator = combinator;

            return (B) this;
        }

        public B modifier(int modifier) {
            // Flags are ORed in and there is no call that clears one.
            modifiers |= modifier;

            return (B) this;
        }

        public abstract T build();
    }
}
