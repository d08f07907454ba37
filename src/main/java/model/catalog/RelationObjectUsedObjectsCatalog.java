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
import java.util.Optional;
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
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.DataUtils;
import util.QueryUtils;

/**
 * Implementierung eines Kataloges für VPlanObject-Objekte, bei dem die Zuordnung zum Parent über ein eigenes Beziehungsobjekt abgebildet ist.
 * Das Beziehungsobjekt hat die Beziehung {@link #relationToUsedObject} zum zugeordneten Objekt und die Beziehung {@link #relationToParent}
 * zum Parent-Objekt.
 * 
 * Im Gegensatz zu {@link model.catalog.UsedObjectsCatalog} gibt es ein finales Feld {@link #relationObjects} welches die Objektklasse des jeweiligen
 * Beziehungsobjekts enthält.
 * 
 * Fügt man einem Parent-Objekt ein Listenelement (ein Objekt der Objektklasse {@link #usedObjects}) hinzu, so wird ein
 * <b>neues Objekt dessen Objektklasse mit {@link #relationObjects} übereinstimmt</b> erzeugt. Dieses Objekt hat die Beziehung {@link #relationToUsedObject}
 * zum zugeordneten Objekt und die Beziehung {@link #relationToParent} zum Parent-Objekt.
 * 
 * <b>ACHTUNG:</b> Der Titel des Beziehungsobjekts wird auf <%VPlanID des ParentObjekts%> | <%VPlanID des zugeordneten Objektes%> gesetzt!<br>
 * Logisch gesehen entsteht so eine n-to-m-Beziehung, die über zwei OneMandatory-Beziehungen des Beziehungsobjekts abgebildet wird.
 */
public class RelationObjectUsedObjectsCatalog extends AssignmentCatalog<VPlanObject, VPlanObjectProperty, VPlanObject>{

	/**
	 * The title joins the parent's VPlanID and the element's VPlanID with " | ". For example,
	 * parent "A1" and element "B7" give the title "A1 | B7".
	 */
	private static final String TITLE_FORMAT = "%s | %s";
	
	protected final GeneralRelationView relationToParent;
	protected final GeneralRelationView relationFromUsedObject;
	protected final GeneralRelationView relationToUsedObject;
	protected final ObjectClass usedObjects;
	protected final ObjectClass relationObjects;
	
	/**
	 * Zusätzliche Beziehungspfade zu anderen Objekten. Unterstützt Beziehungspfade mit beliebiger Länge. Die enthaltenen GeneralRelationViews müssen immer
	 * vom Typ One oder OneMandatory UND zusammenhängend sein.<br>
	 * Die Felder vom Zielobjekt dieser Beziehungspfade werden beim Laden der Liste gleich mitgeladen.
	 */
	private Map<List<GeneralRelationView>, Set<MetaDataField<?>>> additionalListRelations;
	
	public RelationObjectUsedObjectsCatalog(GeneralRelationView relationToParent, GeneralRelationView relationToUsedObject)
	{
		// Both relations must start at the relation object's class. That class is stored as
		// relationObjects, and new relation objects are created in it.
		if(relationToParent.getObjectClass() != relationToUsedObject.getObjectClass())
			throw new IllegalArgumentException(String.format("Die beiden Beziehungen zum Elternobjekt (%s) und zum zugeordneten Objekt (%s) müssen von der selben Objektklasse (der des Beziehungsobjekts) ausgehen!", relationToParent, relationToUsedObject));
		
		// OneMandatory on both sides means each relation object points to exactly one parent and
		// exactly one used object. sendRemoveQuery depends on this when it looks up the object by
		// both partners.
		if(!DataUtils.CARDINALITY_ONEMANDATORY.test(relationToParent))
			throw new IllegalArgumentException(String.format("Die Beziehung zum Elternobjekt (%s) muss Cardinality OneMandatory haben!", relationToParent));
		if(!DataUtils.CARDINALITY_ONEMANDATORY.test(relationToUsedObject))
			throw new IllegalArgumentException(String.format("Die Beziehung zum zugeordneten Objekt (%s) muss Cardinality OneMandatory haben!", relationToUsedObject));
		
		this.relationToParent = relationToParent;
		this.relationToUsedObject = relationToUsedObject;
		
		// This is the reverse direction of relationToUsedObject, from the used object to the
		// relation object. The list queries use it as the first step of the path used object ->
		// relation object -> parent.
		this.relationFromUsedObject = relationToUsedObject.getMetaRelation().grv(relationToUsedObject.getPosition().getPartner());
		// The used objects are the partner class of relationToUsedObject. The relation objects are
		// its own object class.
		this.usedObjects = relationToUsedObject.getPartnerObjectClass();
		this.relationObjects = relationToUsedObject.getObjectClass();
		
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
	public RelationObjectUsedObjectsCatalog addAdditionalListRelationPath(Set<MetaDataField<?>> fieldsOfTarget, GeneralRelationView... relationPath)
	{
		// The list is a view over the varargs array. Paths from the other add methods arrive here
		// as arrays.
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
	public RelationObjectUsedObjectsCatalog addAllAdditionalListRelationPaths(Map<List<GeneralRelationView>, Set<MetaDataField<?>>> additionalRelations)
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
	public RelationObjectUsedObjectsCatalog addAdditionalListRelationPath(GeneralRelationView... relationPath)
	{
		return addAdditionalListRelationPath(VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS, relationPath);
	}
	
	/**
	 * Each list becomes one path with VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS.
	 */
	public RelationObjectUsedObjectsCatalog addAllAdditionalListRelationPaths(List<GeneralRelationView>... relationsToTargets)
	{
		for(List<GeneralRelationView> relationsToTarget : relationsToTargets)
		{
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
	public RelationObjectUsedObjectsCatalog addAllAdditionalListRelations(GeneralRelationView... relations)
	{
		// Each relation becomes a single-element path. Two relations with the same MetaRelation
		// throw on the second one.
		Arrays.stream(relations).forEach(relation -> addAdditionalListRelationPath(relation));
		return this;
	}
	
	public RelationObjectUsedObjectsCatalog addAllAdditionalListRelations(Set<GeneralRelationView> relations)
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
		// This finds used objects via the relation object and the parent's TID. It differs from
		// sendFillListQuery only by modifier(1) and by the additional field set.
		ContextCriterion notRelatedToParent = ContextCriterion.builder(relationFromUsedObject, relationToParent)
				.relatedTo(getParentRef().getTid().intValue())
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
		ContextCriterion relatedToParent = ContextCriterion.builder(relationFromUsedObject, relationToParent)
				.relatedTo(getParentRef().getTid().intValue())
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
		// Each add creates a new relation object in relationObjects with both OneMandatory
		// relations set. Nothing is changed on the parent or the used object.
		sender.sendQuery(new VPlanObjectQuery.Create(new VPlanObject(relationObjects).setTitle(String.format(TITLE_FORMAT, getParentRef().getVplanID(), element.getVPlanID())))
				.addRelation(relationToParent.getMetaRelation(), getParentRef().getTid().intValue())
				.addRelation(relationToUsedObject.getMetaRelation(), element.getTID().intValue()));
	}

	@Override
	protected void sendRemoveQuery(VPlanObjectProperty element) throws QuerySenderException
	{
		// Here the relations are used in their forward direction because the search targets the
		// relation objects themselves.
		ContextCriterion relatedToParent = ContextCriterion.builder(relationToParent)
				.relatedTo(getParentRef().getTid().intValue())
				.build();
		ContextCriterion relatedToUsedObject = ContextCriterion.builder(relationToUsedObject)
				.relatedTo(element.getTID().intValue())
				.build();
		
		ContextClause ctx = ContextClause.builder()
				.add(relatedToParent)
				.add(relatedToUsedObject)
				.build();
		
		VPlanObjectQuery.Search relationObjectQuery = new VPlanObjectQuery.Search(relationObjects)
				.filterByRelatedObjets(ctx);
		
		ListObjectResult relationObjectResult = sender.sendQuery(relationObjectQuery);
		// Both zero matches and more than one match throw. In either case nothing is deleted.
		if(relationObjectResult.getObjects().size() != 1)
		{
			throw new QuerySenderException(String.format("Die zu löschende Zuordnung zwischen %s und %s existiert nicht!", getParentRef().toString(), element.get().toString()));
		}
		
		// The object found is the relation object, not the used object. Deleting it removes only
		// the assignment, so parent and used object remain.
		VPlanObject usedObject = relationObjectResult.getObjects().get(0);
		sender.sendQuery(new VPlanObjectQuery.Delete(relationObjects, usedObject.getTid().intValue()));
	}

	@Override
	protected boolean isParentRefValid()
	{
		// The parent is valid only if it exists and has a TID. A null TID counts as invalid.
		return Optional.ofNullable(getParentRef()).map(VPlanObject::getTid).isPresent();
	}
	
	/**
	 * Returns the relation from the relation object to the used object, not the relation to the
	 * parent.
	 */
	public GeneralRelationView getUsingRelation()
	{
		return relationToUsedObject;
	}

}
