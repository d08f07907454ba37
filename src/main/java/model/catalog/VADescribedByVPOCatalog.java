package model.catalog;

import adapter.VPlanObjectProperty;

import catalog.AssignmentCatalog;

import java.util.List;

import queries.base.ListObjectResult;
import queries.data.VPlanObject;
import queries.spec.MetaRelation;
import queries.spec.SpecVA;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.QueryUtils;

/**
 * Assignment catalog for relations of the type {@code VADescribedByVPO}. VPOs describing the parent VA can be
 * added and removed.
 * <p>
 * This catalog lists all not yet assigned VPOs of the VA's describing object class as assignable candidates.
 */
public class VADescribedByVPOCatalog extends AssignmentCatalog<VPlanObject,VPlanObjectProperty,VPlanObject> {
	
	/**
	 * The candidates are all VPOs of the describing object class that the VA does not already
	 * have. Matching uses VPLANOBJECT_COMPARATOR returning zero.
	 */
	@Override
	protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {
		VPlanObjectQuery.Search query = new VPlanObjectQuery.Search(getParentRef().
				getField(SpecVA.DESCRIBING_OBJECTCLASS)).
				addAdditionalFields(getAdditionalListFields());
		ListObjectResult result = sender.sendQuery(query);
		List<VPlanObjectProperty> vpops = QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
		
		// Entfernen der bereits zugewiesenen Objekte.
		for(VPlanObjectProperty v : sendFillListQuery())
			for(VPlanObjectProperty vpop : vpops)
				if(VPlanObjectProperty.VPLANOBJECT_COMPARATOR.compare(v.get(), vpop.get()) == 0) {
					// Breaking at once after remove keeps the enhanced for-loop from throwing
					// ConcurrentModificationException. Only one matching candidate is dropped for
					// each assigned object.
					vpops.remove(vpop);
					break;
				}
		return vpops;
	}

	@Override
	protected boolean isParentRefValid() {
		// The query methods read the parent and its describing object class unchecked, so both
		// must be present.
		return getParentRef() != null && getParentRef().getField(SpecVA.DESCRIBING_OBJECTCLASS) != null;
	}

	@Override
	protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
		// The listing is limited to objects of the describing object class.
		return QueryUtils.convertToVPlanObjectPropertyList
				(sender.sendQuery(new RelationQuery.List(SpecVA.REL_DESCRIBED_BY_VPO, 
						MetaRelation.Position.Self,
						getParentRef().getTid(), // Dies ist die VA-ID
						getParentRef().getField(SpecVA.DESCRIBING_OBJECTCLASS)).
						addAdditionalFields(getAdditionalListFields())).getObjects());
	}

	@Override
	protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException {
		sender.sendQuery(new RelationQuery.Add(SpecVA.REL_DESCRIBED_BY_VPO, MetaRelation.Position.Self,
				getParentRef().getTid(), // Dies ist die VA-ID
				getParentRef().getField(SpecVA.DESCRIBING_OBJECTCLASS), element.getTID()));
	}

	@Override
	protected void sendRemoveQuery(VPlanObjectProperty element) throws QuerySenderException {
		sender.sendQuery(new RelationQuery.Remove(SpecVA.REL_DESCRIBED_BY_VPO, MetaRelation.Position.Self,
				getParentRef().getTid(), // Dies ist die VA-ID
				getParentRef().getField(SpecVA.DESCRIBING_OBJECTCLASS), element.getTID()));
	}

}
