package queries.system;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;

import net.sf.oval.ConstraintTarget;
import net.sf.oval.constraint.AssertValid;
import net.sf.oval.constraint.Min;
import net.sf.oval.constraint.MinSize;
import net.sf.oval.constraint.NotNull;

import queries.base.AbstractObjectQuery;
import queries.base.AbstractRelationQuery;
import queries.base.ListObjectResult;
import queries.base.OptionalObjectResult;
import queries.base.Result;
import queries.data.ObjectClass;
import queries.spec.ConcreteRelationView;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;

/**
 * The nested classes List and Set shadow java.util.List and java.util.Set everywhere in this file,
 * so fields spell out java.util.List and java.util.Set.
 */
public interface RelationQuery {

class List extends AbstractRelationQuery<ListObjectResult> {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty and only grows through addAdditionalFields; the HashSet keeps each field once.
	 * The getter hands out this same set, so callers can change it.
	 */
	@NotNull
	private java.util.Set<MetaDataField<?>> additionalFields = new HashSet<>();

	/**
	 * Liste alle Objekte auf, die die ConcreteRelationView als Relation besitzen
	 * Das Fremdobjekt wird von der Quelle des MetaRelation unterschieden
	 * @param relationInstance die relation,die gesucht wird
	 */
	public List(ConcreteRelationView relationInstance) {
		super(relationInstance);
	}
	/**
	 * Liste alle Objekte auf, die die ConcreteRelationView als Relation besitzen
	 * Das Fremdobjekt wird von der Quelle des MetaRelation unterschieden
	 * @param metaRelation die relation,die gesucht wird
	 */
	public List(MetaRelation metaRelation, ObjectClass objectClass, int tid) {
		super(metaRelation, objectClass, tid);
	}
	/**
	 * Liste alle Objekte auf, die zu haus tid, als Quelle oder Ziel bezogen auf die Relation, stehen
	 * Muss ein Wildcard-MetaRelation übergeben werden, muss eine gültige und verwendete Wildcard übergeben werden
	 * @param metaRelation
	 * @param position
	 * @param tid
	 * @param wildcardReplacement
	 */
	public List(MetaRelation metaRelation, MetaRelation.Position position, int tid, ObjectClass wildcardReplacement) {
		super(metaRelation, position, tid, wildcardReplacement);
	}
	/**
	 * Liste alle Objekte auf, die zu haus tid, als Quelle oder Ziel bezogen auf die Relation, stehen
	 * Diese Form darf nicht für Wildcard-MetaRelationen benutzt werden
	 * @param metaRelation
	 * @param position
	 * @param tid
	 */
	public List(MetaRelation metaRelation, MetaRelation.Position position, int tid) {
		super(metaRelation, position, tid);
	}

	public List addAdditionalFields(MetaDataField<?>... additionalFields) {
		Arrays.stream(additionalFields).forEach(f -> this.additionalFields.add(f));
		return this;
	}
	/**
	 * addAll throws on a null collection.
	 */
	public List addAdditionalFields(Collection<MetaDataField<?>> additionalFields) {
		this.additionalFields.addAll(additionalFields);
		return this;
	}
	public java.util.Set<MetaDataField<?>> getAdditionalFields() {
		return additionalFields;
	}
}

class Add extends AbstractRelationQuery<Result> {
	private static final long serialVersionUID = 1L;

	/**
	 * Validation rejects zero and negative ids, so the default value 0 never passes.
	 */
	@Min(1)
	private int partnerTid;

	/**
	 * Muss ein Wildcard ConcreteRelationView übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 * @param relationInstance
	 * @param partnerTid
	 */
	public Add(ConcreteRelationView relationInstance, int partnerTid) {
		super(relationInstance);
		this.partnerTid = partnerTid;
	}
	/**
	 * Muss ein Wildcard MetaRelation übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 * Setzt voraus, dass die Relation nicht schon besteht
	 * @param metaRelation
	 * @param partnerTid
	 */
	public Add(MetaRelation metaRelation, MetaRelation.Position position, int tid, int partnerTid) {
		super(metaRelation, position, tid);
		this.partnerTid = partnerTid;
	}
	/**
	 * Nutzt objectClass und nicht Position.Source als Position, wenn der andere
	 * Endpunkt eine Oberklasse (oder die gleiche Klasse) der objectClass ist, 
	 * um Wildcard-Terme zu umgehen<br/>
	 * Z.B.: Unterrichte S 1234 / LA ["Mathe", "Deutsch", Null] --> add(LRE, LA, 1234, 3455) // order kommt von außen<br/>
	 * <br/>
	 * Muss ein Wildcard MetaRelation übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption<br/>
	 * Setzt voraus, dass die Relation nicht schon besteht
	 * @param metaRelation
	 * @param partnerTid
	 */
	public Add(MetaRelation metaRelation, ObjectClass objectClass, int tid, int partnerTid) {
		super(metaRelation, objectClass, tid);
		this.partnerTid = partnerTid;
	}
	/**
	 * Muss ein Wildcard MetaRelation übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 * Setzt voraus, dass die Relation nicht schon besteht
	 * @param metaRelation
	 * @param partnerTid
	 */
	public Add(MetaRelation metaRelation, MetaRelation.Position position, int tid, ObjectClass wildcardReplacement, int partnerTid) {
		super(metaRelation, position, tid, wildcardReplacement);
		this.partnerTid = partnerTid;
	}

	public int getPartnerTid() {
		return partnerTid;
	}
}

class Remove extends AbstractRelationQuery<Result> {
	private static final long serialVersionUID = 1L;

	/**
	 * Same rule as in Add: zero or negative ids fail validation.
	 */
	@Min(1)
	private int partnerTid;

	/**
	 * Muss ein Wildcard ConcreteRelationView übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 * @param relationInstance
	 * @param partnerTid
	 */
	public Remove(ConcreteRelationView relationInstance, int partnerTid) {
		super(relationInstance);
		this.partnerTid = partnerTid;
	}
	/**
	 * Muss ein Wildcard MetaRelation übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 * Setzt voraus, dass die Relation nicht schon besteht
	 * @param metaRelation
	 */
	public Remove(MetaRelation metaRelation, MetaRelation.Position position, int tid, int partnerTid) {
		super(metaRelation, position, tid);
		this.partnerTid = partnerTid;
	}
	/**
	 * Nutzt objectClass und nicht Position.Source als Position, wenn der andere
	 * Endpunkt eine Oberklasse (oder die gleiche Klasse) der objectClass ist, 
	 * um Wildcard-Terme zu umgehen<br/>
	 * Z.B.: Unterrichte S 1234 / LA ["Mathe", "Deutsch", Null] --> add(LRE, LA, 1234, 3455) // order kommt von außen<br/>
	 * <br/>
	 * Muss ein Wildcard MetaRelation übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption<br/>
	 * @param metaRelation
	 */
	public Remove(MetaRelation metaRelation, ObjectClass objectClass, int tid, int partnerTid) {
		super(metaRelation, objectClass, tid);
		this.partnerTid = partnerTid;
	}
	/**
	 * Muss ein Wildcard MetaRelation übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 * @param metaRelation
	 */
	public Remove(MetaRelation metaRelation, MetaRelation.Position position, int tid, ObjectClass wildcardReplacement, int partnerTid) {
		super(metaRelation, position, tid, wildcardReplacement);
		this.partnerTid = partnerTid;
	}

	public int getPartnerTid() {
		return partnerTid;
	}
}

/**
 * The answer is optional because the relation may have no partner object.
 */
class Get extends AbstractRelationQuery<OptionalObjectResult> {
	private static final long serialVersionUID = 1L;

	/**
	 * Same rules as additionalFields in List: duplicates collapse and the getter returns the live
	 * set.
	 */
	@NotNull
	private java.util.Set<MetaDataField<?>> additionalFields = new HashSet<>();

	/**
	 * Gibt ein optionales Objekt zurück, was die relation besitzt
	 * Das Partnerobject wird durch die Position des Endpunktes in Unterscheidung zum Interessierenden Punkt ermittelt
	 * @param relationInstance
	 */
	public Get(ConcreteRelationView relationInstance) {
		super(relationInstance);
	}
	/**
	 * Gibt ein optionales Objekt zurück, was die relation besitzt
	 * Das Partnerobject wird durch die relation und Position des Endpunktes ermittelt
	 * @param metaRelation
	 */
	public Get(MetaRelation metaRelation, ObjectClass objectClass, int tid) {
		super(metaRelation, objectClass, tid);
	}
	/**
	 * Gibt das Fremdobjekt zurück, welches den anderen Endpunkt der Relation darstellt.
	 * Eine Wildcard-Relation blockiert Position.Source und Position.Target
	 * @param metaRelation
	 * @param position
	 * @param tid
	 * @param wildcardReplacement
	 */
	public Get(MetaRelation metaRelation, MetaRelation.Position position, int tid, ObjectClass wildcardReplacement) {
		super(metaRelation, position, tid, wildcardReplacement);
	}
	/**
	 * Gibt das Fremdobjekt zurück, welches den anderen Endpunkt der Relation darstellt.
	 * Nutzt objectClass und nicht Position.Source als Position, wenn der andere
	 * Endpunkt eine Oberklasse (oder die gleiche Klasse) der objectClass ist, 
	 * um Wildcard-Terme zu umgehen<br/>
	 * Z.B.: Unterrichte S 1234 / LA [null, "Mathe", "Deutsch"] --> get(LE, S, 3455) // order kommt von außen<br/>
	 * Z.B.: Unterrichte S 1234 / LA ["Mathe", "Deutsch", Null] --> get(LRE, LA, 1234, 3455) // order kommt von außen<br/>
	 * Z.B.: S-Leistung S 1234 / LK  | K-ISt LK 5678 | Unterrichte LA 333 / 
	 * @param metaRelation
	 * @param position
	 * @param tid
	 */
	public Get(MetaRelation metaRelation, MetaRelation.Position position, int tid) {
		super(metaRelation, position, tid);
	}

	public Get addAdditionalFields(MetaDataField<?>... additionalFields) {
		Arrays.stream(additionalFields).forEach(f -> this.additionalFields.add(f));
		return this;
	}
	public Get addAdditionalFields(Collection<MetaDataField<?>> additionalFields) {
		this.additionalFields.addAll(additionalFields);
		return this;
	}
	public java.util.Set<MetaDataField<?>> getAdditionalFields() {
		return additionalFields;
	}
}

class Set extends AbstractRelationQuery<Result> {
	private static final long serialVersionUID = 1L;

	@AssertValid
	@Min(value = 1, appliesTo = ConstraintTarget.VALUES)
	private Optional<Integer> partnerTid = Optional.empty();

	/**
	 * Setzt eine relation vom Objekt oder entfernt diese, wenn das fremdobjekt null ist.
	 * Muss ein Wildcard ConcreteRelationView übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 *  @param relationInstance
	 * @param partnerTid
	 */
	public Set(ConcreteRelationView relationInstance, Integer partnerTid) {
		super(relationInstance);
		setPartnerTid(partnerTid);
	}
	/**
	 * Entfernt die übergebene Relation, (initiale Relationsrichtung). 
	 * @param relationInstance
	 */
	public Set(ConcreteRelationView relationInstance) {
		super(relationInstance);
	}
	/**
	 * Setzt eine relation vom Objekt oder entfernt diese, wenn das fremdobjekt null ist.
	 * @param metaRelation
	 * @param position
	 * @param objectTid
	 * @param partnerTid 
	 */
	public Set(MetaRelation metaRelation, MetaRelation.Position position, int objectTid, Integer partnerTid) {
		super(metaRelation, position, objectTid);
		setPartnerTid(partnerTid);
	}
	/**
	 * Entfernt die mögliche 1:(0..1)-Relation von einem Objekt zu einem anderen, wenn relation existiert. 
	 * Nutzt objectClass und nicht Position.Source als Position, wenn der andere
	 * Endpunkt eine Oberklasse (oder die gleiche Klasse) der objectClass ist, 
	 * um Wildcard-Terme zu umgehen<br/>
	 * Z.B.: S-Leistung S 1234 / LK  | K-ISt LK 5678 | Unterrichte LA 333 / 
	 * @param metaRelation
	 * @param objectClass
	 * @param objectTid
	 */
	public Set(MetaRelation metaRelation, ObjectClass objectClass, int objectTid) {
		super(metaRelation, objectClass, objectTid);
	}
	/**
	 * Setzt eine relation vom Objekt oder entfernt diese, wenn das fremdobjekt null ist.
	 * Nutzt objectClass und nicht Position.Source als Position, wenn der andere
	 * Endpunkt eine Oberklasse (oder die gleiche Klasse) der objectClass ist, 
	 * um Wildcard-Terme zu umgehen<br/>
	 * @param metaRelation
	 * @param objectClass
	 * @param objectTid
	 * @param partnerTid the supplied object must be able to set a relation. the relation constraint is checked
	 */
	public Set(MetaRelation metaRelation, ObjectClass objectClass, int objectTid, Integer partnerTid) {
		super(metaRelation, objectClass, objectTid);
		setPartnerTid(partnerTid);
	}
	/**
	 * Setzt eine relation vom Objekt oder entfernt diese, wenn das fremdobjekt null ist.
	 * Muss ein Wildcard MetaRelation übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 * Setzt voraus, dass die Relation nicht schon besteht (abhängig von der Costraint), entfernt diese ansonsten
	 * @param metaRelation
	 * @param position
	 * @param objectTid
	 * @param wildcardReplacement
	 */
	public Set(MetaRelation metaRelation, MetaRelation.Position position, int objectTid, ObjectClass wildcardReplacement) {
		super(metaRelation, position, objectTid, wildcardReplacement);
	}
	/**
	 * Setzt eine relation vom Objekt oder entfernt diese, wenn das fremdobjekt null ist.
	 * Muss ein Wildcard MetaRelation übergeben werden, muss eine gültige und verwendet Wildcard übergeben werden,
	 * ansonsten führt dies zur Exeption
	 * Setzt voraus, dass die Relation nicht schon besteht (abhängig von der Costraint), entfernt diese ansonsten
	 * Es wird das Partnerobjekt durch die relation und Position des Endpunktes ermittelt
	 * @param metaRelation
	 * @param position
	 * @param tid
	 * @param wildcardReplacement
	 * @param partnerTid Tid of the target object, that must be able to set a new relation. the absence or precence of this relation must fulfill the realtion constraint, esle an exception is thrown
	 */
	public Set(MetaRelation metaRelation, MetaRelation.Position position, int tid, ObjectClass wildcardReplacement, Integer partnerTid) {
		super(metaRelation, position, tid, wildcardReplacement);
		setPartnerTid(partnerTid);
	}
	
	/**
	 * Setzt eine relation vom Objekt oder entfernt diese, wenn das fremdobjekt null ist.
	 * Der zweite interessierende Endpunkt wird durch die Position dieses Endpunktes ermittelt
	 * @param metaRelation
	 * @param position
	 * @param tid
	 */
	public Set(MetaRelation metaRelation, MetaRelation.Position position, int tid) {
		super(metaRelation, position, tid);
	}
	
	/**
	 * null becomes Optional.empty(), which turns this query into a removal. The method is public,
	 * so the partner can still be changed after construction.
	 */
	public void setPartnerTid(Integer partnerTid) {
		this.partnerTid = Optional.ofNullable(partnerTid);
	}

	public Optional<Integer> getPartnerTid() {
		return partnerTid;
	}
}

class ListIncomingRelations extends AbstractObjectQuery<RelationResult.ListIncomingRelations> {
	private static final long serialVersionUID = 1L;

	/**
	 * Must be at least 1; the result type uses -1 to mark an unset root.
	 */
	@Min(1)
	private int tid;
	private boolean recurseMandatory;

	@NotNull
	private java.util.Set<MetaDataField<?>> additionalFields = new HashSet<>();
	
	/**
	 * Delegates with recurseMandatory set to false.
	 */
	public ListIncomingRelations(ObjectClass objectClass, int tid) {
		this(objectClass, tid, false);
	}
	public ListIncomingRelations(ObjectClass objectClass, int tid, boolean recurseMandatory) {
		super(objectClass);
		this.tid = tid;
		this.recurseMandatory = recurseMandatory;
	}

	public int getTid() {
		return tid;
	}
	public boolean isRecurseMandatory() {
		return recurseMandatory;
	}
	public ListIncomingRelations addAdditionalFields(MetaDataField<?>... additionalFields) {
		Arrays.stream(additionalFields).forEach(f -> this.additionalFields.add(f));
		return this;
	}
	public ListIncomingRelations addAdditionalFields(Collection<MetaDataField<?>> additionalFields) {
		this.additionalFields.addAll(additionalFields);
		return this;
	}
	public java.util.Set<MetaDataField<?>> getAdditionalFields() {
		return additionalFields;
	}
}

class ListPath extends AbstractObjectQuery<ListObjectResult> {
	private static final long serialVersionUID = 1L;

	@Min(1)
	private int tid;

	@NotNull
	@MinSize(1)
	@AssertValid
	private java.util.List<GeneralRelationView> relationPath;

	@NotNull
	private java.util.Set<MetaDataField<?>> additionalFields = new HashSet<>();

	/**
	 * Copies the path so the caller's list stays independent; a null list throws here.
	 */
	public ListPath(ObjectClass objectClass, int tid, java.util.List<GeneralRelationView> relationPath) {
		super(objectClass);
		this.tid = tid;
		this.relationPath = new ArrayList<>(relationPath);
	}

	public ListPath addAdditionalFields(MetaDataField<?>... additionalFields) {
		Arrays.stream(additionalFields).forEach(f -> this.additionalFields.add(f));
		return this;
	}
	public ListPath addAdditionalFields(Collection<MetaDataField<?>> additionalFields) {
		this.additionalFields.addAll(additionalFields);
		return this;
	}

	public int getTid() {
		return tid;
	}
	public java.util.List<GeneralRelationView> getRelationPath() {
		return relationPath;
	}
	public java.util.Set<MetaDataField<?>> getAdditionalFields() {
		return additionalFields;
	}
}

class PathSegement implements java.io.Serializable {
	@NotNull @AssertValid
	private GeneralRelationView relation;
	private boolean returnObjects;

	@NotNull
	private java.util.Set<MetaDataField<?>> additionalFields = new HashSet<>();

	public PathSegement(GeneralRelationView relation, boolean returnObjects) {
		this.relation = relation;
		this.returnObjects = returnObjects;
	}

	public PathSegement addAdditionalFields(MetaDataField<?>... additionalFields) {
		Arrays.stream(additionalFields).forEach(f -> this.additionalFields.add(f));
		return this;
	}
	public PathSegement addAdditionalFields(Collection<MetaDataField<?>> additionalFields) {
		this.additionalFields.addAll(additionalFields);
		return this;
	}
	public GeneralRelationView getRelation() {
		return relation;
	}
	public boolean isReturnObjects() {
		return returnObjects;
	}
	public java.util.Set<MetaDataField<?>> getAdditionalFields() {
		return additionalFields;
	}
}

class GraphPath extends AbstractObjectQuery<RelationResult.GraphPath> {
	private static final long serialVersionUID = 1L;

	@Min(1)
	private java.util.Set<Integer> tids;
	@NotNull
	@MinSize(1)
	@AssertValid
	private java.util.List<PathSegement> relationPath;

	/**
	 * Copying into a HashSet drops duplicate ids and does not keep the caller's order. A null
	 * collection throws here.
	 */
	public GraphPath(ObjectClass objectClass, Collection<Integer> tids, java.util.List<PathSegement> relationPath) {
		super(objectClass);
		this.tids = new HashSet<>(tids);
		// The order of the path list is kept as given.
		this.relationPath = new ArrayList<>(relationPath);
	}
	public java.util.Set<Integer> getTids() {
		return tids;
	}
	public java.util.List<PathSegement> getRelationPath() {
		return relationPath;
	}
}

}
