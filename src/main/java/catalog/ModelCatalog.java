package catalog;

import catalog.filter.CatalogFilter;
import catalog.filter.CompositeCatalogFilter;
import catalog.filter.ExclusiveCatalogFilter;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.value.WritableObjectValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;

import queries.spec.MetaDataField;
import queries.spec.SpecVPlanObject;

import sender.QuerySender;
import sender.QuerySenderException;

/**
 * Base for catalogs whose elements are writable wrappers T around values S. Subclasses supply the
 * five send*Query methods. The public operations catch only QuerySenderException and turn it into
 * false, so any other exception still reaches the caller.
 */
public abstract class ModelCatalog<S, T extends WritableObjectValue<S>> {

  /**
   * Shared and immutable. Each catalog copies it into its own set, so adding fields never changes
   * this default.
   */
  public static final Set<MetaDataField<?>> DEFAULT_ADDITIONAL_LIST_FIELDS =
      ImmutableSet.of(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID,
          SpecVPlanObject.TITLE, SpecVPlanObject.SHORT_TITLE);

  protected ListProperty<T> data =
      new SimpleListProperty<>(FXCollections.observableList(new ArrayList<>()));
  protected QuerySender sender = QuerySender.getInstance();

  /**
   * Filter, der bei {@link #fillList()} verwendet wird.
   */
  private CompositeCatalogFilter<T> filter = new ExclusiveCatalogFilter<>();
  /**
   * Die MetaDataFields, die zusätzlich zu den Standard-Feldern bei {@link #fillList()} verwendet
   * werden sollen.
   */
  private Set<MetaDataField<?>> additionalListFields =
      new HashSet<>(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS);

  /**
   * Ob nach {@link #add(T)}, {@link #remove(T)} und {@link #commitChanges(T)}
   * {@link #fillList()} aufgerufen werden soll.
   */
  private boolean autoUpdateOnOperations = true;

  /**
   * Erzeugt einen neuen ModelCatalog, der standardmäßig keine Filter und
   * {@link #DEFAULT_ADDITIONAL_LIST_FIELDS} als zusätzliche Felder besitzt.
   */
  public ModelCatalog() {}

  /**
   * Fügt diesem Catalog einen Filter hinzu, der bei {@link #fillList()} verwendet wird.
   * 
   * @param filter Filter, der hinzugefügt werden soll
   * @return diesen {@link ModelCatalog} für das method chaining
   */
  public ModelCatalog<S, T> addFilter(CatalogFilter<T> filter) {
    // A null filter is rejected at once instead of being stored in the composite.
    Objects.requireNonNull(filter);
    this.filter.add(filter);
    return this;
  }

  /**
   * Liefert den zusammengesetzten Filter, der aktuell bei {@link #fillList()} verwendet wird.
   * 
   * @return aktuell verwendeter Filter
   */
  public CompositeCatalogFilter<T> getFilter() {
    // Returns the live composite, not a copy, so filters added through it apply at the next
    // fillList.
    return filter;
  }

  /**
   * Fügt dem Catalog weitere Felder hinzu, mit denen er {@link #sendFillListQuery()} erzeugt.
   * <p>
   * Die Standard-Felder werden von {@link #DEFAULT_ADDITIONAL_LIST_FIELDS} gestellt.
   * 
   * @param additionalFields zusätzliche Felder, die hinzugefügt werden sollen
   * @return diesen {@link ModelCatalog} für das method chaining
   */
  public ModelCatalog<S, T> addAdditionalListFields(MetaDataField<?>... additionalFields) {
    // Null entries are skipped, and a field already in the set is not added twice.
    Arrays.stream(additionalFields)
            .filter(x -> Objects.nonNull(x))
            .forEach(field -> additionalListFields.add(field));
    return this;
  }

  /**
   * Setzt die Felder, die bei {@link #sendFillListQuery()} verwendet werden sollen auf das
   * übergebene Array.
   * <p>
   * Die bisherigen werden verworfen.
   * 
   * @param additionalFields neue Felder
   * @return diesen {@link ModelCatalog} für das method chaining
   */
  public ModelCatalog<S, T> setAdditionalListFields(MetaDataField<?>... additionalFields) {
    // This replaces the defaults as well: a call with no arguments leaves no additional fields.
    // Null entries are dropped.
    additionalListFields = Arrays.stream(additionalFields)
            .filter(x -> Objects.nonNull(x))
            .collect(Collectors.toSet());
    return this;
  }

  /**
   * Liefert die zurzeit für {@link #sendFillListQuery()} bei dem Catalog verwendeten Felder.
   * <p>
   * Dies setzt sich aus den Standard-Feldern von {@link #DEFAULT_ADDITIONAL_LIST_FIELDS} und den
   * hinzugefügten zusammen.
   * 
   * @return Liste der für {@link #sendFillListQuery()} derzeit verwendeten Felder
   */
  public Set<MetaDataField<?>> getAdditionalListFields() {
    // A copy, so changing the result does not change the fields used for queries.
    return new HashSet<>(additionalListFields);
  }

  /**
   * Live list property. Its listeners fire on every fillList.
   */
  public ListProperty<T> getData() {
    return data;
  }

  public boolean isAutoUpdateOnOperations() {
    return autoUpdateOnOperations;
  }

  public void setAutoUpdateOnOperations(boolean value) {
    this.autoUpdateOnOperations = value;
  }

  /**
   * Führt {@link #sendFillListQuery()} aus und überschreibt die Inhalte von {@link #data} mit dem
   * gefilterten Ergebnis.
   * 
   * @return ob die Operation erfolgreich war
   */
  public boolean fillList() {
    // The list is cleared before the query, so after a failed query it stays empty and does not
    // keep the old content. Listeners get the clear and the later addAll as separate changes, so a
    // dependent catalog reloads once for each.
    data.clear();
    try {
    // Filters run on the client, after the complete query result has arrived.
    data.addAll(getFilter().filterAll(sendFillListQuery()));
    } catch(QuerySenderException qse) {
      return false;
    }
    return true;
  }

  /**
   * Füllt die restlichen Details von der als Parameter übergebenen Instanz durch Aufruf von
   * {@link #sendFillDetailsQuery(T)} nach.
   * <p>
   * Dazu wird der Zustand des als Parameter übergebenen {@code element}s verwendet. Bei Erfolg wird
   * der Inhalt dieses {@code element}s anschließend entsprechend gefüllt.
   * 
   * @param element das Element, dessen Details gefuellt werden sollen
   * @return ob die Operation erfolgreich war
   */
  public boolean fillDetails(T element) {
    Objects.requireNonNull(element);
    try {
      T filled = sendFillDetailsQuery(element);
      // The caller's element instance is kept and only its value is replaced, so bindings on
      // element see the details. On failure element is left unchanged.
      element.set(filled.get());
    } catch (QuerySenderException e) {
      return false;
    }
    return true;
  }

  /**
   * Erstellt das als Parameter übergebene Element in der Datenbank.
   * 
   * @param element das Element, das erstellt werden soll
   * @return ob die Operation erfolgreich war
   */
  public boolean add(T element) {
    Objects.requireNonNull(element);
    try {
      sendAddQuery(element);
    } catch (QuerySenderException e) {
      return false;
    }
    // A successful write still returns false if the reload after it fails, so false does not prove
    // the database is unchanged.
    return isAutoUpdateOnOperations() ? fillList() : true;
  }

  /**
   * Löscht das als Parameter übergebene Element aus der Datenbank.
   * 
   * @param element das Element, das gelöscht werden soll
   * @return ob die Operation erfolgreich war
   */
  public boolean remove(T element) {
    Objects.requireNonNull(element);
    try {
      sendRemoveQuery(element);
    } catch (QuerySenderException e) {
      return false;
    }
    // As in add, the result also reflects the reload.
    return isAutoUpdateOnOperations() ? fillList() : true;
  }

  /**
   * Verarbeitet die Aenderungen des als Parameter übergebenen Elements durch ein Update in der
   * Datenbank.
   * 
   * @param element das Element, dessen Änderungen gespeichert werden sollen
   * @return ob die Operation erfolgreich war
   */
  public boolean commitChanges(T element) {
    Objects.requireNonNull(element);
    try {
      sendCommitChangesQuery(element);
    } catch (QuerySenderException e) {
      return false;
    }
    // As in add, the result also reflects the reload.
    return isAutoUpdateOnOperations() ? fillList() : true;
  }


  /**
   * Sendet die Query, um alle Elemente dieses Katalogs zu erhalten.
   * <p>
   * Das Ergebnis wird als Liste von {@code T} geliefert, sodass {@link #data} damit überschrieben
   * werden kann. Eine {@link QuerySenderException} wird nach oben durchgereicht.
   * 
   * @return Liste aller Elemente
   * @throws QuerySenderException falls das Senden der Query schief geht
   */
  protected abstract List<T> sendFillListQuery() throws QuerySenderException;

  /**
   * Sendet die Query, um Details von einem {@link T}-Objekt zu erhalten.
   * <p>
   * Eine {@link QuerySenderException} wird nach oben durchgereicht.
   * 
   * @param element Element, dessen Details erfragt werden sollen
   * @return eine neue Instanz von {@link T}, die um Details ergänzt worden ist
   * @throws QuerySenderException falls das Senden der Query schief geht
   */
  protected abstract T sendFillDetailsQuery(T element) throws QuerySenderException;

  /**
   * Sendet die Query, um ein {@link T} in der Datenbank zu erstellen.
   * <p>
   * Eine {@link QuerySenderException} wird nach oben durchgereicht.
   * 
   * @param element Element, das erstellt werden soll
   * @throws QuerySenderException falls das Senden der Query schief geht
   */
  protected abstract void sendAddQuery(T element) throws QuerySenderException;

  /**
   * Sendet die Query, um ein {@link T} aus der Datenbank zu löschen.
   * <p>
   * Eine {@link QuerySenderException} wird nach oben durchgereicht.
   * 
   * @param element Element, das gelöscht werden soll
   * @throws QuerySenderException falls das Senden der Query schief geht
   */
  protected abstract void sendRemoveQuery(T element) throws QuerySenderException;

  /**
   * Sendet die Query, um Änderungen an einem {@link T} in der Datenbank zu speichern.
   * <p>
   * Eine {@link QuerySenderException} wird nach oben durchgereicht.
   * 
   * @param element Element, dessen Änderungen gespeichert werden sollen
   * @throws QuerySenderException falls das Senden der Query schief geht
   */
  protected abstract void sendCommitChangesQuery(T element) throws QuerySenderException;

  /**
   * Erzeugt eine Abhängigkeit der Kataloge, bei der bei einer Änderung eines übergebenen Kataloges,
   * sich gleichzeitig die Liste der übergebenen anderen Kataloge sich ändert.
   * 
   * @param dependency Hauptkatalog, bei dem bei Änderung die anderen ebenfalls geändert werden
   * @param dependents abhängige Kataloge für Hauptkatalog
   */
  public static void addCatalogDependency(ModelCatalog<?, ?> dependency,
      ModelCatalog<?, ?>... dependents) {
    Objects.requireNonNull(dependency);
    List<ModelCatalog<?, ?>> dependentList = Arrays.asList(dependents);
    dependentList.forEach(dependent -> Objects.requireNonNull(dependent));
    // Dependents reload on every change of the dependency's list, including the clear at the start
    // of its fillList. The listener is never removed. Dependencies must not form a cycle, because
    // each reload changes a list and would trigger the other catalog again.
    dependency.getData().addListener((ListChangeListener<Object>) c -> {
      dependentList.forEach(cat -> cat.fillList());
    });
  }

}
