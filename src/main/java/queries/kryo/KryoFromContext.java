/*
 * Gives each Netty handler its own Kryo instance, stored as a channel attribute keyed by the
 * handler's class name, so an encoder and a decoder on one channel keep separate instances.
 * initKryo must run before getKryo. It fixes the registration order and adds serializers for
 * ImmutableSet and HashMultimap.
 */
package queries.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;
import com.esotericsoftware.kryo.util.MapReferenceResolver;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.AttributeKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Optional;
import java.util.function.Function;

import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * Ein Netty-Handler, der seine eigene {@link Kryo}-Instanz am Kanal hält. Beide Seiten einer Verbindung registrieren
 * dieselben Klassen in derselben Reihenfolge; implizit registrierte Klassen meldet der {@link KryoEncoder} der Gegenseite
 * mit einem {@link ClassIdMapping}.
 */
public interface KryoFromContext extends ImplicitRegistrationListener {

	/**
	 * Returns null if initKryo has not run for this channel and handler class.
	 */
	default Kryo getKryo(ChannelHandlerContext ctx) {
		return ctx.channel().attr(AttributeKey.<Kryo>valueOf(getClass().getName())).get();
	}

	default void initKryo(ChannelHandlerContext ctx) {
		// The resolver reports implicit registrations back to this handler, and the map reference
		// resolver tracks object references.
		Kryo kryo = new Kryo(new ImplicitClassResolver(this), new MapReferenceResolver());
		// Unregistered classes are allowed instead of causing an error.
		kryo.setRegistrationRequired(false);
		// Tries a no-argument constructor first and falls back to Objenesis, so classes without
		// one can still be created.
		kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
		// Registration order sets the class ids, so both ends must register these types in exactly
		// this order.
		kryo.register(ClassIdMapping.class);
		for (Class<?> type : new Class<?>[] { ArrayList.class, LinkedList.class, HashMap.class, LinkedHashMap.class,
				HashSet.class, Optional.class, Object[].class })
			kryo.register(type);
		// Applies to every ImmutableSet subclass; the three registrations below give ids to the
		// runtime classes of empty, one-element and two-element sets.
		kryo.addDefaultSerializer(ImmutableSet.class, new CopySerializer<>(ImmutableSet::copyOf));
		kryo.register(ImmutableSet.of().getClass());
		kryo.register(ImmutableSet.of(1).getClass());
		kryo.register(ImmutableSet.of(1, 2).getClass());
		kryo.register(HashMultimap.class, new MultimapSerializer());
		ctx.channel().attr(AttributeKey.<Kryo>valueOf(getClass().getName())).set(kryo);
	}

	/** Schreibt eine unveränderliche Sammlung als Elementfolge und liest sie als Kopie wieder ein. */
	class CopySerializer<T extends Collection<Object>> extends Serializer<T> {
		private final Function<Collection<Object>, T> copy;

		public CopySerializer(Function<Collection<Object>, T> copy) {
			// Null is not accepted, so Kryo handles null itself; immutable means that copying
			// returns the same object.
			super(false, true);
			this.copy = copy;
		}

		@Override
		public void write(Kryo kryo, Output output, T collection) {
			// Writes the size as a positive varint, then each element with its class, so mixed
			// element types survive.
			output.writeVarInt(collection.size(), true);
			for (Object element : collection)
				kryo.writeClassAndObject(output, element);
		}

		@Override
		public T read(Kryo kryo, Input input, Class<? extends T> type) {
			int size = input.readVarInt(true);
			Collection<Object> elements = new ArrayList<>(size);
			for (int i = 0; i < size; i++)
				elements.add(kryo.readClassAndObject(input));
			// Elements are collected into a list first, so the factory builds the result once; for
			// ImmutableSet.copyOf, duplicates collapse.
			return copy.apply(elements);
		}
	}

	/** Schreibt ein {@link HashMultimap} als Folge von Schlüssel-Wert-Paaren. */
	class MultimapSerializer extends Serializer<HashMultimap<Object, Object>> {
		@Override
		public void write(Kryo kryo, Output output, HashMultimap<Object, Object> multimap) {
			// Writes the entry count, then a key and a value per entry, so a key with three values
			// is written three times.
			output.writeVarInt(multimap.size(), true);
			for (var entry : multimap.entries()) {
				kryo.writeClassAndObject(output, entry.getKey());
				kryo.writeClassAndObject(output, entry.getValue());
			}
		}

		@Override
		public HashMultimap<Object, Object> read(Kryo kryo, Input input, Class<? extends HashMultimap<Object, Object>> type) {
			HashMultimap<Object, Object> multimap = HashMultimap.create();
			int size = input.readVarInt(true);
			for (int i = 0; i < size; i++)
				multimap.put(kryo.readClassAndObject(input), kryo.readClassAndObject(input));
			return multimap;
		}
	}
}
