package component;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import model.catalog.VACatalog;

import queries.data.ObjectClass;
import queries.data.Plan;
import queries.spec.SpecVA;

import util.ComponentUtils;

/**
 * Diese Klasse repräsentiert ein {@linkplain HBox} mit zwei {@linkplain ChoiceBox}-Objekten, von denen das erste den Plan zur Auswahl anbietet und das
 * zweite eine Objektklasse aus dem gewählten Plan. Welche Pläne und Objektklassen angeboten werden, hängt von einem Dependency-Wert vom Typ <code>T</code> ab.
 *
 * @param <T> der Typ, von dem die Auswahlmöglichkeiten abhängig sind
 */
public class PlanObjectClassSelection<T> extends HBox implements CustomComponent {

    /**
     * Diejenigen Objektklassen des VA-Katalogs, die nicht in {@linkplain SpecVA#BLACKLIST_OBJECTCLASS} enthalten sind.
     */
    private static Set<ObjectClass> VA_CONTAINED_OBJECTCLASSES = Sets.difference(VACatalog.OBJECTCLASS_TO_VA_TYPE.keySet(), SpecVA.BLACKLIST_OBJECTCLASS);

    /**
     * Die Objektklassen aus {@linkplain PlanObjectClassSelection#VA_CONTAINED_OBJECTCLASSES}, gruppiert nach ihrem VA-Typ und innerhalb dessen nach ihrem Plan.
     */
    public static final Map<SpecVA.Type, Map<Plan, List<ObjectClass>>> VA_CONTAINED_OBJECTCLASS_CHOICES = VA_CONTAINED_OBJECTCLASSES
            .stream()
            .collect(Collectors.groupingBy(VACatalog.OBJECTCLASS_TO_VA_TYPE::get, Collectors.groupingBy(ObjectClass::getPlan)));

    /**
     * Die Objektklassen aus {@linkplain PlanObjectClassSelection#VA_CONTAINED_OBJECTCLASSES} ohne diejenigen aus {@linkplain SpecVA#BLACKLIST_DESCRIBING_OBJECTCLASS}.
     */
    private static Set<ObjectClass> VA_DESCRIBING_OBJECTCLASSES = Sets.difference(VA_CONTAINED_OBJECTCLASSES, SpecVA.BLACKLIST_DESCRIBING_OBJECTCLASS);

    /**
     * Wie {@linkplain PlanObjectClassSelection#VA_CONTAINED_OBJECTCLASS_CHOICES}, nur für die Objektklassen aus
     * {@linkplain PlanObjectClassSelection#VA_DESCRIBING_OBJECTCLASSES}.
     */
    public static final Map<SpecVA.Type, Map<Plan, List<ObjectClass>>> VA_DESCRIBING_OBJECTCLASS_CHOICES = VA_DESCRIBING_OBJECTCLASSES
            .stream()
            .collect(Collectors.groupingBy(VACatalog.OBJECTCLASS_TO_VA_TYPE::get, Collectors.groupingBy(ObjectClass::getPlan)));

    /**
     * {@linkplain ChoiceBox} zur Auswahl der {@linkplain Plan Pläne}.
     */
    @FXML
    private ChoiceBox<Plan> chbPlan;

    /**
     * Beschreibendes {@linkplain Label} für {@linkplain #chbObjectClass}.
     */
    @FXML
    private Label lblObjectClass;

    /**
     * {@linkplain ChoiceBox} zur Auswahl der {@linkplain ObjectClass}-Objekte.
     */
    @FXML
    private ChoiceBox<ObjectClass> chbObjectClass;

    /**
     * Beinhaltet die Dependency, zu der die Auswahlmöglichkeiten in {@linkplain PlanObjectClassSelection#chbObjectClass} bestimmt werden.
     */
    private T dependency;

    /**
     * Bildet den Dependency-Wert auf die Werte zum {@linkplain #chbPlan} ab.
     */
    private Map<T, ObservableList<Plan>> dependencyToPlans;

    /**
     * Bildet Dependency- und Plan-Kombinationen auf die zugehörigen Werte in {@linkplain #chbObjectClass} ab.
     */
    private Map<T, Map<Plan, ObservableList<ObjectClass>>> dependencyToPlanToObjectClasses;

    /**
     * Handler, der beim Wechsel des Wertes in {@linkplain #chbObjectClass} ausgelöst wird.
     */
    private EventHandler<Event> objectClassChangedByUserHandler;

    /**
     * Both default to no-ops and are replaced only when automatic selection is enabled, so
     * setPlanItems and setObjectClassItems can always call them.
     */
    private Runnable selectFirstPlan, selectFirstObjectClass;

    /**
     * Erzeugt eine neue Instanz von {@linkplain PlanObjectClassSelection}, die automatisch den jeweils ersten Eintrag auswählt.
     */
    public PlanObjectClassSelection() {
        this(false);
    }

    /**
     * Erzeugt eine neue Instanz von {@linkplain PlanObjectClassSelection}.
     *
     * @param allowNoSelection Ist true, wird kein Eintrag automatisch markiert, wenn neue Auswahlmöglichkeiten gesetzt werden, ansonsten erfolgt die Selektion des ersten Eintrags
     */
    public PlanObjectClassSelection(boolean allowNoSelection) {
        // This call must come first: the @FXML fields are dereferenced right below.
        loadComponent(PlanObjectClassSelection.class);
        // Until initializeChoices runs, lookups yield null instead of failing on a null map. A
        // null item list is tolerated by the guards in selectFirstPlan and selectFirstObjectClass.
        dependencyToPlans = FXCollections.emptyObservableMap();
        dependencyToPlanToObjectClasses = FXCollections.emptyObservableMap();
        selectFirstPlan = () -> {
        };
        selectFirstObjectClass = () -> {
        };

        // Bedingung: keine Objektklasse zu wählen, wenn auch kein Plan gewählt ist
        lblObjectClass.disableProperty().bind(chbPlan.valueProperty().isNull());
        chbObjectClass.disableProperty().bind(lblObjectClass.disableProperty());

        // Event, wenn Wechsel des Wertes in der ChoiceBox durch den User erzeugt wird
        ComponentUtils.armChoiceBoxWithUserChangeEvent(chbObjectClass);
        ComponentUtils.armChoiceBoxWithUserChangeEvent(chbPlan);

        // Beim Wechsel des Planes werden die Auswahlmöglichkeiten der ObjectClass neu gesetzt
        chbPlan.addEventHandler(ComponentUtils.ON_VALUE_CHANGED_BY_SELF, event -> {
            setObjectClassItems();
            // erneut feuern, um den Reset der ObjectClass nach außen darzustellen
            fireEvent(new Event(null, chbObjectClass, ComponentUtils.ON_VALUE_CHANGED_BY_SELF));
        });
        // Automatische Auswahl des ersten Plans bzw. der ersten Objektklasse, wenn keine leere Auswahl zugelassen ist
        if (!allowNoSelection) {
            // The selection is deferred and only applies if the value is still null at that point.
            // In setObjectClass, the plan is set right after setPlanItems, so a queued first-plan
            // selection then does nothing.
            selectFirstPlan = () -> Platform.runLater(() -> {
                if (chbPlan.getItems() != null && !chbPlan.getItems().isEmpty() && chbPlan.getValue() == null) {
                    chbPlan.getSelectionModel().select(0);
                    // Event muss explizit gefeuert werden, um den Handler zum Resetten der ObjectClass auszulösen
                    chbPlan.fireEvent(new Event(null, chbPlan, ComponentUtils.ON_VALUE_CHANGED_BY_SELF));
                }
            });
            selectFirstObjectClass = () -> Platform.runLater(() -> {
                if (chbObjectClass.getItems() != null && !chbObjectClass.getItems().isEmpty() && chbObjectClass.getValue() == null) {
                    chbObjectClass.getSelectionModel().select(0);
                    // Event muss explizit gefeuert werden, um den Handler für den Wechsel der ObjectClass auszulösen
                    chbObjectClass.fireEvent(new Event(null, chbObjectClass, ComponentUtils.ON_VALUE_CHANGED_BY_SELF));
                }
            });
        }
    }

    /**
     * Setzt die Auswahlmöglichkeiten der {@linkplain PlanObjectClassSelection#chbPlan ChoiceBox} passend zur aktuellen Dependency, nachdem die bisherige Auswahl
     * auf null gesetzt wurde. Ist die Dependency null, wird eine leere Liste gesetzt.
     */
    private void setPlanItems() {
        chbPlan.setValue(null);
        // A dependency with no mapping yields null items here rather than an exception.
        chbPlan.setItems(dependency == null ? FXCollections.emptyObservableList() : dependencyToPlans.get(dependency));
        selectFirstPlan.run();
    }

    /**
     * Setzt die Auswahlmöglichkeiten der {@linkplain #chbObjectClass ChoiceBox} passend zu Dependency und gewähltem Plan, nachdem die bisherige Auswahl auf null
     * gesetzt wurde. Ist kein Plan gewählt, wird eine leere Liste gesetzt.
     */
    private void setObjectClassItems() {
        // The old value is cleared before the items are replaced so no stale object class survives
        // a plan change.
        chbObjectClass.setValue(null);
        final Plan newPlan = chbPlan.getValue();
        // A non-null plan can only come from the plans of the current dependency, and both maps
        // share the same keys. So the inner lookup is non-null whenever a plan is set.
        chbObjectClass.setItems(newPlan == null ? FXCollections.emptyObservableList() : dependencyToPlanToObjectClasses.get(dependency).get(newPlan));
        selectFirstObjectClass.run();
    }

    /**
     * Die Methode initialisiert die Auswahlmöglichkeiten aus dem übergebenen Mapping, wobei Pläne und Objektklassen jeweils sortiert werden. Optional kann ein
     * Empfänger für Änderungen der Objektklasse und ein externer Wert angegeben werden, bei dessen Änderung Dependency und Objektklasse nachgeführt werden.
     *
     * @param dependencyToPlanObjectClasses       Mapping von Dependency-Wert über Plan auf die wählbaren Objektklassen; weder Schlüssel noch Werte dürfen null sein
     * @param dependencyToPlanObjectClassListener erhält die neu gewählte Objektklasse, kann null sein
     * @param externalObservableListener          externer Wert, dessen Änderungen übernommen werden, kann null sein
     * @param externalDependencyMapper            bildet den externen Wert auf den Dependency-Wert ab, kann null sein
     * @param externalOcMapper                    bildet den externen Wert auf die Objektklasse ab, kann null sein
     */
    public <S> void initializeChoices(Map<T, Map<Plan, List<ObjectClass>>> dependencyToPlanObjectClasses, Consumer<ObjectClass> dependencyToPlanObjectClassListener,
                                      ObservableValue<S> externalObservableListener, Function<S, T> externalDependencyMapper, Function<S, ObjectClass> externalOcMapper) {
        // The whole mapping is checked before any field is assigned, so a rejected call leaves the
        // previous choices in place. The null checks also matter because Collectors.toMap below
        // rejects null values.
        Objects.requireNonNull(dependencyToPlanObjectClasses);  // NPE bei null
        // explizite null-Daten sind als Schlüssel und Werte unzulässig
        dependencyToPlanObjectClasses.keySet().forEach(t -> {
            if (t == null || dependencyToPlanObjectClasses.get(t) == null) {
                throw new NullPointerException("Ungültiges " + t.getClass().getSimpleName() + "->Map<Plan,List<ObjectClass>>-Mapping!");
            }
            dependencyToPlanObjectClasses.get(t).keySet().forEach(p -> {
                if (p == null || dependencyToPlanObjectClasses.get(t).get(p) == null) {
                    throw new NullPointerException("Ungültiges Plan->List<ObjectClass>-Mapping!");
                }
                if (dependencyToPlanObjectClasses.get(t).get(p).contains(null)) {
                    throw new NullPointerException("Ungültige ObjectClass!");
                }
            });
        });

        // The plans are copied into a new list and sorted, so Plan must be Comparable. Later
        // changes to the caller's map do not reach the choice box.
        this.dependencyToPlans = new HashMap<>();
        for (T t : dependencyToPlanObjectClasses.keySet()) {
            ObservableList<Plan> plans = FXCollections.observableArrayList(dependencyToPlanObjectClasses.get(t).keySet());
            Collections.sort(plans);
            this.dependencyToPlans.put(t, plans);
        }

        // The object class lists are copied and sorted the same way, so ObjectClass must be
        // Comparable. Keys come from maps, so toMap cannot hit duplicates.
        this.dependencyToPlanToObjectClasses = dependencyToPlanObjectClasses
                .entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e1 -> e1
                        .getValue()
                        .entrySet()
                        .stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e2 -> {
                            ObservableList<ObjectClass> objectClasses = FXCollections.observableArrayList(e2.getValue());
                            Collections.sort(objectClasses);
                            return objectClasses;
                        }))));

        // ursprünglichen Listener entfernen
        if (objectClassChangedByUserHandler != null) {
            // Without this removal, each call would add another handler and the consumer would be
            // notified several times per change.
            chbObjectClass.removeEventHandler(ComponentUtils.ON_VALUE_CHANGED_BY_SELF, objectClassChangedByUserHandler);
        }

        // Listener setzen
        if (dependencyToPlanObjectClassListener != null) {
            objectClassChangedByUserHandler = e -> dependencyToPlanObjectClassListener.accept(chbObjectClass.getValue());
            chbObjectClass.addEventHandler(ComponentUtils.ON_VALUE_CHANGED_BY_SELF, objectClassChangedByUserHandler);
        }

        // The listener calls setObjectClass only when the mapped dependency or object class
        // differs between old and new value; with both mappers null it never acts. A missing
        // mapper contributes null, so an object class mapper without a dependency mapper makes
        // setObjectClass throw for any non-null class.
        if (externalObservableListener != null) {
            // wenn nicht angegeben, wird immer befunden, dass sich dependency nicht verändert hat
            BiFunction<S, S, Boolean> dependencyChanged = externalDependencyMapper == null
                    ? (o, n) -> false
                    : (o, n) -> !Objects.equals(externalDependencyMapper.apply(o), externalDependencyMapper.apply(n));
            // wenn nicht angegeben, wird immer befunden, dass sich die Objektklasse nicht verändert hat
            BiFunction<S, S, Boolean> ocChanged = externalOcMapper == null
                    ? (o, n) -> false
                    : (o, n) -> !Objects.equals(externalOcMapper.apply(o), externalOcMapper.apply(n));
                    ChangeListener<S> externalObservablelistener = (obs, o, n) -> {
                        if (dependencyChanged.apply(o, n) || ocChanged.apply(o, n)) {
                            setObjectClass(Optional.ofNullable(externalDependencyMapper).map(m -> m.apply(n)).orElse(null),
                                    Optional.ofNullable(externalOcMapper).map(m -> m.apply(n)).orElse(null));
                        }
                    };
                    externalObservableListener.addListener(externalObservablelistener);
        }
    }

    /**
     * Exposes the choice box value under a read-only type; selection changes go through
     * setObjectClass.
     */
    public ReadOnlyObjectProperty<Plan> planProperty() {
        return chbPlan.valueProperty();
    }

    public ReadOnlyObjectProperty<ObjectClass> objectClassProperty() {
        return chbObjectClass.valueProperty();
    }

    /**
     * Setzt den Dependency-Wert und die gewählte Objektklasse. Ist eine Objektklasse angegeben, muss sie zum Dependency-Wert im Mapping hinterlegt sein.
     *
     * @param dependencyValue Dependency-Wert, darf nur dann null sein, wenn auch die Objektklasse null ist
     * @param objectClass     zu wählende Objektklasse
     */
    public void setObjectClass(T dependencyValue, ObjectClass objectClass) {
        // The comparison uses identity, not equals. An equal but distinct dependency value still
        // resets both boxes.
        if (dependencyValue == dependency && objectClass == chbObjectClass.getValue()) {
            return;
        }
        if (dependencyValue == null && objectClass != null) {
            throw new NullPointerException(
                    "Wert der Abhängigkeit kann nicht auf null gesetzt werden, wenn die ObjectClass auf einen nicht-null-Wert gesetzt werden soll!");
        }
        // Only a non-null object class is checked against the mapping. A dependency alone may be
        // unknown and then just gives no plan items.
        if (dependencyValue != null && objectClass != null) {
            // nur bei gesetzter Objektklasse wird gegen das Mapping geprüft
            if (!dependencyToPlanToObjectClasses.containsKey(dependencyValue)) {
                throw new IllegalArgumentException(
                        "Zum Abhängigkeitswert " + dependencyValue + " sind keine Plan/ObjectClass-Auswahlmöglichkeiten hinterlegt!");
            }
            if (!dependencyToPlanToObjectClasses.get(dependencyValue).containsKey(objectClass.getPlan())) {
                throw new IllegalArgumentException(
                        "Zum Abhängigkeitswert " + dependencyValue + " ist keine ObjectClass-Auswahl im Plan " + objectClass.getPlan() + " hinterlegt!");
            }
            if (!dependencyToPlanToObjectClasses.get(dependencyValue).get(objectClass.getPlan()).contains(objectClass)) {
                throw new IllegalArgumentException("Mit Abhängigkeitswert " + dependencyValue
                        + " kann bei den hinterlegten Plan/ObjectClass-Auswahlmöglichkeiten im Plan " + objectClass.getPlan() + " die ObjectClass "
                        + objectClass + " nicht ausgewählt werden!");
            }
        }

        // The dependency must be assigned before setPlanItems, which reads it. With a null class
        // and automatic selection, the plan is still null at setObjectClassItems, so the class
        // items stay empty until the deferred first-plan selection fires its event.
        dependency = dependencyValue;
        setPlanItems();
        if (objectClass != null) {
            chbPlan.setValue(objectClass.getPlan());
        }
        setObjectClassItems();
        if (objectClass != null) {
            chbObjectClass.setValue(objectClass);
        }

    }

}
