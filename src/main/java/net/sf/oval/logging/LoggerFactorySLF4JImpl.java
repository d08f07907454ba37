/*
 * Supplies a new LoggerSLF4JImpl, named after the given class, on each createLogger call.
 */
package net.sf.oval.logging;

public class LoggerFactorySLF4JImpl
    implements LoggerFactory
{

    @Override
    public Logger createLogger(final String className)
    {
        return new LoggerSLF4JImpl(className);
    }
}
