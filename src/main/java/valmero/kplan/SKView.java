/*
 * Shows ObjectClass.SK objects with immutable details and no new/delete box. It also adds a table
 * of FP1IO objects that UsingOCatalog reaches by following REL_USED_SK in reverse. The catalog
 * lists those rows with IVBID and three extra relations. It then batch-loads the REL_BELONGS_TO_O
 * and REL_USED_SK targets of each row's operator FP1IO and sets display titles. initialize
 * rebuilds the table columns around those values and registers context buttons for the path
 * REL_USED_SK then REL_BELONGS_TO_O.
 */
package valmero.kplan;

import adapter.VPlanObjectProperty;

import catalog.ModelCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.NestedMetaRelationColumn;
import component.vplanobject.VPlanObjectTreeTableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.TreeTableColumn;

import lpt.GeneralVPlanObjectView;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.OptionalObjectResult;
import queries.data.ObjectClass;
import queries.spec.SpecFP1IO;
import queries.system.RelationQuery;

import sender.QuerySenderException;

import util.ContextInfo;
import util.DataUtils;

/**
 * View für das Objekt-Management
 *
 */
public class SKView extends GeneralVPlanObjectView {

	/**
	 * SK-Catalog
	 *
	 */
	public static class SKCatalog extends VPlanObjectCatalog {
		
		public SKCatalog() {
			super(ObjectClass.SK);
		}
		
	}
	
	/**
	 * Nutzende Organisationen und Fachprozesse
	 *
	 */
	public static class UsingOCatalog extends ReferentialVPlanObjectCatalog {
		
		public UsingOCatalog() {
			// Uses one reversed relation, grvOther, as its whole path, so the rows are the objects
			// that point at the shown SK through REL_USED_SK.
			super(SpecFP1IO.REL_USED_SK.grvOther());
			addAdditionalListFields(SpecFP1IO.IVBID);
			// REL_OPERATOR_FP1IO is required here, since sendFillListQuery takes the operator
			// object of every row from it.
			addAllAdditionalListRelations(
					SpecFP1IO.REL_BELONGS_TO_O.grvSelf(),
					SpecFP1IO.REL_USED_SK.grvSelf(),
					SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf()
					);
		}
		
		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			List<VPlanObjectProperty> ret = super.sendFillListQuery();
			
			List<VPlanObjectProperty> operatorFP1IOs = new ArrayList<>();
			BatchQuery<RelationQuery.Get, OptionalObjectResult> operatorQueries = new BatchQuery<>();
			for (VPlanObjectProperty l_fp1io : ret) {
				VPlanObjectProperty operatorFP1IO = l_fp1io.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO);
				// A null operator relation is skipped, so operatorFP1IOs holds only rows that have
				// an operator.
				if (! operatorFP1IO.containsNullProperty().get()) {
					operatorFP1IOs.add(operatorFP1IO);
					// Two queries per operator in fixed order keep operator i's results at indexes
					// 2*i and 2*i+1.
					operatorQueries.addQuery(new RelationQuery.Get(SpecFP1IO.REL_BELONGS_TO_O.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
							.addAdditionalFields(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS)
							);
					operatorQueries.addQuery(new RelationQuery.Get(SpecFP1IO.REL_USED_SK.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
							.addAdditionalFields(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS)
							);
				}
			}
			// If the order of the addQuery calls above changes, the index arithmetic below must
			// change with it.
			BatchResult<OptionalObjectResult> operatorResults = sender.sendQuery(operatorQueries);
			for (int i = 0; i < operatorFP1IOs.size(); i++) {
				// For the operator at i = 1, the belongs-to result is at index 2 and the used
				// result at index 3; a missing object becomes null.
				operatorFP1IOs.get(i).setField(SpecFP1IO.REL_BELONGS_TO_O, operatorResults.getResults().get(i * 2).getObject().orElse(null));
				operatorFP1IOs.get(i).setField(SpecFP1IO.REL_USED_SK, operatorResults.getResults().get(i * 2 + 1).getObject().orElse(null));
			}
			
			for (VPlanObjectProperty l_fp1io : ret) {
				// Runs only after the operator fields are set, so titles that include operator
				// data see the loaded values.
				DataUtils.setFP1IOAndOperatorFP1IOTitles(l_fp1io);
			}
			return ret;
		}
	}
	
	public SKView() {
		// Null new and delete labels match the removal of the new/delete box in initialize.
		super(new SKCatalog(), ObjectClass.SK, null, null);
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		
		getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
		
		getVbxObjectDetails().setImmutable();
		
		VPlanObjectTreeTableView usingOTbl = addVPOTable(new UsingOCatalog());
		// Only the columns added afterwards remain; unlike the SKT table, no REL_USED_SK column is
		// added back here.
		usingOTbl.getColumns().clear();
		usingOTbl.addColumn(SpecFP1IO.IVBID);
		TreeTableColumn<VPlanObjectProperty, ?> belongsToOCol = usingOTbl.addColumn(SpecFP1IO.REL_BELONGS_TO_O.grvSelf());
		belongsToOCol.getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE));
		// This column shows the operator's REL_BELONGS_TO_O value, which the batch query filled,
		// and gets a title sub-column for the operator.
		TreeTableColumn<VPlanObjectProperty, ?> operatorCol = new NestedMetaRelationColumn("Organisation", SpecFP1IO.REL_OPERATOR_FP1IO, SpecFP1IO.REL_BELONGS_TO_O);
		operatorCol.getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE, SpecFP1IO.REL_OPERATOR_FP1IO));
		usingOTbl.getColumns().add(operatorCol);
		
		
		// The context path starts with the same reversed REL_USED_SK as the catalog and adds
		// REL_BELONGS_TO_O, with the buttons taken from REL_USED_SK.
		addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecFP1IO.REL_USED_SK.grvOther(),
				SpecFP1IO.REL_BELONGS_TO_O.grvSelf()
				)
				), getContextButtons(SpecFP1IO.REL_USED_SK));
	}
}
