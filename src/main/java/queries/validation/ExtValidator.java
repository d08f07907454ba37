package queries.validation;

import java.util.List;
import java.util.Optional;

import net.sf.oval.Check;
import net.sf.oval.ConstraintTarget;
import net.sf.oval.ConstraintViolation;
import net.sf.oval.Validator;
import net.sf.oval.constraint.ConstraintsCheck;
import net.sf.oval.context.OValContext;
import net.sf.oval.exception.OValException;
import net.sf.oval.internal.util.ArrayUtils;

/**
 * Eine erweiterte Version des Validierers, der auch {@link java.util.Optional}s versteht.
 *
 * Bei Einschränkungen, die auf VALUES zielen, werden Objekte, die in {@link Optional}s enthalten sind, so geprüft, als
 * wäre die jeweilige Einschränkung direkt auf das Objekt innerhalb des {@link Optional} erfolgt. Leere
 * {@link Optional}s werden dabei nicht geprüft.
 *
 */
public class ExtValidator extends Validator {

    public ExtValidator() {
        super(new ExtAnnotationsConfigurer());
    }

    /*
     * "Slightly" patched version of the overridden method to enable the validation of Optionals.
     */
    @Override
    protected void checkConstraint(final List<ConstraintViolation> violations, final Check check,
                                   final Object validatedObject, final Object valueToValidate, final OValContext context,
                                   final String[] profiles, final boolean isContainerValue) throws OValException {
        // targeted constraints must always be triggered by the validator, else
        // they cannot work at all; self-validation ensures that the constraint
        // is always a Standard check and not a General check
        if (!(check instanceof ConstraintsCheck) && !isAnyProfileEnabled(check.getProfiles(), profiles)) {
            // ConstraintsCheck instances skip the profile filter, so targeted constraints run
            // whatever profiles are active.
            return;
        }

        if (!check.isActive(validatedObject, valueToValidate, this)) {
            return;
        }

        final ConstraintTarget[] targets = check.getAppliesTo(); // cache the value

        final boolean targetsValues = ArrayUtils.containsSame(targets, ConstraintTarget.VALUES);
        // Only top-level, non-null values whose check targets VALUES are unwrapped. Element values
        // of containers pass straight through.
        if (!isContainerValue && valueToValidate != null && targetsValues) {
            // This tests the declared type from the context, not the runtime class of the value.
            if (Optional.class.isAssignableFrom(context.getCompileTimeType())) {
                Optional<?> optional = (Optional) valueToValidate;
                if (optional.isPresent()) {
                    // The recursive call passes true, so the content goes straight to the base
                    // check and is not unwrapped again. An empty Optional yields no violation.
                    checkConstraint(violations, check, validatedObject, optional.get(), context, profiles, true);
                }
            } else
                // Pass the VALUES further on for containers
                super.checkConstraint(violations, check, validatedObject, valueToValidate, context, profiles, isContainerValue);
        } else {
            // isContainerValue || valueToValidate == null || !targetsValues
            super.checkConstraint(violations, check, validatedObject, valueToValidate, context, profiles, isContainerValue);
        }
    }
}
