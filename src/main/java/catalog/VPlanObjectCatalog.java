package catalog;

import adapter.VPlanObjectProperty;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import model.data.ClientMetaDataField;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.ListObjectResult;
import queries.base.OptionalObjectResult;
import queries.base.Result;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.FieldClause;
import queries.data.search.RelatedFieldClauseClause;
import queries.spec.ConcreteRelationView;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecVPlanObject;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.DataUtils;
import util.QueryUtils;

public class VPlanObjectCatalog extends ModelCatalog<VPlanObject, VPlanObjectProperty> {

  /**
   * Client-side flag read from the element by sendAddQuery. Only true asks for reactivation; null
   * counts as false.
   */
  public static final ClientMetaDataField<Boolean> REACTIVATE_DELETED_VPO =
      () -> Boolean.class;

  /**
   * Client-side flag read by sendRemoveQuery. Only true sets force on the delete; null counts as
   * false.
   */
  public static final ClientMetaDataField<Boolean> DELETE_RECURSIVELY =
      () -> Boolean.class;
  
  private ObjectClass objectClass;
  private ObjectProperty<ContextClause> contextClause;
  private ObjectProperty<FieldClause> fieldClause;
  private ObjectProperty<RelatedFieldClauseClause> relatedFieldClause;
  /**
   * Insertion ordered; the relation batches in fillDetails and commitChanges follow this order.
   */
  private Set<GeneralRelationView> trackedRelations;
  /**
   * Welche Beziehungen wie mitgeladen werden sollen, wenn {@link #sendFillListQuery()} aufgerufen
   * wird.
   */
  private Map<List<GeneralRelationView>, Set<MetaDataField<?>>> additionalListRelations;

  /**
   * Set on the element when its create query fails.
   */
  public static final ClientMetaDataField<QuerySenderException> CREATION_QUERY_SENDER_EXCEPTION =
      () -> QuerySenderException.class;

  public VPlanObjectCatalog(ObjectClass objectClass) {
    super();
    Objects.requireNonNull(objectClass);
    this.objectClass = objectClass;
    contextClause = new SimpleObjectProperty<>();
    fieldClause = new SimpleObjectProperty<>();
    relatedFieldClause = new SimpleObjectProperty<>();
    trackedRelations = new LinkedHashSet<>();
    additionalListRelations = new LinkedHashMap<>();
  }

  /**
   * Default fields loaded for relation targets. addAdditionalListRelationPath recognizes this set
   * by identity.
   */
  public static final ImmutableSet<MetaDataField<?>> DEFAULT_LIST_RELATION_FIELDS =
      ImmutableSet.of(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID);

  /**
   * Letzte Beziehungen der mitzuladenden Relationspfade; jede darf nur in einem Pfad als letzte
   * Beziehung vorkommen.
   */
  private Set<MetaRelation> lastRelations = new HashSet<>();

  /**
   * Fuegt eine Relation und dessen mitzuladende Felder hinzu, die permanent für bestimmte Objekte
   * bei {@link #fillList()} bei dem Catalog verwendet werden sollen.
   * <p>
   * Hierbei wird der Pfad dem letzten Objekt am Relationspfad gefolgt. Der Pfad muss
   * zusammenhängend aus {@link Cardinality.One}- oder {@link Cardinality.OneMandatory}-MetaRelations
   * bestehen. Bei leerem Pfad werden die Felder als zusätzliche Listenfelder übernommen.
   * 
   * @see {@link DataUtils#CARDINALITY_ONE_OR_ONEMANDATORY}.
   * 
   * @param fieldsOfTarget zusätzliche Felder, die die Klasse des letzen Ziels mitladen soll, wenn
   *        nicht Standard
   * @param relationPath beschreibt die mitzuladende Relation als Pfad
   * @return diesen {@link VPlanObjectCatalog} für das method chaining
   */
  public VPlanObjectCatalog addAdditionalListRelationPath(Set<MetaDataField<?>> fieldsOfTarget,
      GeneralRelationView... relationPath) {
    final List<GeneralRelationView> relationsToTargetList = Arrays.asList(relationPath);
    // An empty path means the target is the listed object itself, so the fields become plain list
    // fields and no uniqueness check applies.
    if(relationsToTargetList.isEmpty()) {
      addAdditionalListFields(fieldsOfTarget.toArray(new MetaDataField[0]));
      return this;
    }
    if(!DataUtils.isOneOrOneMandatoryRelationPath(relationsToTargetList)) {
      throw new IllegalArgumentException(
          String.format(
              "Beziehungspfad %s ist kein zusammenhängender Pfad aus One-/OneMandatory-MetaRelations!",
              relationsToTargetList));
    }
    // Only the last MetaRelation is compared: paths [r1, r3] and [r2, r3] clash, while [r1, r2]
    // and [r1, r3] do not. This call both checks and registers, and paths rejected by the check
    // above never reach it.
    if(!lastRelations.add(relationPath[relationPath.length - 1].getMetaRelation())) {
      throw new IllegalArgumentException(
          String.format(
              "Es existiert bereits ein anderer Beziehungspfad mit der selben letzten Beziehung wie der Pfad %s!",
              (Object[]) relationPath));
    }
    // The key is copied, so later changes to the caller's array do not affect it. The default set
    // is already immutable and kept as it is; other sets are copied.
    additionalListRelations.put(
        ImmutableList.copyOf(relationPath),
        fieldsOfTarget == DEFAULT_LIST_RELATION_FIELDS ? fieldsOfTarget
            : ImmutableSet.copyOf(fieldsOfTarget));
    return this;
  }

  /**
   * siehe {@link #addAdditionalListRelationPath(Set, GeneralRelationView...)}
   * 
   * @param additionalRelations Mapping von zu folgendem Pfad auf zu ladenden Felder des
   *        Zielelements des Pfades
   * @return diesen {@link VPlanObjectCatalog} für das method chaining
   */
  public VPlanObjectCatalog addAllAdditionalListRelationPaths(
      Map<List<GeneralRelationView>, Set<MetaDataField<?>>> additionalRelations) {
    // Entries are added one at a time, so when one is rejected the earlier ones stay registered.
    for(Map.Entry<List<GeneralRelationView>, Set<MetaDataField<?>>> entry : additionalRelations
        .entrySet()) {
      addAdditionalListRelationPath(entry.getValue(),
          entry.getKey().toArray(new GeneralRelationView[0]));
    }
    return this;
  }

  /**
   * siehe {@link #addAdditionalListRelationPath(Set, GeneralRelationView...)}
   * <p>
   * Dabei werden {@link #DEFAULT_LIST_RELATION_FIELDS} verwendet.
   */
  public VPlanObjectCatalog addAdditionalListRelationPath(GeneralRelationView... relationPath) {
    return addAdditionalListRelationPath(DEFAULT_LIST_RELATION_FIELDS, relationPath);
  }

  /**
   * siehe {@link #addAdditionalListRelationPath(GeneralRelationView...)}
   */
  public VPlanObjectCatalog addAllAdditionalListRelationPaths(
      List<GeneralRelationView>... relationsToTargets) {
    for(List<GeneralRelationView> relationsToTarget : relationsToTargets) {
      addAdditionalListRelationPath(relationsToTarget.toArray(new GeneralRelationView[0]));
    }
    return this;
  }

  /**
   * Fügt dem Katalog die übergebenen Relationen hinzu, die dieser bei jedem Objekt, das dieser via
   * {@link #fetchObjects()} erhält, automatisch mitlädt.
   * <p>
   * Dabei werden {@link #DEFAULT_LIST_RELATION_FIELDS} verwendet.
   * 
   * @param relations die mitzuladenen Relationen
   * @return diesen {@link VPlanObjectCatalog} für das method chaining
   */
  public VPlanObjectCatalog addAllAdditionalListRelations(GeneralRelationView... relations) {
    // Each relation becomes a one-element path, so two relations with the same MetaRelation are
    // rejected.
    Arrays.stream(relations).forEach(relationPath -> addAdditionalListRelationPath(relationPath));
    return this;
  }

  /**
   * Fügt dem Katalog die übergebenen Relationen hinzu, die dieser bei jedem Objekt, das dieser via
   * {@link #fetchObjects()} erhält, automatisch mitlädt.
   * <p>
   * Dabei werden {@link #DEFAULT_LIST_RELATION_FIELDS} verwendet.
   * 
   * @param relations die mitzuladenen Relationen
   * @return diesen {@link VPlanObjectCatalog} für das method chaining
   */
  public VPlanObjectCatalog addAllAdditionalListRelations(Set<GeneralRelationView> relations) {
    relations.forEach(relationPath -> addAdditionalListRelationPath(relationPath));
    return this;
  }

  /**
   * Liefert die zurzeit für {@link #sendFillListQuery()} bei dem Catalog verwendete
   * Relationspfade, die zusammenhängend aus {@link Cardinality#One}- und {@link OneMandatory}-
   * Relationen bestehen muessen.
   * 
   * @return die für {@link #sendFillListQuery()} derzeit verwendeten Relationspfade zusammen
   *         mit welchen Feldern der letzten Klasse
   */
  public Map<List<GeneralRelationView>, Set<MetaDataField<?>>> getAdditionalListRelations() {
    return ImmutableMap.copyOf(additionalListRelations);
  }

  /**
   * Hinterlegt die übergebenen Beziehungen, damit sie bei {@link #add(T)},
   * {@link #commitChanges(T)} sowie {@link #fillDetails(T)} berücksichtigt werden.
   * <p>
   * Diese müssen aus Sicht der Objektklasse dieses Katalogs betrachtet werden, von ihr ausgehen
   * (Position {@link MetaRelation.Position#Self}) und in Blickrichtung Cardinality
   * {@link Cardinality#One} oder {@link Cardinality#OneMandatory} besitzen.
   * 
   * @param relations zu trackende Relationen als Set
   * @return diesen {@link VPlanObjectCatalog} für das method chaining
   * @see {@link DataUtils#CARDINALITY_ONE_OR_ONEMANDATORY}.
   */
  public VPlanObjectCatalog addTrackedRelations(Set<GeneralRelationView> relations) {
    // All relations are checked before any is added, so a rejected set leaves trackedRelations
    // unchanged.
    for(GeneralRelationView rel : relations) {
      Objects.requireNonNull(rel);
      if(rel.getObjectClass() != objectClass) {
        throw new IllegalArgumentException(String.format(
            "Beziehung %s wird nicht aus Sicht der Objektklasse dieses Katalogs betrachtet!", rel));
      }
      if(rel.getPosition() != MetaRelation.Position.Self) {
        throw new IllegalArgumentException(String.format(
            "Beziehung %s geht nicht von der Objektklasse dieses Katalogs aus!", rel));
      }
      if(!DataUtils.CARDINALITY_ONE_OR_ONEMANDATORY.test(rel)) {
        throw new IllegalArgumentException(String.format(
            "Beziehung %s hat in Blickrichtung weder Cardinality weder One noch OneMandatory!",
            rel));
      }
    }
    trackedRelations.addAll(relations);
    return this;
  }

  /**
   * Hinterlegt die übergebenen Beziehungen als getrackte Beziehungen.
   * 
   * @see {@link #addTrackedRelations(Set)}
   * 
   * @param relations zu trackende Relationen
   * @return diesen {@link VPlanObjectCatalog} für das method chaining
   */
  public VPlanObjectCatalog addTrackedRelations(GeneralRelationView... relations) {
    // Collected into a HashSet: duplicates collapse, and argument order is not kept for the batch
    // order. A null entry fails in the check.
    return addTrackedRelations(Sets.newHashSet(relations));
  }

  /**
   * Liefert die aktuell durch diesen Katalog getrackten Relationen
   * 
   * @return Kopie der getrackten Relationen
   */
  public Set<GeneralRelationView> getTrackedRelations() {
    return new LinkedHashSet<>(trackedRelations);
  }

  /**
   * Sendet die Query, um alle Elemente dieses Katalogs zu erhalten, und lädt die zusätzlichen
   * Relationspfade mit.
   * 
   * @return Liste aller Elemente
   * @throws QuerySenderException falls das Senden der Query schief geht
   */
  @Override
  protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
    // Relation paths are loaded for every fetched object, before ModelCatalog applies its filters.
    List<VPlanObjectProperty> objects = fetchObjects();
    QueryUtils.sendAdditionalListRelationQueries(objects, getAdditionalListRelations());
    return objects;
  }

  /**
   * Ermittelt unter Beruecksichtigung der Kontext-, Feld- und Beziehungsfeldfilter des Kataloges
   * die Objekte der Klasse {@link #objectClass}.
   */
  protected List<VPlanObjectProperty> fetchObjects() throws QuerySenderException {
    // A null clause adds no filter of that kind.
    VPlanObjectQuery.Search query = new VPlanObjectQuery.Search(objectClass);
    Optional.ofNullable(contextClause.get()).ifPresent(query::filterByRelatedObjets);
    Optional.ofNullable(fieldClause.get()).ifPresent(query::filterByFields);
    Optional.ofNullable(relatedFieldClause.get()).ifPresent(query::filterByRelatedFields);
    query.addAdditionalFields(getAdditionalListFields());
    ListObjectResult result = sender.sendQuery(query);
    return QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
  }

  @Override
  protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException {
    VPlanObjectQuery.Create createQuery =
        new VPlanObjectQuery.Create(element.getOnlyQueryFields());

    // eventuelles reaktivieren
    Optional.ofNullable(element.getField(REACTIVATE_DELETED_VPO))
        .filter(Boolean::booleanValue).ifPresent(x -> createQuery.setReactivateDeletedObject(true));

    // Relations without a partner TID are left out of the create, except OneMandatory ones, which
    // abort before anything is sent. These IllegalArgumentExceptions are not
    // QuerySenderExceptions, so add does not catch them and they reach its caller.
    for(GeneralRelationView rel : trackedRelations) {
      Optional<VPlanObjectProperty> partner =
          Optional.ofNullable(element.getProperty(rel.getMetaRelation()));
      Optional<ObjectClass> partnerObjectClass =
          partner.map(VPlanObjectProperty::getObjectClass);
      Optional<Integer> partnerTID = partner.map(VPlanObjectProperty::getTID);
      if(partnerTID.isPresent()) {
        // The partner's class must equal the class at the Other end of the relation. A partner of
        // any other class aborts the create.
        if(!partnerObjectClass
            .filter(Predicate.isEqual(rel.getObjectClass(MetaRelation.Position.Other)))
            .isPresent()) {
          throw new IllegalArgumentException(
              String.format(
                  "Konnte %s nicht erstellen! Beziehungspartner für %s hat falsche Objektklasse %s!",
                  rel.getObjectClass(),
                  rel,
                  partnerObjectClass.orElse(null)));
        }
        createQuery.addRelation(rel.getMetaRelation(), partnerTID.get());
      } else if(DataUtils.CARDINALITY_ONEMANDATORY.test(rel)) {
        throw new IllegalArgumentException(
            String.format(
                "Konnte %s nicht erstellen! Erforderlicher Beziehungspartner für %s fehlt!",
                rel.getObjectClass(),
                rel));
      }
    }

    try {
      // On success the new TID is written into element. On failure the exception is stored on
      // element before it is rethrown, so the cause can still be read after add has returned
      // false.
      int tid = sender.sendQuery(createQuery).getTid();
      element.setTID(tid);
    } catch(QuerySenderException qseCreation) {
      element.setField(CREATION_QUERY_SENDER_EXCEPTION, qseCreation);
      throw qseCreation;
    }
  }

  @Override
  protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element)
      throws QuerySenderException {
    // Builds a new instance, and ModelCatalog copies its value into the caller's element.
    VPlanObjectProperty detailedVPOP =
        new VPlanObjectProperty(
            sender.sendQuery(
                new VPlanObjectQuery.GetDetails(element.getObjectClass(), element.getTID()))
                    .getObject());
    if(!trackedRelations.isEmpty()) {
      BatchQuery<RelationQuery.Get, OptionalObjectResult> trackedRelationsBatch =
          new BatchQuery<>();
      for(GeneralRelationView rel : trackedRelations) {
        trackedRelationsBatch.addQuery(
            new RelationQuery.Get(
                new ConcreteRelationView(rel, element.getTID()))
                .addAdditionalFields(SpecVPlanObject.VPLAN_ID,
                    SpecVPlanObject.USERDEF_ID));
      }
      List<OptionalObjectResult> trackedRelationsRes =
          ((BatchResult) sender.sendQuery(trackedRelationsBatch)).getResults();

      // Results are matched to queries by index, so the batch result must keep query order. A
      // relation without a partner sets the field to null and clears any earlier value.
      for(int i = 0; i < trackedRelationsRes.size(); i++) {
        detailedVPOP.setField(
            trackedRelationsBatch.getQueries().get(i).getRelationView().getMetaRelation(),
            trackedRelationsRes.get(i).getObject().orElse(null));
      }
    }
    return detailedVPOP;
  }

  @Override
  protected void sendCommitChangesQuery(VPlanObjectProperty element) throws QuerySenderException {
    VPlanObject backup = element.backupPropertyAsVPOP().getOnlyQueryFields();
    VPlanObject newDetails = element.getOnlyQueryFields();

    // Fields in the backup but missing from the current state are sent as deletions. Example: the
    // backup has TITLE and SHORT_TITLE and the element now has only TITLE, so SHORT_TITLE is
    // deleted.
    Set<MetaDataField<?>> fieldsToBeDeleted = backup.getFields().stream()
        .filter(f -> !newDetails.hasField(f))
            .collect(Collectors.toSet());

    VPlanObjectQuery.SetDetails query = new VPlanObjectQuery.SetDetails(element.getObjectClass(),
        element.getTID(), newDetails, fieldsToBeDeleted);

    // Fields are saved first, and when this fails the relations are not sent. A failure of the
    // relation batch comes after the fields are already saved.
    sender.sendQuery(query);
    // mögliche Fehler werden nach oben durchgereicht

    if(!trackedRelations.isEmpty()) {
      BatchQuery<RelationQuery.Set, Result> trackedRelationsBatch = new BatchQuery<>();
      for(GeneralRelationView rel : trackedRelations) {
        // Every tracked relation must have a partner set on the element here; that partner's TID
        // becomes the new target.
        trackedRelationsBatch.addQuery(new RelationQuery.Set(
            new ConcreteRelationView(rel, element.getTID()),
                element.getProperty(rel.getMetaRelation()).getTID()));
      }
      sender.sendQuery(trackedRelationsBatch);
    }
  }

  @Override
  protected void sendRemoveQuery(VPlanObjectProperty element) throws QuerySenderException {
    VPlanObjectQuery.Delete query =
        new VPlanObjectQuery.Delete(element.getObjectClass(), element.getTID());

    // eventuelles rekursives Loeschen
    if(Optional.ofNullable(element.getField(DELETE_RECURSIVELY)).orElse(false)) {
      query.setForce(true);
    }

    sender.sendQuery(query);
  }

  public ObjectClass getObjectClass() {
    return objectClass;
  }

  /**
   * This class registers no listener that reloads on change; the value is read at the next
   * fetchObjects.
   */
  public ObjectProperty<ContextClause> contextClauseProperty() {
    return contextClause;
  }

  public ObjectProperty<FieldClause> fieldClauseProperty() {
    return fieldClause;
  }

  public ObjectProperty<RelatedFieldClauseClause> relatedFieldClauseProperty() {
    return relatedFieldClause;
  }

}
