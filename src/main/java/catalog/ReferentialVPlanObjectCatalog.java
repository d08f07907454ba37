package catalog;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.util.RelationUtils;

import util.DataUtils;

/**
 * Oberklasse für Kataloge, die Elemente enthalten, die in Beziehung zu einem bestimmten Element
 * stehen.
 * 
 * Dabei ist diese Beziehung über Zwischenbeziehungen möglich.
 */
public class ReferentialVPlanObjectCatalog extends VPlanObjectCatalog
    implements ChildObjectCatalog<Integer> {

  /**
   * Objekt, auf das sich dieser Katalog bezieht.
   */
  private ObjectProperty<Integer> parentRef;

  /**
   * Ob bei ungültigem {@link #parentRef}, weiterhin {@link #fillList()} aufgerufen werden soll.
   */
  private boolean ignoreInvalidTID;

  /**
   * Ermittelte Beziehung/-Pfad vom aktuell betrachteten Objekt zum zu listenden Objekt.
   */
  private List<GeneralRelationView> relations;

  /**
   * Erzeugt einen neuen Katalog, der der aktuell betrachteten übergebenen Beziehung folgend Objekte
   * listet.
   * 
   * Ermittelt aus der übergebenen Beziehung, welche Art von Objekten geladen werden soll.
   * 
   * @param relation betrachtete Beziehung
   */
  public ReferentialVPlanObjectCatalog(GeneralRelationView relation) {
    // A single relation is treated as a path of length one.
    this(relation, false);
  }

  /**
   * Erzeugt einen neuen Katalog, der der aktuell betrachteten übergebenen Beziehung folgend Objekte
   * listet.
   * 
   * Dabei kann über {@code ignoreInvalidTID} gesteuert werden, ob bei {@link #parentRef} kleiner
   * oder gleich {@code 0} {@link #fillList()} verworfen oder trotzdem aufgerufen werden soll.
   * 
   * @param relation betrachtete Beziehung
   * @param ignoreInvalidTID ob bei ungültigem {@link #parentRef} weiterhin {@link #fillList()}
   *        durchgeführt werden soll
   */
  public ReferentialVPlanObjectCatalog(GeneralRelationView relation, boolean ignoreInvalidTID) {
    this(Arrays.asList(relation), ignoreInvalidTID);
  }

  /**
   * Erzeugt einen neuen Katalog, der der aktuell betrachteten übergebenen Beziehung folgend Objekte
   * listet.
   * 
   * Ermittelt aus der letzten Beziehung des übergebenen Beziehungspfads, welche Art von Objekten
   * geladen werden soll.
   * 
   * @param relations Liste von betrachteten Beziehungen als Pfad
   */
  public ReferentialVPlanObjectCatalog(List<GeneralRelationView> relations) {
    this(relations, false);
  }

  /**
   * Erzeugt einen neuen Katalog, der der übergebenen aktuell betrachteten Beziehung folgend
   * Objekte listet.
   * 
   * Dabei kann über {@code ignoreInvalidTID} gesteuert werden, ob bei {@link #parentRef} kleiner
   * oder gleich {@code 0} {@link #fillList()} verworfen oder trotzdem aufgerufen werden soll.
   * @param relations Liste von betrachteten Beziehungen als Pfad
   * @param ignoreInvalidTID ob bei ungültigem {@link #parentRef} weiterhin {@link #fillList()}
   *        durchgeführt werden soll
   */
  public ReferentialVPlanObjectCatalog(List<GeneralRelationView> relations,
      boolean ignoreInvalidTID) {
    // The partner class of the last relation decides which objects are listed. The path is only
    // validated after the superclass constructor has run.
    super(DataUtils.getLastItem(Objects.requireNonNull(relations)).getPartnerObjectClass());
    if(!RelationUtils.isRelationPath(relations)) {
      throw new IllegalArgumentException(String.format(
          "%s ist kein gültiger Beziehungspfad!", relations));
    }
    parentRef = new SimpleObjectProperty<>();
    // Every change of the parent reloads the list; setting an equal value does not. The listener
    // is added before ignoreInvalidTID is assigned, but parentRef stays null during construction,
    // so it does not fire here.
    parentRef.addListener((obs, oldValue, newValue) -> fillList());

    this.ignoreInvalidTID = ignoreInvalidTID;
    // Immutable copy, so later changes to the caller's list do not change getRelations. The
    // inverse path is built once here and never rebuilt.
    this.relations = ImmutableList.copyOf(relations);

    // Wir müssen den Pfad in umgekehrter Reihenfolge formulieren und die Positionen invertieren
    List<GeneralRelationView> relationsInverse = new ArrayList<>(relations);
    Collections.reverse(relationsInverse);
    GeneralRelationView[] relationsInverseArray = relationsInverse
        .stream()
        .map(grv -> grv.getMetaRelation().grv(grv.getPosition().getPartner()))
        .collect(Collectors.toList())
        .toArray(new GeneralRelationView[relationsInverse.size()]);

    contextClauseProperty()
      .bind(Bindings.createObjectBinding(() -> {
      // Without a parent no context clause is set, and fetchObjects then lists all objects of the
      // class. That only happens when ignoreInvalidTID is true, since fillList otherwise stops
      // first.
      if(getParentRef() == null) {
        return null; // kein Bezugsobjekt gesetzt
      }
      ContextCriterion relatedViaChain = ContextCriterion.builder(relationsInverseArray)
          .relatedTo(getParentRef())
          .build();
      ContextClause ctx = ContextClause.builder()
          .add(relatedViaChain)
          .build();
      return ctx;
    }, parentRefProperty()));
  }

  /**
   * The overrides below only narrow the return type, so chained calls keep this class.
   */
  @Override
  public ReferentialVPlanObjectCatalog addAdditionalListFields(MetaDataField<?>... additionalFields) {
    super.addAdditionalListFields(additionalFields);
    return this;
  }

  @Override
  public ReferentialVPlanObjectCatalog addAdditionalListRelationPath(
      Set<MetaDataField<?>> fieldsOfTarget,
      GeneralRelationView... relationPath) {
    super.addAdditionalListRelationPath(fieldsOfTarget, relationPath);
    return this;
  }

  @Override
  public ReferentialVPlanObjectCatalog addAdditionalListRelationPath(
      GeneralRelationView... relationPath) {
    super.addAdditionalListRelationPath(relationPath);
    return this;
  }

  @Override
  public ReferentialVPlanObjectCatalog addAllAdditionalListRelationPaths(
      List<GeneralRelationView>... relationsToTargets) {
    super.addAllAdditionalListRelationPaths(relationsToTargets);
    return this;
  }

  @Override
  public ReferentialVPlanObjectCatalog addAllAdditionalListRelations(GeneralRelationView... relations) {
    super.addAllAdditionalListRelations(relations);
    return this;
  }

  @Override
  public ReferentialVPlanObjectCatalog addAllAdditionalListRelations(Set<GeneralRelationView> relations) {
    super.addAllAdditionalListRelations(relations);
    return this;
  }

  @Override
  public Integer getParentRef() {
    return parentRef.get();
  }

  @Override
  public void setParentRef(Integer value) {
    parentRef.set(value);
  }

  @Override
  public ObjectProperty<Integer> parentRefProperty() {
    return parentRef;
  }

  @Override
  public boolean fillList() {
    // For a null or non-positive parent no query is sent, the list is emptied, and the call counts
    // as success. The clear still notifies listeners and dependent catalogs.
    if(!ignoreInvalidTID && (parentRef.get() == null || parentRef.get() <= 0)) {
      getData().clear();
      return true;
    }
    return super.fillList();
  }

  /**
   * Liefert die zugrunde liegenden Beziehungen.
   * 
   * @return zugrunde liegende Beziehungen
   */
  public List<GeneralRelationView> getRelations() {
    return relations;
  }

  /**
   * Liefert die letzte der zugrunde liegenden Beziehungen.
   * 
   * @return letzte der zugrunde liegenden Beziehungen
   */
  public GeneralRelationView getRelation() {
    return DataUtils.getLastItem(relations);
  }

}
