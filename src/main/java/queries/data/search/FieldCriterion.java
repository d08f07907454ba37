/*
 * Represents one comparison of a metadata field against an argument, with an operator and modifier
 * bits such as negation and case sensitivity. The builder's typed helpers (equals, contains, in
 * and so on) all lead into comparison(), which stores the field, operator and argument. A later
 * helper call overwrites an earlier one, while modifier calls accumulate by OR. build() requires
 * all three values to be set, and the constructor checks them for null again.
 */
package queries.data.search;

import java.lang.reflect.Array;
import java.util.Objects;

import net.sf.oval.constraint.NotNull;

import queries.spec.MetaDataField;

/**
 * A field criterion represents a value comparison on a metadata field (if applicable, with a certain modifier,
 * which may be case-sensitivity or negation).
 */
public class FieldCriterion {

    @NotNull
    private final MetaDataField<?> field;

    /**
     * A single value or an array, depending on the helper that set it: contains on an array field
     * and in both store arrays.
     */
    @NotNull
    private final Object argument;

    @NotNull
    private final FieldOperator operator;

    private final int modifiers;

    public enum FieldOperator {

        Equals,

        Contains,

        StartsWith,

        EndsWith,

        LessThan,

        GreaterThan,

        LessThanEquals,

        GreaterThanEquals,

        In
    }

    public static final class FieldModifier {

        public static final int None = 0b00;

        public static final int Negate = 0b01;
        /**
         * Separate bits so flags can combine: Negate | CaseSensitive gives 0b11.
         */
        public static final int CaseSensitive = 0b10;
    }

    public FieldCriterion(MetaDataField<?> field, FieldOperator operator, Object argument, int modifiers) {

        this.field = Objects.requireNonNull(field);
        this.argument = Objects.requireNonNull(argument);
        this.operator = Objects.requireNonNull(operator);
        this.modifiers = modifiers;
    }

    public MetaDataField<?> getField() {
        return field;
    }

    public Object getArgument() {
        return argument;
    }

    public FieldOperator getOperator() {
        return operator;
    }

    public int getModifiers() {
        return modifiers;
    }

    public boolean hasModifiers(int modifiers) {
        // True only when all requested bits are set: with modifiers 0b11,
        // hasModifiers(CaseSensitive) is true; with 0b01 it is false.
        return (this.modifiers & modifiers) == modifiers;
    }

    public static class Builder implements ImplicitBuilder<FieldCriterion> {

        private MetaDataField<?> field;
        private Object argument;
        private FieldOperator operator;
        /**
         * Starts with no flags; modifier() ORs more in.
         */
        private int modifiers = FieldModifier.None;

        @SuppressWarnings("unchecked")
        public Builder comparison(MetaDataField<?> field, FieldOperator operator, Object argument) {

            // Replaces any comparison set before, so only the last helper call on a builder takes
            // effect.
            this.field = field;
            this.operator = operator;
            this.argument = argument;

            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> Builder equals(MetaDataField<T> field, T argument) {

            return comparison(field, FieldOperator.Equals, argument);
        }

        @SuppressWarnings("unchecked")
        public Builder contains(MetaDataField<String> field, String argument) {

            return comparison(field, FieldOperator.Contains, argument);
        }

        @SuppressWarnings("unchecked")
        public <T> Builder contains(MetaDataField<T[]> field, T argument) {

            // Makes a one-element array whose component type is the argument's runtime class, so
            // an Integer argument yields an Integer[1]; a null argument throws
            // NullPointerException at getClass().
            T[] array = (T[]) Array.newInstance(argument.getClass(), 1);
            array[0] = argument;

            return comparison(field, FieldOperator.Contains, array);
        }

        @SuppressWarnings("unchecked")
        public <T> Builder contains(MetaDataField<T[]> field, T... argument) {

            // Stores the varargs array as it is; if the caller passes an explicit array, that same
            // array object becomes the argument.
            return comparison(field, FieldOperator.Contains, argument);
        }

        @SuppressWarnings("unchecked")
        public Builder startsWith(MetaDataField<String> field, String argument) {

            return comparison(field, FieldOperator.StartsWith, argument);
        }

        @SuppressWarnings("unchecked")
        public Builder endsWith(MetaDataField<String> field, String argument) {

            return comparison(field, FieldOperator.EndsWith, argument);
        }

        @SuppressWarnings("unchecked")
        public <T> Builder lessThan(MetaDataField<T> field, T argument) {

            return comparison(field, FieldOperator.LessThan, argument);
        }

        @SuppressWarnings("unchecked")
        public <T> Builder greaterThan(MetaDataField<T> field, T argument) {

            return comparison(field, FieldOperator.GreaterThan, argument);
        }

        @SuppressWarnings("unchecked")
        public <T> Builder lessThanEquals(MetaDataField<T> field, T argument) {

            return comparison(field, FieldOperator.LessThanEquals, argument);
        }

        @SuppressWarnings("unchecked")
        public <T> Builder greaterThanEquals(MetaDataField<T> field, T argument) {

            return comparison(field, FieldOperator.GreaterThanEquals, argument);
        }

        @SuppressWarnings("unchecked")
        public <T> Builder in(MetaDataField<T> field, T... argument) {

            // Stores the varargs array, so an In comparison holds an array even when given a
            // single value.
            return comparison(field, FieldOperator.In, argument);
        }

        public Builder modifier(int modifier) {

            this.modifiers |= modifier;

            return this;
        }

        @Override
        public FieldCriterion build() {

            // Throws NullPointerException if no helper or comparison() call has set the field,
            // operator and argument.
            return new FieldCriterion(Objects.requireNonNull(this.field), Objects.requireNonNull(this.operator), Objects.requireNonNull(this.argument), modifiers);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
