package dialog;

import adapter.VPlanObjectProperty;

import java.io.IOException;
import java.util.Optional;
import java.util.OptionalDouble;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/** Klasse mit Hilfsmethoden für Dialoge **/
public class DialogHelper {

    /** Standard für maximale (initiale) Dialoghöhe in Pixeln **/
    public static final double DEFAULT_DIALOG_MAX_HEIGHT = 500;

    /**
     * Zeigt alert-Fenster mit Knopfbelegung an, blockiert bis Knopf gedrückt wurde
     * @param alertType der Typ der Fehlermeldung (bestimmt i.d.R. das Icon; Alert.AlertType.CONFIRMATION erzeugt Dialog
     *                  mit Auswahlmöglichkeiten)
     * @param title der Fenstertitel
     * @param message die anzuzeigende Nachricht
     * @param headerText Header-Text
     * @param owner Besitzer für Bestimmung der Mitte für das Fenster
     * @param buttons Knöpfe, mit denen auf die Nachricht reagiert werden kann
     * @return den gedrückten Knopf der angezeigten Knöpfe
     */
    public static Optional<ButtonType> dialog(Alert.AlertType alertType, String title, String message, String headerText, Window owner, ButtonType... buttons) {
        // Content text stays null because the message is shown as the wrapped Text node below. A
        // null or empty button array leaves the alert type's default buttons in place.
        Alert a = new Alert(alertType, null, buttons);
        Text text = new Text(message);
        // The text wraps at 600 pixels, so a long message makes the dialog taller instead of
        // wider.
        text.setWrappingWidth(600);
        text.setTextAlignment(TextAlignment.JUSTIFY);
        a.getDialogPane().setContent(new HBox(text));
        a.initOwner(owner);
        a.setTitle(title);
        a.setHeaderText(headerText);
        // This blocks until the alert is closed. The Optional holds the pressed button.
        return a.showAndWait();
    }

    /**
     * gleiche Funktion wie dialog-Methode, aber ohne Header-Text
     * @param alertType der Typ der Fehlermeldung (bestimmt i.d.R. das Icon; Alert.AlertType.CONFIRMATION erzeugt Dialog
     *                  mit Auswahlmöglichkeiten)
     * @param title der Fenstertitel
     * @param message die anzuzeigende Nachricht
     * @param owner Besitzer für Bestimmung der Mitte für das Fenster
     * @param buttons Knöpfe, mit denen auf die Nachricht reagiert werden kann
     * @return den gedrückten Knopf der angezeigten Knöpfe
     */
    public static Optional<ButtonType> dialog(Alert.AlertType alertType, String title, String message, Window owner, ButtonType... buttons) {
        return dialog(alertType, title, message, null, owner, buttons);
    }

    /**
     * gleiche Funktion wie dialog-Methode, aber ohne Header-Text und ohne eigene Knöpfe
     * @param alertType der Typ der Fehlermeldung (bestimmt i.d.R. das Icon; Alert.AlertType.CONFIRMATION erzeugt Dialog
     *                  mit Auswahlmöglichkeiten)
     * @param title der Fenstertitel
     * @param message die anzuzeigende Nachricht
     * @param owner Besitzer für Bestimmung der Mitte für das Fenster
     * @return den gedrückten Knopf der angezeigten Knöpfe
     */
    public static Optional<ButtonType> dialog(Alert.AlertType alertType, String title, String message, Window owner) {
        // The cast passes null as the whole varargs array rather than as a single null element, so
        // Alert falls back to the default buttons of the alert type.
        return dialog(alertType, title, message, owner, (ButtonType[]) null);
    }

    /** Zeigt TextInputDialog an (blockiert bis Knopf gedrückt wurde)
     * @param title der Fenstertitel
     * @param promptText der Text, der im Fenster gezeigt wird, um Richtung für den Textinput zu geben
     * @param defaultValue Initialwert des Eingabefelds
     * @param owner Besitzer für Bestimmung der Mitte für das Fenster
     * @return den eingegebenen Text, ein leeres Optional, falls der Dialog abgebrochen wurde **/
    public static Optional<String> textInputDialog(String title, String promptText, String defaultValue, Window owner) {
        TextInputDialog t = new TextInputDialog(defaultValue);
        t.initOwner(owner);
        t.setTitle(title);
        t.setHeaderText(null);
        t.setContentText(promptText);
        return t.showAndWait();
    }

    /**
     * Erzeugt Dialog mit modalem Fenster aus einer .fxml-Datei, der Controller ist zugleich Wurzelknoten
     * @param fxmlFile fxml-Datei (im gleichen Verzeichnis wie der Controller!)
     * @param controller Controller und Wurzelknoten des Dialogs
     * @param <T> Objekttyp des Ergebnisses des Dialogs
     * @param title der Fenstertitel
     * @param owner übergeordnetes Fenster
     * @return Optional des Ergebnisses des Dialogs, ein leeres Optional, falls der Dialog abgebrochen wurde
     */
    public static <T> Optional<T> customFXMLDialog(String fxmlFile, CustomDialog<T> controller, String title, Window owner) {
        // The file name is resolved relative to the controller class's package, so the .fxml must
        // sit next to that class.
        FXMLLoader loader = new FXMLLoader(controller.getClass().getResource(fxmlFile));
        // Controller and root must both be set before load(). Setting the root means the .fxml has
        // to use fx:root and is filled into the controller node itself.
        loader.setController(controller);
        loader.setRoot(controller);
        try {
            return customFXMLDialog((Parent) loader.load(), controller, title, owner);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need no throws clause. A missing
            // or broken .fxml surfaces as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Zeigt Dialog in einem modalen Fenster mit dem übergebenen Parent an (blockiert bis das Fenster geschlossen wurde);
     * danach wird der Inhalt der Szene durch ein leeres Pane ersetzt
     * @param dialog der bereits geladene Dialog
     * @param controller Controller, der das Ergebnis liefert
     * @param <T> Objekttyp des Ergebnisses des Dialogs
     * @param title der Fenstertitel
     * @param owner übergeordnetes Fenster
     * @return Optional des Ergebnisses des Dialogs, ein leeres Optional, falls der Dialog abgebrochen wurde
     */
    public static <T> Optional<T> customFXMLDialog(Parent dialog, CustomDialog<T> controller, String title, Window owner) {
        Stage stage = createCustomFXMLDialog(dialog, controller, title, owner);
        stage.showAndWait();
        // The result has to be read before the root is swapped, while the controller's fields
        // still hold the entered values.
        Optional<T> result = controller.getResult();
        // The dialog node is detached from this scene, so the same Parent can be given to a new
        // Stage later.
        stage.getScene().setRoot(new Pane());
        return result;
    }

    /**
     * Erzeugt ein modales Fenster mit dem übergebenen Parent als Inhalt, ohne es anzuzeigen
     * @param dialog der bereits geladene Dialog
     * @param controller Controller des Dialogs
     * @param title der Fenstertitel
     * @param owner übergeordnetes Fenster (bestimmt Icons und maximale Höhe)
     * @return das erzeugte Fenster
     */
    public static Stage createCustomFXMLDialog(Parent dialog, CustomDialog<?> controller, String title, Window owner) {
        Stage stage = new Stage();
        stage.initOwner(owner);
        // Icons are copied only from a Stage owner. bindContent keeps them in sync with the
        // owner's icon list.
        if (owner instanceof Stage)
            Bindings.bindContent(stage.getIcons(), ((Stage) owner).getIcons());
        stage.initStyle(StageStyle.UTILITY);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle(title);
        double maxHeight = DEFAULT_DIALOG_MAX_HEIGHT;
        // The owner must not be null, because its bounds are read here. The smallest maxY of all
        // screens the owner overlaps is used. For example, a screen reaching down to 1080 gives a
        // maximum height of 810. If the owner overlaps no screen, the default of 500 stays.
        OptionalDouble ownerScreenHeight = Screen.getScreensForRectangle(new Rectangle2D(
                owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight())).stream().map(Screen::getBounds).map(Rectangle2D::getMaxY).mapToDouble(d -> d).min();
        if (ownerScreenHeight.isPresent()) maxHeight = ownerScreenHeight.getAsDouble() * 0.75;
        // The maximum height must be set before sizeToScene so the initial size is capped. Tall
        // content then gets cut at this height.
        stage.setMaxHeight(maxHeight);
        stage.setScene(new Scene(dialog));
        stage.sizeToScene();
        // The window size is frozen after sizing, so the cap set above also stays the final
        // height.
        stage.setResizable(false);
        return stage;
    }

    /**
     * Erzeugt modales Dialog mit einer <i>clazz.getSimpleName() + ".fxml"</i>-Datei und <i>controller</i> als Parent
     * @param clazz Klasse, aus deren Namen der Name der anzurufenden fxml-Datei gelesen wird
     * @param controller Controller und Wurzelknoten des Dialogs
     * @param <T> Objekttyp des Ergebnisses des Dialogs
     * @param title der Fenstertitel
     * @param owner übergeordnetes Fenster
     * @return Optional des Ergebnisses des Dialogs, ein leeres Optional, falls der Dialog abgebrochen wurde
     */
    public static <T> Optional<T> customFXMLDialog(Class<?> clazz, CustomDialog<T> controller, String title, Window owner) {
        return customFXMLDialog(clazz.getSimpleName() + ".fxml", controller, title, owner);
    }

    /**
     * Erzeugt modales Dialog mit <i>dialog</i>-Objekt als Parent und Controller
     * @param dialog die Node, die angezeigt wird (Controller und Anzeigeelement in einem!)
     * @param title der Fenstertitel
     * @param <T> Objekttyp des Ergebnisses des Dialogs
     * @param <S> Typ des Anzeigeelements
     * @param owner übergeordnetes Fenster
     * @return Optional des Ergebnisses des Dialogs, ein leeres Optional, falls der Dialog abgebrochen wurde
     */
    public static <T, S extends Parent & CustomDialog<T>> Optional<T> customDialog(S dialog, String title, Window owner) {
        return customFXMLDialog(dialog, dialog, title, owner);
    }

    /**
     * Erzeugt modales Fenster mit <i>dialog</i>-Objekt als Parent und Controller, ohne es anzuzeigen
     * @param dialog die Node, die angezeigt wird (Controller und Anzeigeelement in einem!)
     * @param title der Fenstertitel
     * @param owner übergeordnetes Fenster
     * @return das erzeugte Fenster
     */
    public static <T, S extends Parent & CustomDialog<T>> Stage createCustomDialog(S dialog, String title, Window owner) {
        return createCustomFXMLDialog(dialog, dialog, title, owner);
    }

    /**
     * Erzeugt einen Dialog für die Eingabe eines neuen VPlanObjectProperty-Objekts
     * @param dialog Controller, der dem Dialog als Eingabefeld zugrunde liegt
     * @param strings die Strings, die im Dialog angezeigt werden
     * @param owner übergeordnetes Fenster
     * @return Optional des Ergebnisses des Dialogs, ein leeres Optional, falls der Dialog abgebrochen wurde
     */
    public static Optional<VPlanObjectProperty> newObjectDialog(NewVPlanObjectDialog dialog, NewObjectDialogStrings strings, Window owner) {
        return customDialog(dialog, strings.getDialogTitle(), owner);
    }

    /**
     * Erzeugt ein Fenster für die Eingabe eines neuen VPlanObjectProperty-Objekts, ohne es anzuzeigen
     * @param dialog Controller, der dem Dialog als Eingabefeld zugrunde liegt
     * @param strings die Strings, die im Dialog angezeigt werden
     * @param owner übergeordnetes Fenster
     * @return das erzeugte Fenster
     */
    public static Stage createNewObjectDialog(NewVPlanObjectDialog dialog, NewObjectDialogStrings strings, Window owner) {
        return createCustomDialog(dialog, strings.getDialogTitle(), owner);
    }

}
