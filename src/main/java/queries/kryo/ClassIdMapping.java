/*
 * Carries one Kryo registration as a class name plus numeric id and replays it on another Kryo
 * instance under the same id. Names are resolved only through KryoClassWhitelist.
 */
package queries.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Registration;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassIdMapping {

    private static final Logger logger = LoggerFactory.getLogger(ClassIdMapping.class);

    private String clazzName;
    private int id;

    public ClassIdMapping(Registration reg) {
        clazzName = reg.getType().getName();
        id = reg.getId();
    }

    public void registerWith(Kryo kryo) throws ClassNotFoundException {
        Optional<Class<?>> clazz = KryoClassWhitelist.getInstance().getClass(clazzName);
        if (clazz.isPresent()) {
            kryo.register(clazz.get(), id);
        } else {
            logger.warn("Registrierung von nicht gewhitelisteter Klasse fehlgeschlagen: {}", clazzName);
        }
    }

}
