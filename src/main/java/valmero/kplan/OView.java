/*
 * Builds a view over the O list, with create/delete removed and details made immutable, plus
 * detail boxes for ZP3 entries, used SK FP1IOs, the FP2IOs reached through them, used AMs and a
 * CSV import. Each section runs on a nested catalog whose context clause is bound to the selected
 * O, or, for operator choices, to the SK picked in a dialog. Several catalogs override their fill
 * queries to fetch related objects along relation paths. They then move those results from the row
 * object onto the nested FP1IO and its operator FP1IO, and set display titles. Catalogs are
 * created in initialize and linked with addCatalogDependency so tables showing another catalog's
 * data stay in step.
 */
package valmero.kplan;

import static component.VPlanObjectDisplay.DEFAULT_TEXT_FACTORY;
import static util.ContextInfo.CONTEXTS;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ModelCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.VPlanObjectDisplay;
import component.imexport.KPlanCSVImport;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.NestedMetaRelationColumn;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.NewVPlanObjectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

import lpt.GeneralVPlanObjectView;

import model.catalog.RelationObjectUsedObjectsCatalog;
import model.data.ClientMetaDataField;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.ListObjectResult;
import queries.base.ObjectResult;
import queries.base.OptionalObjectResult;
import queries.base.Query;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.SpecAP6;
import queries.spec.SpecFP1IO;
import queries.spec.SpecFP1IO.UsageType;
import queries.spec.SpecFP2I;
import queries.spec.SpecFP2IO;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecZP3;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;
import queries.system.VPlanObjectResult;

import sender.QuerySenderException;

import util.ConfigFile;
import util.DataUtils;
import util.MultiLineTextArea;
import util.QueryUtils;

public class OView extends GeneralVPlanObjectView {

	/* The configuration. */
	private ConfigFile config;

	/**
	 * Root catalog of the view, listing every object of class O; its selected item drives all the
	 * child catalogs built in initialize.
	 */
	public static class OCatalog extends VPlanObjectCatalog {

		public OCatalog() {
			super(ObjectClass.O);
		}

	}
	
	/**
	 * Lists the ZP3 objects related to the selected O via REL_BELONGS_TO_O and enriches each row
	 * with its referred FP1IO, that FP1IO's used SK and its operator FP1IO.
	 */
	public static class SecondaryIDZP3Catalog extends ChildVPlanObjectCatalog {
		
		/**
		 * Relation paths fetched for each ZP3 in the first pass of prepareZP3. Only the direct
		 * FP1IO path asks for an extra field (IVBID); the longer paths reach the FP1IO's used SK,
		 * its operator FP1IO and the operator's O.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_RELATIONS = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
			.put(Arrays.asList(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf()), Sets.newHashSet(SpecFP1IO.IVBID))
			.put(Arrays.asList(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf(), SpecFP1IO.REL_USED_SK.grvSelf()), Collections.emptySet())
			.put(Arrays.asList(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf(), SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf()), Collections.emptySet())
			.put(Arrays.asList(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf(), SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf(), SpecFP1IO.REL_BELONGS_TO_O.grvSelf()), Collections.emptySet())
			.build();
		
		/**
		 * Second-pass path reaching the operator FP1IO's used SK. It is kept apart because
		 * prepareZP3 must first move the first-pass REL_USED_SK result off the ZP3, since this
		 * pass writes under the same key.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> OPERATOR_FP1IO_USED_SK = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(Arrays.asList(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf(), SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf(), SpecFP1IO.REL_USED_SK.grvSelf()), Collections.emptySet())
				.build();
		
		public SecondaryIDZP3Catalog(VPlanObjectProperty selectedO) {
			super(ObjectClass.ZP3);
			parentRefProperty().bind(Objects.requireNonNull(selectedO));
			// The clause is recomputed whenever parentRefProperty changes. While no O is selected
			// it is null, which leaves the catalog without a relation filter.
			contextClauseProperty()
					.bind(Bindings.createObjectBinding(() -> {
							if (this.getParentTID() == null)
								return null;
							ContextCriterion relatedToO = ContextCriterion.builder(SpecZP3.REL_BELONGS_TO_O.grvSelf())
									.relatedTo(getParentTID().intValue())
									.build();
							ContextClause ctx = ContextClause.builder()
									.add(relatedToO)
									.build();
							return ctx;
						},
					parentRefProperty()));
			// Tracking REL_REFERS_TO_FP1IO keeps the FP1IO reference on each row in step; the
			// table columns and the IVBID listener in initialize read it.
			addTrackedRelations(SpecZP3.REL_BELONGS_TO_O.grvSelf(), SpecZP3.REL_REFERS_TO_FP1IO.grvSelf());
			addAdditionalListFields(SpecZP3.IVBID);
		}
		
		/**
		 * Fills in nested relation data for each ZP3 in place. As the code reads them back, path
		 * results land on the ZP3 itself under the path's last relation. Each result is therefore
		 * copied onto the nested FP1IO or operator FP1IO and then cleared from the ZP3. An empty
		 * list just sends the two batch requests with nothing in them.
		 */
		private static void prepareZP3(List<VPlanObjectProperty> zp3List) throws QuerySenderException {
			QueryUtils.sendAdditionalListRelationQueries(zp3List, ADDITIONAL_RELATIONS);
			
			for(VPlanObjectProperty zp3 : zp3List) {
				VPlanObjectProperty fp1io = zp3.getProperty(SpecZP3.REL_REFERS_TO_FP1IO);
				// The first pass put the FP1IO's used SK on the ZP3 under REL_USED_SK; move it
				// onto the FP1IO so nested columns find it.
				fp1io.setField(SpecFP1IO.REL_USED_SK, zp3.getField(SpecFP1IO.REL_USED_SK));
				zp3.setField(SpecFP1IO.REL_USED_SK, null);
				
				VPlanObjectProperty operatorFP1IO = fp1io.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO);
				// Without an operator FP1IO the operator property stays empty, and the O found via
				// the operator path is not moved either.
				if (!zp3.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO).containsNullProperty().get()) {
					operatorFP1IO.set(zp3.getField(SpecFP1IO.REL_OPERATOR_FP1IO));
					zp3.setField(SpecFP1IO.REL_OPERATOR_FP1IO, null);
					operatorFP1IO.setField(SpecFP1IO.REL_BELONGS_TO_O, zp3.getField(SpecFP1IO.REL_BELONGS_TO_O));
					zp3.setField(SpecFP1IO.REL_BELONGS_TO_O, null);
				}
			}
			
			// This pass writes REL_USED_SK on the ZP3 again, now holding the operator's used SK,
			// which is why the first pass cleared that key.
			QueryUtils.sendAdditionalListRelationQueries(zp3List, OPERATOR_FP1IO_USED_SK);
			for(VPlanObjectProperty zp3 : zp3List) {
				VPlanObjectProperty fp1io = zp3.getProperty(SpecZP3.REL_REFERS_TO_FP1IO);
				VPlanObjectProperty operatorFP1IO = fp1io.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO);
				// Only copied when an operator exists; otherwise the path result on the ZP3 is
				// left unused.
				if (!operatorFP1IO.containsNullProperty().get())
					operatorFP1IO.setField(SpecFP1IO.REL_USED_SK, zp3.getField(SpecFP1IO.REL_USED_SK));
				// Titles are set last because they may read the used SK and operator data moved in
				// above.
				DataUtils.setFP1IOAndOperatorFP1IOTitles(fp1io);
			}	
		}

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			List<VPlanObjectProperty> objects = super.sendFillListQuery();
			// Enrichment runs after the base list query, so it uses the TIDs and
			// REL_REFERS_TO_FP1IO values that query returned.
			prepareZP3(objects);
			return objects;
		}
		
		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element)
				throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			// Wrapping the single detailed object in a list lets the details view share the list
			// enrichment, giving both views the same nested structure.
			prepareZP3(Arrays.asList(detailedVPOP));
			return detailedVPOP;
		}
		
	}
	
	/**
	 * Lists the FP1IOs that belong to the selected O. It is used as the choice catalog for a ZP3's
	 * REL_REFERS_TO_FP1IO relation, both in the details box and in the new-ZP3 dialog.
	 */
	public static class IDMgmtSystemFP1IOCatalog extends ChildVPlanObjectCatalog {

		public IDMgmtSystemFP1IOCatalog(VPlanObjectProperty selectedO) {
			super(ObjectClass.FP1IO);
			parentRefProperty().bind(Objects.requireNonNull(selectedO));
			contextClauseProperty()
					.bind(Bindings.createObjectBinding(() -> {
						if (this.getParentTID() == null)
							return null;
						ContextCriterion relatedToO = ContextCriterion.builder(SpecFP1IO.REL_BELONGS_TO_O.grvSelf())
								.relatedTo(getParentTID().intValue())
								.build();
						ContextClause ctx = ContextClause.builder()
								.add(relatedToO)
								.build();
						return ctx;
					},
					parentRefProperty()));
			addAdditionalListFields(SpecFP1IO.IVBID);
			// These relations load each FP1IO's used SK and operator FP1IO. The override below
			// then loads two more relations on each operator.
			addAllAdditionalListRelations(SpecFP1IO.REL_USED_SK.grvSelf(), SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf());
		}
		
		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			List<VPlanObjectProperty> objects = super.sendFillListQuery();
			
			// Only non-empty operators are collected, so list index i matches the i-th pair of
			// queries added to the batch.
			List<VPlanObjectProperty> operatorFP1IOs = new ArrayList<>();
			// Exactly two queries are added per operator, first REL_BELONGS_TO_O and then
			// REL_USED_SK. The read-back loop depends on this order.
			BatchQuery<RelationQuery.Get, OptionalObjectResult> operatorQueries = new BatchQuery<>();
			for (VPlanObjectProperty fp1io : objects) {
				VPlanObjectProperty operatorFP1IO = fp1io.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO);
				if (!operatorFP1IO.containsNullProperty().get()) {
					operatorFP1IOs.add(operatorFP1IO);
					operatorQueries.addQuery(new RelationQuery.Get(SpecFP1IO.REL_BELONGS_TO_O.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
							.addAdditionalFields(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS));
					operatorQueries.addQuery(new RelationQuery.Get(SpecFP1IO.REL_USED_SK.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
							.addAdditionalFields(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS));
				}
			}
			// A single round trip serves every operator row. With no operators the batch is empty
			// and the loop below does nothing.
			BatchResult<OptionalObjectResult> operatorResults = sender.sendQuery(operatorQueries);
			
			// Reads results by position, so it relies on the batch returning them in the order
			// they were added. Example: operators at positions 0 and 1 read results 0 and 1, then
			// 2 and 3. A missing relation becomes null through orElse.
			for(int i = 0; i < operatorFP1IOs.size(); i++) {
				operatorFP1IOs.get(i).setField(SpecFP1IO.REL_BELONGS_TO_O, operatorResults.getResults().get(i * 2).getObject().orElse(null));
				operatorFP1IOs.get(i).setField(SpecFP1IO.REL_USED_SK, operatorResults.getResults().get(i * 2 + 1).getObject().orElse(null));
			}
			
			// Runs for every FP1IO, including those without an operator, after the operator data
			// is in place.
			for(VPlanObjectProperty fp1io : objects) {
				DataUtils.setFP1IOAndOperatorFP1IOTitles(fp1io);
			}
			return objects;
		}
		
	}

	/**
	 * Catalog behind the used-SK FP1IO table of the selected O. Besides the list enrichment shared
	 * with IDMgmtSystemFP1IOCatalog, it flags FP1IOs that cannot be deleted. When an FP1IO is
	 * added, it also creates the FP2IO objects that link it to FP2Is.
	 */
	public static class UsedSKFP1IOCatalog extends ChildVPlanObjectCatalog {

		/**
		 * Client-side Boolean field set in sendFillDetailsQuery. The delete button handler in the
		 * FP1IO view reads it and refuses deletion when it is TRUE.
		 */
		private static ClientMetaDataField<Boolean> CANT_DELETE = () -> Boolean.class;
		
		/**
		 * Loads the operator FP1IO with its IVBID for a single detailed object, before the
		 * usage-type branch reads that operator's TID.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(Arrays.asList(SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf()), Sets.newHashSet(SpecFP1IO.IVBID))
				.build();
		
		public UsedSKFP1IOCatalog(VPlanObjectProperty selectedO) {
			super(ObjectClass.FP1IO);
			parentRefProperty().bind(Objects.requireNonNull(selectedO));
			contextClauseProperty()
					.bind(Bindings.createObjectBinding(() -> {
						if (this.getParentTID() == null)
							return null;
						ContextCriterion relatedToO = ContextCriterion.builder(SpecFP1IO.REL_BELONGS_TO_O.grvSelf())
								.relatedTo(getParentTID().intValue())
								.build();
						ContextClause ctx = ContextClause.builder()
								.add(relatedToO)
								.build();
						return ctx;
					},
					parentRefProperty()));
			// Tracking all three relations keeps the row's O, used SK and operator references in
			// step.
			addTrackedRelations(SpecFP1IO.REL_BELONGS_TO_O.grvSelf(), SpecFP1IO.REL_USED_SK.grvSelf(), SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf());
			addAdditionalListFields(SpecFP1IO.IVBID);
			addAllAdditionalListRelations(SpecFP1IO.REL_USED_SK.grvSelf(), SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf());
		}
		
		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			// Same two-queries-per-operator batch as IDMgmtSystemFP1IOCatalog: results at i*2 are
			// the operator's O and those at i*2+1 its used SK.
			List<VPlanObjectProperty> objects = super.sendFillListQuery();
			
			List<VPlanObjectProperty> operatorFP1IOs = new ArrayList<>();
			BatchQuery<RelationQuery.Get, OptionalObjectResult> operatorQueries = new BatchQuery<>();
			for (VPlanObjectProperty fp1io : objects) {
				VPlanObjectProperty operatorFP1IO = fp1io.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO);
				if (!operatorFP1IO.containsNullProperty().get()) {
					operatorFP1IOs.add(operatorFP1IO);
					operatorQueries.addQuery(new RelationQuery.Get(SpecFP1IO.REL_BELONGS_TO_O.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
							.addAdditionalFields(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS));
					operatorQueries.addQuery(new RelationQuery.Get(SpecFP1IO.REL_USED_SK.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
							.addAdditionalFields(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS));
				}
			}
			BatchResult<OptionalObjectResult> operatorResults = sender.sendQuery(operatorQueries);
			
			for(int i = 0; i < operatorFP1IOs.size(); i++) {
				operatorFP1IOs.get(i).setField(SpecFP1IO.REL_BELONGS_TO_O, operatorResults.getResults().get(i * 2).getObject().orElse(null));
				operatorFP1IOs.get(i).setField(SpecFP1IO.REL_USED_SK, operatorResults.getResults().get(i * 2 + 1).getObject().orElse(null));
			}
			
			for(VPlanObjectProperty fp1io : objects) {
				DataUtils.setFP1IOAndOperatorFP1IOTitles(fp1io);
			}
			return objects;
		}
		
		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element)
				throws QuerySenderException {
			// The extra relation query runs first because the UsageOfOperator branch needs the
			// operator FP1IO's TID.
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			UsageType usageType = detailedVPOP.getField(SpecFP1IO.USAGE_TYPE);
			
			// Chooses what to fetch by usage type. An FP1IO that uses an operator gets that
			// operator's O and used SK. An FP1IO that operates for others is checked for FP1IOs
			// that name it as their operator. Any other usage type skips both.
			if (usageType == UsageType.UsageOfOperator) {
				// fill related objects of operator fp1io
				VPlanObjectProperty operatorFP1IO = detailedVPOP.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO);
				// O of operator fp1io
				RelationQuery.Get operatorFP1IOBelongsToOQuery = new RelationQuery.Get(SpecFP1IO.REL_BELONGS_TO_O.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
					.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
				// These two single queries are sent one at a time, unlike the batched form in
				// sendFillListQuery.
				OptionalObjectResult operatorFP1IOBelongsToOResult = sender.sendQuery(operatorFP1IOBelongsToOQuery);
				operatorFP1IO.setField(SpecFP1IO.REL_BELONGS_TO_O, operatorFP1IOBelongsToOResult.getObject().orElse(null));
				// used sk of operator fp1io
				RelationQuery.Get operatorFP1IOUsedSK = new RelationQuery.Get(SpecFP1IO.REL_USED_SK.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
					.addAdditionalFields();
				OptionalObjectResult operatorFP1IOUsedSKResult = sender.sendQuery(operatorFP1IOUsedSK);
				operatorFP1IO.setField(SpecFP1IO.REL_USED_SK, operatorFP1IOUsedSKResult.getObject().orElse(null));
			} else if (usageType == UsageType.OperationAlsoForOthers || usageType == UsageType.OperationOnlyForOthers) {
				// Asks for the FP1IOs whose REL_OPERATOR_FP1IO points at this one, using the
				// original element's TID.
				RelationQuery.List operatorUsageQuery = new RelationQuery.List(SpecFP1IO.REL_OPERATOR_FP1IO.grvOther()
						.concrete(element.getTID().intValue()));
				ListObjectResult operatorUsageResult = sender.sendQuery(operatorUsageQuery);
				
				// if result is not empty, then this usedsk is the operator of some other usedsk
				detailedVPOP.setField(CANT_DELETE, operatorUsageResult.getObjects().size() > 0);
			}
			
			DataUtils.setFP1IOAndOperatorFP1IOTitles(detailedVPOP);
			return detailedVPOP;
		}
		
		@Override
		protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException {
			// The steps below use element.getTID(), so they rely on the base add having set the
			// new FP1IO's TID on element.
			super.sendAddQuery(element);
			
			// The details are reread from the server to learn the usage type and the VPlan ID
			// given on creation.
			Query<ObjectResult> detailsQuery = new VPlanObjectQuery.GetDetails(getObjectClass(), element.getTID());
			
			List<VPlanObject> fp2is = new ArrayList<>();
			VPlanObject detailedFP1IO = sender.sendQuery(detailsQuery).getObject();
			// An FP1IO that uses an operator takes the FP2Is reached from the operator FP1IO
			// through its FP2IOs. Any other FP1IO takes the FP2Is belonging to its used SK and
			// also gets its IVBID set.
			if (detailedFP1IO.getField(SpecFP1IO.USAGE_TYPE) == UsageType.UsageOfOperator) {
				// retrieve the fp2is of the operator-fp1io
				Query<ListObjectResult> fp2iQuery = new RelationQuery.ListPath(ObjectClass.FP1IO, element.getField(SpecFP1IO.REL_OPERATOR_FP1IO).getTid(),
						Arrays.asList(SpecFP2IO.REL_USED_FP1IO.grvOther(), SpecFP2IO.REL_USAGE_AS_FP2I.grvSelf()))
						.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
				fp2is.addAll(sender.sendQuery(fp2iQuery).getObjects());
			} else {
				// change ivbid of fp1io
				String ivbid = detailedFP1IO.getVplanID().substring(getObjectClass().name().length() + 1);
				sender.sendQuery(new VPlanObjectQuery.SetDetails(getObjectClass(), element.getTID().intValue(),
						new VPlanObject().setField(SpecFP1IO.IVBID, ivbid)));
				// retrieve all fp2is that are related to the selected sk
				Query<ListObjectResult> fp2iQuery = new RelationQuery.List(SpecFP2I.REL_BELONGS_TO_SK.grvOther()
						.concrete(element.getField(SpecFP1IO.REL_USED_SK).getTid().intValue()))
						.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
				fp2is.addAll(sender.sendQuery(fp2iQuery).getObjects());
			}
			
			// create a new fp2io for each fp2i
			BatchQuery<VPlanObjectQuery.Create, VPlanObjectResult.Create> fp2iQueries = new BatchQuery<>();
			// Creates one FP2IO per FP2I found, titled from the two VPlan IDs and related to this
			// FP1IO and that FP2I. If no FP2Is were found, an empty batch is sent.
			for(VPlanObject fp2i : fp2is)
				fp2iQueries.addQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.FP2IO).setField(SpecVPlanObject.TITLE, DataUtils.getFP2IOTitle(detailedFP1IO.getVplanID(), fp2i.getVplanID())))
						.addRelation(SpecFP2IO.REL_USED_FP1IO, element.getTID().intValue())
						.addRelation(SpecFP2IO.REL_USAGE_AS_FP2I, fp2i.getTid().intValue()));
			
			sender.sendQuery(fp2iQueries);
		}
		

	}

	/**
	 * Offers FP1IOs that can act as an operator in the new-FP1IO dialog. The dialog initializer
	 * binds its parent to the chosen SK; until then getParentTID is null and the context clause is
	 * null.
	 */
	public static class OperatorOCatalog extends ChildVPlanObjectCatalog {

		public OperatorOCatalog(VPlanObjectProperty selectedO) {
			super(ObjectClass.FP1IO);

			contextClauseProperty()
					.bind(Bindings.createObjectBinding(() -> {
						if (this.getParentTID() == null)
							return null;
						// Restricts to FP1IOs related to the chosen SK via REL_USED_SK.
						ContextCriterion relatedToSK = ContextCriterion.builder(SpecFP1IO.REL_USED_SK.grvSelf())
								.relatedTo(getParentTID().intValue())
								.build();
						// Built along the path from REL_OPERATOR_FP1IO's other side to
						// REL_BELONGS_TO_O, against the O selected when the clause is evaluated,
						// with modifier 1. It also needs an O to be selected, since its TID is
						// read here.
						ContextCriterion notAlreadUsedAsOperator = ContextCriterion.builder(SpecFP1IO.REL_OPERATOR_FP1IO.grvOther(), SpecFP1IO.REL_BELONGS_TO_O.grvSelf())
								.relatedTo(selectedO.getTID().intValue())
								.modifier(1)
								.build();
						ContextClause ctx = ContextClause.builder()
								.add(relatedToSK)
								.add(notAlreadUsedAsOperator)
								.build();
						return ctx;
					},
					parentRefProperty()));
			// The field filter is fixed, set once rather than bound, and limits candidates to the
			// two usage types that operate for others.
			FieldCriterion fieldUsageType = FieldCriterion.builder()
					.in(SpecFP1IO.USAGE_TYPE,
							UsageType.OperationAlsoForOthers, UsageType.OperationOnlyForOthers)
					.build();			
			FieldClause fld = FieldClause.builder()
					.add(fieldUsageType)
					.build();
			fieldClauseProperty().set(fld);
			
			addAdditionalListFields(SpecVPlanObject.TITLE, SpecVPlanObject.DESCRIPTION, SpecFP1IO.IVBID);
			addAllAdditionalListRelations(SpecFP1IO.REL_BELONGS_TO_O.grvSelf());
		}

	}
	
	/**
	 * Assignment catalog for FP2Is that a selected FP1IO uses through FP2IO relation objects. The
	 * assignable list is narrowed to FP2Is of the FP1IO's used SK.
	 */
	public static class UsedAsSKTCatalog extends RelationObjectUsedObjectsCatalog {
		
		/**
		 * The selected FP1IO's REL_USED_SK property, held live, so its TID is read each time the
		 * assignable list is filled.
		 */
		private VPlanObjectProperty selectedFP1IOUsedSK;

		public UsedAsSKTCatalog(VPlanObjectProperty selectedFP1IOUsedSK) {
			super(SpecFP2IO.REL_USED_FP1IO.grvSelf(), SpecFP2IO.REL_USAGE_AS_FP2I.grvSelf());
			this.selectedFP1IOUsedSK = Objects.requireNonNull(selectedFP1IOUsedSK);
			// Fetches each FP2I's assigned SKT, which the assignment table columns in initialize
			// display.
			addAdditionalListRelationPath(SpecFP2I.REL_ASSIGNED_SKT.grvSelf());
		}
		
		@Override
		protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {
			// Combines the inherited relationFromUsedObject and relationToParent against the
			// parent's TID, with modifier 1.
			ContextCriterion notRelatedToParent = ContextCriterion.builder(relationFromUsedObject, relationToParent)
					.relatedTo(getParentRef().getTid().intValue())
					.modifier(1)
					.build();
			// Keeps only FP2Is whose REL_BELONGS_TO_SK points at the selected FP1IO's used SK.
			ContextCriterion relatedToParentFP1IOUsedSK = ContextCriterion.builder(SpecFP2I.REL_BELONGS_TO_SK.grvSelf())
					.relatedTo(this.selectedFP1IOUsedSK.getTID().intValue())
					.build();
			ContextClause ctx = ContextClause.builder()
					.add(notRelatedToParent)
					.add(relatedToParentFP1IOUsedSK)
					.build();
			Query<ListObjectResult> query = new VPlanObjectQuery.Search(usedObjects)
					.filterByRelatedObjets(ctx)
					.addAdditionalFields(getAdditionalAssignableListFields());
			ListObjectResult result = sender.sendQuery(query);
			List<VPlanObject> objects = result.getObjects();
			List<VPlanObjectProperty> vpops = QueryUtils.convertToVPlanObjectPropertyList(objects);
			// The Search query returns flat objects, so the additional relations are fetched here
			// for the new rows.
			QueryUtils.sendAdditionalListRelationQueries(vpops, getAdditionalListRelations());
			return vpops;
		}
		
	}

	/**
	 * Lists the FP2IOs reached from the selected O through its FP1IOs. For each FP2IO it shows the
	 * used FP1IO, that FP1IO's used SK and operator, and the FP2I's assigned SKT.
	 */
	public static class UsedSKTCatalog extends ReferentialVPlanObjectCatalog {
		
		public UsedSKTCatalog() {
			super(Arrays.asList(SpecFP1IO.REL_BELONGS_TO_O.grvOther(), SpecFP2IO.REL_USED_FP1IO.grvOther()));
			// Besides its IVBID, titles and short title, the used FP1IO gives the IVBID column and
			// the FP1IO title columns of the table.
			addAdditionalListRelationPath(Sets.newHashSet(SpecFP1IO.IVBID, SpecVPlanObject.TITLE, SpecVPlanObject.SHORT_TITLE), SpecFP2IO.REL_USED_FP1IO.grvSelf());
			addAdditionalListRelationPath(SpecFP2IO.REL_USAGE_AS_FP2I.grvSelf(), SpecFP2I.REL_ASSIGNED_SKT.grvSelf());
			addAdditionalListRelationPath(SpecFP2IO.REL_USED_FP1IO.grvSelf(), SpecFP1IO.REL_USED_SK.grvSelf());
			// Both operator paths are listed: this one ends at the operator's O, the next at the
			// operator FP1IO itself. Each result lands on the FP2IO under a different
			// last-relation key.
			addAdditionalListRelationPath(SpecFP2IO.REL_USED_FP1IO.grvSelf(), SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf(), SpecFP1IO.REL_BELONGS_TO_O.grvSelf());
			addAdditionalListRelationPath(SpecFP2IO.REL_USED_FP1IO.grvSelf(), SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf());
		}
		
		@Override
		protected List<VPlanObjectProperty> sendFillListQuery()
				throws QuerySenderException {
			// list the usedsk/operatorfp1io/operatorO for each fp2io
			List<VPlanObjectProperty> objects = super.sendFillListQuery();
			List<VPlanObjectProperty> operatorFP1IOs = new ArrayList<>();
			BatchQuery<RelationQuery.Get, OptionalObjectResult> operatorQueries = new BatchQuery<>();
			for(VPlanObjectProperty fp2io : objects) {
				// copy used-sk, operator-fp1io and operator-o to used-sk/fp1io/o
				VPlanObjectProperty usedFP1IO = fp2io.getProperty(SpecFP2IO.REL_USED_FP1IO);
				usedFP1IO.setField(SpecFP1IO.REL_USED_SK, fp2io.getField(SpecFP1IO.REL_USED_SK));
				fp2io.setField(SpecFP1IO.REL_USED_SK, null);
				// Wrapping the raw operator value in a property gives access to
				// containsNullProperty and getTID.
				VPlanObjectProperty operatorFP1IO = new VPlanObjectProperty(fp2io.getField(SpecFP1IO.REL_OPERATOR_FP1IO));
				if(!operatorFP1IO.containsNullProperty().get()) {
					usedFP1IO.setField(SpecFP1IO.REL_OPERATOR_FP1IO, operatorFP1IO.get());
					fp2io.setField(SpecFP1IO.REL_OPERATOR_FP1IO, null);
					usedFP1IO.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO).setField(SpecFP1IO.REL_BELONGS_TO_O, fp2io.getField(SpecFP1IO.REL_BELONGS_TO_O));
					fp2io.setField(SpecFP1IO.REL_BELONGS_TO_O, null);
					// Added only for non-empty operators, and exactly one query is added per
					// operator, so result i belongs to operatorFP1IOs i.
					operatorFP1IOs.add(usedFP1IO.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO));
					// get operator fp1io used sk information
					operatorQueries.addQuery(new RelationQuery.Get(SpecFP1IO.REL_USED_SK.grvSelf().concrete(operatorFP1IO.getTID().intValue()))
							.addAdditionalFields(ModelCatalog.DEFAULT_ADDITIONAL_LIST_FIELDS));
				}
			}
			BatchResult<OptionalObjectResult> operatorResults = sender.sendQuery(operatorQueries);
			// One result per operator, in the order added. For example, the second operator with a
			// non-empty value reads result 1. A missing used SK becomes null.
			for(int i = 0; i < operatorFP1IOs.size(); i++) 
				operatorFP1IOs.get(i).setField(SpecFP1IO.REL_USED_SK, operatorResults.getResults().get(i).getObject().orElse(null));
			
			for(VPlanObjectProperty fp2io : objects)
				DataUtils.setFP1IOAndOperatorFP1IOTitles(fp2io.getProperty(SpecFP2IO.REL_USED_FP1IO));
			return objects;
		}
		
	}
	
	/**
	 * Assignment catalog for the AMs an O uses, reached through AP6 relation objects via
	 * REL_USING_O and REL_USED_AM.
	 */
	public static class UsedAMCatalog extends RelationObjectUsedObjectsCatalog {

		public UsedAMCatalog() {
			super(SpecAP6.REL_USING_O.grvSelf(), SpecAP6.REL_USED_AM.grvSelf());
		}

	}

	public OView(ConfigFile config) {
		// Neither of the last two super-constructor arguments is used here; both are passed as
		// null.
		super(new OCatalog(), ObjectClass.O, null, null);
		
		this.config = Objects.requireNonNull(config);
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Removing the new/delete box and making the details immutable leaves the O itself
		// unchangeable from this view; only the sections below edit data.
		getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
		getVbxObjectDetails().setImmutable();

		// This live selected-item property is passed to every child catalog and dialog below, so
		// they always read the currently selected O.
		VPlanObjectProperty selectedO = getViewModelCatalog().selectedItemProperty();

		//---------------------------------------------------------------------------------
		//                                       ZP3
		//---------------------------------------------------------------------------------
		// catalogs & views
		SecondaryIDZP3Catalog secondaryIDZP3Cat = new SecondaryIDZP3Catalog(selectedO);
		VPlanObjectView secondaryIDZP3View = new VPlanObjectView(secondaryIDZP3Cat, ObjectClass.ZP3, 
				"Neue " + ObjectClass.ZP3.getDisplayName(), ObjectClass.ZP3.getDisplayName() + " löschen") {
			@Override
			protected void initialize() {
				// Forwards the nested view's locked state to the outer view, so editing a ZP3
				// locks the whole O view.
				locked.addListener((obs, oldValue, newValue) -> OView.this.locked.set(newValue));
				
				// list
				setOrientation(Orientation.VERTICAL);
				getVPOList().getObjectTable().setMinHeight(150);
				getVPOList().getObjectTable().setPrefHeight(250);
				// The context box is removed because the catalog's context is fixed by the binding
				// to the selected O.
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				
				// columns
				getVPOList().getObjectTable().getColumns().clear();
				getVPOList().getObjectTable().addColumn(SpecVPlanObject.VPLAN_ID);
				getVPOList().getObjectTable().addColumn(SpecVPlanObject.USERDEF_ID);
				getVPOList().getObjectTable().addColumn(SpecZP3.IVBID);
				
				// The ID-system column shows the referred FP1IO's used SK, with the FP1IO's
				// display title nested beneath it. prepareZP3 fills both.
				TreeTableColumn<VPlanObjectProperty, ?> idSystemFP1IOCol = new NestedMetaRelationColumn("Identitätsmanagementsystem",
						SpecZP3.REL_REFERS_TO_FP1IO, SpecFP1IO.REL_USED_SK);
				getVPOList().getObjectTable().getColumns().add(idSystemFP1IOCol);
				idSystemFP1IOCol.getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE, SpecZP3.REL_REFERS_TO_FP1IO));
				// Shows the O that the operator FP1IO belongs to, with the operator's title
				// beneath it. It stays empty for FP1IOs without an operator.
				TreeTableColumn<VPlanObjectProperty, ?> operatorFP1IOCol = new NestedMetaRelationColumn("Betreiber",
						SpecZP3.REL_REFERS_TO_FP1IO, SpecFP1IO.REL_OPERATOR_FP1IO, SpecFP1IO.REL_BELONGS_TO_O);
				getVPOList().getObjectTable().getColumns().add(operatorFP1IOCol);
				operatorFP1IOCol.getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE, SpecZP3.REL_REFERS_TO_FP1IO, SpecFP1IO.REL_OPERATOR_FP1IO));
				
				// sort
				getVPOList().getObjectTable().getSortOrder().add(getVPOList().getObjectTable().getColumn(SpecZP3.IVBID));
				
				// details
				VPlanObjectProperty selectedZP3 = getViewModelCatalog().selectedItemProperty();
				// Two separate FP1IO catalogs are made, one for editing the details relation and
				// one for the new-object dialog, so the two choices keep separate selections. Both
				// follow the selected O.
				IDMgmtSystemFP1IOCatalog idMgmtSystemFP1IOCat = new IDMgmtSystemFP1IOCatalog(selectedO);
				IDMgmtSystemFP1IOCatalog newIDMgmtSystemFP1IOCat = new IDMgmtSystemFP1IOCatalog(selectedO);
				relationFieldCatalogs.put(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf(), idMgmtSystemFP1IOCat);
				newObjectRelationFieldCatalogs.put(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf(), newIDMgmtSystemFP1IOCat);
				// Renders an FP1IO as its used SK's text, followed in parentheses by the
				// operator's O when an operator exists.
				Callback<VPlanObjectProperty, String> idMgmtSystemTextFactory = v -> {
					String text = DEFAULT_TEXT_FACTORY.call(v.getProperty(SpecFP1IO.REL_USED_SK));
					VPlanObjectProperty operatorFP1IO = v.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO);
					if (!operatorFP1IO.containsNullProperty().get())
						text += " (" + DEFAULT_TEXT_FACTORY.call(operatorFP1IO.getProperty(SpecFP1IO.REL_BELONGS_TO_O)) +  ")";
					return text;
				};
				// Shared column setup for the FP1IO choice tables in the details box and the
				// new-ZP3 dialog, sorted by IVBID.
				Consumer<VPlanObjectTreeTableView> idMgmtSystemTblSetup = tbl -> {
					tbl.getColumns().clear();
					tbl.addColumn(SpecFP1IO.IVBID);
					tbl.addColumn(SpecFP1IO.REL_USED_SK.grvSelf()).getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE));
					NestedMetaRelationColumn operatorCol = new NestedMetaRelationColumn("Betreiber", SpecFP1IO.REL_OPERATOR_FP1IO, SpecFP1IO.REL_BELONGS_TO_O);
					operatorCol.getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE, SpecFP1IO.REL_OPERATOR_FP1IO));
					tbl.getColumns().add(operatorCol);
					tbl.getSortOrder().add(tbl.getColumn(SpecFP1IO.IVBID));
				};

				DetailsGridPane zp3Details = getVbxObjectDetails().getDetailsGrid();
				// Saving a ZP3 is blocked while its user-defined ID is empty.
				getVbxObjectDetails().btnSaveDisable().bind(selectedZP3.getProperty(SpecVPlanObject.USERDEF_ID).asString().isEmpty());
				// The default detail rows are dropped and rebuilt below with a combined ID header
				// row.
				zp3Details.getChildren().clear();
				
				// VPID + UserDefID header
				TextField txfVPID = new TextField();
				txfVPID.textProperty().bindBidirectional(selectedZP3.getProperty(SpecVPlanObject.VPLAN_ID));
				TextField txfUserdefID = new TextField();
				txfUserdefID.textProperty().bindBidirectional(selectedZP3.getProperty(SpecVPlanObject.USERDEF_ID));
				HBox hbxIDs = new HBox(30);
				hbxIDs.setAlignment(Pos.CENTER_LEFT);
				HBox hbxUserdefID = new HBox(20);
				hbxUserdefID.setAlignment(Pos.CENTER_LEFT);
				hbxUserdefID.getChildren().addAll(new Label(SpecVPlanObject.USERDEF_ID.getDisplayTitle()), txfUserdefID);
				hbxIDs.getChildren().addAll(txfVPID, hbxUserdefID);
				zp3Details.addRow(new Label(SpecVPlanObject.VPLAN_ID.getDisplayTitle()), hbxIDs);
				// Lets the ID fields take up the free horizontal space in the header row.
				Arrays.asList(hbxIDs, hbxUserdefID, txfUserdefID).forEach(n -> HBox.setHgrow(n, Priority.ALWAYS));

				// ID-System
				RefObjectBox idMgmtSystemBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf()), selectedZP3,
						SpecZP3.REL_REFERS_TO_FP1IO, "Softwareinstallation wählen", "Softwareinstallationen");
				idMgmtSystemBox.getObjectDisplay().setTextFactory(idMgmtSystemTextFactory);
				idMgmtSystemTblSetup.accept(idMgmtSystemBox.getDialog().getObjectTable());
				zp3Details.addRow(new Label("ID-System"), idMgmtSystemBox);
				// IVBID
				TextField txfIVBID = new TextField();
				txfIVBID.setEditable(false);
				txfIVBID.textProperty().bindBidirectional(selectedZP3.getProperty(SpecZP3.IVBID));
				zp3Details.addRow(new Label(SpecZP3.IVBID.getDisplayTitle()), txfIVBID);
				// Description
				MultiLineTextArea txaDescription = new MultiLineTextArea();
				txaDescription.textProperty().bindBidirectional(selectedZP3.getProperty(SpecVPlanObject.DESCRIPTION));
				zp3Details.addRow(new Label(SpecVPlanObject.DESCRIPTION.getDisplayTitle()), txaDescription);
				
				// IVBID update behaviour
				BiFunction<StringExpression, VPlanObjectProperty, Function<TextField, ChangeListener<Object>>> updateIVBID = (userdefID, fp1io) ->
					txf -> (obs, oldValue, newValue) -> {
						if (Strings.isNullOrEmpty(userdefID.get()) || fp1io.containsNullProperty().get())
							txf.setText(null);
						else
							txf.setText(DataUtils.getZP3IVBID(fp1io.getField(SpecFP1IO.IVBID), userdefID.get()));
					};
				ChangeListener<Object> updateIVBIDListener = updateIVBID.apply(selectedZP3.getProperty(SpecVPlanObject.USERDEF_ID).asString(), 
						selectedZP3.getProperty(SpecZP3.REL_REFERS_TO_FP1IO)).apply(txfIVBID);
				// Registered on both the user-defined ID and the FP1IO reference, so changing
				// either one updates the read-only IVBID field.
				selectedZP3.getProperty(SpecVPlanObject.USERDEF_ID).addListener(updateIVBIDListener);
				selectedZP3.getProperty(SpecZP3.REL_REFERS_TO_FP1IO).addListener(updateIVBIDListener);
				
				// new object dialog
				getVPOList().setNewVPODialogInitializer(d -> {
					d = new NewVPlanObjectDialog(ObjectClass.ZP3);
					TextField txfNewUserdefID = d.addFieldStringFull(SpecVPlanObject.USERDEF_ID);
					RefObjectBox idMgmtSystemNewBox = d.addVPlanObjectChoiceFull("ID-System", "Softwareinstallation wählen",
							SpecZP3.REL_REFERS_TO_FP1IO, newObjectRelationFieldCatalogs.get(SpecZP3.REL_REFERS_TO_FP1IO.grvSelf()));
					idMgmtSystemNewBox.getDialog().setPromptText("Softwareinstallationen");
					idMgmtSystemNewBox.getObjectDisplay().setTextFactory(idMgmtSystemTextFactory);
					idMgmtSystemTblSetup.accept(idMgmtSystemNewBox.getDialog().getObjectTable());
					TextField txfIVBIDNew = d.addFieldStringFull(SpecZP3.IVBID);
					txfIVBIDNew.setEditable(false);
					// Same IVBID rule as the details box, here fed by the dialog's own
					// user-defined ID field and ID-system choice.
					ChangeListener<Object> updateIVBIDNewListener = updateIVBID.apply(txfNewUserdefID.textProperty(), idMgmtSystemNewBox.refObjectProperty()).apply(txfIVBIDNew);
					txfNewUserdefID.textProperty().addListener(updateIVBIDNewListener);
					idMgmtSystemNewBox.refObjectProperty().addListener(updateIVBIDNewListener);
					
					// Before the new ZP3 is saved, its title is set from the selected O's and the
					// chosen FP1IO's VPlan IDs, and it is attached to the selected O.
					d.addResultModifier(vpop -> {
						vpop.setTitle(DataUtils.getZP3Title(selectedO.getVPlanID(), vpop.getProperty(SpecZP3.REL_REFERS_TO_FP1IO).getVPlanID()));
						vpop.setField(SpecZP3.REL_BELONGS_TO_O, selectedO.get());
					});
					
					return d;
				});
			}
		};
		addDetailsBox(SpecZP3.REL_BELONGS_TO_O.getDisplayTitleOther(), secondaryIDZP3View, true);
		
		//---------------------------------------------------------------------------------
		//                       Genutzte Softwarekomponenten (FP1IO)
		//---------------------------------------------------------------------------------
		// catalogs & views
		UsedSKTCatalog usedSKTCat = new UsedSKTCatalog();
		UsedSKFP1IOCatalog usedSKFP1IOCat = new UsedSKFP1IOCatalog(selectedO);
		// ZP3 rows show FP1IO data, so the ZP3 catalog is registered as dependent on the used-SK
		// FP1IO catalog.
		ModelCatalog.addCatalogDependency(usedSKFP1IOCat, secondaryIDZP3Cat);
		VPlanObjectView usedSKFP1IOView = new VPlanObjectView(usedSKFP1IOCat, ObjectClass.FP1IO, 
				"Neue " + ObjectClass.FP1IO.getDisplayName(), ObjectClass.FP1IO.getDisplayName() + " löschen") {
			@Override
			protected void initialize() {
				// Same lock forwarding as in the ZP3 view.
				locked.addListener((obs, oldValue, newValue) -> OView.this.locked.set(newValue));
				
				// list
				setOrientation(Orientation.VERTICAL);
				getVPOList().getObjectTable().setMinHeight(150);
				getVPOList().getObjectTable().setPrefHeight(250);
				getVPOList().getChildren().remove(getVPOList().getContextBox());

				// columns
				VPlanObjectTreeTableView fp1ioTable = getVPOList().getObjectTable();
				fp1ioTable.getColumns().clear();
				fp1ioTable.addColumn(SpecFP1IO.IVBID);
				fp1ioTable.addColumn(SpecFP1IO.REL_USED_SK.grvSelf()).getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE));
				NestedMetaRelationColumn operatorCol = new NestedMetaRelationColumn("Betreiber", SpecFP1IO.REL_OPERATOR_FP1IO, SpecFP1IO.REL_BELONGS_TO_O);
				operatorCol.getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE, SpecFP1IO.REL_OPERATOR_FP1IO));
				fp1ioTable.getColumns().add(operatorCol);
				
				// sort
				fp1ioTable.getSortOrder().add(fp1ioTable.getColumn(SpecFP1IO.IVBID));
				
				VPlanObjectProperty selectedFP1IO = getViewModelCatalog().selectedItemProperty();
				
				// prevent deletion if the used sk is the operator of others
				Button btnDelete = (Button) getVPOList().getNewDeleteBox().getChildren().get(1);
				EventHandler<ActionEvent> btnDeleteOnAction = btnDelete.getOnAction();
				btnDelete.setOnAction(event -> {
					// Boolean.TRUE.equals treats a missing flag as deletable. The flag is only set
					// for the two operating usage types.
					if (Boolean.TRUE.equals(selectedFP1IO.getField(UsedSKFP1IOCatalog.CANT_DELETE)))
						DialogHelper.dialog(AlertType.INFORMATION, "Hinweis", "Die genutzte Softwarekomponente kann nicht gelöscht werden, da sie als Betreiber genutzt wird.", getScene().getWindow());
					else
						btnDeleteOnAction.handle(event);
				});
					
				// new object dialog
				VPlanObjectCatalog usedSKCat = new VPlanObjectCatalog(ObjectClass.SK);
				// Catalog of every SK, offering the used SK in the new-FP1IO dialog; its list
				// carries titles, description and quality so a result modifier can copy them.
				usedSKCat.addAdditionalListFields(SpecVPlanObject.TITLE, SpecVPlanObject.SHORT_TITLE, SpecVPlanObject.DESCRIPTION, SpecVPlanObject.QUALITY);
				newObjectRelationFieldCatalogs.put(SpecFP1IO.REL_USED_SK.grvSelf(), usedSKCat);
				OperatorOCatalog operatorOCat = new OperatorOCatalog(selectedO);
				newObjectRelationFieldCatalogs.put(SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf(), operatorOCat);
								
				// details
				DetailsGridPane fp1ioDetails = getVbxObjectDetails().getDetailsGrid();
				
				// used sk
				VPlanObjectDisplay usedSKDisplay = new VPlanObjectDisplay(selectedFP1IO.getProperty(SpecFP1IO.REL_USED_SK));
				fp1ioDetails.addRow(new Label(SpecFP1IO.REL_USED_SK.getDisplayTitleSelf()), usedSKDisplay);
				// usage type
				Label lblUsageType = new Label();
				lblUsageType.textProperty().bind(selectedFP1IO.getProperty(SpecFP1IO.USAGE_TYPE).asString());
				fp1ioDetails.addRow(new Label(SpecFP1IO.USAGE_TYPE.getDisplayTitle()), lblUsageType);
				// operator fp1io
				VPlanObjectDisplay operatorODisplay = new VPlanObjectDisplay(selectedFP1IO.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO));
				// Shows nothing when no operator is set; otherwise it shows the operator's O
				// followed by the operator's own title in parentheses.
				operatorODisplay.setTextFactory(v -> v.containsNullProperty().get() ? "" : 
					String.format("%s (%s)", DEFAULT_TEXT_FACTORY.call(v.getProperty(SpecFP1IO.REL_BELONGS_TO_O)), v.get().getDisplayTitle()));
				// Operator data only applies to UsageOfOperator, so the display and its label are
				// greyed out for every other usage type.
				operatorODisplay.disableProperty().bind(selectedFP1IO.getProperty(SpecFP1IO.USAGE_TYPE).isNotEqualTo(UsageType.UsageOfOperator));
				Label lblOperatorO = new Label(SpecFP1IO.REL_OPERATOR_FP1IO.getDisplayTitleSelf());
				lblOperatorO.disableProperty().bind(operatorODisplay.disableProperty());
				fp1ioDetails.addRow(lblOperatorO, operatorODisplay);
				// IVBID
				TextField txfIVBID = new TextField();
				txfIVBID.setEditable(false);
				// Bound one-way, so the IVBID shown here cannot be changed from this field.
				txfIVBID.textProperty().bind(selectedFP1IO.getProperty(SpecFP1IO.IVBID));
				fp1ioDetails.addRow(new Label(SpecFP1IO.IVBID.getDisplayTitle()), txfIVBID);
				
				// as used skt table
				UsedAsSKTCatalog usedAsSKTCat = new UsedAsSKTCatalog(selectedFP1IO.getProperty(SpecFP1IO.REL_USED_SK));
				// The FP2IO table at the bottom lists the same relation objects this assignment
				// table creates, so it is registered as dependent on it.
				ModelCatalog.addCatalogDependency(usedAsSKTCat, usedSKTCat);
				VPlanObjectAssignmentTreeTable usedAsSKTTable = addVPOAssignmentTableVPORefObject(usedAsSKTCat, SpecFP2IO.REL_USAGE_AS_FP2I.grvSelf());
				usedAsSKTTable.getChildren().remove(usedAsSKTTable.getSearchBar());
				
				// columns
				Consumer<TreeTableView<VPlanObjectProperty>> usedAsSKTTblSetup = tbl -> {
					tbl.getColumns().clear();
					tbl.getColumns().add(new MetaDataFieldColumn(SpecVPlanObject.VPLAN_ID, SpecFP2I.REL_ASSIGNED_SKT));
					tbl.getColumns().add(new MetaDataFieldColumn(SpecVPlanObject.USERDEF_ID, SpecFP2I.REL_ASSIGNED_SKT));
					tbl.getColumns().add(new MetaDataFieldColumn(DataUtils.DISPLAY_TITLE, SpecFP2I.REL_ASSIGNED_SKT));
					
					// Sorts by the first column, the assigned SKT's VPlan ID.
					tbl.getSortOrder().add(tbl.getColumns().get(0));
				};
				usedAsSKTTblSetup.accept(usedAsSKTTable.getVpoTable());
				usedAsSKTTblSetup.accept(usedAsSKTTable.getDialog().getObjectTable());
				
				// new object dialog
				getVPOList().setNewVPODialogInitializer(d -> {
					// usedsk box
					d = new NewVPlanObjectDialog(ObjectClass.FP1IO);
					RefObjectBox usedSKBox = d.addVPlanObjectChoiceFull("Genutzte Softwarekomponente", SpecFP1IO.REL_USED_SK, newObjectRelationFieldCatalogs.get(SpecFP1IO.REL_USED_SK.grvSelf()));
					VPlanObjectTreeTableView usedSKBoxTbl = usedSKBox.getDialog().getObjectTable();
					usedSKBoxTbl.getColumns().clear();
					usedSKBoxTbl.addColumn(SpecVPlanObject.VPLAN_ID);
					usedSKBoxTbl.addColumn(SpecVPlanObject.USERDEF_ID);
					usedSKBoxTbl.addColumn(DataUtils.DISPLAY_TITLE);
					usedSKBoxTbl.getSortOrder().add(usedSKBoxTbl.getColumn(SpecVPlanObject.VPLAN_ID));
					// operator-o
					operatorOCat.parentRefProperty().bind(usedSKBox.refObjectProperty());
					// usage type
					ChoiceBox<UsageType> chbUsageType = d.addFieldEnumFull(SpecFP1IO.USAGE_TYPE);
					// operator-fp1io
					RefObjectBox operatorOBox = d.addVPlanObjectChoiceFull(SpecFP1IO.REL_OPERATOR_FP1IO.getDisplayTitleSelf(), "Auswahl Betreiber",
							SpecFP1IO.REL_OPERATOR_FP1IO, newObjectRelationFieldCatalogs.get(SpecFP1IO.REL_OPERATOR_FP1IO.grvSelf()));
					operatorOBox.getDialog().setPromptText("Softwareinstallationen");
					VPlanObjectTreeTableView operatorODialogTable = operatorOBox.getDialog().getObjectTable();
					operatorODialogTable.getColumns().clear();
					operatorODialogTable.addColumn(SpecFP1IO.REL_BELONGS_TO_O.grvSelf(), "Betreibende Organisation");
					operatorODialogTable.addColumn(DataUtils.DISPLAY_TITLE);
					// Sorts by the first sub-column of the O column rather than by the nested
					// column itself.
					operatorODialogTable.getSortOrder().add(operatorODialogTable.getColumn(SpecFP1IO.REL_BELONGS_TO_O).getColumns().get(0));
					operatorOBox.getObjectDisplay().setTextFactory(v -> DEFAULT_TEXT_FACTORY.call(v.getProperty(SpecFP1IO.REL_BELONGS_TO_O)));
					// reset operator on sk change; title
					usedSKBox.refObjectProperty().addListener((obs, oldValue, newValue) -> operatorOBox.refObjectProperty().set(null));
					TextField txfTitle = d.addFieldStringFull(SpecVPlanObject.TITLE, true);

					// disable/enable operator-o-choice
					chbUsageType.disableProperty().bind(usedSKBox.refObjectProperty().containsNullProperty());
					chbUsageType.valueProperty().addListener((obs, oldValue, newValue) -> operatorOBox.refObjectProperty().set(null));
					// With UsageOfOperator the operator box is enabled and the title is locked;
					// otherwise the title is typed and the operator is unused.
					txfTitle.editableProperty().bind(chbUsageType.valueProperty().isNotEqualTo(UsageType.UsageOfOperator));
					operatorOBox.disableProperty().bind(chbUsageType.valueProperty().isNotEqualTo(UsageType.UsageOfOperator));
					// operator-o not empty
					d.addOKDisableCondition(operatorOBox.disableProperty().not().and(operatorOBox.refObjectProperty().containsNullProperty()));
					// title not empty
					d.addOKDisableCondition(operatorOBox.disableProperty().and(txfTitle.textProperty().isEmpty()));
					
					// title update
					ObjectProperty<Boolean> skChosenAfterOperatorFP1IO = new SimpleObjectProperty<>();
					usedSKBox.refObjectProperty().addListener((obs, oldValue, newValue) -> {
						skChosenAfterOperatorFP1IO.set(true);
						txfTitle.setText(usedSKBox.refObjectProperty().getTitle());
					});
					operatorOBox.refObjectProperty().addListener((obs, oldValue, newValue) -> {
						skChosenAfterOperatorFP1IO.set(false);
						txfTitle.setText(operatorOBox.refObjectProperty().getTitle());
					});
					// operation relationship
					d.addResultModifier(vpop -> {
						vpop.setField(SpecFP1IO.REL_BELONGS_TO_O, selectedO.get());
						if (skChosenAfterOperatorFP1IO.get() != null) {
							// Copies the user-defined ID, short title, description and quality
							// from whichever object was chosen last. If neither box was ever
							// changed, nothing is copied.
							VPlanObjectProperty template = vpop.getProperty(skChosenAfterOperatorFP1IO.get() ? SpecFP1IO.REL_USED_SK : SpecFP1IO.REL_OPERATOR_FP1IO);
							vpop.setField(SpecVPlanObject.USERDEF_ID, template.getUserdefID());
							vpop.setField(SpecVPlanObject.SHORT_TITLE, template.getShortTitle());
							vpop.setField(SpecVPlanObject.DESCRIPTION, template.getDescription());
							vpop.setField(SpecVPlanObject.QUALITY, template.getQuality());
						}
						// An FP1IO that uses an operator inherits the operator's IVBID. For other
						// usage types sendAddQuery derives the IVBID from the VPlan ID instead.
						if (vpop.getField(SpecFP1IO.USAGE_TYPE) == UsageType.UsageOfOperator)
							vpop.setField(SpecFP1IO.IVBID, vpop.getProperty(SpecFP1IO.REL_OPERATOR_FP1IO).getField(SpecFP1IO.IVBID));
					});
					
					return d;
				});
			}
		};
		// The context buttons are taken from the O's REL_USED_SK context, shown above the FP1IO
		// box.
		addDetailsBox("Genutzte Softwarekomponenten", getContextButtons(SpecFP1IO.REL_USED_SK), usedSKFP1IOView, true);		
				
		// usedskt table
		VPlanObjectTreeTableView usedSKTTable = addVPOTable(usedSKTCat, 
				"Genutzte Softwarekomponententypen");
		// columns
		usedSKTTable.getColumns().clear();
		// The first column, the used FP1IO's IVBID, is also the sort column.
		usedSKTTable.getColumns().add(new MetaDataFieldColumn(SpecFP1IO.IVBID, SpecFP2IO.REL_USED_FP1IO));
		usedSKTTable.getColumns().add(new NestedMetaRelationColumn("Softwarekomponententyp", SpecFP2I.REL_ASSIGNED_SKT));
		// Reads the values that UsedSKTCatalog moved onto the used FP1IO: its used SK, with the
		// FP1IO title beneath.
		TreeTableColumn<VPlanObjectProperty, ?> belongsToSKCol = new NestedMetaRelationColumn("Softwarekomponente", SpecFP2IO.REL_USED_FP1IO, SpecFP1IO.REL_USED_SK);
		belongsToSKCol.getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE, SpecFP2IO.REL_USED_FP1IO));
		usedSKTTable.getColumns().add(belongsToSKCol);
		TreeTableColumn<VPlanObjectProperty, ?> operatorFP1IOCol = new NestedMetaRelationColumn("Betreiber",
				SpecFP2IO.REL_USED_FP1IO, SpecFP1IO.REL_OPERATOR_FP1IO, SpecFP1IO.REL_BELONGS_TO_O);
		operatorFP1IOCol.getColumns().add(new MetaDataFieldColumn(DataUtils.FP1IO_DISPLAY_TITLE, SpecFP2IO.REL_USED_FP1IO, SpecFP1IO.REL_OPERATOR_FP1IO));
		usedSKTTable.getColumns().add(operatorFP1IOCol);
		// sort
		usedSKTTable.getSortOrder().add(usedSKTTable.getColumns().get(0));

		// Registers the four-step path from the O through its FP1IOs and FP2IOs to the assigned
		// SKTs as a context source, with buttons from the REL_USED_FP1IO context.
		addContextRelationForSource(CONTEXTS.get(Arrays.asList(SpecFP1IO.REL_BELONGS_TO_O.grvOther(),
					SpecFP2IO.REL_USED_FP1IO.grvOther(),
					SpecFP2IO.REL_USAGE_AS_FP2I.grvSelf(),
					SpecFP2I.REL_ASSIGNED_SKT.grvSelf())), 
				getContextButtons(SpecFP2IO.REL_USED_FP1IO));
		
		// dependencies
		ModelCatalog.addCatalogDependency(usedSKFP1IOCat, usedSKTCat);
		ModelCatalog.addCatalogDependency(usedSKFP1IOCat, usedSKTCat);
		
		//---------------------------------------------------------------------------------
		//                              Nutzungen Kommunikationsmodell
		//---------------------------------------------------------------------------------
		UsedAMCatalog usedAMCatalog = new UsedAMCatalog();

		// Assignment table for AMs linked to the selected O through AP6 objects.
		addVPOAssignmentTableVPORefObject("Genutzte Kommunikationsmodelle",
				usedAMCatalog, SpecAP6.REL_USED_AM.grvSelf());

		//---------------------------------------------------------------------------------
		//                                  Import
		//---------------------------------------------------------------------------------
		KPlanCSVImport kPlanCSVImport = new KPlanCSVImport(config, null);

		addDetailsBox("Import", kPlanCSVImport, true);
	}

}
