/*
 * Declares eleven metadata fields: TABLE_ID, VPLAN_ID, TITLE, SHORT_TITLE, DESCRIPTION,
 * USERDEF_ID, QUALITY, STATUS, LAST_EDITOR, VERSION and OBJECTCLASS. The public constants are
 * grouped at the top, and each points to a private single-constant enum below that implements
 * MetaDataField. Unlike the class-specific spec classes, the keys carry no class prefix and no
 * relations are declared. The value types are Integer, String or ObjectClass. Each enum only
 * returns a fixed key, type and display title.
 */
package queries.spec;

import queries.data.ObjectClass;

/**
 * Fields, classpath relations for VPlanObject.
 * 
 *
 */
public final class SpecVPlanObject {

	/*****************************************************************
	 * Fields specific to VPlanObject
	 */
	public static final MetaDataField<Integer> TABLE_ID = FieldTableId.TableId;
	/**
	 * The constants refer to enums declared further down. This compiles and works because each
	 * nested enum is its own class, initialized on first access.
	 */
	public static final MetaDataField<String> VPLAN_ID = FieldVplanId.VplanId;
	public static final MetaDataField<String> TITLE = FieldTitle.Title;
	public static final MetaDataField<String> SHORT_TITLE = FieldShortTitle.ShortTitle;
	public static final MetaDataField<String> DESCRIPTION = FieldDescription.Description;
	public static final MetaDataField<String> USERDEF_ID = FieldUserdefId.UserdefId;
	public static final MetaDataField<Integer> QUALITY = FieldQuality.Quality;
	public static final MetaDataField<Integer> STATUS = FieldStatus.Status;
	public static final MetaDataField<String> LAST_EDITOR = FieldLastEditor.LastEditor;
	public static final MetaDataField<Integer> VERSION = FieldVersion.Version;
	public static final MetaDataField<ObjectClass> OBJECTCLASS = FieldObjectClass.ObjectClass;
	
	/**
	 * The key TABLE_ID is typed Integer, which sets it apart from VPLAN_ID and USERDEF_ID; those
	 * two are String-typed.
	 */
	private enum FieldTableId implements MetaDataField<Integer> {
		TableId;
		@Override
		public String getName() {
			return "TABLE_ID";
		}

		@Override
		public Class<Integer> getType() {
			return Integer.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Technische Id";
		}
	}
	
	private enum FieldVplanId implements MetaDataField<String> {
		VplanId;
		@Override
		public String getName() {
			return "VPLAN_ID";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "FIM+ ID";
		}
	}
	
	private enum FieldTitle implements MetaDataField<String> {
		Title;
		@Override
		public String getName() {
			return "TITLE";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Bezeichnung";
		}
	}
	
	private enum FieldShortTitle implements MetaDataField<String> {
		ShortTitle;
		@Override
		public String getName() {
			return "SHORT_TITLE";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Kurzbezeichnung";
		}
	}
	
	private enum FieldDescription implements MetaDataField<String> {
		Description;
		@Override
		public String getName() {
			return "DESCRIPTION";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Beschreibung";
		}
	}
	
	private enum FieldUserdefId implements MetaDataField<String> {
		UserdefId;
		@Override
		public String getName() {
			return "USERDEF_ID";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Kennung";
		}
	}
	
	/**
	 * QUALITY, STATUS and VERSION share the Integer value type. They differ only in key and
	 * display title.
	 */
	private enum FieldQuality implements MetaDataField<Integer> {
		Quality;
		@Override
		public String getName() {
			return "QUALITY";
		}

		@Override
		public Class<Integer> getType() {
			return Integer.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Qualitätsstufe";
		}
	}
	
	private enum FieldStatus implements MetaDataField<Integer> {
		Status;
		@Override
		public String getName() {
			return "STATUS";
		}

		@Override
		public Class<Integer> getType() {
			return Integer.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Veröffentlichungsstatus";
		}
	}
	
	private enum FieldLastEditor implements MetaDataField<String> {
		LastEditor;
		@Override
		public String getName() {
			return "LAST_EDITOR";
		}

		@Override
		public Class<String> getType() {
			return String.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Letzter Bearbeiter";
		}
	}
	
	private enum FieldVersion implements MetaDataField<Integer> {
		Version;
		@Override
		public String getName() {
			return "VERSION";
		}

		@Override
		public Class<Integer> getType() {
			return Integer.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Version";
		}
	}
	
	private enum FieldObjectClass implements MetaDataField<ObjectClass> {
		/**
		 * The constant ObjectClass shares its simple name with the imported class
		 * queries.data.ObjectClass.
		 */
		ObjectClass;
		@Override
		public String getName() {
			return "OBJECTCLASS";
		}

		@Override
		public Class<queries.data.ObjectClass> getType() {
			// The qualified name refers to the imported class, not to the constant ObjectClass
			// declared just above.
			return queries.data.ObjectClass.class;
		}

		@Override
		public String getDisplayTitle() {
			return "Objektklasse";
		}
	}
}
