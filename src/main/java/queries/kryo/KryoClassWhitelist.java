/*
 * Builds one immutable map from binary class name to Class for every type Kryo may register. It
 * holds the classes scanned from four domain packages, the primitives, their wrappers, String,
 * Date and Timestamp, each with its one-dimensional array type. The nested Holder delays the build
 * until the first getInstance call, and class initialization runs it once. ImplicitClassResolver
 * checks isWhitelisted before registering, and ClassIdMapping resolves names through getClass.
 */
package queries.kryo;

import com.google.common.collect.ImmutableMap;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Optional;
import java.util.function.Consumer;

import queries.spec.MetaDataField;
import queries.spec.MetaRelation;

/**
 * Damit auf dem Server keine unsicheren Klassen über Kryo instanziiert werden, werden alle benötigten Klassen hier zusammengetragen. Durch
 * das Laden der registrierten Class Objekte wird erzwungen, dass alle Klassen beim Initialisieren auch geladen werden und alle fehlenden
 * Klassen sofort gemeldet werden.
 */
public class KryoClassWhitelist {

    private static class Holder {
        static final KryoClassWhitelist INSTANCE = new KryoClassWhitelist();
    }

    public static KryoClassWhitelist getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isWhitelisted(Class<?> clazz) {
        // Lookup uses Class.getName, so nested types use the $ form and arrays the descriptor
        // form; for example, int[] is keyed as "[I".
        return isWhitelisted(clazz.getName());
    }

    public boolean isWhitelisted(String className) {
        return classes.containsKey(className);
    }

    public Optional<Class<?>> getClass(String className) {
        return Optional.ofNullable(classes.get(className));
    }

    public ImmutableMap<String, Class<?>> getClasses() {
        return classes;
    }

    /**
     * Assigned only in init. ImmutableMap.Builder.build rejects duplicate keys, so a class put
     * twice would make construction fail.
     */
    private ImmutableMap<String, Class<?>> classes;

    private KryoClassWhitelist() {
        init();
    }

    private void init() {

        ImmutableMap.Builder<String, Class<?>> builder = ImmutableMap.builder();

        // registriert jede Klasse zusammen mit ihrem Array-Typ
        Consumer<Class<?>> register = clazz -> {
            builder.put(clazz.getName(), clazz);
            // A zero-length array is created only to get its Class; for example, String yields
            // "[Ljava.lang.String;".
            Class<?> arrayClass = Array.newInstance(clazz, 0).getClass();
            builder.put(arrayClass.getName(), arrayClass);
        };

        try (ScanResult scanResult = new ClassGraph()
            .ignoreClassVisibility()
            .whitelistPackages(
                "queries.base",
                "queries.data",
                "queries.spec",
                "queries.system"
                )
            .scan()) {
                for (ClassInfo classInfo : scanResult.getAllClasses()) {
                    // Non-public classes get in only by implementing MetaDataField or
                    // MetaRelation, which covers the private enums behind the Spec constants.
                    // Builders, abstract and anonymous classes, and classes merely referenced from
                    // outside the packages are left out.
                    if ((classInfo.isPublic()
                        || classInfo.implementsInterface(MetaDataField.class.getName()) || classInfo.implementsInterface(MetaRelation.class.getName()))
                        && !classInfo.isAbstract()
                        && !classInfo.isAnonymousInnerClass()
                        && !classInfo.isExternalClass()
                        && !classInfo.getName().endsWith("$Builder")) {
                        register.accept(classInfo.loadClass());
                    }
                }
            }

        // Primitives are added by hand because the scan covers only the listed packages; their
        // array types come along through register.
        register.accept(int.class);
        register.accept(float.class);
        register.accept(boolean.class);
        register.accept(byte.class);
        register.accept(char.class);
        register.accept(short.class);
        register.accept(long.class);
        register.accept(double.class);

        register.accept(Integer.class);
        register.accept(Float.class);
        register.accept(Boolean.class);
        register.accept(Byte.class);
        register.accept(Character.class);
        register.accept(Short.class);
        register.accept(Long.class);
        register.accept(Double.class);

        register.accept(String.class);
        register.accept(Date.class);
        register.accept(Timestamp.class);

        classes = builder.build();
    }

}
