/*
 * Builds the German title, prompt and default name for the dialog that creates a new object of a
 * given ObjectClass. A static table maps each listed class to one instance, formed from a gender
 * prefix and the class's display name. fromObjectClass looks a class up and falls back to a
 * generic neuter phrase for unlisted classes or null. With display name D and the feminine prefix,
 * the title is "Neue D anlegen", the prompt "Angaben für neue D" and the default name empty.
 * Instances expose only getters, and the mapped ones are shared between callers.
 */
package dialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import queries.data.ObjectClass;

/** Klasse für Strings im Dialog zum Einfügen neuer Objekte **/
public class NewObjectDialogStrings {

    /**
     * Accusative forms of "new" for masculine, feminine and neuter nouns; each put call picks one
     * so the phrase agrees with the display name's grammatical gender.
     */
    private static final String MASCULIN_PREFIX = "Neuen ";
    private static final String FEMININE_PREFIX = "Neue ";
    private static final String NEUTRAL_PREFIX = "Neues ";

    /** Suffix des Dialogtitels **/
    private static final String TITLE_SUFFIX = " anlegen";

    /** Prefix der Dialogeingabebeschreibung **/
    private static final String PROMPT_PREFIX = "Angaben für ";

    /** Titel des Dialogs **/
    private String dialogTitle;

    /** Text, der in das Fenster geschrieben wird, um zu erklären, was hier einzugeben ist **/
    private String dialogPrompt;

    /** Standard-Name des neuen Objekts **/
    private String defaultValue;

    // Initialisierung
    private static final Map<ObjectClass, NewObjectDialogStrings> map = new HashMap<>();
    static {
        // The map field is declared before this block, so it already exists when these puts run; a
        // second put for the same class would replace the first.
        put(ObjectClass.OA, FEMININE_PREFIX);
        put(ObjectClass.OT, MASCULIN_PREFIX);
        put(ObjectClass.OTI, FEMININE_PREFIX);
        put(ObjectClass.OTIW, MASCULIN_PREFIX);
        put(ObjectClass.ID, FEMININE_PREFIX);
        put(ObjectClass.DO, NEUTRAL_PREFIX);
        put(ObjectClass.DOA, NEUTRAL_PREFIX);
        put(ObjectClass.WB, MASCULIN_PREFIX);
        put(ObjectClass.WBO, FEMININE_PREFIX);
        put(ObjectClass.IP1, NEUTRAL_PREFIX);
        put(ObjectClass.IP2, NEUTRAL_PREFIX);
        put(ObjectClass.IP3, NEUTRAL_PREFIX);
        put(ObjectClass.VL, FEMININE_PREFIX);
        put(ObjectClass.VP, NEUTRAL_PREFIX);
        put(ObjectClass.VPN, FEMININE_PREFIX);
        put(ObjectClass.VPNR, NEUTRAL_PREFIX);
        put(ObjectClass.VA, MASCULIN_PREFIX);
        put(ObjectClass.VPAN, FEMININE_PREFIX);
        put(ObjectClass.VO, FEMININE_PREFIX);
        put(ObjectClass.VN, MASCULIN_PREFIX);
        put(ObjectClass.VOH, FEMININE_PREFIX);
        put(ObjectClass.VRAM, FEMININE_PREFIX);
        put(ObjectClass.VRBK, MASCULIN_PREFIX);
        put(ObjectClass.VOAH, MASCULIN_PREFIX);
        put(ObjectClass.VOAB, FEMININE_PREFIX);
        put(ObjectClass.L, FEMININE_PREFIX);
        put(ObjectClass.LA, FEMININE_PREFIX);
        put(ObjectClass.LR, NEUTRAL_PREFIX);
        put(ObjectClass.LRE, MASCULIN_PREFIX);
        put(ObjectClass.LRI, NEUTRAL_PREFIX);
        put(ObjectClass.LRIE, MASCULIN_PREFIX);
        put(ObjectClass.VR, NEUTRAL_PREFIX);
        put(ObjectClass.VRE, MASCULIN_PREFIX);
        put(ObjectClass.VRI, NEUTRAL_PREFIX);
        put(ObjectClass.VRIE, MASCULIN_PREFIX);
        put(ObjectClass.PF, NEUTRAL_PREFIX);
        put(ObjectClass.TL, FEMININE_PREFIX);
        put(ObjectClass.TLA, FEMININE_PREFIX);
        put(ObjectClass.TLT, MASCULIN_PREFIX);
        put(ObjectClass.LP1, FEMININE_PREFIX);
        put(ObjectClass.LP2, FEMININE_PREFIX);
        put(ObjectClass.P, NEUTRAL_PREFIX);
        put(ObjectClass.DT, MASCULIN_PREFIX);
        put(ObjectClass.DA, FEMININE_PREFIX);
        put(ObjectClass.DTR, NEUTRAL_PREFIX);
        put(ObjectClass.DTRE, MASCULIN_PREFIX);
        put(ObjectClass.DTRI, NEUTRAL_PREFIX);
        put(ObjectClass.DTRIE, MASCULIN_PREFIX);
        put(ObjectClass.DP1, FEMININE_PREFIX);
        put(ObjectClass.DP2, FEMININE_PREFIX);
        put(ObjectClass.DP3, FEMININE_PREFIX);
        put(ObjectClass.DP5, FEMININE_PREFIX);
        put(ObjectClass.FR, FEMININE_PREFIX);
        put(ObjectClass.O, FEMININE_PREFIX);
        put(ObjectClass.GA, FEMININE_PREFIX);
        put(ObjectClass.G, NEUTRAL_PREFIX);
        put(ObjectClass.FB, FEMININE_PREFIX);
        put(ObjectClass.ZP1, FEMININE_PREFIX);
        put(ObjectClass.ZP1O, FEMININE_PREFIX);
        put(ObjectClass.ZP2, FEMININE_PREFIX);
        put(ObjectClass.ZP3, FEMININE_PREFIX);
        put(ObjectClass.AM, NEUTRAL_PREFIX);
        put(ObjectClass.AS, NEUTRAL_PREFIX);
        put(ObjectClass.A, FEMININE_PREFIX);
        put(ObjectClass.AP4, MASCULIN_PREFIX);
        put(ObjectClass.AP4I, FEMININE_PREFIX);
        put(ObjectClass.ANP1, FEMININE_PREFIX);
        put(ObjectClass.ANP1I, FEMININE_PREFIX);
        put(ObjectClass.ANP4, FEMININE_PREFIX);
        put(ObjectClass.ANP5, FEMININE_PREFIX);
        put(ObjectClass.ANP6, FEMININE_PREFIX);
        put(ObjectClass.ANP7, FEMININE_PREFIX);
        put(ObjectClass.ANP8, FEMININE_PREFIX);
        put(ObjectClass.ANP9, FEMININE_PREFIX);
        put(ObjectClass.SKT, MASCULIN_PREFIX);
        put(ObjectClass.SKA, FEMININE_PREFIX);
        put(ObjectClass.SMT, MASCULIN_PREFIX);
        put(ObjectClass.SMTP, MASCULIN_PREFIX);
        put(ObjectClass.SMA, FEMININE_PREFIX);
        put(ObjectClass.SK, FEMININE_PREFIX);
        put(ObjectClass.SM, FEMININE_PREFIX);
        put(ObjectClass.SMP, MASCULIN_PREFIX);
        put(ObjectClass.KT, MASCULIN_PREFIX);
        put(ObjectClass.K, MASCULIN_PREFIX);
        put(ObjectClass.FP1IO, FEMININE_PREFIX);
        put(ObjectClass.N, FEMININE_PREFIX);
        put(ObjectClass.NP2, NEUTRAL_PREFIX);
        put(ObjectClass.NP3, NEUTRAL_PREFIX);
        put(ObjectClass.FD, FEMININE_PREFIX);
        put(ObjectClass.F, NEUTRAL_PREFIX);
        put(ObjectClass.MP1, NEUTRAL_PREFIX);
        put(ObjectClass.MP1W, MASCULIN_PREFIX);
        put(ObjectClass.MP2, NEUTRAL_PREFIX);
        put(ObjectClass.MP2W, MASCULIN_PREFIX);
        put(ObjectClass.MP3, FEMININE_PREFIX);
        put(ObjectClass.MP4, NEUTRAL_PREFIX);
        put(ObjectClass.MP4W, MASCULIN_PREFIX);
        put(ObjectClass.MP5, FEMININE_PREFIX);
    }

    /** Anlegen der Objektdaten mit dem Objekt und dem Artikelzusatz * */
    private static void put(ObjectClass o, String genderPrefix) {
        // Uses the one-argument constructor, so every mapped entry gets an empty default name and
        // a prompt whose first letter is lowercased.
        map.put(o, new NewObjectDialogStrings(genderPrefix + o.getDisplayName()));
    }

    /** Konstruktor
     * @param dialogTitle diesen String plus TITLE_SUFFIX als Dialogtitel definieren
     * @param dialogPrompt diesem Namen den Text PROMPT_PREFIX vorstellen
     * @param defaultValue diesen String als Default-Name setzen
     **/
    private NewObjectDialogStrings(String dialogTitle, String dialogPrompt, String defaultValue) {
        // Example: the title argument "Neues D" becomes "Neues D anlegen", and the prompt argument
        // "neues D" becomes "Angaben für neues D".
        this.dialogTitle = dialogTitle + TITLE_SUFFIX;
        this.dialogPrompt = PROMPT_PREFIX + dialogPrompt;
        this.defaultValue = defaultValue;
    }

    /** Konstruktor
     * @param upperCaseNewX String mit 'Neu' am Anfang, wird für Titel und Prompt verwendet
     * @param defaultValue Default-Name des neuen Objekts
     */
    private NewObjectDialogStrings(String upperCaseNewX, String defaultValue) {
        // Title and prompt share one base text; on this path the prompt keeps its capital first
        // letter.
        this(upperCaseNewX, upperCaseNewX, defaultValue);
    }

    /** Konstruktor: Prompt mit kleinem Anfangsbuchstaben, leerer Default-Name
     * @param upperCaseNewX String mit 'Neu' am Anfang
     **/
    private NewObjectDialogStrings(String upperCaseNewX) {
        // Lowercases only the first character, so "Neuen D" gives the prompt base "neuen D".
        // charAt(0) needs a non-empty string; that holds for both callers here, since each text
        // starts with a prefix.
        this(upperCaseNewX, Character.toLowerCase(upperCaseNewX.charAt(0)) + upperCaseNewX.substring(1,upperCaseNewX.length()), "");
    }

    /** Getter-Methode **/
    public String getDialogTitle() {
        return dialogTitle;
    }

    /** Getter-Methode **/
    public String getDialogPrompt() {
        return dialogPrompt;
    }

    /** Getter-Methode **/
    public String getDefaultValue() {
        // Empty for every instance created by put or by the fallback, since both use the
        // one-argument constructor.
        return defaultValue;
    }

    /** Liefere diesem ObjectClass die passenden NewObjectDialogStrings
     * @param o das Objekt, welches NewObjectDialogStrings-Objekt nötig ist
     * @return die Versprachlichung des neuen Objekts in diesem Objekt
     */
    public static NewObjectDialogStrings fromObjectClass(ObjectClass o) {
        // HashMap.get(null) returns null, so null reaches the fallback and gives "Neues Objekt". A
        // class named N that is missing from the table gives "Neues N-Objekt" and the title "Neues
        // N-Objekt anlegen". The fallback uses name(), not getDisplayName().
        return Optional.ofNullable(map.get(o)).orElse(new NewObjectDialogStrings("Neues " + (o != null ? o.name() + "-" : "") + "Objekt"));
    }

}
