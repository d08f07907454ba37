/*
 * Static helpers and constant tables for the planning objects: tables of which sub-types each type
 * allows, plural labels per object class, builders that derive titles by joining identifiers with
 * "|", comparators that order embedded numbers by value, and JavaFX tree helpers. All shared state
 * is static and final, built in field initializers and static blocks that run in declaration
 * order; the Section block needs PLAN_OBJECTCLASS_MAP to be filled already, because Section's
 * constructor reads it. The two ANP1 sorting policies call sortANP1ByPossibleNAndSubANP1, which
 * sorts with the alphanumeric comparator, which in turn relies on
 * zeroPadDigitSequenceDirectlyAfterCommonPrefix. The title setters read related objects through
 * VPlanObjectProperty fields and write TITLE and SHORT_TITLE back onto the same property.
 */
package util;

import adapter.VPlanObjectProperty;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;
import javafx.util.Callback;

import model.data.ClientMetaDataField;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import queries.data.AccessPath;
import queries.data.ObjectClass;
import queries.data.ObjectPartition;
import queries.data.Plan;
import queries.data.VPlanObject;
import queries.data.permission.AmRightDefinition;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecANP1;
import queries.spec.SpecANP1I;
import queries.spec.SpecAP4;
import queries.spec.SpecFP1IO;
import queries.spec.SpecKT;
import queries.spec.SpecVA;
import queries.spec.SpecVP;
import queries.spec.SpecVPAN;
import queries.spec.SpecVPN;
import queries.spec.SpecVPNR;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecZP2;
import queries.util.RelationUtils;

/**
 * Enthält verschiedene Format- und Konvertierungsmethoden.
 */
public class DataUtils {

  /**
   * Case-sensitiver alphanumerischer Comparator, der Ziffernfolgen direkt nach
   * dem gemeinsamen Präfix in natürlicher Ordnung vergleicht.
   */
  public static final Comparator<String> ALPHANUMERIC_COMPARATOR_CASE_SENSITIVE
      = (s1, s2) -> {
        // Both strings are first padded so that the number starting right after their shared
        // prefix has equal length in each; plain String ordering then compares those numbers by
        // value. Example: "A9" and "A10" become "A09" and "A10", so "A9" sorts first, where raw
        // comparison would put it last.
        Pair<String, String> strings
            = zeroPadDigitSequenceDirectlyAfterCommonPrefix(s1, s2);
        return strings.getLeft().compareTo(strings.getRight());
      };
  /**
   * Nicht case-sensitiver alphanumerischer Comparator, der Ziffernfolgen direkt
   * nach dem gemeinsamen Präfix in natürlicher Ordnung vergleicht.
   */
  public static final Comparator<String> ALPHANUMERIC_COMPARATOR_CASE_INSENSITIVE
      = (s1, s2) -> {
        // Same padding as the case-sensitive comparator, but the padded strings are compared
        // ignoring case, so "a09" and "A10" still order by the numbers 9 and 10.
        Pair<String, String> strings
            = zeroPadDigitSequenceDirectlyAfterCommonPrefix(s1, s2);
        return strings.getLeft().compareToIgnoreCase(strings.getRight());
      };
  /**
   * Metadatum für den Zugriff auf den Display-Titel einer VPlanObject-Instanz.
   */
  public static final MetaDataField<String> DISPLAY_TITLE
      = new ClientMetaDataField<String>() {
        // String is the declared value type, so code that reads this field through the
        // MetaDataField gets a String back.
        @Override
        public Class<String> getType() {
          return String.class;
        }

        @Override
        public String getName() {
          return "DISPLAY_TITLE";
        }

        @Override
        public String getDisplayTitle() {
          return "Bezeichnung";
        }

      };

  /**
   * Allowed VA types per VP type. S maps to an empty set, so no VA type is valid for it; a type
   * missing from the map yields null from get().
   */
  public static final ImmutableMap<SpecVP.Type, Set<SpecVA.Type>> vpTypeToPossibleVATypes
      = ImmutableMap.<SpecVP.Type, Set<SpecVA.Type>>builder()
          .put(SpecVP.Type.P, Sets.newHashSet(SpecVA.Type.MOA, SpecVA.Type.AOA))
          .put(SpecVP.Type.A, Sets.newHashSet(SpecVA.Type.MOA, SpecVA.Type.AOA))
          .put(SpecVP.Type.M, Sets.newHashSet(SpecVA.Type.MOA))
          .put(SpecVP.Type.S, Sets.newHashSet())
          .build();

  /**
   * Allowed VPN types per VP type; P admits the union of the M and A entries, and S admits only
   * SN.
   */
  public static final ImmutableMap<SpecVP.Type, Set<SpecVPN.Type>> vpTypeToPossibleVPNTypes
      = ImmutableMap.<SpecVP.Type, Set<SpecVPN.Type>>builder()
          .put(SpecVP.Type.M, Sets.newHashSet(SpecVPN.Type.MH, SpecVPN.Type.MN))
          .put(SpecVP.Type.A, Sets.newHashSet(SpecVPN.Type.AE, SpecVPN.Type.AN))
          .put(SpecVP.Type.P, Sets.
              newHashSet(SpecVPN.Type.MH, SpecVPN.Type.MN, SpecVPN.Type.AE, SpecVPN.Type.AN))
          .put(SpecVP.Type.S, Sets.newHashSet(SpecVPN.Type.SN))
          .build();

  /**
   * Allowed VPAN types for each pair of VPN type and VA type. ImmutableTable.get returns null for
   * a pair with no entry, e.g. MH with AOA, or any pair whose VPN type is SN.
   */
  public static final ImmutableTable<SpecVPN.Type, SpecVA.Type, Set<SpecVPAN.Type>> vpnTypeAndVATypeToPossibleVPANType
      = ImmutableTable.<SpecVPN.Type, SpecVA.Type, Set<SpecVPAN.Type>>builder()
          .put(SpecVPN.Type.MH, SpecVA.Type.MOA, Sets
              .newHashSet(SpecVPAN.Type.MOAH, SpecVPAN.Type.MOAN))
          .put(SpecVPN.Type.MN, SpecVA.Type.MOA, Sets.newHashSet(SpecVPAN.Type.MOAN))
          .put(SpecVPN.Type.AE, SpecVA.Type.MOA, Sets
              .newHashSet(SpecVPAN.Type.MOAA, SpecVPAN.Type.MOAN))
          .put(SpecVPN.Type.AE, SpecVA.Type.AOA, Sets
              .newHashSet(SpecVPAN.Type.AOAE, SpecVPAN.Type.AOAN))
          .put(SpecVPN.Type.AN, SpecVA.Type.MOA, Sets.newHashSet(SpecVPAN.Type.MOAN))
          .put(SpecVPN.Type.AN, SpecVA.Type.AOA, Sets.newHashSet(SpecVPAN.Type.AOAN))
          .build();

  /**
   * Message types an ANP1 may have, by AP4 involvement type; Realizing and Involved map to empty
   * sets, so no message type fits them.
   */
  public static final ImmutableMap<SpecAP4.InvolvementType, Set<SpecANP1.MessageType>> AP4_INVOLVEMENT_TYPE_TO_POSSIBLE_ANP1_MESSAGE_TYPES
      = ImmutableMap.<SpecAP4.InvolvementType, Set<SpecANP1.MessageType>>builder()
          .put(SpecAP4.InvolvementType.Realizing, ImmutableSet.of())
          .put(SpecAP4.InvolvementType.Involved, ImmutableSet.of())
          .put(SpecAP4.InvolvementType.SKTSends, ImmutableSet
              .of(SpecANP1.MessageType.In, SpecANP1.MessageType.Sub))
          .put(SpecAP4.InvolvementType.SKTReceives, ImmutableSet
              .of(SpecANP1.MessageType.Out, SpecANP1.MessageType.Sub))
          .put(SpecAP4.InvolvementType.SupportService,
              ImmutableSet.of(SpecANP1.MessageType.UdIn, SpecANP1.MessageType.UdOut,
                  SpecANP1.MessageType.Sub))
          .build();

  /**
   * Adapter types allowed per ANP1 message type; Sub maps to an empty set, while UdOut allows
   * three types.
   */
  public static final ImmutableMap<SpecANP1.MessageType, Set<SpecKT.AdapterType>> ANP1_MESSAGE_TYPE_TO_POSSIBLE_ANP1I_POSSIBLE_ADAPTER_TYPE
      = ImmutableMap.<SpecANP1.MessageType, Set<SpecKT.AdapterType>>builder()
          .put(SpecANP1.MessageType.In, ImmutableSet.of(SpecKT.AdapterType.In))
          .put(SpecANP1.MessageType.Out, ImmutableSet.of(SpecKT.AdapterType.Out))
          .put(SpecANP1.MessageType.UdIn, ImmutableSet.of(SpecKT.AdapterType.In))
          .put(SpecANP1.MessageType.UdOut,
              ImmutableSet.of(SpecKT.AdapterType.Out, SpecKT.AdapterType.Is, SpecKT.AdapterType.Kp))
          .put(SpecANP1.MessageType.Sub, ImmutableSet.of())
          .build();

  /**
   * Default adapter type per message type. Sub has no entry here, so get(Sub) returns null, unlike
   * the table of allowed types, where Sub maps to an empty set.
   */
  public static final ImmutableMap<SpecANP1.MessageType, SpecKT.AdapterType> ANP1_MESSAGE_TYPE_TO_PREDEFINED_ANP1I_POSSIBLE_ADAPTER_TYPE
      = ImmutableMap.<SpecANP1.MessageType, SpecKT.AdapterType>builder()
          .put(SpecANP1.MessageType.In, SpecKT.AdapterType.In)
          .put(SpecANP1.MessageType.Out, SpecKT.AdapterType.Out)
          .put(SpecANP1.MessageType.UdIn, SpecKT.AdapterType.In)
          .put(SpecANP1.MessageType.UdOut, SpecKT.AdapterType.Kp)
          .build();

  /**
   * Template with two %s slots for String.format, filled in order; each value ends up inside
   * literal double quotes.
   */
  public static final String VPAN_TITLE_FORMAT_STRING = "Auszug \"%s\" für \"%s\"";

  /**
   * Curried lookup: given a property and a relation view, it returns a function that takes a
   * mapper. It reads the object stored under the view's MetaRelation, keeps it only when its
   * object class equals the view's partner class, and applies the mapper. The result is empty when
   * the field is null, the class differs, or the mapper returns null.
   */
  private static BiFunction<VPlanObjectProperty, GeneralRelationView, Function<Function<VPlanObject, String>, Optional<String>>> func
      = (vpop, grv) -> mapper -> Optional.ofNullable(vpop.getField(grv.getMetaRelation()))
          .filter(vpo -> Objects.equals(vpo.getObjectClass(), grv.getPartnerObjectClass()))
          .map(mapper);

  /**
   * Plural-Bezeichnungen für die einzelnen Objektklassen.
   */
  public static final Map<ObjectClass, String> OBJECTCLASS_PLURALS;

  static {
    // ImmutableMap.Builder.build throws on a repeated key, so every class may be put only once;
    // repeated values, such as the two "Organisationen" and the two "Standard-Metadaten" entries,
    // are allowed.
    ImmutableMap.Builder<ObjectClass, String> objectclassPlurals = ImmutableMap.builder();
    objectclassPlurals.put(ObjectClass.OA, "Objektarten");
    objectclassPlurals.put(ObjectClass.OT, "Objekttypen");
    objectclassPlurals.put(ObjectClass.OTI, "Objekttypinformationen");
    objectclassPlurals.put(ObjectClass.OTIW, "Objekttypinformationswerte");
    objectclassPlurals.put(ObjectClass.ID, "ID-Bildungen");
    objectclassPlurals.put(ObjectClass.DO, "Datenobjekte");
    objectclassPlurals.put(ObjectClass.DOA, "Datenobjektattribute");
    objectclassPlurals.put(ObjectClass.WB, "Wertebereiche");
    objectclassPlurals.put(ObjectClass.WBO, "Wertebereichsoptionen");
    objectclassPlurals.put(ObjectClass.IP1, "Grundmappings Datenobjekte");
    objectclassPlurals.put(ObjectClass.IP2, "Grundmappings Datenobjektattribute");
    objectclassPlurals.put(ObjectClass.IP3, "Grundmappings Wertebereichsoptionen");
    objectclassPlurals.put(ObjectClass.VL, "Lizenzen");
    objectclassPlurals.put(ObjectClass.VP, "Produkte");
    objectclassPlurals.put(ObjectClass.VPN, "Produktnutzungen");
    objectclassPlurals.put(ObjectClass.VPNR, "Produktnutzungsrechte");
    objectclassPlurals.put(ObjectClass.VA, "Auszüge");
    objectclassPlurals.put(ObjectClass.VPAN, "Produktauszugsnutzungen");
    objectclassPlurals.put(ObjectClass.VO, "Organisationen");
    objectclassPlurals.put(ObjectClass.VN, "Nutzer");
    objectclassPlurals.put(ObjectClass.VOH, "Objekthierarchien");
    objectclassPlurals.put(ObjectClass.VRAM, "Rechte-Kommunikationsmodelle");
    objectclassPlurals.put(ObjectClass.VRBK, "Rechte-Basiskataloge");
    objectclassPlurals.put(ObjectClass.VOAH, "Hinweise");
    objectclassPlurals.put(ObjectClass.VOAB, "Bearbeitungsanforderungen");
    objectclassPlurals.put(ObjectClass.L, "Leistungen");
    objectclassPlurals.put(ObjectClass.LA, "Leistungsarten");
    objectclassPlurals.put(ObjectClass.LR, "Leistungsregister");
    objectclassPlurals.put(ObjectClass.LRE, "Leistungsregistereinträge");
    objectclassPlurals.put(ObjectClass.LRI, "Leistungsregister (Nicht-Muster)");
    objectclassPlurals.put(ObjectClass.LRIE, "Leistungsregistereinträge (Nicht-Muster)");
    objectclassPlurals.put(ObjectClass.VR, "Vorschriftenregister");
    objectclassPlurals.put(ObjectClass.VRE, "Vorschriftenregistereinträge");
    objectclassPlurals.put(ObjectClass.VRI, "Vorschriftenregister (Nicht-Muster)");
    objectclassPlurals.put(ObjectClass.VRIE, "Vorschriftenregistereinträge (Nicht-Muster)");
    objectclassPlurals.put(ObjectClass.PF, "Politikfelder");
    objectclassPlurals.put(ObjectClass.TL, "Teilleistungen");
    objectclassPlurals.put(ObjectClass.TLA, "Teilleistungsarten");
    objectclassPlurals.put(ObjectClass.TLT, "Teilleistungstypen");
    objectclassPlurals.put(ObjectClass.LP1, "Maskierungen Leistungen");
    objectclassPlurals.put(ObjectClass.LP2, "Maskierungen Teilleistungen");
    objectclassPlurals.put(ObjectClass.P, "Projekte");
    objectclassPlurals.put(ObjectClass.DT, "Dokumententypen");
    objectclassPlurals.put(ObjectClass.DA, "Dokumentenarten");
    objectclassPlurals.put(ObjectClass.DTR, "Dokumententypregister");
    objectclassPlurals.put(ObjectClass.DTRE, "Dokumententypregistereinträge");
    objectclassPlurals.put(ObjectClass.DTRI, "Dokumententypregister (Nicht-Muster)");
    objectclassPlurals.put(ObjectClass.DTRIE, "Dokumententypregistereinträge (Nicht-Muster)");
    objectclassPlurals.put(ObjectClass.DP1, "Verwendungen Dokumententypen in Teilleistungen");
    objectclassPlurals.put(ObjectClass.DP2, "Maskierungen Dokumententypen");
    objectclassPlurals.put(ObjectClass.DP3, "Maskierungen Verwendung Dokumententypen");
    objectclassPlurals.put(ObjectClass.DP5, "Verwendungen Dokumententypen in Leistungen");
    objectclassPlurals.put(ObjectClass.FR, "Fachliche Rollen");
    objectclassPlurals.put(ObjectClass.O, "Organisationen");
    objectclassPlurals.put(ObjectClass.GA, "Gebietsarten");
    objectclassPlurals.put(ObjectClass.G, "Gebiete");
    objectclassPlurals.put(ObjectClass.FB, "Fachliche Begrenzungen");
    objectclassPlurals.put(ObjectClass.ZP1, "Zuständigkeiten Leistungen Fachliche Rolle");
    objectclassPlurals.put(ObjectClass.ZP1O, "Zuständigkeiten Leistungen Organisation");
    objectclassPlurals.put(ObjectClass.ZP2, "Zuständigkeiten Teilleistungen Fachliche Rolle");
    objectclassPlurals.put(ObjectClass.ZP3, "Sekundär-IDs");
    objectclassPlurals.put(ObjectClass.AM, "Kommunikationsmodelle");
    objectclassPlurals.put(ObjectClass.AS, "Integrationsszenarien");
    objectclassPlurals.put(ObjectClass.A, "Nachrichtenszenarien");
    objectclassPlurals.put(ObjectClass.AP4, "in Nachrichtenszenarien beteiligte Softwarekomonententypen");
    objectclassPlurals.put(ObjectClass.AP4I, "Nachrichtenszenarien unterstützende Softwarekomponenten");
    objectclassPlurals.put(ObjectClass.ANP1, "in Nachrichtenszenarien mögliche Nachrichten");
    objectclassPlurals.put(ObjectClass.ANP1I, "in Nachrichtenszenarien von Softwarekomponenten unterstützte Nachrichten");
    objectclassPlurals.put(ObjectClass.ANP4, "Allgemeine Festlegungen IVB-Akte");
    objectclassPlurals.put(ObjectClass.ANP5, "Spezielle Festlegungen Konvertierung");
    objectclassPlurals.put(ObjectClass.ANP6, "Konvertierungsregeln zu Nachrichten");
    objectclassPlurals.put(ObjectClass.ANP7, "Allgemeine Festlegungen Datenobjekte");
    objectclassPlurals.put(ObjectClass.ANP8, "in Kommunikationsmodellen verwendete Nachrichten");
    objectclassPlurals.put(ObjectClass.ANP9, "IVB-Akten in Kommunikationsmodellen");
    objectclassPlurals.put(ObjectClass.SKT, "Softwarekomponententypen");
    objectclassPlurals.put(ObjectClass.SKA, "Softwarekomponentenarten");
    objectclassPlurals.put(ObjectClass.SMT, "Softwaremethodentypen");
    objectclassPlurals.put(ObjectClass.SMTP, "Softwaremethodentypparameter");
    objectclassPlurals.put(ObjectClass.SMA, "Softwaremethodenarten");
    objectclassPlurals.put(ObjectClass.SK, "Softwarekomponenten");
    objectclassPlurals.put(ObjectClass.SM, "Softwaremethoden");
    objectclassPlurals.put(ObjectClass.SMP, "Softwaremethodenparameter");
    objectclassPlurals.put(ObjectClass.KT, "Adaptertypen");
    objectclassPlurals.put(ObjectClass.K, "Adapter");
    objectclassPlurals.put(ObjectClass.N, "Nachrichten");
    objectclassPlurals.put(ObjectClass.NP2, "Grundmappings Nachricht-Datenobjektattribut");
    objectclassPlurals.put(ObjectClass.NP3, "Grundmappings Nachricht-Wertebereichsoption");
    objectclassPlurals.put(ObjectClass.FD, "Formatdefinitionen");
    objectclassPlurals.put(ObjectClass.F, "Formate");
    objectclassPlurals.put(ObjectClass.MP1, "Metadaten Leistung");
    objectclassPlurals.put(ObjectClass.MP1W, "Metadatumswerte Leistung");
    objectclassPlurals.put(ObjectClass.MP2, "Metadaten Dokumententyp");
    objectclassPlurals.put(ObjectClass.MP2W, "Metadatumswerte Dokumententyp");
    objectclassPlurals.put(ObjectClass.MP3, "Standard-Metadaten");
    objectclassPlurals.put(ObjectClass.MP4, "Standard-Metadaten");
    objectclassPlurals.put(ObjectClass.MP4W, "Standard-Metadatumswerte Dokumententyp");
    objectclassPlurals.put(ObjectClass.MP5, "Standard-Metadaten Leistung");
    // Classes with no entry here get a fallback label from getObjectClassPlural.
    OBJECTCLASS_PLURALS = objectclassPlurals.build();
  }

  /**
   * Liefert den Display-Titel der übergebenen VPlanObjectProperty-Instanz.
   */
  public static final String getVPODisplayTitle(VPlanObjectProperty v) {
    // A null property yields "" rather than an exception; otherwise the display title of the
    // wrapped object is returned.
    return Optional.ofNullable(v).map(vpop -> vpop.get().getDisplayTitle()).orElse("");
  }

  /**
   * Füllt die Ziffernfolgen, die direkt nach dem gemeinsamen Präfix beider
   * Zeichenketten beginnen, mit führenden Nullen auf gleiche Länge auf.
   *
   * @param aString1 erste Zeichenkette
   * @param aString2 zweite Zeichenkette
   * @return das Paar der ggf. aufgefüllten Zeichenketten
   */
  private static final Pair<String, String> zeroPadDigitSequenceDirectlyAfterCommonPrefix(
      String aString1, String aString2
  ) {
    // Guava's commonPrefix gives the longest shared leading part, e.g. "Item12b" and "Item13"
    // share "Item1".
    String prefix = Strings.commonPrefix(aString1, aString2);
    int prefixLength = prefix.length();
    // A shared prefix may end in the middle of a number; backing off to the last non-digit makes
    // the number start at its first digit. In the example the prefix shrinks from "Item1" to
    // "Item", so 12 and 13 are compared as whole numbers.
    while (prefixLength > 0 && Character.isDigit(prefix.charAt(prefixLength - 1))) {
      prefixLength--;
    }
    prefix = prefix.substring(0, prefixLength);
    // Padding is needed only when neither string ends at the prefix and both continue with a digit
    // there; otherwise both strings are returned unchanged.
    if (aString1.length() != prefixLength && aString2.length() != prefixLength
        && Character.isDigit(aString1.charAt(prefixLength))
        && Character.isDigit(aString2.charAt(prefixLength))) {
      Pattern numberPattern = Pattern.compile("[0-9]+");
      Matcher m1 = numberPattern.matcher(aString1);
      Matcher m2 = numberPattern.matcher(aString2);
      // find(int) resets the matcher and searches from that index. The character at that index is
      // a digit and the one before it is not, so each match is the whole number directly after the
      // prefix.
      m1.find(prefixLength);
      m2.find(prefixLength);
      // StringUtils.repeat returns "" for a count of zero or less, so only the shorter number
      // receives leading zeros and the longer one keeps its length. Example: 7 against 123 gives
      // "007" and "123"; the rest of each string after its number is appended unchanged.
      aString1 = prefix + StringUtils
          .repeat("0", m2.group().length() - m1.group().length()) + m1
          .group() + aString1.substring(m1.end());
      aString2 = prefix + StringUtils
          .repeat("0", m1.group().length() - m2.group().length()) + m2
          .group() + aString2.substring(m2.end());
    }
    return new ImmutablePair<>(aString1, aString2);
  }

  /**
   * Wirft eine NullPointerException, wenn die übergebene Zeichenkette Null ist
   * bzw. eine IllegalArgumentException, wenn sie eine leere Zeichenkette ist.
   */
  public static String requireNonEmpty(String s) {
    // The null check comes first, so null gives NullPointerException and "" gives
    // IllegalArgumentException; all other strings, whitespace included, are returned as they are.
    if (Objects.requireNonNull(s).isEmpty()) {
      throw new IllegalArgumentException();
    }
    return s;
  }

  /**
   * Setzt den Titel und die Kurzbezeichnung der SpecVPN-Instanz.
   *
   * @param vpn die zu setzende VPN-Instanz, deren SpecVPN.TYPE bereits gesetzt
   * ist
   * @param parentVP das Produkt, aus dessen Kennung und Kurzbezeichnung die
   * Titel gebildet werden
   */
  public static void setDerivedVPNTitleAndShortTitle(VPlanObjectProperty vpn, VPlanObjectProperty parentVP) {
    // The TYPE field must be set before this call, because it alone chooses the prefix of both
    // titles.
    if (vpn.getField(SpecVPN.TYPE) == null) {
      throw new NullPointerException("SpecVPN.TYPE von Argument 'vpn' kann nicht null sein!");
    }

    StringBuilder title = new StringBuilder();
    StringBuilder shortTitle = new StringBuilder();

    // MH and AE get the "Entwicklung"/"Entw." prefix, MN, AN and SN get "Nutzung"/"Nutz."; any
    // other type throws before either title is set.
    switch (vpn.getField(SpecVPN.TYPE)) {
      case MH:
      case AE:
        title.append("Entwicklung");
        shortTitle.append("Entw.");
        break;
      case MN:
      case AN:
      case SN:
        title.append("Nutzung");
        shortTitle.append("Nutz.");
        break;
      default:
        throw new IllegalArgumentException(
            "SpecVPN.Type " + vpn.getField(SpecVPN.TYPE) + " wird nicht unterstützt!");
    }

    // A missing identifier of the product is treated as "", which the pattern below does not
    // match.
    String vpUserdefID = Optional.ofNullable(parentVP.getField(SpecVPlanObject.USERDEF_ID))
        .orElse("");
    // The lazy pattern must reach a closing parenthesis at the very end of the string; group 1
    // holds the text inside it. Example: "Produkt (P7)" yields "P7", while "P7" has no parentheses
    // and is used whole.
    Matcher userdefIDInParantheses
        = Pattern.compile(".*?\\((.*?)\\)$").matcher(vpUserdefID);
    // Endet die Kennung mit einem Teil in Klammern, wird nur dieser verwendet
    String vpUserdefIDPart = vpUserdefID;
    if (userdefIDInParantheses.find()) {
      vpUserdefIDPart = userdefIDInParantheses.group(1);
    }

    // Example: type MH, product identifier "Produkt (P7)" and short title "Prod" give the title
    // "Entwicklung P7 Prod" and the short title "Entw. P7".
    title.append(" " + vpUserdefIDPart);
    title.append(" " + parentVP.getField(SpecVPlanObject.SHORT_TITLE));
    shortTitle.append(" " + vpUserdefIDPart);

    // Both fields are written only after the switch and the pattern match have completed, so an
    // unsupported type leaves the object unchanged.
    vpn.setField(SpecVPlanObject.TITLE, title.toString());
    vpn.setField(SpecVPlanObject.SHORT_TITLE, shortTitle.toString());
  }

  /**
   * Setzt den Titel und die Kurzbezeichnung der übergebenen SpecVPNR-Instanz.
   *
   * @param vpnr die zu setzende SpecVPNR-Instanz, die bereits eine gültige
   * Referenz auf eine SpecVL-, SpecVPN- und SpecVO-Instanz besitzt
   */
  public static void setDerivedVPNRTitleAndShortTitle(VPlanObjectProperty vpnr) {
    // Each referenced object is read through func, so a missing reference, a reference of the
    // wrong object class, or a null short title all give an empty Optional and lead to an
    // exception below.
    Objects.requireNonNull(vpnr);
    // Kurzbezeichnung der referenzierten VL-Instanz
    Optional<String> vlShortTitle = func.
        apply(vpnr, SpecVPNR.REL_REFERS_TO_VL.grvSelf()).
        apply(VPlanObject::getShortTitle);
    // All checks run before anything is written, so a failed check leaves TITLE and SHORT_TITLE
    // unchanged.
    if (!vlShortTitle.isPresent()) {
      throw new IllegalArgumentException(
          "Das VPNR-Objekt muss auf eine Lizenz verweisen, deren Kurzbezeichnung nicht null ist!");
    }
    // Kurzbezeichnung der referenzierten VPN-Instanz
    Optional<String> vpnShortTitle = func.
        apply(vpnr, SpecVPNR.REL_REFERS_TO_VPN.grvSelf()).
        apply(VPlanObject::getShortTitle);
    if (!vpnShortTitle.isPresent()) {
      throw new IllegalArgumentException(
          "Das VPNR-Objekt muss auf eine Produktnutzung verweisen, deren Kurzbezeichnung nicht null ist!");
    }
    // Kurzbezeichnung der referenzierten VO-Instanz
    Optional<String> voShortTitle = func.
        apply(vpnr, SpecVPNR.REL_REFERS_TO_VO.grvSelf()).
        apply(VPlanObject::getShortTitle);
    // benutzerdef. ID der referenzierten VO-Instanz
    Optional<String> voUserdefID = func.
        apply(vpnr, SpecVPNR.REL_REFERS_TO_VO.grvSelf()).
        apply(VPlanObject::getUserdefID);
    // The VO must provide both its short title and its identifier, because the title uses the
    // former and the short title uses the latter.
    if ((!voShortTitle.isPresent()) || (!voUserdefID.isPresent())) {
      throw new IllegalArgumentException(
          "Das VPNR-Objekt muss auf eine Organisation verweisen, deren Kurzbezeichnung und Kennung nicht null sind!");
    }
    // Titel: Kurzbezeichnungen von VL, VPN und VO
    String title = String.join("|",
        vlShortTitle.get(), vpnShortTitle.get(), voShortTitle.get());
    // Kurzbezeichnung: Kurzbezeichnungen von VL und VPN, Kennung der VO
    String shortTitle = String.join("|",
        vlShortTitle.get(), vpnShortTitle.get(), voUserdefID.get());
    // Example: VL short title "L1", VPN short title "Nutz. P7", VO short title "OrgA" and VO
    // identifier "O3" give the title "L1|Nutz. P7|OrgA" and the short title "L1|Nutz. P7|O3".
    vpnr.setField(SpecVPlanObject.TITLE, title);
    vpnr.setField(SpecVPlanObject.SHORT_TITLE, shortTitle);
  }

  /**
   * Konvertiert den übergebenen String in ein Objekt vom übergebenen Zieltyp,
   * wenn nur String und die Wrapper-Typen für primitive Typen als Zieltypen in
   * Betracht gezogen werden. Der übergebene String muss konvertierbar sein!
   *
   * @param s der zu konvertierende String
   * @param clazz der Zieltyp
   * @return das aus dem String konvertierte Objekt vom übergebenen Zieltyp
   */
  public static <T> T convertToObject(String s, Class<T> clazz) {
    // The target class is matched by identity, so primitive class objects such as int.class, and
    // wrappers not listed, reach the final exception.
    if (clazz == String.class) {
      return clazz.cast(s);
    } else if (clazz == Boolean.class) {
      // Boolean.valueOf never throws: only "true" in any letter case gives true, and every other
      // input, null included, gives false.
      return clazz.cast(Boolean.valueOf(s));
    } else if (clazz == Integer.class) {
      // Integer, Long, Double and Short parsing throw NumberFormatException for input that is not
      // a valid number, e.g. "12a" or "".
      return clazz.cast(Integer.valueOf(s));
    } else if (clazz == Long.class) {
      return clazz.cast(Long.valueOf(s));
    } else if (clazz == Double.class) {
      return clazz.cast(Double.valueOf(s));
    } else if (clazz == Short.class) {
      return clazz.cast(Short.valueOf(s));
    } else if (clazz == Character.class) {
      // Only the first character is kept, so "xyz" gives 'x', while an empty string throws
      // StringIndexOutOfBoundsException.
      return clazz.cast(s.charAt(0));
    } else {
      // Reached for any target type other than the seven listed.
      throw new IllegalArgumentException(
          "Es werden nur String und die Wrapper-Typen für primitive Typen als Zieltypen "
          + "unterstützt!");
    }
  }

  /**
   * Liefert eine File-Instanz, wenn der übergebene Pfad-String einen gültigen
   * Pfad zu einem Verzeichnis enthält, ansonsten null.
   */
  public static File getDirectoryOrNull(String path) {
    // Null and empty paths return null without touching the file system; a path that does not
    // exist or names a regular file also returns null.
    if(path != null && !path.isEmpty()) {
      File f = new File(path);
      if (f.isDirectory()) {
        return f;
      }
    }
    return null;
  }

  /**
   * Liefert das letzte Element der übergebenen List zurück.
   */
  public static <T> T getLastItem(List<T> list){
    // The list must not be empty, because index -1 makes get throw IndexOutOfBoundsException.
    return list.get(list.size() - 1);
  }

  /**
   * Looks up the fixed plural first; a class without an entry gets its display name followed by
   * "-Objekte".
   */
  public static final String getObjectClassPlural(ObjectClass oc) {
    return Optional.ofNullable(OBJECTCLASS_PLURALS.get(oc))
        .orElse(oc.getDisplayName() + "-Objekte");
  }

  /**
   * Each predicate reads the cardinality at the view's own position, so the two ends of the same
   * MetaRelation can match different predicates.
   */
  public static final Predicate<GeneralRelationView> CARDINALITY_ONE
      = rel -> rel.
          getMetaRelation().
          getCardinality(rel.getPosition()) == MetaRelation.Cardinality.One;
  public static final Predicate<GeneralRelationView> CARDINALITY_ONEMANDATORY
      = rel -> rel.
          getMetaRelation().
          getCardinality(rel.getPosition()) == MetaRelation.Cardinality.OneMandatory;
  public static final Predicate<GeneralRelationView> CARDINALITY_MANY
      = rel -> rel.
          getMetaRelation().
          getCardinality(rel.getPosition()) == MetaRelation.Cardinality.Many;
  public static final Predicate<GeneralRelationView> CARDINALITY_MANYMANDATORY
      = rel -> rel.
          getMetaRelation().
          getCardinality(rel.getPosition()) == MetaRelation.Cardinality.ManyMandatory;

  /**
   * Combines the two single-object cardinalities, whether optional or mandatory, into one test.
   */
  public static final Predicate<GeneralRelationView> CARDINALITY_ONE_OR_ONEMANDATORY
      = CARDINALITY_ONE.or(CARDINALITY_ONEMANDATORY);

  public static final Predicate<GeneralRelationView> CARDINALITY_MANY_OR_MANYMANDATORY
      = CARDINALITY_MANY.or(CARDINALITY_MANYMANDATORY);

  /**
   * True only when RelationUtils.isRelationPath accepts the list and every step has cardinality
   * One or OneMandatory, so following the path from its start reaches at most one object.
   */
  public static final boolean isOneOrOneMandatoryRelationPath(List<GeneralRelationView> relations) {
    return RelationUtils.isRelationPath(relations)
        && relations.stream().allMatch(CARDINALITY_ONE_OR_ONEMANDATORY);
  }

  /**
   * Each of these derived titles joins two identifiers as "first|second". requireNonEmpty rejects
   * a null part with NullPointerException and an empty part with IllegalArgumentException, so no
   * title is built with a missing half.
   */
  public static final String getAP4ITitle(String skVPID, String ap4VPID) {
    return String.format("%s|%s", requireNonEmpty(skVPID), requireNonEmpty(ap4VPID));
  }

  public static final String getDP5Title(String lVPID, String dtVPID) {
    return String.format("%s|%s", requireNonEmpty(lVPID), requireNonEmpty(dtVPID));
  }

  public static final String getDP1Title(String tlVPID, String dtVPID) {
    return String.format("%s|%s", requireNonEmpty(tlVPID), requireNonEmpty(dtVPID));
  }

  public static final String getANP1Title(String ap4VPID, String nVPID) {
    return String.format("%s|%s", requireNonEmpty(ap4VPID), requireNonEmpty(nVPID));
  }

  public static final String getANP1ITitle(String ap4iVPID, String anp1VPID) {
    return String.format("%s|%s", requireNonEmpty(ap4iVPID), requireNonEmpty(anp1VPID));
  }

  public static final String getAP4Title(String sktVPID, String aVPID) {
    return String.format("%s|%s", requireNonEmpty(sktVPID), requireNonEmpty(aVPID));
  }

  public static final String getZP1Title(String lVPID, String frVPID) {
    return String.format("%s|%s", requireNonEmpty(lVPID), requireNonEmpty(frVPID));
  }

  /**
   * The second part is the abbreviation of the jurisdiction type, and a null type throws
   * NullPointerException before formatting.
   */
  public static final String getZP2Title(String zp1VPID, SpecZP2.JurisdictionType jurisdictionType) {
    return String.format("%s|%s", requireNonEmpty(zp1VPID), Objects.requireNonNull(jurisdictionType)
        .getAbbreviation());
  }

  public static final String getZP1OTitle(String zp1VPID, String oVPID) {
    return String.format("%s|%s", requireNonEmpty(zp1VPID), requireNonEmpty(oVPID));
  }

  /**
   * The identifier is placed in double quotes after the fixed text "ANP8 zu".
   */
  public static final String getANP8Title(String amVPID) {
    return String.format("ANP8 zu \"%s\"", amVPID);
  }

  /**
   * Joins the involvement type's abbreviation and its order number, with each part replaced by ""
   * when absent. Example: abbreviation "X" and order number 2 give "X2"; with no order number the
   * result is "X".
   */
  public static final String getAP4InvolvementTypeDisplayTitle(VPlanObjectProperty ap4) {
    return Optional.ofNullable(ap4.getField(SpecAP4.INVOLVEMENT_TYPE))
        .map(SpecAP4.InvolvementType::getAbbreviation).orElse("")
        .concat(Optional.ofNullable(ap4.getField(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER))
            .map(Object::toString).orElse(""));
  }

  /**
   * Empty identifiers count as absent through emptyToNull. The used identifier is marked with
   * ">SKT" after it, the generated one with "SKT>" before it. Example: used "F1" and generated
   * "F2" give "F1>SKT SKT>F2".
   */
  public static final String getAP4FileDisplayTitle(VPlanObjectProperty ap4) {
    String usedFileIdentifier = Optional
        .ofNullable(Strings.emptyToNull(ap4.getField(SpecAP4.USED_FILE_IDENTIFIER)))
        .map(s -> s.concat(">SKT")).orElse(null);
    String generatedFileIdentifier = Optional.ofNullable(Strings.emptyToNull(ap4.getField(SpecAP4.GENERATED_FILE_IDENTIFIER)))
        .map(s -> "SKT>".concat(s)).orElse(null);
    // Four cases: neither identifier gives "", only one gives that one alone, and both are joined
    // by a single space.
    if (usedFileIdentifier == null) {
      if (generatedFileIdentifier == null) {
        return "";
      } else {
        return generatedFileIdentifier;
      }
    } else {
      if (generatedFileIdentifier == null) {
        return usedFileIdentifier;
      } else {
        return usedFileIdentifier + " " + generatedFileIdentifier;
      }
    }
  }

  /**
   * Wraps the message type stored in the given field of anp1 into a new, otherwise empty object
   * under SpecANP1.MESSAGE_TYPE. The overload below then reads it as if it came from a contained
   * ANP1.
   */
  public static final String getANP1MessageTypeDisplayTitle(VPlanObjectProperty anp1, MetaDataField<SpecANP1.MessageType> containedMessageTypeField) {
    return getANP1MessageTypeDisplayTitle(anp1, new VPlanObjectProperty(new VPlanObject()
        .setField(SpecANP1.MESSAGE_TYPE, anp1.getField(containedMessageTypeField))));
  }

  /**
   * The result is the abbreviation of the message type, or for a Sub ANP1 "+" followed by the
   * abbreviation of the contained ANP1's type, wrapped in parentheses when NO_TRANSFORMATION is
   * true. A null NO_TRANSFORMATION counts as false.
   */
  public static final String getANP1MessageTypeDisplayTitle(VPlanObjectProperty anp1, VPlanObjectProperty containedANP1) {
    StringBuilder displayTitle = new StringBuilder();
    Optional<SpecANP1.MessageType> messageType = Optional
        .ofNullable(anp1.getField(SpecANP1.MESSAGE_TYPE));
    boolean isSubANP1 = messageType.filter(Predicate.isEqual(SpecANP1.MessageType.Sub)).isPresent();
    Optional<SpecANP1.MessageType> containedANP1MessageType = Optional
        .ofNullable(containedANP1.getField(SpecANP1.MESSAGE_TYPE));
    boolean noTransformation = Optional.ofNullable(anp1.getField(SpecANP1.NO_TRANSFORMATION))
        .orElse(false);
    // Empty output when anp1 has no message type, or when it is Sub but the contained ANP1 has
    // none.
    if (messageType.isPresent() && (!isSubANP1 || containedANP1MessageType.isPresent())) {
      if (noTransformation) {
        displayTitle.append("(");
      }
      // Example: a Sub ANP1 containing a message of abbreviation "Y", with NO_TRANSFORMATION set,
      // gives "(+Y)".
      if (isSubANP1) {
        displayTitle.append("+");
        displayTitle.append(containedANP1MessageType.get().getAbbreviation());
      } else {
        displayTitle.append(messageType.get().getAbbreviation());
      }
      if (noTransformation) {
        displayTitle.append(")");
      }
    }
    return displayTitle.toString();
  }

  public static final String getZP3Title(String oVPID, String fp1ioVPID) {
    return String.format("%s|%s", requireNonEmpty(oVPID), requireNonEmpty(fp1ioVPID));
  }

  /**
   * Same two-part "|" scheme as the titles, but this result is an IVB-ID, not a title.
   */
  public static final String getZP3IVBID(String usedFP1IOIVBID, String zp3UserdefID) {
    return String.format("%s|%s", requireNonEmpty(usedFP1IOIVBID), requireNonEmpty(zp3UserdefID));
  }

  public static final String getFP2IOTitle(String fp1ioVPID, String fp2iVPID) {
    return String.format("%s|%s", requireNonEmpty(fp1ioVPID), requireNonEmpty(fp2iVPID));
  }

  /**
   * Bildet aus dem Zugriffspfad eine benutzerdefinierte ID in der Notation
   * Objektklasse-ID-ID-..., beginnend mit dem letzten Pfadelement.
   */
  public static final String accessPathToUserdefID(List<VPlanObjectProperty> accessPath) {
    // Works on a copy, so the caller's list is not reversed. The list must hold at least one
    // element, because get(0) is called on the reversed copy.
    List<VPlanObjectProperty> reverse = new ArrayList<>(accessPath);
    Collections.reverse(reverse);
    // Each VPlanID is cut after its own class name plus one separator character, keeping only the
    // part that follows. Example: "X-12" of class X gives "12".
    String objectIDs = reverse.stream()
        .map(v -> v.getVPlanID().substring(v.getObjectClass().name().length() + 1))
        .collect(Collectors.joining(ACCESS_PATH_USERDEFID_SEPARATOR));
    // The class name of the last path element leads the result. Example: elements with VPlanIDs
    // "X-1" and then "Y-2" give "Y-2-1".
    return reverse.get(0).getObjectClass().name() + ACCESS_PATH_USERDEFID_SEPARATOR + objectIDs;
  }

  /**
   * Liefert den Zugriffspfad als einzelne Zeichenkette.
   */
  public static final String accessPathToString(AccessPath ap) {
    // A null path gives "" rather than an exception.
    if (ap == null) {
      return "";
    }
    // The start object comes first, followed by the path objects in their stored order, all joined
    // with " > ".
    return Stream.concat(Stream.of(ap.getStartObject()), ap.getPathObjects().stream()).collect(
        Collectors.joining(ACCESS_PATH_STRING_SEPARATOR));
  }

  /**
   * Separator between the class name and the IDs in accessPathToUserdefID.
   */
  public static final String ACCESS_PATH_USERDEFID_SEPARATOR = "-";
  public static final String ACCESS_PATH_STRING_SEPARATOR = " > ";

  public static final Map<VPlanObjectProperty, Integer> sortANP1ByPossibleNAndSubANP1(
      List<VPlanObjectProperty> list,
      UnaryOperator<VPlanObjectProperty> anp1Extractor,
      UnaryOperator<VPlanObjectProperty> anp1PossibleNExtractor,
      UnaryOperator<VPlanObjectProperty> containedANP1Extractor) {

    // Sorting happens on a copy, so the caller's list keeps its order; the three extractor
    // functions are checked up front, so a null one fails at once rather than inside the loops.
    List<VPlanObjectProperty> objects = new ArrayList<>(Objects.requireNonNull(list));
    Objects.requireNonNull(anp1Extractor);
    Objects.requireNonNull(anp1PossibleNExtractor);
    Objects.requireNonNull(containedANP1Extractor);

    // Rows are ordered by the VPlanID of the message each one may carry, read through
    // anp1PossibleNExtractor, using the case-sensitive alphanumeric comparator. Example: "N-9"
    // sorts before "N-10".
    Function<VPlanObjectProperty, String> possibleNVPlanIDExtractor 
        = vpop -> anp1PossibleNExtractor.apply(vpop).getVPlanID();
    Collections.sort(objects, Comparator
        .comparing(possibleNVPlanIDExtractor, ALPHANUMERIC_COMPARATOR_CASE_SENSITIVE));

    List<VPlanObjectProperty> nonSubANP1List = new ArrayList<>();
    List<VPlanObjectProperty> subANP1List = new ArrayList<>();

    // Split by the message type of the ANP1 each row stands for. Both lists keep the sorted order,
    // because the loop walks the already sorted copy.
    for (VPlanObjectProperty vpop : objects) {
      if (anp1Extractor.apply(vpop).getField(SpecANP1.MESSAGE_TYPE) == SpecANP1.MessageType.Sub) {
        subANP1List.add(vpop);
      } else {
        nonSubANP1List.add(vpop);
      }
    }

    // LinkedListMultimap keeps insertion order for each key, so the Sub rows under one contained
    // ANP1 stay in sorted order.
    LinkedListMultimap<Integer, VPlanObjectProperty> anp1ToSubANP1
        = LinkedListMultimap.create();
    subANP1List.forEach(vpop -> anp1ToSubANP1.put(
        containedANP1Extractor.apply(vpop).getTID(),
        vpop));

    // Positions are assigned as one running count: each non-Sub row, then right after it the Sub
    // rows whose contained ANP1 has that row's ANP1 TID. Example: non-Sub A (TID 5), non-Sub B
    // (TID 7) and Sub S containing TID 5 give A=0, S=1, B=2.
    Map<VPlanObjectProperty, Integer> finalOrder = new HashMap<>();
    int i = 0;
    // Only Sub rows whose contained ANP1 TID equals the ANP1 TID of some non-Sub row are given a
    // position here.
    for (VPlanObjectProperty nonSubANP1 : nonSubANP1List) {
      finalOrder.put(nonSubANP1, i++);
      for (VPlanObjectProperty value : anp1ToSubANP1.get(anp1Extractor.apply(nonSubANP1).getTID())) {
        finalOrder.put(value, i++);
      }
    }

    return finalOrder;
  }

  /**
   * Sort policy for a tree table of ANP1 rows; the rows are their own ANP1, hence the identity
   * extractor. The column sort settings of the table are not consulted; the fixed order from
   * sortANP1ByPossibleNAndSubANP1 is always applied.
   */
  public static final Callback<TreeTableView<VPlanObjectProperty>, Boolean> ANP1_SORTING_POLICY
      = treeTableView -> {

        // Collects the tree items whose child lists are reordered, and separately the row values
        // from which the shared position map is computed.
        List<TreeItem<VPlanObjectProperty>> items = TreeItemIterator.toList(
            treeTableView.getRoot(),
            false);

        List<VPlanObjectProperty> values = TreeItemIterator.valuesToList(treeTableView.getRoot(),
            true);

        Map<VPlanObjectProperty, Integer> order = sortANP1ByPossibleNAndSubANP1(values,
            UnaryOperator.identity(),
            anp1 -> anp1.getProperty(SpecANP1.REL_POSSIBLE_N),
            anp1 -> anp1.getProperty(SpecANP1.REL_CONTAINED_ANP1));

        // Every child list is sorted by the position of its value, so children keep the same
        // relative order that the global ranking gives.
        items.forEach(i -> FXCollections.sort(i.getChildren(),
            Comparator.comparing(o -> order.get(o.getValue()))));

        // Returning true tells the TreeTableView that sorting was handled.
        return true;
      };

  /**
   * Same policy for ANP1I rows; here each row's supported ANP1 decides Sub membership and supplies
   * the TID used for grouping.
   */
  public static final Callback<TreeTableView<VPlanObjectProperty>, Boolean> ANP1I_SORTING_POLICY
      = treeTableView -> {
        List<TreeItem<VPlanObjectProperty>> items = TreeItemIterator.toList(
            treeTableView.getRoot(),
            false);

        List<VPlanObjectProperty> values = TreeItemIterator.valuesToList(treeTableView.getRoot(),
            true);

        // The possible message and the contained ANP1 are read with the SpecANP1 relations
        // directly on the ANP1I row.
        Map<VPlanObjectProperty, Integer> order = sortANP1ByPossibleNAndSubANP1(values,
            anp1i -> anp1i.getProperty(SpecANP1I.REL_SUPPORTED_ANP1),
            anp1i -> anp1i.getProperty(SpecANP1.REL_POSSIBLE_N),
            anp1i -> anp1i.getProperty(SpecANP1.REL_CONTAINED_ANP1));

        items.forEach(i -> FXCollections.sort(i.getChildren(),
            Comparator.comparing(o -> order.get(o.getValue()))));

        return true;
      };

  public static final Map<AmRightDefinition, String> AM_RIGHT_DEFINITION_TO_STRING;
  static {
    // Four definitions map to "Bearb." and four to "Lesen"; any other AmRightDefinition has no
    // entry and get returns null.
    Map<AmRightDefinition, String> amRightDefinitionToString = new HashMap<>();
    Arrays.asList(AmRightDefinition.FB, AmRightDefinition.KB, AmRightDefinition.NB,
        AmRightDefinition.RB).forEach(amr -> amRightDefinitionToString.put(amr, "Bearb."));
    Arrays.asList(AmRightDefinition.FL, AmRightDefinition.KL, AmRightDefinition.NL,
        AmRightDefinition.RL).forEach(amr -> amRightDefinitionToString.put(amr, "Lesen"));
    // ImmutableMap.copyOf freezes the map; iteration order follows the HashMap it was copied from.
    AM_RIGHT_DEFINITION_TO_STRING = ImmutableMap.copyOf(amRightDefinitionToString);
  }

  /**
   * Display field for FP1IO rows, named "FP1IO_DISPLAY_TITLE"; its label is a single space.
   */
  public static final MetaDataField<String> FP1IO_DISPLAY_TITLE
      = new ClientMetaDataField<String>() {
        @Override
        public Class<String> getType() {
          return String.class;
        }

        @Override
        public String getName() {
          return "FP1IO_DISPLAY_TITLE";
        }

        @Override
        public String getDisplayTitle() {
          return " ";
        }
      };

  /**
   * Stores the FP1IO's own display title in FP1IO_DISPLAY_TITLE, but "" when that title equals the
   * display title of the used SK. Example: both read "Comp A", so the field gets "".
   */
  public static final Consumer<VPlanObjectProperty> SET_FP1IO_DISPLAY_TITLE = vpop -> {
    // A property holding no object is skipped, so the consumer can be applied to references that
    // may not be set.
    if (!vpop.containsNullProperty().get()) {
      String fp1ioDisplayTitle = vpop.get().getDisplayTitle();
      // When the property holds an object, REL_USED_SK must be set, because its display title is
      // read.
      vpop.setField(FP1IO_DISPLAY_TITLE,
          Objects.equals(fp1ioDisplayTitle,
              vpop.getField(SpecFP1IO.REL_USED_SK).getDisplayTitle())
              ? "" : fp1ioDisplayTitle);
    }
  };

  /**
   * Sets the display field on the FP1IO first and then on the operator FP1IO it references.
   */
  public static final void setFP1IOAndOperatorFP1IOTitles(VPlanObjectProperty fp1io) {
    SET_FP1IO_DISPLAY_TITLE.accept(fp1io);
    // If the operator reference holds no object, the consumer's null check skips it.
    SET_FP1IO_DISPLAY_TITLE.accept(fp1io.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO));
  }

  /**
   * Deaktivierte Objektklassen.
   */
  public static final List<ObjectClass> DISABLED_OBJECTCLASSES = Arrays.asList(
      ObjectClass.TL, ObjectClass.TLT, ObjectClass.TLA, ObjectClass.LP2, ObjectClass.ZP2,
      ObjectClass.DP1,
      ObjectClass.SM, ObjectClass.SMT, ObjectClass.SMA
  );

  /**
   * Aktive ObjectPartitions.
   */
  private static final List<ObjectPartition> ACTIVE_PARTITIONS
      = Arrays.asList(ObjectPartition.Muster, ObjectPartition.Indiv, ObjectPartition.Config);

  /**
   * ObjectClasses pro Plan gegliedert.
   */
  private static final Map<Plan, List<ObjectClass>> PLAN_OBJECTCLASS_MAP
      = Arrays.stream(ObjectClass.values())
          // Filter for all ObjectClasses that belong to one of the active partitions.
          .filter(oc -> ACTIVE_PARTITIONS.contains(oc.getPartition()))
          .filter(oc -> !DISABLED_OBJECTCLASSES.contains(oc))
          // group all ObjectClasses by their Plan.
          .collect(Collectors.groupingBy(ObjectClass::getPlan));

  /**
   * Mapping Plan auf Section.
   */
  public static final Map<Plan, Section> PLAN_SECTION_MAP;
  /**
   * Mapping ObjectClass auf Section.
   */
  public static final Map<ObjectClass, Section> OBJECTCLASS_SECTION_MAP;

  static {
    // DISABLED_OBJECTCLASSES and ACTIVE_PARTITIONS feed PLAN_OBJECTCLASS_MAP, which keeps only
    // classes from the three active partitions that are not disabled, grouped by plan in
    // ObjectClass declaration order. Plans with no such class have no key.
    Map<Plan, Section> planSectionMap = new LinkedHashMap<>();
    Map<ObjectClass, Section> objectClassSectionMap = new LinkedHashMap<>();
    // Inverts each Section's plans and classes into lookup maps; LinkedHashMap keeps Section
    // order, and ImmutableMap.copyOf preserves it.
    for (Section section : Section.values()) {
      for (ObjectClass oc : section.getObjectClasses()) {
        objectClassSectionMap.put(oc, section);
      }
      for (Plan plan : section.getPlans()) {
        planSectionMap.put(plan, section);
      }
    }
    // Plans that no Section lists, and disabled or inactive classes, have no entry in these maps,
    // so get returns null for them.
    PLAN_SECTION_MAP = ImmutableMap.copyOf(planSectionMap);
    OBJECTCLASS_SECTION_MAP = ImmutableMap.copyOf(objectClassSectionMap);
  }

  /**
   * Die Bereiche (Ebenen) mit ihren Plänen und Objektklassen.
   */
  public static enum Section {
    /**
     * Each constant lists its plans; the object classes are derived from them in the constructor,
     * so adding a plan here also adds its active classes.
     */
    L("L-Ebene", "Leistungsebene", Arrays.asList(Plan.LPlan)),
    Z("Z-Ebene", "Zuständigkeitsebene", Arrays.asList(Plan.ZPlan)),
    D("D-Ebene", "Dokumentenebene", Arrays.asList(Plan.DPlan)),
    SD("S-/D-Ebene", "Software- und Datenebene", Arrays
        .asList(Plan.FPlan, Plan.MPlan, Plan.IPlan, Plan.NPlan)),
    AM("A-/M-Ebene", "Anwendungs- und Modellebene", Arrays.asList(Plan.APlan, Plan.ANPlan));

    /**
     * Der verkürzte Titel.
     */
    private String shortTitle;
    /**
     * Der Titel.
     */
    private String title;
    /**
     * Zugehörige Pläne.
     */
    private List<Plan> plans;
    /**
     * Zugehörige Objektklassen.
     */
    private List<ObjectClass> objectClasses;

    /**
     * The plan list is copied into an immutable list, so later changes to the caller's list do not
     * affect the Section.
     */
    private Section(String shortTitle, String title, List<Plan> plans) {
      this.shortTitle = shortTitle;
      this.title = title;
      this.plans = ImmutableList.copyOf(plans);
      // Classes are collected plan by plan from PLAN_OBJECTCLASS_MAP; a plan without active
      // classes contributes nothing. Example: SD yields the classes of FPlan, then MPlan, then
      // IPlan, then NPlan.
      this.objectClasses = ImmutableList.copyOf(plans.stream()
          .flatMap(p -> Optional.ofNullable(PLAN_OBJECTCLASS_MAP.get(p))
          .orElse(Collections.emptyList()).stream()).collect(Collectors.toList()));
    }

    /**
     * Hole den verkürzten Titel.
     */
    public String getShortTitle() {
      return shortTitle;
    }

    /**
     * Hole den Titel.
     */
    public String getTitle() {
      return title;
    }

    /**
     * Hole zugehörige Pläne.
     */
    public List<Plan> getPlans() {
      return plans;
    }

    /**
     * Hole zugehörige ObjektClasses.
     */
    public List<ObjectClass> getObjectClasses() {
      return objectClasses;
    }

    /**
     * String conversion shows the long title rather than the constant name.
     */
    @Override
    public String toString() {
      return title;
    }

  }

  /**
   * Returns a function that turns a flat list into a tree, using relationToParent to find each
   * element's parent.
   */
  public static Function<List<VPlanObjectProperty>, List<TreeItem<VPlanObjectProperty>>> createHierarchyMapping(
      MetaRelation relationToParent) {
    return list -> {
      // Every element gets its TreeItem before any links are made, so a child may come before its
      // parent in the list. A repeated TID replaces the earlier item in the map but keeps its
      // first position.
      Map<Integer, TreeItem<VPlanObjectProperty>> vpoTreeItemMap = new LinkedHashMap<>();
      list.forEach(v -> vpoTreeItemMap.put(v.getTID(), new TreeItem<>(v)));
      List<TreeItem<VPlanObjectProperty>> vpoTreeItemList = new ArrayList<>();
      // Entries are processed in input order, so roots and each parent's children keep the order
      // of the list.
      vpoTreeItemMap.entrySet().forEach(e -> {
        VPlanObjectProperty parent = e.getValue().getValue().getProperty(relationToParent);
        // An element whose parent property holds no object becomes a top-level item.
        if (parent.containsNullProperty().get()) {
          vpoTreeItemList.add(e.getValue());
        } else {
          // The parent's TreeItem is looked up by TID among the items built from the same list, so
          // the parent must be an element of that list.
          vpoTreeItemMap.get(parent.getTID()).getChildren().add(e.getValue());
        }
      });
      return vpoTreeItemList;
    };
  }
  
  /**
   * Flat mapping: one TreeItem per element, with no children, in list order.
   */
  public static final <T> List<TreeItem<T>> identityTreeItemMapping(List<T> list) {
    return list.stream().map(TreeItem::new).collect(Collectors.toList());
  }
  
  /**
   * The condition is read each time the returned function runs, so changing it affects the next
   * call, which applies either the given mapping or the flat one.
   */
  public static final <T> Function<List<T>, List<TreeItem<T>>>
      createConditionalMapping(Function<List<T>, List<TreeItem<T>>> mapping, ObservableBooleanValue condition) {
    return list -> condition.get() ? mapping.apply(list) : identityTreeItemMapping(list);
  }

}
