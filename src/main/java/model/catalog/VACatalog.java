/*
 * Lists VA objects, optionally narrowed by two object-class criteria, and gives each result a VA
 * type derived from its describing object class. Before each fetch both criteria are merged into
 * the field clause used by the inherited search. After fetching or filling details, the describing
 * class is mapped through its partition to AOA or MOA and stored in a client-side field.
 */
package model.catalog;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import model.data.ClientMetaDataField;

import queries.data.ObjectClass;
import queries.data.ObjectPartition;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.MetaDataField;
import queries.spec.SpecVA;

import sender.QuerySenderException;

public class VACatalog extends VPlanObjectCatalog {

	public static final MetaDataField<SpecVA.Type> DESCRIBING_OBJECTCLASS_VA_TYPE = new ClientMetaDataField<SpecVA.Type>() {
		@Override
		public Class<SpecVA.Type> getType() {
			return SpecVA.Type.class;
		}
		
		@Override
		public String toString() {
			return "DescribingObjectClassVAType";
		}
	};
	
	/**
	 * Only two partitions carry a type: Indiv gives AOA and Muster gives MOA.
	 */
	private static final Map<ObjectPartition,SpecVA.Type> PARTITION_TO_VA_TYPE = ImmutableMap.
			of(ObjectPartition.Indiv, SpecVA.Type.AOA, ObjectPartition.Muster, SpecVA.Type.MOA);
	/**
	 * Built once when the class loads, by keeping each object class whose partition has a type. A
	 * class in another partition, or a null describing class, has no entry, so get returns null
	 * and the derived field is set to null.
	 */
	public static final Map<ObjectClass,SpecVA.Type> OBJECTCLASS_TO_VA_TYPE = Sets.filter(
			Sets.newHashSet(ObjectClass.values()), oc -> PARTITION_TO_VA_TYPE.containsKey(oc.getPartition())).stream().
			collect(Collectors.toMap(Function.identity(), oc -> PARTITION_TO_VA_TYPE.get(oc.getPartition())));
	
	public VACatalog() {
		super(ObjectClass.VA);
	}
	
	@Override
	protected List<VPlanObjectProperty> fetchObjects() throws QuerySenderException {
		final FieldClause.Builder objectClassFilter = FieldClause.builder();
		Optional.ofNullable(containedOCCriterion.get()).ifPresent(objectClassFilter::add);
		Optional.ofNullable(describingOCCriterion.get()).ifPresent(objectClassFilter::add);
		// The clause is rebuilt on every fetch and replaces whatever the field clause property
		// held before, so a criterion that is left null adds no restriction.
		fieldClauseProperty().set(objectClassFilter.build());
		
		// Ermittlung der Daten
		List<VPlanObjectProperty> objects = super.fetchObjects();

		/* Wenn 'describingOC' als Information angefragt wurde, wird daraus zusätzlich der zugehörige 
		 * VA-Typ abgeleitet und gesetzt.
		 */
		if(getAdditionalListFields().contains(SpecVA.DESCRIBING_OBJECTCLASS))
			objects.forEach(vpop -> vpop.setField(DESCRIBING_OBJECTCLASS_VA_TYPE, 
					OBJECTCLASS_TO_VA_TYPE.get(vpop.getField(SpecVA.DESCRIBING_OBJECTCLASS))));
		return objects;
	}

	@Override
	protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
		// The type is derived only when the details include a describing class; otherwise the
		// derived field is not written.
		final VPlanObjectProperty vpop = super.sendFillDetailsQuery(element);
		
		/* Wenn 'describingOC' vorliegt, wird daraus zusätzlich der zugehörige VA-Typ abgeleitet und gesetzt.
		 */
		if(vpop.get().hasField(SpecVA.DESCRIBING_OBJECTCLASS))
			vpop.setField(DESCRIBING_OBJECTCLASS_VA_TYPE, OBJECTCLASS_TO_VA_TYPE.get(
					vpop.getField(SpecVA.DESCRIBING_OBJECTCLASS)));

		return vpop;
	}
	
	/** Kriterium für die enthaltene Objektklasse, wobei {@code null} keine Einschränkung bedeutet. */
	private ObjectProperty<FieldCriterion> containedOCCriterion = new SimpleObjectProperty<>();
	
	/** Kriterium für die beschreibende Objektklasse, wobei {@code null} keine Einschränkung bedeutet. */
	private ObjectProperty<FieldCriterion> describingOCCriterion = new SimpleObjectProperty<>();
	
	public ObjectProperty<FieldCriterion> containedOCCriterionProperty() {
		return containedOCCriterion;
	}
	
	public ObjectProperty<FieldCriterion> describingOCCriterionProperty() {
		return describingOCCriterion;
	}
	
}
