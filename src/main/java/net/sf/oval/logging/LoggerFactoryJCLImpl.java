/*
 * Supplies a new LoggerJCLImpl, named after the given class, on each createLogger call.
 */
package net.sf.oval.logging;

public class LoggerFactoryJCLImpl
    implements LoggerFactory
{

    @Override
    public Logger createLogger(final String className)
    {
        return new LoggerJCLImpl(className);
    }
}
