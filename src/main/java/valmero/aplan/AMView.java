/*
 * Builds the editing view for AM objects, with a details form, a child list of AS objects,
 * assignment tables for used OT and used N, a P table and a conversion-rules box. Three nested
 * catalogs load data around the selected AM. AMCatalog loads and commits the AM together with its
 * ANP8 relation. ASCatalog lists AS objects whose parent relation points at the selected AM.
 * UsedNCatalog lists the N reached through the AM's ANP8 and tags each one with the VPlan IDs of
 * the ANP6 objects that link it to the AM. When the "determine used N according to A" flag is set,
 * a helper recomputes the used N on commit and on listing, and the used-N table turns read-only.
 */
package valmero.aplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.geometry.Orientation;
import javafx.scene.control.Accordion;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import lpt.GeneralVPlanObjectView;

import model.catalog.UsedObjectsCatalog;
import model.data.ClientMetaDataField;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.ListObjectResult;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.SpecA;
import queries.spec.SpecAM;
import queries.spec.SpecANP6;
import queries.spec.SpecANP8;
import queries.spec.SpecAS;
import queries.spec.SpecP;
import queries.spec.SpecVPlanObject;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.DataUtils;
import util.MultiLineLabel;
import util.MultiLineTextArea;
import util.QueryUtils;

public class AMView extends GeneralVPlanObjectView
{
	public static class AMCatalog extends VPlanObjectCatalog
	{
		/**
		 * The single key is the relation path from the AM to its ANP8, paired with an empty field
		 * set, so every detailed AM carries the ANP8 reference that sendCommitChangesQuery reads.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS =
		    ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>> builder()
		            .put(Arrays.asList(SpecANP8.REL_BELONGS_TO_AM.grvOther()), Sets.newHashSet())
		            .build();

		public AMCatalog()
		{
			super(ObjectClass.AM);
		}

		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException
		{
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			// The detailed element is wrapped in a one-item list so the batch helper can serve a
			// single object.
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			return detailedVPOP;
		}

		@Override
		protected void sendCommitChangesQuery(VPlanObjectProperty element) throws QuerySenderException
		{
			// The base commit runs first, so the AM is saved before the determined N are computed
			// for its ANP8.
			super.sendCommitChangesQuery(element);

			Integer anp8TID = element.getField(SpecANP8.REL_BELONGS_TO_AM).getTid();
			// The backup holds the value before editing and the current field holds the edit, with
			// a null treated as false in both. For example, backup null and current true gives
			// false then true, so the helper runs. true to true and true to false do nothing.
			boolean oldDetermineNAccordingToA = Optional
			        .ofNullable(element.backupPropertyAsVPOP().getField(SpecAM.DETERMINE_USED_N_ACCORDING_TO_A))
			        .orElse(false);
			boolean newDetermineNAccordingToA = Optional
			        .ofNullable(element.getField(SpecAM.DETERMINE_USED_N_ACCORDING_TO_A)).orElse(false);

			if (!oldDetermineNAccordingToA && newDetermineNAccordingToA)
				QueryUtils.anp8CheckAndSetDeterminedUsedN(element, anp8TID);
		}
	}

	public static class ASCatalog extends ChildVPlanObjectCatalog
	{
		public ASCatalog(VPlanObjectProperty parentAM)
		{
			super(ObjectClass.AS);
			// requireNonNull fails at construction on a null parent, and the binding makes the
			// parent ref follow the given AM property.
			parentRefProperty().bind(Objects.requireNonNull(parentAM));
			// The clause is recomputed on every parent-ref change. With no parent TID it is null.
			// Otherwise it limits the search to AS related to that TID through the parent-AM
			// relation.
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				if (getParentTID() == null) return null;
				
				ContextCriterion relatedToAM = ContextCriterion.builder(SpecAS.REL_PARENT_AM.grvSelf())
				        .relatedTo(getParentTID()).build();
				ContextClause ctx = ContextClause.builder().add(relatedToAM).build();
				return ctx;
			}, parentRefProperty()));
			addTrackedRelations(SpecAS.REL_PARENT_AM.grvSelf());
		}
	}
	
	public static class UsedNCatalog extends UsedObjectsCatalog
	{
		/**
		 * Client-side column holding, for each listed N, the comma-joined VPlan IDs of the ANP6
		 * objects related to both the AM and that N. It is filled in sendFillListQuery.
		 */
		public static final MetaDataField<String> ANP6_VPLAN_IDS = new ClientMetaDataField<String>()
		{
			@Override
			public Class<String> getType()
			{
				return String.class;
			}

			@Override
			public String getName()
			{
				return "ANP8_ANP6_VPLAN_IDS";
			}

			@Override
			public String getDisplayTitle()
			{
				return "ANP6-FIM+ IDs";
			}
		};
		
		private VPlanObjectProperty parentAM;
		
		public UsedNCatalog(VPlanObjectProperty parentAM)
		{
			super(SpecANP8.REL_USED_N.grvSelf());
			this.parentAM = Objects.requireNonNull(parentAM);
			
			// The parent ref here is the ANP8 TID, not the AM TID. It is cleared first so that an
			// AM without a TID never keeps the previous AM's ANP8.
			this.parentAM.addListener(chg -> {
				setParentRef(null);
				if (isParentRefValid()) setParentRef(parentAM.getField(SpecANP8.REL_BELONGS_TO_AM).getTid());
			});
		}

		@Override
		protected boolean isParentRefValid()
		{
			// Validity checks only the AM's TID, not whether an ANP8 exists.
			return parentAM.getTID() != null;
		}
		
		@Override
		protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException
		{
			// If there is no ANP8 related to the AM, there are no USED N related to the AM.
			// We must therefore list all N that are not related to this AM yet.

			if (getParentRef() == null)
			{
				// With no ANP8 to anchor on, the criterion is anchored at the AM's TID and follows
				// the path from N through the used-N relation to an ANP8 and on to the AM.
				ContextCriterion notRelatedToParentAM = ContextCriterion.builder(SpecANP8.REL_USED_N.grvOther(), SpecANP8.REL_BELONGS_TO_AM.grvSelf())
				        .relatedTo(parentAM.getTID()).modifier(1).build();
				ContextClause ctx = ContextClause.builder().add(notRelatedToParentAM).build();

				ListObjectResult result = sender.sendQuery(
				        new VPlanObjectQuery.Search(SpecANP8.REL_USED_N.getOther()).filterByRelatedObjets(ctx)
				                .addAdditionalFields(getAdditionalAssignableListFields()));
				List<VPlanObject> objects = result.getObjects();

				List<VPlanObjectProperty> vpops = QueryUtils.convertToVPlanObjectPropertyList(objects);
				// The additional list relations are filled onto the converted objects before they
				// are returned.
				QueryUtils.sendAdditionalListRelationQueries(vpops, getAdditionalListRelations());
				return vpops;
			}
			
			return super.sendFillAssignableListQuery();
		}

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException
		{
			// No ANP8 means no used N, so an empty mutable list is returned without a query.
			if (getParentRef() == null)
				return new ArrayList<>();
			
			// A null flag counts as false. When the flag is set, the determined N are recomputed
			// before listing, so the list shows the result.
			if (Optional.ofNullable(parentAM.getField(SpecAM.DETERMINE_USED_N_ACCORDING_TO_A)).orElse(false))
				QueryUtils.anp8CheckAndSetDeterminedUsedN(parentAM, getParentRef());
			
			List<VPlanObjectProperty> nList = super.sendFillListQuery();
			
			// One search is queued per N and the batch is sent once. Results are read back by
			// position, so result i belongs to nList entry i.
			BatchQuery<VPlanObjectQuery.Search, ListObjectResult> anp6Queries = new BatchQuery<>();
			// This criterion is built once and shared by every per-N clause. Each clause requires
			// both the AM and that N.
			ContextCriterion relatedToAM = ContextCriterion.builder(SpecANP6.REL_BELONGS_TO_AM.grvSelf()).relatedTo(parentAM.getTID())
			        .build();
			for (VPlanObjectProperty n : nList)
			{
				ContextCriterion relatedToN = ContextCriterion.builder(SpecANP6.REL_BELONGS_TO_N.grvSelf()).relatedTo(n.getTID())
				        .build();
				ContextClause ctx = ContextClause.builder().add(relatedToAM).add(relatedToN).build();

				anp6Queries.addQuery(new VPlanObjectQuery.Search(ObjectClass.ANP6).filterByRelatedObjets(ctx)
				        .addAdditionalFields(SpecVPlanObject.VPLAN_ID));
			}

			BatchResult<ListObjectResult> anp6Results = sender.sendQuery(anp6Queries);

			// For example, an N with two matching ANP6 objects gets their two VPlan IDs separated
			// by ", ", and an N with none gets an empty string.
			for (int i = 0; i < nList.size(); i++)
				nList.get(i).setField(ANP6_VPLAN_IDS, anp6Results.getResults().get(i).getObjects().stream()
				        .map(VPlanObject::getVplanID).collect(Collectors.joining(", ")));
			return nList;
		}
		
		@Override
		protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException
		{
			// If no ANP8 exists yet, one is created first, titled from the AM's VPlan ID and
			// related to the AM. Its TID becomes the parent ref before the base add runs.
			if (getParentRef() == null)
			{
				VPlanObject anp8 = new VPlanObject(ObjectClass.ANP8).setTitle(DataUtils.getANP8Title(parentAM.getVPlanID()));

				Integer newANP8TID = sender.sendQuery(
						new VPlanObjectQuery.Create(anp8).addRelation(SpecANP8.REL_BELONGS_TO_AM, parentAM.getTID())).getTid();
			
				setParentRef(newANP8TID);
			}
			
			super.sendAddQuery(element);
		}
	}

	public AMView()
	{
		// The new and delete action labels are built from the AM display name.
		super(new AMCatalog(), ObjectClass.AM, "Neues " + ObjectClass.AM.getDisplayName(),
		        ObjectClass.AM.getDisplayName() + " löschen");
	}

	@Override
	protected void initialize()
	{
		super.initialize();

		/* DETAILS */
		
		VPlanObjectProperty selectedAM = this.getViewModelCatalog().selectedItemProperty();
		
		DetailsGridPane amDetails = this.getVbxObjectDetails().getDetailsGrid();

		// Projects
		MultiLineTextArea txaProjects = new MultiLineTextArea();
		// Bound both ways to the selected item, so edits in the text area write straight into the
		// selected AM and a selection change refreshes the text.
		txaProjects.textProperty().bindBidirectional(selectedAM.getProperty(SpecAM.PROJECTS));
		amDetails.addRow(new Label(SpecAM.PROJECTS.getDisplayTitle()), txaProjects);

		// Compute used N according to A
		CheckBox cbxDetermineUsedNAccordingToA = new CheckBox();
		// The same flag also sets whether the used-N table is editable.
		cbxDetermineUsedNAccordingToA.selectedProperty()
		        .bindBidirectional(selectedAM.getProperty(SpecAM.DETERMINE_USED_N_ACCORDING_TO_A));
		amDetails.addRow(new MultiLineLabel("Verwendete Nachrichten nach\nNachrichtenszenarien berechnen"),
		        cbxDetermineUsedNAccordingToA);

		// Attach AS sub-view
		ASCatalog asCat = new ASCatalog(selectedAM);
		VPlanObjectView asView = new VPlanObjectView(asCat, ObjectClass.AS,
		        "Neue " + ObjectClass.AS.getDisplayName(), ObjectClass.AS.getDisplayName() + " löschen")
		{
			@Override
			protected void initialize()
			{
				// ON LOCK/UNLOCK SUBVIEW
				this.locked.addListener((obs, oldValue, newValue) -> {
					// The subview's lock state is copied to the outer view, in one direction only.
					AMView.this.locked.set(newValue);
				});

				// SUBVIEW LAYOUT: Vertical
				this.setOrientation(Orientation.VERTICAL);
				this.getVPOList().getObjectTable().setMinHeight(150.);
				this.getVPOList().getObjectTable().setPrefHeight(250.);
				// Only the table remains, because ASCatalog's context clause already limits the
				// list to the selected AM.
				this.getVPOList().getChildren().remove(this.getVPOList().getContextBox());
				this.getVPOList().getChildren().remove(this.getVPOList().getSearchBar());
				this.setVPOListMinimizeEnabled(true);

				// SUBVIEW
				this.addVPOTable(SpecA.REL_PARENT_AS.grvOther());

				// Initialize NewVPlanObjectDialog with the selected AM as parent
				this.getVPOList().setNewVPODialogInitializer(dialog -> {
					// The incoming dialog is replaced by a fresh regular dialog. Its result
					// modifier sets the parent AM to whichever AM is selected when the result is
					// built.
					dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(this.getObjectClass());
					dialog.addResultModifier(vpop -> vpop.setField(SpecAS.REL_PARENT_AM, selectedAM.get()));
					return dialog;
				});
			}
		};
		this.addDetailsBox(SpecAS.REL_PARENT_AM.getDisplayTitleOther(), getContextButtons(SpecAS.REL_PARENT_AM), asView,
		        true);
		
		// Used OT Assignment
		VPlanObjectAssignmentTreeTable usedOTTable = this.addVPOAssignmentTable(SpecAM.REL_USED_OT.grvSelf());
		usedOTTable.getChildren().remove(usedOTTable.getSearchBar());
		
		// Used N Assignment
		((AMCatalog) this.getViewModelCatalog().getModel())
		        .addAllAdditionalListRelations(SpecANP8.REL_BELONGS_TO_AM.grvOther());
		// The ANP8 relation was just added to the AM list relations, so the ANP8 reference that
		// UsedNCatalog reads also comes with AM list entries. The catalog is given the selected
		// AM's backup rather than the live property.
		UsedNCatalog usedNCat = new UsedNCatalog(selectedAM.backupPropertyAsVPOP());
		VPlanObjectAssignmentTreeTable usedNTable = this.addVPOAssignmentTable("Verwendete Nachrichten", usedNCat, SpecANP8.REL_USED_N.grvSelf());
		usedNTable.getChildren().remove(usedNTable.getSearchBar());
		
		usedNTable.getVpoTable().addColumn(UsedNCatalog.ANP6_VPLAN_IDS);
		// After unbinding, the parent ref is set only by UsedNCatalog's own listener, which stores
		// the ANP8 TID.
		usedNCat.parentRefProperty().unbind();
		// A null flag is not equal to true, so the table stays editable unless the flag is exactly
		// true.
		usedNTable.editableProperty().bind(selectedAM.getProperty(SpecAM.DETERMINE_USED_N_ACCORDING_TO_A).isNotEqualTo(true));
		
		// Handling P
		this.addVPOTable(SpecP.REL_HANDLED_AM.grvOther());
		
		// Conversion rules
		this.addDetailsBox("Konvertierungsregeln", new Accordion(new TitledPane("XSD-Generierung Akte (leer)", new VBox())), true);
		
		/* NEW AM DIALOG */
		this.getVPOList().setNewVPODialogInitializer(dialog -> {
			// The new-AM dialog gets an extra text area for the projects field.
			return dialog.addFieldStringTextArea(SpecAM.PROJECTS, true);
		});
	}
}
