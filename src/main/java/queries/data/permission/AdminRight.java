package queries.data.permission;

import queries.data.ObjectClass;

/**
 * Enumeration für Admin-Rechte
 */
public enum AdminRight {

	//Loesung, Release
	L(ObjectClass.L),
	PF(ObjectClass.PF),
	LA(ObjectClass.LA),
	TLT(ObjectClass.TLT),
	TLA(ObjectClass.TLA),

	//Lösungsreferenz
	LR(ObjectClass.LR),

	//Variantenreferenz
	VR(ObjectClass.VR),
	//Lösungsreferenzinstanz
	LRI(ObjectClass.LRI),
	//Variantenreferenzinstanz
	VRI(ObjectClass.VRI),
	//FeatureReferenz
	FR(ObjectClass.FR),

	//Optionen
	O(ObjectClass.O),
	GA(ObjectClass.GA),
	FB(ObjectClass.FB),

	//Dokumente
	DT(ObjectClass.DT),
	DA(ObjectClass.DA),
	DTR(ObjectClass.DTR),
	DTRI(ObjectClass.DTRI),

	//Schlüssel
	SKT(ObjectClass.SKT),
	SKA(ObjectClass.SKA),
	SMA(ObjectClass.SMA),
	SK(ObjectClass.SK),
	KT(ObjectClass.KT),
	OT(ObjectClass.OT),
	OA(ObjectClass.OA),

	//MP3Dokumente
	MP3(ObjectClass.MP3),

	//Boms
	N(ObjectClass.N),

	//Abhängigkeitsmodell
	AM(ObjectClass.AM);


	/**
	 * Name der Admin-Rolle (Objektklasse gefolgt von "*")
	 */
	public final String name;

	/**
	 * ObjectClass assoziiert mit Admin-Recht
	 */
	public final ObjectClass objectClass;




	/**
	 * Erzeugt Objekt und setzt die durchschluesselnotwendigen Variablen
	 * @param objectClass
	 */
	AdminRight(ObjectClass objectClass){
		// The role name is the object class text with "*" appended. If ObjectClass.L prints as
		// "L", the name is "L*".
		this.name = objectClass.toString()+"*" ;
		// Each constant wraps the object class of the same name, so the mapping is one to one.
		this.objectClass = objectClass;
	}


}
