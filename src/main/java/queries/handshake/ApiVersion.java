/*
 * Records the current API version and, for each listed server version, the set of client versions
 * it accepts. The static block fills an immutable map once, when the class loads. Each entry maps
 * a version to a set holding just that version, so compatibility means exact equality.
 * isCompatible looks up the server version and tests the client version for membership.
 */
package queries.handshake;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class ApiVersion {

    public static final int API_VERSION = 202;

    public static final Map<Integer, Set<Integer>> API_COMPATIBILITY;

    static {

        ImmutableMap.Builder<Integer, Set<Integer>> builder = ImmutableMap.builder();

        // server API version -> compatible client API versions
        builder.put(1, Sets.newHashSet(1));
        builder.put(2, Sets.newHashSet(2));
        builder.put(3, Sets.newHashSet(3));
        builder.put(4, Sets.newHashSet(4));
        builder.put(5, Sets.newHashSet(5));
        builder.put(10, Sets.newHashSet(10));
        builder.put(11, Sets.newHashSet(11));
        builder.put(12, Sets.newHashSet(12));
        builder.put(13, Sets.newHashSet(13));
        builder.put(14, Sets.newHashSet(14));
        builder.put(15, Sets.newHashSet(15));
        builder.put(16, Sets.newHashSet(16));
        builder.put(17, Sets.newHashSet(17));
        builder.put(19, Sets.newHashSet(19));
        builder.put(20, Sets.newHashSet(20));
        builder.put(21, Sets.newHashSet(21));
        builder.put(22, Sets.newHashSet(22));
        builder.put(23, Sets.newHashSet(23));
        builder.put(24, Sets.newHashSet(24));
        builder.put(25, Sets.newHashSet(25));
        builder.put(26, Sets.newHashSet(26));
        builder.put(27, Sets.newHashSet(27));
        builder.put(28, Sets.newHashSet(28));
        builder.put(29, Sets.newHashSet(29));
        builder.put(200, Sets.newHashSet(200));
        builder.put(201, Sets.newHashSet(201));

        // Entry for the current version; ImmutableMap's build() throws IllegalArgumentException on
        // a duplicate key, so this key must not also appear in the list above.
        builder.put(API_VERSION, Sets.newHashSet(API_VERSION));

        API_COMPATIBILITY = builder.build();
    }

    public static final boolean isCompatible(int serverApiVersion, int clientApiVersion) {

        // For example, isCompatible(202, 202) is true and isCompatible(202, 201) is false; a
        // server version with no entry makes get() return null, so the call throws
        // NullPointerException.
        return API_COMPATIBILITY.get(serverApiVersion).contains(clientApiVersion);
    }
}
