/*
 * Describes PerAmRight as a composite type with one map property, perAmRight, whose String keys
 * map to AmRight values held in a HashMap. Each value is described in turn by TypeAmRight._TYPE,
 * so a walker can go from PerAmRight into AmRight and then into its definitions set. The property
 * implements CompositeTypeMapProperty directly, not the simple kind, so it has to supply
 * getDelegateType and getKeyDelegateType itself.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import queries.data.permission.AmRight;
import queries.data.permission.PerAmRight;

public class TypeAmRights {

	public static final CompositeType<PerAmRight> _TYPE = CompAmRightsTypes.Dummy;
	public static final CompositeTypeMapProperty<PerAmRight, String, AmRight> definitions = CompAmRightsTypes.PropPerAmRight.Dummy;

	private static enum CompAmRightsTypes implements CompositeType<PerAmRight> {
		Dummy;

		@Override
		public Class<PerAmRight> getType() {
			return PerAmRight.class;
		}

		private List<CompositeTypeProperty<PerAmRight, ?>> childs = ImmutableList.of(PropPerAmRight.Dummy);

		@Override
		public List<CompositeTypeProperty<PerAmRight, ?>> getProperties() {
			return childs;
		}

		private static enum PropPerAmRight implements CompositeTypeMapProperty<PerAmRight, String, AmRight> {
			Dummy;

			@Override
			public CompositeType<PerAmRight> getCompositeType() {
				return CompAmRightsTypes.Dummy;
			}

			@Override
			public String getName() {
				return "perAmRight";
			}

			@Override
			public Class<AmRight> getType() {
				return AmRight.class;
			}

			@Override
			public CompositeType<AmRight> getDelegateType() {
				// A non-null delegate makes isDelegate true; TypeAmRight._TYPE is read on each
				// call rather than cached.
				return TypeAmRight._TYPE;
			}

			@Override
			public Class<? extends Map> getMapType() {
				// A non-null map class makes isMap true, while getCollectionType keeps its null
				// default, so isCollection stays false.
				return HashMap.class;
			}

			@Override
			public Class<String> getKeyType() {
				return String.class;
			}

			@Override
			public CompositeType<String> getKeyDelegateType() {
				// Null makes isKeyDelegate false, while getKeyType still reports String as the key
				// class.
				return null;
			}
		}
	}

}
