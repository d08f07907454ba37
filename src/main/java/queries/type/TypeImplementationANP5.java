/*
 * Describes ImplementationANP5 as a composite type, so generic code can get the record's class and
 * walk its five properties by name and value class. A private enum with one constant serves as the
 * type descriptor. Each property is its own one-constant enum that points back to that descriptor,
 * and the public fields hand both out under the interface types.
 */
package queries.type;

import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.List;

import queries.data.NPStatus;
import queries.data.StatusImplementationANP5.ImplementationANP5;

public class TypeImplementationANP5 {

	/**
	 * The enum behind this is private, so outside code reaches the descriptor through this field
	 * or through any property's getCompositeType.
	 */
	public static final CompositeType<ImplementationANP5> _TYPE = CompImplementationANP5.Dummy;

	/**
	 * Each public property field has the same name as the string its getName returns, here
	 * vplanIdANP5, and is typed by the value class it reports.
	 */
	public static final CompositeTypeSimpleProperty<ImplementationANP5, String> vplanIdANP5 = CompImplementationANP5.PropVPlanIdANP5.Dummy;
	public static final CompositeTypeSimpleProperty<ImplementationANP5, String> state = CompImplementationANP5.PropState.Dummy;
	public static final CompositeTypeSimpleProperty<ImplementationANP5, NPStatus> status = CompImplementationANP5.PropStatus.Dummy;
	public static final CompositeTypeSimpleProperty<ImplementationANP5, String> vplanIdEditor = CompImplementationANP5.PropVPlanIdEditor.Dummy;
	public static final CompositeTypeSimpleProperty<ImplementationANP5, Date> editTimestamp = CompImplementationANP5.PropEditTimestamp.Dummy;

	private enum CompImplementationANP5 implements CompositeType<ImplementationANP5> {

		Dummy;

		@Override
		public Class<ImplementationANP5> getType() {
			return ImplementationANP5.class;
		}

		/**
		 * This list is built while Dummy is being constructed, which initializes each nested
		 * property enum first. That works because those enums read CompImplementationANP5.Dummy
		 * only inside getCompositeType, after setup is done; reading it in their own initializers
		 * would see null. ImmutableList keeps this order and rejects null, so getProperties
		 * returns exactly these five properties in this order.
		 */
		private List<CompositeTypeProperty<ImplementationANP5, ?>> childs = ImmutableList.<CompositeTypeProperty<ImplementationANP5, ?>>of(
				PropVPlanIdANP5.Dummy,
				PropState.Dummy,
				PropStatus.Dummy,
				PropVPlanIdEditor.Dummy,
				PropEditTimestamp.Dummy);

		@Override
		public List<CompositeTypeProperty<ImplementationANP5, ?>> getProperties() {
			return childs;
		}

		private enum PropVPlanIdANP5 implements CompositeTypeSimpleProperty<ImplementationANP5, String> {

			Dummy;

			/**
			 * Returning the parent constant lets a caller holding any property reach the
			 * descriptor and its full property list.
			 */
			@Override
			public CompositeType<ImplementationANP5> getCompositeType() {
				return CompImplementationANP5.Dummy;
			}

			@Override
			public String getName() {
				return "vplanIdANP5";
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}

		}

		private enum PropState implements CompositeTypeSimpleProperty<ImplementationANP5, String> {

			Dummy;

			@Override
			public CompositeType<ImplementationANP5> getCompositeType() {
				return CompImplementationANP5.Dummy;
			}

			@Override
			public String getName() {
				return "state";
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}
		}

		private enum PropStatus implements CompositeTypeSimpleProperty<ImplementationANP5, NPStatus> {

			Dummy;

			@Override
			public CompositeType<ImplementationANP5> getCompositeType() {
				return CompImplementationANP5.Dummy;
			}

			@Override
			public String getName() {
				return "status";
			}

			@Override
			public Class<NPStatus> getType() {
				return NPStatus.class;
			}
		}

		private enum PropVPlanIdEditor implements CompositeTypeSimpleProperty<ImplementationANP5, String> {

			Dummy;

			@Override
			public CompositeType<ImplementationANP5> getCompositeType() {
				return CompImplementationANP5.Dummy;
			}

			@Override
			public String getName() {
				return "vplanIdEditor";
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}

		}

		private enum PropEditTimestamp implements CompositeTypeSimpleProperty<ImplementationANP5, Date> {

			Dummy;

			@Override
			public CompositeType<ImplementationANP5> getCompositeType() {
				return CompImplementationANP5.Dummy;
			}

			@Override
			public String getName() {
				return "editTimestamp";
			}

			@Override
			public Class<Date> getType() {
				return Date.class;
			}
		}
	}
}
