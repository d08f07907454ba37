/*
 * Extends Kryo's DefaultClassResolver so implicit registration is allowed only for whitelisted
 * classes, and each newly created registration is reported to an ImplicitRegistrationListener.
 * register and getRegistration share one lock, which makes check-then-register atomic so
 * concurrent callers for one type get the same stored Registration.
 */
package queries.kryo;

import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.util.DefaultClassResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImplicitClassResolver extends DefaultClassResolver {

    private static final Logger logger = LoggerFactory.getLogger(ImplicitClassResolver.class);

    private Object lock = new Object();
    private ImplicitRegistrationListener listener;

    public ImplicitClassResolver(ImplicitRegistrationListener listener) {
        this.listener = listener;
    }

    @Override
    public Registration register(Registration reg) {
        synchronized (lock) {
            Registration regStored = getRegistration(reg.getType());
            if (regStored == null) {
                return super.register(reg);
            } else {
                return regStored;
            }
        }
    }

    @Override
    public Registration registerImplicit(Class type) {
        if (!KryoClassWhitelist.getInstance().isWhitelisted(type)) {
            String message = "Implizite Registrierung der nicht whitegelisteten Klasse " + type.getName() + " nicht erlaubt.";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        Registration reg = new Registration(type, kryo.getDefaultSerializer(type), kryo.getNextRegistrationId());
        Registration regStored = register(reg);
        // This is an identity check: only the caller whose registration was actually stored
        // notifies the listener, so each implicit registration is reported once.
        if (regStored == reg) listener.onImplicitRegistration(reg);
        return regStored;
    }

    @Override
    public Registration getRegistration(Class type) {
        synchronized (lock) {
            return super.getRegistration(type);
        }
    }

}
