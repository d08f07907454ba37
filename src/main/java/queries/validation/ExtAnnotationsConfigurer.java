package queries.validation;

import net.sf.oval.configuration.annotation.AnnotationsConfigurer;

/**
 * Liest die Einschränkungen aus den Annotationen der Queries, für den {@link ExtValidator}.
 */
public class ExtAnnotationsConfigurer extends AnnotationsConfigurer {
}
