package model.catalog;

import adapter.VPlanObjectProperty;

import catalog.AssignmentCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import queries.base.ListObjectResult;
import queries.base.Query;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.DataUtils;
import util.QueryUtils;

/**
 * Das Parent-Objekt wird nur über seine TID referenziert und nicht als VPlanObject-Objekt!
 * 
 * Zugeordnet werden die Partnerobjekte der Many-/ManyMandatory-Beziehung {@link #grv}.
 */
public class UsedObjectsCatalog extends AssignmentCatalog<VPlanObject, VPlanObjectProperty, Integer>{
	
	/**
	 * grv runs from the parent to the used objects. Add and remove act directly on this relation,
	 * with no intermediate object.
	 */
	private final GeneralRelationView grv;
	private final GeneralRelationView grvInverse;
	private final ObjectClass usedObjects;
	
	/**
	 * Zusätzliche Beziehungspfade zu anderen Objekten. Unterstützt Beziehungspfade mit beliebiger Länge. Die enthaltenen GeneralRelationViews müssen immer
	 * vom Typ One oder OneMandatory UND zusammenhängend sein.<br>
	 * Die Felder vom Zielobjekt dieser Beziehungspfade werden beim Laden der Liste gleich mitgeladen.
	 */
	private Map<List<GeneralRelationView>, Set<MetaDataField<?>>> additionalListRelations;
	
	/**
	 * 
	 * @param usingRelation
	 * @throws IllegalArgumentException Wenn usingRelation weder Cardinality.Many noch Cardinality.ManyMandatory hat.
	 */
	public UsedObjectsCatalog(GeneralRelationView usingRelation)
	{
		// A null usingRelation throws NullPointerException before the cardinality is checked.
		this.grv = Objects.requireNonNull(usingRelation);
		if(!DataUtils.CARDINALITY_MANY_OR_MANYMANDATORY.test(grv))
			throw new IllegalArgumentException(String.format("Der angegebene GeneralRelationView %s hat in die betrachtete Richtung weder Cardinality.Many noch Cardinality.ManyMandatory!", usingRelation));
		// This is the reverse direction of grv. Its starting class is the class of the assignable
		// objects.
		this.grvInverse = grv.getMetaRelation().grv(grv.getPosition().getPartner());
		this.usedObjects = grvInverse.getObjectClass();
		
		this.additionalListRelations = new LinkedHashMap<>();
	}
	
	/**
	 * Only the last MetaRelation of a path is kept here. Two paths with different prefixes but the
	 * same last relation are still rejected.
	 */
	private Set<MetaRelation> lastRelations = new HashSet<>();	//speichert alle bisher im Katalog verwendeten Relations und verhindert dass, doppelt die selbe (letzte) Beziehung zugeordnet wird
	
	/**
	 * Fügt einen weiteren Beziehungspfad hinzu. Das letzte Objekt im Pfad wird mit den angegebenen
	 * {@link MetaDataField}s zusammen mit der Liste geladen.<br>
	 * 
	 * @param fieldsOfTarget Eine Menge von {@link MetaDataField}s, die aus dem Zielobjekt des Pfades geladen werden
	 * @param relationPath Ein Pfad von zusammenhängenden Beziehungen, die alle vom Typ One oder OneMandatory sind.
	 * @return dieser Katalog
	 * @throws IllegalArgumentException Wenn der letzte {@link MetaRelation} im Pfad ({@code relationPath}) bereits in einem Beziehungspfad (~ einer zusätzlichen Beziehung) enthalten ist
	 */
	public UsedObjectsCatalog addAdditionalListRelationPath(Set<MetaDataField<?>> fieldsOfTarget, GeneralRelationView... relationPath)
	{
		List<GeneralRelationView> relationsToTargetList = Arrays.asList(relationPath);
		
		if(relationsToTargetList.isEmpty())
		{
			// An empty path skips the path check and the duplicate check. It also does not appear
			// in getAdditionalListRelations().
			addAdditionalListFields(fieldsOfTarget.toArray(new MetaDataField[0])); 		//leerer Pfad: Felder direkt als zusätzliche Listenfelder übernehmen
			return this;
		}
		
		if(!DataUtils.isOneOrOneMandatoryRelationPath(relationsToTargetList))
		{
			throw new IllegalArgumentException(String.format("Beziehungspfad %s ist kein zusammenhängender Pfad aus One-/OneMandatory-MetaRelations!", relationsToTargetList));
		}
		
		//Prüfung ob in Katalog bereits Beziehung zum letzten Objekt existiert
		if(!lastRelations.add(relationPath[relationPath.length-1].getMetaRelation()))
			throw new IllegalArgumentException(String.format("Es existiert bereits ein anderer Beziehungspfad mit der selben letzten Beziehung wie der Pfad %s!", (Object[])relationPath));
			
		// Path and fields are copied, so later changes to the caller's array or set do not affect
		// the map. The LinkedHashMap keeps insertion order.
		additionalListRelations.put(ImmutableList.copyOf(relationPath), ImmutableSet.copyOf(fieldsOfTarget));
		return this;
	}
	
	/**
	 * Fügt alle in {@code additionalRelations} gesetzten Pfade mit den jeweiligen Feldern hinzu.
	 * 
	 * @see #addAdditionalListRelationPath(Set, GeneralRelationView[])
	 * @param additionalRelations
	 * @return dieser Katalog
	 */
	public UsedObjectsCatalog addAllAdditionalListRelationPaths(Map<List<GeneralRelationView>, Set<MetaDataField<?>>> additionalRelations)
	{
		for(Map.Entry<List<GeneralRelationView>, Set<MetaDataField<?>>> entry : additionalRelations.entrySet())
		{
			// Entries are added one by one. If one path is rejected, the entries added before it
			// remain.
			addAdditionalListRelationPath(entry.getValue(), entry.getKey().toArray(new GeneralRelationView[0]));
		}
		return this;
	}
	
	/**
	 * Vereinfachte Version, die automatisch {@link VPlanObjectCatalog#DEFAULT_LIST_RELATION_FIELDS} als Parameter übergibt.
	 * 
	 * @see #addAdditionalListRelationPath(Set, GeneralRelationView[])
	 * @param relationPath
	 * @return dieser Katalog
	 */
	public UsedObjectsCatalog addAdditionalListRelationPath(GeneralRelationView... relationPath)
	{
		return addAdditionalListRelationPath(VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS, relationPath);
	}
	
	public UsedObjectsCatalog addAllAdditionalListRelationPaths(List<GeneralRelationView>... relationsToTargets)
	{
		for(List<GeneralRelationView> relationsToTarget : relationsToTargets)
		{
			// Each list becomes one path with VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS.
			addAdditionalListRelationPath(relationsToTarget.toArray(new GeneralRelationView[0]));
		}
		return this;
	}
	
	/**
	 * Fügt für jede Beziehung in {@code relations} einen einelementigen Pfad mit
	 * {@link VPlanObjectCatalog#DEFAULT_LIST_RELATION_FIELDS} hinzu.
	 * @param relations Beziehungen vom Typ One oder OneMandatory
	 * @return dieser Katalog
	 */
	public UsedObjectsCatalog addAllAdditionalListRelations(GeneralRelationView... relations)
	{
		// Each relation becomes a single-element path. Two relations with the same MetaRelation
		// throw on the second one.
		Arrays.stream(relations).forEach(relation -> addAdditionalListRelationPath(relation));
		return this;
	}
	
	public UsedObjectsCatalog addAllAdditionalListRelations(Set<GeneralRelationView> relations)
	{
		relations.forEach(relation -> addAdditionalListRelationPath(relation));
		return this;
	}
	
	/**
	 * Gibt eine unveränderliche Map zurück, welche alle {@link GeneralRelationView}-Pfade den {@link MetaDataField}-Mengen zuordnet.
	 */
	public Map<List<GeneralRelationView>, Set<MetaDataField<?>>> getAdditionalListRelations() 
	{
		// Returns a snapshot. Paths added later are not reflected in it.
		return ImmutableMap.copyOf(additionalListRelations);
	}

	@Override
	protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException
	{	
		// The parent reference is the parent's TID itself. This query differs from
		// sendFillListQuery only by modifier(1) and by the additional field set.
		ContextCriterion notRelatedToParent = ContextCriterion.builder(grvInverse)
				.relatedTo(getParentRef().intValue())
				.modifier(1).build();
		

		ContextClause ctx = ContextClause.builder()
				.add(notRelatedToParent)
				.build();
		
		Query<ListObjectResult> query = new VPlanObjectQuery.Search(usedObjects)
				.filterByRelatedObjets(ctx)
				.addAdditionalFields(getAdditionalAssignableListFields());
		ListObjectResult result = sender.sendQuery(query);
		List<VPlanObject> objects = result.getObjects();
		List<VPlanObjectProperty> vpops = QueryUtils.convertToVPlanObjectPropertyList(objects);
		// Runs after the main search and loads the target fields of every registered path for the
		// returned elements.
		QueryUtils.sendAdditionalListRelationQueries(vpops, getAdditionalListRelations());
		return vpops;
	}

	@Override
	protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException
	{
		ContextCriterion relatedToParent = ContextCriterion.builder(grvInverse)
				.relatedTo(getParentRef().intValue())
				.build();
		
		ContextClause ctx = ContextClause.builder()
				.add(relatedToParent)
				.build();
		
		Query<ListObjectResult> query = new VPlanObjectQuery.Search(usedObjects)
				.filterByRelatedObjets(ctx)
				.addAdditionalFields(getAdditionalAssignedListFields());
		ListObjectResult result = sender.sendQuery(query);
		List<VPlanObject> objects = result.getObjects();
		List<VPlanObjectProperty> vpops = QueryUtils.convertToVPlanObjectPropertyList(objects);
		QueryUtils.sendAdditionalListRelationQueries(vpops, getAdditionalListRelations());
		return vpops;
	}

	@Override
	protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException
	{
		// The parent's TID is bound to grv, and the element is added as its partner. No separate
		// object is created.
		sender.sendQuery(new RelationQuery.Add(grv.concrete(getParentRef().intValue()), element.getTID().intValue()));
	}

	@Override
	protected void sendRemoveQuery(VPlanObjectProperty element) throws QuerySenderException
	{
		// The relation is removed directly without first checking that it exists.
		sender.sendQuery(new RelationQuery.Remove(grv.concrete(getParentRef().intValue()), element.getTID().intValue()));
	}

	@Override
	protected boolean isParentRefValid()
	{
		// Only null counts as invalid. Any Integer, including 0, counts as a valid parent
		// reference.
		return getParentRef() != null;
	}
	
	public GeneralRelationView getUsingRelation()
	{
		return grv;
	}

}
