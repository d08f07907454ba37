/*
 * Fixed catalogue of object classes, each carrying a German display name, the plan it belongs to
 * and an object partition, all set once by the constructor. The getters expose these values, and
 * isMuster, isIndiv and isManagement look only at the partition. The constants are grouped by plan
 * in declaration order, so values() and ordinal() follow this order, and inserting or moving a
 * constant shifts the ordinals of every constant after it.
 */
package queries.data;

/**
 * The ObjectClass is Class defining the type of the {@link Relation} endpoint as well as of a {@link ConcreteRelationStub}.
 * 
 * The {@link ObjectPartition} divides the ObjectClasses into different partitions.
 */
public enum ObjectClass {

	/**
	 * ObjectClasses of the {@link Plan#IPlan IPlan}.
	 * ObjectClasses containing the subclasses IP1, IP2 and IP3 connect ObjectClasses of different partitions.
	 */
	OA("Objektart", Plan.IPlan, ObjectPartition.Muster),
	/**
	 * Every IPlan constant from OA to ID sits in the Muster partition, so isMuster() is true for
	 * them.
	 */
	OT("Objekttyp", Plan.IPlan, ObjectPartition.Muster),
	OTI("Objekttypinformation", Plan.IPlan, ObjectPartition.Muster),
	OTIW("Objekttypinformationswert", Plan.IPlan, ObjectPartition.Muster),
	ID("ID-Bildung", Plan.IPlan, ObjectPartition.Muster),

	/**
	 * From DO on, the IPlan constants switch to Indiv, so the plan alone does not fix the
	 * partition.
	 */
	DO("Datenobjekt", Plan.IPlan, ObjectPartition.Indiv),
	DOA("Datenobjektattribut", Plan.IPlan, ObjectPartition.Indiv),
	WB("Wertebereich", Plan.IPlan, ObjectPartition.Indiv),
	WBO("Wertebereichsoption", Plan.IPlan, ObjectPartition.Indiv),

	/**
	 * IP1, IP2 and IP3 are Indiv as well, so isIndiv() cannot tell them apart from DO or WB.
	 */
	IP1("Grundmapping Datenobjekt", Plan.IPlan, ObjectPartition.Indiv),
	IP2("Grundmapping Datenobjektattribut", Plan.IPlan, ObjectPartition.Indiv),
	IP3("Grundmapping Wertebereichsoption", Plan.IPlan, ObjectPartition.Indiv),

	/*
	 * ObjectClasses of the management partition, not assigned to a plan.
	 */
	VL("Lizenz", Plan.None, ObjectPartition.Management),
	/**
	 * The management constants all use Plan.None, and only they make isManagement() true.
	 */
	VP("Produkt", Plan.None, ObjectPartition.Management),
	VPN("Produktnutzung", Plan.None, ObjectPartition.Management),
	VPNR("Produktnutzungsrecht", Plan.None, ObjectPartition.Management),
	VA("Auszug", Plan.None, ObjectPartition.Management),
	VPAN("Produktauszugsnutzung", Plan.None, ObjectPartition.Management),
	VO("Organisation", Plan.None, ObjectPartition.Management),
	VN("Nutzer", Plan.None, ObjectPartition.Management),
	VOH("Objekthierarchie", Plan.None, ObjectPartition.Management),
	VRAM("Rechte-Kommunikationsmodelle", Plan.None, ObjectPartition.Management),
	VRBK("Rechte-Basiskatalog", Plan.None, ObjectPartition.Management),
	
	/**
	 * VOAH and VOAB also use Plan.None but sit in the Common partition, so all three partition
	 * tests return false for them.
	 */
	VOAH("Hinweis", Plan.None, ObjectPartition.Common),
	VOAB("Bearbeitungsanforderung", Plan.None, ObjectPartition.Common),

	/**
	 * ObjectClasses of the {@link Plan#LPlan LPlan}.
	 * ObjectClasses containing the subclasses LP1 and LP2 connect ObjectClasses of different partitions.
	 */
	L("Leistung", Plan.LPlan, ObjectPartition.Muster),
	LA("Leistungsart", Plan.LPlan, ObjectPartition.Muster),
	LR("Leistungsregister", Plan.LPlan, ObjectPartition.Muster),
	LRE("Leistungsregistereintrag", Plan.LPlan, ObjectPartition.Muster),
	/**
	 * The register classes come in pairs, a Muster one and a Nicht-Muster one in Indiv; for
	 * example, LR is Muster and LRI is Indiv.
	 */
	LRI("Leistungsregister (Nicht-Muster)", Plan.LPlan, ObjectPartition.Indiv),
	LRIE("Leistungsregistereintrag (Nicht-Muster)", Plan.LPlan, ObjectPartition.Indiv),
	VR("Vorschriftenregister", Plan.LPlan, ObjectPartition.Muster),
	VRE("Vorschriftenregistereintrag", Plan.LPlan, ObjectPartition.Muster),
	VRI("Vorschriftenregister (Nicht-Muster)", Plan.LPlan, ObjectPartition.Indiv),
	VRIE("Vorschriftenregistereintrag (Nicht-Muster)", Plan.LPlan, ObjectPartition.Indiv),
	PF("Politikfeld", Plan.LPlan, ObjectPartition.Muster),
	TL("Teilleistung", Plan.LPlan, ObjectPartition.Muster),
	TLA("Teilleistungsart", Plan.LPlan, ObjectPartition.Muster),
	TLT("Teilleistungstyp", Plan.LPlan, ObjectPartition.Muster),

	/**
	 * LP1, LP2 and P are the only Indiv LPlan constants besides the Nicht-Muster registers.
	 */
	LP1("Maskierung Leistung", Plan.LPlan, ObjectPartition.Indiv),
	LP2("Maskierung Teilleistung", Plan.LPlan, ObjectPartition.Indiv),
	P("Projekt", Plan.LPlan, ObjectPartition.Indiv),

	/**
	 * ObjectClasses of the {@link Plan#DPlan DPlan}.
	 * ObjectClasses containing the subclasses DP1, DP2, DP3 and DP5 connect ObjectClasses of different partitions.
	 */
	DT("Dokumententyp", Plan.DPlan, ObjectPartition.Muster),
	DA("Dokumentenart", Plan.DPlan, ObjectPartition.Muster),
	DTR("Dokumententypregister", Plan.DPlan, ObjectPartition.Muster),
	DTRE("Dokumententypregistereintrag", Plan.DPlan, ObjectPartition.Muster),
	DTRI("Dokumententypregister (Nicht-Muster)", Plan.DPlan, ObjectPartition.Indiv),
	DTRIE("Dokumententypregistereintrag (Nicht-Muster)", Plan.DPlan, ObjectPartition.Indiv),
	/**
	 * DP1 and DP5 are Muster while DP2 and DP3 are Indiv, so the DP prefix says nothing about the
	 * partition.
	 */
	DP1("Verwendung Dokumententyp in Teilleistung", Plan.DPlan, ObjectPartition.Muster),
	DP2("Maskierung Dokumententyp", Plan.DPlan, ObjectPartition.Indiv),
	DP3("Maskierung Verwendung Dokumententyp", Plan.DPlan, ObjectPartition.Indiv),
	DP5("Verwendung Dokumententyp in Leistung", Plan.DPlan, ObjectPartition.Muster),

	/**
	 * ObjectClasses of the {@link Plan#ZPlan ZPlan}.
	 */
	FR("Fachliche Rolle", Plan.ZPlan, ObjectPartition.Muster),
	/**
	 * O has the same display name as VO, so display names are not unique and cannot map back to a
	 * single constant.
	 */
	O("Organisation", Plan.ZPlan, ObjectPartition.Indiv),
	OE("Organisationseinheit", Plan.ZPlan, ObjectPartition.Indiv),
	GA("Gebietsart", Plan.ZPlan, ObjectPartition.Muster),
	G("Gebiet", Plan.ZPlan, ObjectPartition.Indiv),
	FB("Fachliche Begrenzung", Plan.ZPlan, ObjectPartition.Muster),
	ZP1("Zuständigkeit Leistung Fachliche Rolle", Plan.ZPlan, ObjectPartition.Muster),
	ZP1O("Zuständigkeit Leistung Organisation", Plan.ZPlan, ObjectPartition.Indiv),
	ZP2("Zuständigkeit Teilleistung Fachliche Rolle", Plan.ZPlan, ObjectPartition.Muster),
	/**
	 * ZP3 is the first constant in the Config partition; like Common and Unknown, Config makes
	 * every partition test return false.
	 */
	ZP3("Sekundär-ID", Plan.ZPlan, ObjectPartition.Config),

	/**
	 * ObjectClasses of the {@link Plan#MPlan MPlan}.
	 */
	MPlan("MPlan (aus VPE)", Plan.MPlan, ObjectPartition.Unknown),
	/**
	 * Apart from the constant MPlan, whose partition is Unknown, every constant of Plan.MPlan is
	 * Muster; the constant MPlan and Plan.MPlan are distinct values of different enums.
	 */
	MP1("Metadatum Leistung", Plan.MPlan, ObjectPartition.Muster),
	MP1W("Metadatumswert Leistung", Plan.MPlan, ObjectPartition.Muster),
	MP2("Metadatum Dokumententyp", Plan.MPlan, ObjectPartition.Muster), 
	MP2W("Metadatumswert Dokumententyp", Plan.MPlan, ObjectPartition.Muster),
	MP3("Standard-Metadaten Objekttyp", Plan.MPlan, ObjectPartition.Muster), 
	MP4("Standard-Metadatum Objekttyp", Plan.MPlan, ObjectPartition.Muster), 
	MP4W("Standard-Metadatumwert Objekttyp", Plan.MPlan, ObjectPartition.Muster),
	MP5("Standard-Metadaten Leistung", Plan.MPlan, ObjectPartition.Muster),

	/**
	 * ObjectClasses of the {@link Plan#APlan APlan}.
	 */
	AM("Kommunikationsmodell", Plan.APlan, ObjectPartition.Muster),
	/**
	 * All APlan constants from AM through AP4 are Muster.
	 */
	AS("Integrationsszenarium", Plan.APlan, ObjectPartition.Muster), 
	A("Nachrichtenszenarium", Plan.APlan, ObjectPartition.Muster), 
	AP4("in Nachrichtenszenarium beteiligter Softwarekomonententyp", Plan.APlan, ObjectPartition.Muster), 
	/**
	 * AP4I is the only Indiv APlan constant, and AP6 is the only Config one.
	 */
	AP4I("Nachrichtenszenarium unterstützende Softwarekomponente", Plan.APlan, ObjectPartition.Indiv),
	AP6("Kommunikationsmodell nutzende Organisation", Plan.APlan, ObjectPartition.Config),

	/**
	 * AT and SA, like MPlan and AFPlan, pair a real plan with the Unknown partition.
	 */
	AT("Anwendungstyp (aus VPE)", Plan.APlan, ObjectPartition.Unknown),
	SA("SA (aus VPE)", Plan.APlan, ObjectPartition.Unknown),

	/**
	 * ObjectClasses of the subclasses ANP1, ANP4, ANP5, … of the {@link Plan#ANPlan ANPlan}.
	 */
	ANP1("in Nachrichtenszenarium mögliche Nachricht", Plan.ANPlan, ObjectPartition.Indiv),
	/**
	 * Every ANPlan constant, from ANP1 to ANP9, is Indiv.
	 */
	ANP1F("Softwarekomponententyp-Konfigurationsfeld", Plan.ANPlan, ObjectPartition.Indiv), 
	ANP1FO("Softwarekomponententyp-Konfigurationsfeldoption", Plan.ANPlan, ObjectPartition.Indiv),
	ANP1I("in Nachrichtenszenarium von Softwarekomponente unterstützte Nachricht", Plan.ANPlan, ObjectPartition.Indiv),
	ANP1IF("Softwarekompone-Konfigurationsfeld", Plan.ANPlan, ObjectPartition.Indiv),
	ANP1IFO("Softwarekomponente-Konfigurationsfeldoption", Plan.ANPlan, ObjectPartition.Indiv),

	ANP4("Allgemeine Festlegung IVB-Akte", Plan.ANPlan, ObjectPartition.Indiv),
	ANP5("Spezielle Festlegung Konvertierung", Plan.ANPlan, ObjectPartition.Indiv),
	ANP6("Konvertierungsregeln zur Nachricht", Plan.ANPlan, ObjectPartition.Indiv),
	ANP7("Allgemeine Festlegung Datenobjekt", Plan.ANPlan, ObjectPartition.Indiv),
	ANP8("in Kommunikationsmodell verwendete Nachricht", Plan.ANPlan, ObjectPartition.Indiv),
	ANP9("IVB-Akte im Kommunikationsmodell", Plan.ANPlan, ObjectPartition.Indiv),

	/**
	 * AFPlan is the only constant of Plan.AFPlan.
	 */
	AFPlan("AFPlan (aus VPE)", Plan.AFPlan, ObjectPartition.Unknown),

	/**
	 * ObjectClasses of the {@link Plan#FPlan FPlan}.
	 * ObjectClasses containing the subclasses FP1 and FP2 connect ObjectClasses of different partitions.
	 */
	SKT("Softwarekomponententyp", Plan.FPlan, ObjectPartition.Muster),
	/**
	 * FPlan mixes Muster, Indiv and Config; SKT through SMA are Muster.
	 */
	SKA("Softwarekomponentenart", Plan.FPlan, ObjectPartition.Muster),
	SMT("Softwaremethodentyp", Plan.FPlan, ObjectPartition.Muster),
	SMTP("Softwaremethodentypparameter", Plan.FPlan, ObjectPartition.Muster),
	SMA("Softwaremethodenart", Plan.FPlan, ObjectPartition.Muster),

	/**
	 * SK, SM and SMP switch to Indiv.
	 */
	SK("Softwarekomponente", Plan.FPlan, ObjectPartition.Indiv),
	SM("Softwaremethode", Plan.FPlan, ObjectPartition.Indiv),
	SMP("Softwaremethodenparameter", Plan.FPlan, ObjectPartition.Indiv),

	KT("Adaptertyp", Plan.FPlan, ObjectPartition.Muster),
	KTF("Adaptertyp-Konfigurationsfeld", Plan.FPlan, ObjectPartition.Muster), 
	KTFO("Adaptertyp-Konfigurationsfeldoption", Plan.FPlan, ObjectPartition.Muster),
	K("Adapter", Plan.FPlan, ObjectPartition.Indiv),
	/**
	 * KF and KFO stay Muster even though K is Indiv, so each constant's partition must be read on
	 * its own.
	 */
	KF("Adapter-Konfigurationsfeld", Plan.FPlan, ObjectPartition.Muster),
	KFO("Adapter-Konfigurationsfeldoption", Plan.FPlan, ObjectPartition.Muster),

	/**
	 * FP1IO and FP2IO are Config, while FP2I between them is Indiv.
	 */
	FP1IO("Nutzung Softwarekomponente", Plan.FPlan, ObjectPartition.Config),
	FP2I("Zuordnung Softwarekomponente Softwarekomponententyp", Plan.FPlan, ObjectPartition.Indiv),
	FP2IO("Nutzung Softwarekomponente als Softwarekomponententyp", Plan.FPlan, ObjectPartition.Config),

	/**
	 * ObjectClasses of the subclasses NP2, NP3, of the {@link Plan#NPlan NPlan}.
	 */
	N("Nachricht", Plan.NPlan, ObjectPartition.Indiv),
	/**
	 * In NPlan, N, NP2 and NP3 are Indiv, while FD and F are Muster.
	 */
	NP2("Grundmapping Nachricht-Datenobjektattribut", Plan.NPlan, ObjectPartition.Indiv),
	NP3("Grundmapping Nachricht-Wertebereichsoption", Plan.NPlan, ObjectPartition.Indiv),

	FD("Formatdefinition", Plan.NPlan, ObjectPartition.Muster),
	F("Format", Plan.NPlan, ObjectPartition.Muster),

	/**
	 * All other ObjectClasses.
	 */
	Methodik("Methodik", Plan.None, ObjectPartition.Unknown),
	/**
	 * Wildcard closes the list and is Common with Plan.None, so no partition test is true for it.
	 */
	Wildcard("Wildcard", Plan.None, ObjectPartition.Common);

	/**
	 * Represents the human readable German name of this ObjectClass.
	 */
	private final String displayName;

	/**
	 * Final and set only by the constructor, so a constant's partition never changes.
	 */
	private final ObjectPartition partition;

	private final Plan plan;

	/**
	 * The parameters come in the order displayName, plan, partition, and each new constant must
	 * supply all three.
	 */
	ObjectClass(String displayName, Plan plan, ObjectPartition partition) {
		this.displayName = displayName;
		this.plan = plan;
		this.partition = partition;
	}

	/**
	 * Returns the German label; for example, OT gives "Objekttyp".
	 */
	public String getDisplayName() {
		return displayName;
	}

	public ObjectPartition getPartition() {
		return partition;
	}

	public Plan getPlan() {
		return plan;
	}

	/**
	 * Compares the partition by identity; Indiv, Config, Common, Unknown and Management constants
	 * all give false.
	 */
	public boolean isMuster() {
		return this.partition == ObjectPartition.Muster;
	}

	/**
	 * True only for Indiv, for example for DO but not for OA.
	 */
	public boolean isIndiv() {
		return this.partition == ObjectPartition.Indiv;
	}

	/**
	 * True only for the eleven constants from VL to VRBK.
	 */
	public boolean isManagement() {
		return this.partition == ObjectPartition.Management;
	}
}
