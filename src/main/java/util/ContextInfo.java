/*
 * Builds a fixed, ordered lookup table of relation-path contexts and describes each one with
 * display titles and object classes. A static initializer creates one ContextInfo per path, from
 * either a single relation or a chain of relations, and collects them into an immutable map keyed
 * by that path. Each instance takes its source object class from the first relation and its target
 * class from the last relation's partner. Any title left null is filled from DataUtils or from the
 * last relation's meta relation. Instances are built once and expose their values through getters
 * and read-only JavaFX properties.
 */
package util;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

import org.apache.commons.lang3.builder.ToStringBuilder;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;
import queries.spec.SpecA;
import queries.spec.SpecAM;
import queries.spec.SpecANP1;
import queries.spec.SpecANP1I;
import queries.spec.SpecANP8;
import queries.spec.SpecAP4;
import queries.spec.SpecAP4I;
import queries.spec.SpecAP6;
import queries.spec.SpecAS;
import queries.spec.SpecDP5;
import queries.spec.SpecDT;
import queries.spec.SpecDTRE;
import queries.spec.SpecDTRIE;
import queries.spec.SpecFP1IO;
import queries.spec.SpecFP2I;
import queries.spec.SpecFP2IO;
import queries.spec.SpecID;
import queries.spec.SpecK;
import queries.spec.SpecL;
import queries.spec.SpecLRE;
import queries.spec.SpecLRIE;
import queries.spec.SpecMP1;
import queries.spec.SpecMP2;
import queries.spec.SpecMP3;
import queries.spec.SpecMP5;
import queries.spec.SpecN;
import queries.spec.SpecO;
import queries.spec.SpecOT;
import queries.spec.SpecOTI;
import queries.spec.SpecP;
import queries.spec.SpecSKT;
import queries.spec.SpecSMT;
import queries.spec.SpecVL;
import queries.spec.SpecVN;
import queries.spec.SpecVP;
import queries.spec.SpecVRAM;
import queries.spec.SpecVRBK;
import queries.spec.SpecVRE;
import queries.spec.SpecVRIE;
import queries.spec.SpecZP1;
import queries.spec.SpecZP1O;

/**
 * Data class with information about a context.
 */
public class ContextInfo {

	/**
	 * Map of context data, keyed by the context relation path.
	 * For duplicate paths the first entry wins.
	 */
	public final static Map<List<GeneralRelationView>, ContextInfo> CONTEXTS;

	static {
		// A LinkedList keeps insertion order, and the LinkedHashMap collector below carries that
		// order into CONTEXTS, so map iteration follows the order of the add calls here; when two
		// entries share a path, the earlier one stays and the later one is dropped.
		Collection<ContextInfo> contexts = new LinkedList<>();
		// Single-relation entries use the public constructor, which wraps the relation in a
		// one-element list. Only the relation title is given here, so the source and target titles
		// fall back to the plural names of the object classes of that relation.
		contexts.add(new ContextInfo(SpecVP.REL_BASED_ON_VP.grvOther(), null, null, "Abgeleitete Produkte"));
		// With every title null, the source and target titles come from
		// DataUtils.getObjectClassPlural and the relation title from the meta relation's display
		// title. The grvOther and grvSelf views of REL_BASED_ON_VP are registered as two distinct
		// keys.
		contexts.add(new ContextInfo(SpecVP.REL_BASED_ON_VP.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVL.REL_BELONGS_TO_VP.grvSelf(), null, null, "Lizenzierte Produkte"));
		contexts.add(new ContextInfo(SpecVL.REL_USED_VP.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVP.REL_INCLUDES_VA.grvOther(), null, null, "Umfassende Produkte"));
		contexts.add(new ContextInfo(SpecVL.REL_BELONGS_TO_VP.grvOther(), null, null, "Die Produkte lizenzierende Lizenzen"));
		contexts.add(new ContextInfo(SpecVL.REL_USED_VP.grvOther(), null, null, "Die Produkte nutzende Lizenzen"));
		contexts.add(new ContextInfo(SpecVL.REL_USED_VL.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVL.REL_USED_VL.grvOther(), null, null, "Die Lizenzen benutzende Lizenzen"));
		contexts.add(new ContextInfo(SpecVL.REL_LICENSER_VO.grvOther(), null, null, "Lizenzgeber/Serviceanbieter von Lizenzen"));
		contexts.add(new ContextInfo(SpecVL.REL_LICENSEE_VO.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecVL.REL_SUBLICENCEE_VO.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecVP.REL_INCLUDES_VA.grvSelf(), null, null, "Von Produkten umfasste Auszüge"));
		// Multi-step paths are passed as lists. For this two-element path, the source class is the
		// object class of REL_AUTHORIZED_USERS.grvOther(). The target class is the partner object
		// class of REL_PARENT_VO.grvSelf(). The relation title is fixed here rather than derived.
		contexts.add(new ContextInfo(
				Arrays.asList(SpecVRAM.REL_AUTHORIZED_USERS.grvOther(), SpecVRAM.REL_PARENT_VO.grvSelf()),
				null, null, "Organisationen – Rechte-Kommunikationsmodelle"));
		contexts.add(new ContextInfo(SpecVL.REL_LICENSER_VO.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVL.REL_LICENSEE_VO.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVL.REL_SUBLICENCEE_VO.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVN.REL_BELONGS_TO_VO.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVN.REL_BELONGS_TO_VO.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecVRAM.REL_AUTHORIZED_USERS.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVRBK.REL_AUTHORIZED_USERS.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecVRBK.REL_AUTHORIZED_USERS.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecL.REL_ASSIGNED_LRE.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecLRIE.REL_ASSIGNED_L.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecL.REL_ASSIGNED_VRE.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecVRIE.REL_ASSIGNED_L.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecL.REL_ASSIGNED_PF.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecL.REL_ASSIGNED_LA.grvOther(), null, null, null));
		// In a three-step chain, only the first element decides the source class, and only the
		// last, SpecZP1.REL_TO_L.grvSelf(), decides the target class; the middle element takes
		// part only in the map key.
		contexts.add(new ContextInfo(
				Arrays.asList(SpecZP1O.REL_JURISDICTION_OF_O.grvOther(), SpecZP1O.REL_BELONGS_TO_ZP1.grvSelf(), SpecZP1.REL_TO_L.grvSelf()),
				null, null, "Zuständig in Leistungen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecZP1.REL_BASED_ON_FR.grvOther(), SpecZP1.REL_TO_L.grvSelf()),
				null, null, "Verwendung in Zuständigkeiten Leistungen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecZP1.REL_POSSIBLE_GA.grvOther(), SpecZP1.REL_TO_L.grvSelf()),
				null, null, "Mögliche Verwendung in Zuständigkeiten Leistungen"));
		// This relation title repeats the previous entry's and the second path element is the
		// same, but the first element differs, so the two lists are unequal keys and both entries
		// stay in the map.
		contexts.add(new ContextInfo(
				Arrays.asList(SpecZP1.REL_POSSIBLE_FB.grvOther(), SpecZP1.REL_TO_L.grvSelf()),
				null, null, "Mögliche Verwendung in Zuständigkeiten Leistungen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecDP5.REL_USED_DT.grvOther(), SpecDP5.REL_USED_IN_L.grvSelf()),
				null, null, "Verwendende Leistungen"));
		contexts.add(new ContextInfo(SpecAS.REL_SUPPORTED_L.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecP.REL_HANDLED_L.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecMP5.REL_MP3.grvOther(), SpecMP5.REL_BELONGS_TO_L.grvSelf()),
				null, null, "Nutzende Leistungen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecL.REL_ASSIGNED_LRE.grvSelf(), SpecLRE.REL_PARENT_LR.grvSelf()),
				null, null, "Zugeordnete Leistungsregistereinträge"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecLRIE.REL_ASSIGNED_L.grvOther(), SpecLRIE.REL_PARENT_LRI.grvSelf()),
				null, null, "Zugeordnete Leistungsregistereinträge (Nicht-Muster)"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecL.REL_ASSIGNED_VRE.grvSelf(), SpecVRE.REL_PARENT_VR.grvSelf()),
				null, null, "Zugeordnete Vorschriftenregistereinträge"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecVRIE.REL_ASSIGNED_L.grvOther(), SpecVRIE.REL_PARENT_VRI.grvSelf()),
				null, null, "Zugeordnete Vorschriftenregistereinträge (Nicht-Muster)"));
		contexts.add(new ContextInfo(SpecL.REL_ASSIGNED_PF.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecL.REL_ASSIGNED_LA.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecP.REL_HANDLED_L.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecP.REL_HANDLED_AM.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecP.REL_INVOLVED_O.grvOther(), null, null, null));
		// This path reverses the one registered above for "Zuständig in Leistungen", using the
		// opposite view of each relation in reverse order; as lists they are unequal, so each
		// direction has its own entry and titles.
		contexts.add(new ContextInfo(
				Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1O.REL_BELONGS_TO_ZP1.grvOther(), SpecZP1O.REL_JURISDICTION_OF_O.grvSelf()),
				null, null, "Zuständige Organisationen"));
		contexts.add(new ContextInfo(SpecO.REL_BELONGS_TO_O.grvSelf(), null, null, "Zugehörigkeit Organisation(seinheit)en"));
		contexts.add(new ContextInfo(SpecO.REL_BELONGS_TO_O.grvOther(), null, null, "Zugehörende Organisation(seinheit)en"));
		contexts.add(new ContextInfo(SpecO.REL_MENTORING_O.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecO.REL_MENTORING_O.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecP.REL_INVOLVED_O.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecFP1IO.REL_USED_SK.grvOther(), SpecFP1IO.REL_BELONGS_TO_O.grvSelf()),
				null, null, "Nutzende Organisationen"));
		// A four-element path sharing its relation title with the entries above and below; all
		// three keys differ, so a lookup with any of these paths returns its own entry and target
		// class.
		contexts.add(new ContextInfo(
				Arrays.asList(SpecFP2I.REL_ASSIGNED_SKT.grvOther(), SpecFP2IO.REL_USAGE_AS_FP2I.grvOther(),
						SpecFP2IO.REL_USED_FP1IO.grvSelf(), SpecFP1IO.REL_BELONGS_TO_O.grvSelf()),
				null, null, "Nutzende Organisationen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecAP6.REL_USED_AM.grvOther(), SpecAP6.REL_USING_O.grvSelf()),
				null, null, "Nutzende Organisationen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1.REL_BASED_ON_FR.grvSelf()),
				null, null, "Verwendung in Zuständigkeiten"));
		contexts.add(new ContextInfo(SpecAS.REL_INVOLVED_FR.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1.REL_POSSIBLE_GA.grvSelf()),
				null, null, "Mögliche Gebietsarten bei Zuständigkeiten"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecZP1.REL_TO_L.grvOther(), SpecZP1.REL_POSSIBLE_FB.grvSelf()),
				null, null, "Mögliche Fachliche Begrenzungen bei Zuständigkeiten"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecDP5.REL_USED_IN_L.grvOther(), SpecDP5.REL_USED_DT.grvSelf()),
				null, null, "Verwendete Dokumententypen"));
		contexts.add(new ContextInfo(SpecDT.REL_ASSIGNED_DA.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecDT.REL_ASSIGNED_DTRE.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecDTRIE.REL_ASSIGNED_DT.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecN.REL_DT.grvSelf(), null, null, "Unterstützte Dokumententypen"));
		contexts.add(new ContextInfo(SpecDT.REL_ASSIGNED_DA.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecDT.REL_ASSIGNED_DTRE.grvSelf(), SpecDTRE.REL_PARENT_DTR.grvSelf()),
				null, null, "Zugeordnete Dokumententypregistereinträge"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecDTRIE.REL_ASSIGNED_DT.grvOther(), SpecDTRIE.REL_PARENT_DTRI.grvSelf()),
				null, null, "Zugeordnete Dokumententypregistereinträge (Nicht-Muster)"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecFP2I.REL_BELONGS_TO_SK.grvOther(), SpecFP2I.REL_ASSIGNED_SKT.grvSelf()),
				null, null, "Zugeordnete Softwarekomponententypen"));
		contexts.add(new ContextInfo(SpecSKT.REL_ASSIGNED_SKA.grvOther(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecANP1.REL_POSSIBLE_N.grvOther(), SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_SKT.grvSelf()),
				null, null, "Mögliche Verwendung mit Softwarekomponententypen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecA.REL_PARENT_AS.grvOther(), SpecAP4.REL_INVOLVED_IN_A.grvOther(), SpecAP4.REL_INVOLVED_SKT.grvSelf()),
				null, null, "Beteiligte Softwarekomponententypen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecAP4.REL_INVOLVED_IN_A.grvOther(), SpecAP4.REL_INVOLVED_SKT.grvSelf()),
				null, null, "Beteiligte Softwarekomponententypen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecFP1IO.REL_BELONGS_TO_O.grvOther(), SpecFP2IO.REL_USED_FP1IO.grvOther(),
						SpecFP2IO.REL_USAGE_AS_FP2I.grvSelf(), SpecFP2I.REL_ASSIGNED_SKT.grvSelf()),
				null, null, "Genutzte Softwarekomponententypen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecFP2I.REL_ASSIGNED_SKT.grvOther(), SpecFP2I.REL_BELONGS_TO_SK.grvSelf()),
				null, null, "Zugehörende Softwarekomponenten"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecK.REL_BELONGS_TO_KT.grvOther(), SpecK.REL_BELONGS_TO_SK.grvSelf()),
				null, null, "Zugeordnete Adapter"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecANP1.REL_POSSIBLE_N.grvOther(), SpecANP1I.REL_SUPPORTED_ANP1.grvOther(),
						SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf(), SpecAP4I.REL_SUPPORTING_SK.grvSelf()),
				null, null, "Unterstützte Verwendung durch Softwarekomponenten"));
		// This is the first entry with an explicit source title, which replaces the plural name
		// otherwise derived from the source object class; the target title is still derived
		// because it is null.
		contexts.add(new ContextInfo(
				Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvOther(), SpecAP4I.REL_SUPPORTING_SK.grvSelf()),
				"Nachrichtenszenarien/Softwarekomponententypen", null,
				"Unterstützende Softwarekomponenten"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecFP1IO.REL_BELONGS_TO_O.grvOther(), SpecFP1IO.REL_USED_SK.grvSelf()),
				null, null, "Genutzte Softwarekomponenten"));
		contexts.add(new ContextInfo(SpecSKT.REL_ASSIGNED_SKA.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecSMT.REL_ASSIGNED_SMA.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecK.REL_BELONGS_TO_SK.grvOther(), SpecK.REL_BELONGS_TO_KT.grvSelf()),
				null, null, "Haben Adapter zu Adaptertypen"));
		contexts.add(new ContextInfo(SpecK.REL_BELONGS_TO_KT.grvSelf(), null, null, "Gehören zu Adaptertypen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecMP5.REL_BELONGS_TO_L.grvOther(), SpecMP5.REL_MP3.grvSelf()),
				null, null, "Genutzte Standard-Metadaten"));
		contexts.add(new ContextInfo(SpecMP3.REL_DIRECTORY_OT.grvOther(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecAP4I.REL_SUPPORTING_SK.grvOther(), SpecANP1I.REL_BELONGS_TO_AP4I.grvOther(),
						SpecANP1I.REL_SUPPORTED_ANP1.grvSelf(), SpecANP1.REL_POSSIBLE_N.grvSelf()),
				null, null, "Unterstützte Nachrichten"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecANP8.REL_BELONGS_TO_AM.grvOther(), SpecANP8.REL_USED_N.grvSelf()),
				null, null, "Verwendete Nachrichten"));
		// As above, the explicit source title overrides the derived one, while the target class
		// and target title still come from the partner class of SpecANP1.REL_POSSIBLE_N.grvSelf().
		contexts.add(new ContextInfo(
				Arrays.asList(SpecANP1.REL_BELONGS_TO_AP4.grvOther(), SpecANP1.REL_POSSIBLE_N.grvSelf()),
				"Nachrichtenszenarien/Softwarekomponententypen", null,
				"Mögliche Nachrichten"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecMP1.REL_BELONGS_TO_L.grvOther(), SpecMP1.REL_DIRECTORY_OT.grvSelf()),
				null, null, "Ordner Objekttypen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecMP2.REL_BELONGS_TO_DT.grvOther(), SpecMP2.REL_DIRECTORY_OT.grvSelf()),
				null, null, "Ordner Objekttypen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecOTI.REL_PARENT_OT.grvOther(), SpecOTI.REL_REFERENCED_OT.grvSelf()),
				null, null, "Verweise auf Objekttypen"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecOTI.REL_REFERENCED_OT.grvOther(), SpecOTI.REL_PARENT_OT.grvSelf()),
				null, null, "Verweisende Objekttypen"));
		// Single-relation entries can share a relation with a longer path above, such as
		// SpecOTI.REL_PARENT_OT; a one-element list never equals a two-element list, so they don't
		// collide in the map.
		contexts.add(new ContextInfo(SpecOTI.REL_PARENT_OT.grvSelf(), null, null, "Zugehörigkeiten Objekttypen"));
		contexts.add(new ContextInfo(SpecOTI.REL_REFERENCED_OT.grvSelf(), null, null, "Verweise auf Objekttypen"));
		contexts.add(new ContextInfo(SpecOT.REL_ASSIGNED_OA.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecMP3.REL_DIRECTORY_OT.grvSelf(), null, null, "Zu Objekttypen"));
		contexts.add(new ContextInfo(SpecAM.REL_USED_OT.grvSelf(), null, null, "Benutzte Objettypen"));
		contexts.add(new ContextInfo(SpecID.REL_OT.grvSelf(), null, null, "Zu Objekttypen"));
		contexts.add(new ContextInfo(SpecID.REL_OT.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecID.REL_USED_ID.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecID.REL_USED_ID.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecOT.REL_ASSIGNED_OA.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(SpecAM.REL_USED_OT.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecAS.REL_PARENT_AM.grvSelf(), null, null, "Gehören zu Kommunikationsmodellen"));
		contexts.add(new ContextInfo(SpecP.REL_HANDLED_AM.grvSelf(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecAP6.REL_USING_O.grvOther(), SpecAP6.REL_USED_AM.grvSelf()),
				null, null, "Genutzte Kommunikationsmodelle"));
		contexts.add(new ContextInfo(SpecAS.REL_SUPPORTED_L.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecAS.REL_INVOLVED_FR.grvOther(), null, null, null));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecAP4.REL_INVOLVED_SKT.grvOther(), SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecA.REL_PARENT_AS.grvSelf()),
				null, null, "Beteiligt an Nachrichtenszenarien"));
		contexts.add(new ContextInfo(
				Arrays.asList(SpecAP4I.REL_SUPPORTING_SK.grvOther(), SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecA.REL_PARENT_AS.grvSelf()),
				null, null, "Unterstützte Nachrichtenszenarien"));
		// Explicit source title for a four-step path; the target title stays derived from the
		// partner class of SpecA.REL_PARENT_AS.grvSelf(), the last element.
		contexts.add(new ContextInfo(
				Arrays.asList(SpecANP1.REL_POSSIBLE_N.grvOther(), SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecA.REL_PARENT_AS.grvSelf()),
				"Nachrichten/Softwarekomponententypen", null,
				"Mögliche Verwendung in Nachrichtenszenarien"));
		contexts.add(new ContextInfo(SpecAS.REL_PARENT_AM.grvOther(), null, null, null));
		contexts.add(new ContextInfo(SpecA.REL_PARENT_AS.grvSelf(), null, null, "Gehören zu Integrationsszenarien"));
		// The collector keys each entry by its path, keeps the first value on a key clash via (a,
		// b) -> a, and fills a LinkedHashMap to keep order. ImmutableMap.copyOf keeps that
		// iteration order, rejects null keys or values and yields a map that can't be modified.
		// Keys compare with List.equals, element by element and in order, so a lookup needs a list
		// with equal relations in the same sequence.
		CONTEXTS = ImmutableMap.copyOf(contexts
				.stream()
				.collect(Collectors.toMap(
						c -> c.getContextRelationPath(),
						c -> c,
						(a, b) -> a,
						() -> new LinkedHashMap<>())));
	}

	/** List of relations which point to the context of this aggregator. */
	private List<GeneralRelationView> contextRelationPath;

	/** Convenience property pointing to the first element of the context-relation-path. */
	private GeneralRelationView firstContextRelation;

	/** Convenience property pointing to the last element of the context-relation-path. */
	private GeneralRelationView lastContextRelation;

	/** Title for labels etc. for the source object. */
	private ReadOnlyStringProperty sourceTitle;

	/** Title for labels etc. for the target object. */
	private ReadOnlyStringProperty targetTitle;

	/** Title for labels etc. for the relation. */
	private ReadOnlyStringProperty relationTitle;

	/** Object class of the first relation of the context-relation-path. */
	private ObjectClass sourceObjectClass;

	/** Partner object class of the last relation of the context-relation-path. */
	private ObjectClass targetObjectClass;

	/**
	 * Constructor. Delegates to {@link ContextInfo#ContextInfo(List, String, String, String)}.
	 *
	 * @param rel
	 *            The singular element of the list of context relations.
	 * @param sourceTitle
	 *            Title for labels etc. for the source object.
	 * @param targetTitle
	 *            Title for labels etc. for the target object.
	 * @param relationTitle
	 *            Title for labels etc. for the relation.
	 */
	public ContextInfo(GeneralRelationView rel, String sourceTitle, String targetTitle, String relationTitle) {
		// Arrays.asList gives a fixed-size one-element list; a null rel passes the list check in
		// the delegated constructor but fails its per-element check with a NullPointerException.
		this(Arrays.asList(rel), sourceTitle, targetTitle, relationTitle);
	}

	/**
	 * Precondition: a non-empty list of non-null relations; an empty list fails at get(0) with an
	 * IndexOutOfBoundsException. The list is stored as given and also serves as this entry's key
	 * in CONTEXTS.
	 */
	private ContextInfo(List<GeneralRelationView> relPath, String sourceTitle, String targetTitle, String relationTitle) {
		contextRelationPath = Objects.requireNonNull(relPath);
		// Checking every element first makes a null anywhere in the path fail at construction,
		// before getObjectClass or getPartnerObjectClass is called on it.
		contextRelationPath.forEach(Objects::requireNonNull);
		sourceObjectClass = contextRelationPath.get(0).getObjectClass();
		// If both the given title and the source class are null, the title stays null and
		// getSourceTitle returns null.
		if (sourceTitle == null && sourceObjectClass != null)
			sourceTitle = DataUtils.getObjectClassPlural(sourceObjectClass);
		this.sourceTitle = new ReadOnlyStringWrapper(sourceTitle);
		firstContextRelation = contextRelationPath.get(0);
		// The last relation must be assigned before the target class and relation title below,
		// which both read it; for a one-element path, the first and last relation are the same
		// object.
		lastContextRelation = DataUtils.getLastItem(contextRelationPath);
		targetObjectClass = lastContextRelation.getPartnerObjectClass();
		// Same fallback as for the source title, but based on the partner class of the last
		// relation rather than the class of the first.
		if (targetTitle == null && targetObjectClass != null)
			targetTitle = DataUtils.getObjectClassPlural(targetObjectClass);
		this.targetTitle = new ReadOnlyStringWrapper(targetTitle);
		// Unlike the other two titles, there is no object-class guard: whenever no relation title
		// is given, one is always fetched from the last relation's meta relation for that
		// relation's position.
		if (relationTitle == null)
			relationTitle = lastContextRelation.getMetaRelation().getDisplayTitle(lastContextRelation.getPosition());
		this.relationTitle = new ReadOnlyStringWrapper(relationTitle);
	}

	/**
	 * Returns a list of relations which point to the context of this aggregator.
	 */
	public List<GeneralRelationView> getContextRelationPath() {
		// Returns the stored list itself, the same instance used as the key in CONTEXTS, so
		// callers must not change its elements.
		return contextRelationPath;
	}

	/**
	 * Convenience method pointing to element 0 of the context-relation-path.
	 */
	public GeneralRelationView getFirstContextRelation() {
		// Same object as element 0 of the path, cached at construction.
		return firstContextRelation;
	}

	/**
	 * Convenience method pointing to the last element of the context-relation-path.
	 */
	public GeneralRelationView getLastContextRelation() {
		// Same object as the final element of the path; for single-relation contexts it equals
		// getFirstContextRelation().
		return lastContextRelation;
	}

	/**
	 * Returns the title for labels etc. for the source object.
	 */
	public String getSourceTitle() {
		// No code in this class sets the wrapper after construction, so this returns the given or
		// derived title, or null if neither existed.
		return sourceTitle.get();
	}

	/**
	 * Property providing access to the title for labels etc. for the source object.
	 */
	public ReadOnlyStringProperty sourceTitleAsProperty() {
		// The wrapper is returned typed as ReadOnlyStringProperty; its value matches
		// getSourceTitle, and bindings see no later changes from this class.
		return sourceTitle;
	}

	/**
	 * Returns the title for labels etc. for the target object.
	 */
	public String getTargetTitle() {
		// Given or derived from the target class's plural name; null when both are absent.
		return targetTitle.get();
	}

	/**
	 * Property providing access to the title for labels etc. for the target object.
	 */
	public ReadOnlyStringProperty targetTitleAsProperty() {
		// Read-only view of the same wrapper that getTargetTitle reads.
		return targetTitle;
	}

	/**
	 * Returns the title for labels etc. for the relation.
	 */
	public String getRelationTitle() {
		// Never null unless the meta relation's display title itself is null, because the
		// constructor always falls back to it.
		return relationTitle.get();
	}

	/**
	 * Property providing access to the title for labels etc. for the relation.
	 */
	public ReadOnlyStringProperty relationTitleAsProperty() {
		// Read-only view of the same wrapper that getRelationTitle reads.
		return relationTitle;
	}

	/**
	 * Returns the object class of the first relation of the context-relation-path.
	 */
	public ObjectClass getSourceObjectClass() {
		// May be null; in that case the constructor derived no source title unless one was passed
		// in.
		return sourceObjectClass;
	}

	/**
	 * Returns the partner object class of the last relation of the context-relation-path.
	 */
	public ObjectClass getTargetObjectClass() {
		// May be null; in that case the target title is whatever was passed in, possibly null.
		return targetObjectClass;
	}

	@Override
	public String toString() {
		// Prints the path and the three current title values; the object classes and the first and
		// last relations are left out, the latter two being contained in the path already.
		return new ToStringBuilder(this)
			.append("contextRelationPath", contextRelationPath)
			.append("sourceTitle", sourceTitle.get())
			.append("targetTitle", targetTitle.get())
			.append("relationTitle", relationTitle.get())
			.toString();
	}

}
