/*
 * Builds the editing view for SK objects: a searchable SK list with editable detail fields, plus
 * nested sub-views for related child objects. Each child catalog binds its parent reference to the
 * selection property of the view that encloses it, and derives its query context clause from that
 * parent's TID, so selecting a parent re-scopes every dependent list. The nesting runs from SK to
 * K, DO and WB lists. Each DO has a list of the DOAs it owns and a list of the DOAs that reference
 * it. Each WB has a WBO list and a list of the DOAs that reference it. DOACatalog folds two
 * alternative reference relations into one synthetic relation so the DOA table and details can
 * show a single reference.
 */
package valmero.fplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.MetaDataFieldSearchBar;
import component.RefObjectBox;
import component.VPlanObjectDisplay;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.NestedMetaRelationColumn;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.Pane;

import lpt.GeneralVPlanObjectView;

import model.catalog.RelationObjectUsedObjectsCatalog;

import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecDO;
import queries.spec.SpecDOA;
import queries.spec.SpecFP2I;
import queries.spec.SpecK;
import queries.spec.SpecKT;
import queries.spec.SpecSK;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecWB;
import queries.spec.SpecWBO;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.ContextInfo;
import util.DataUtils;
import util.MultiLineLabel;
import util.MultiLineTextArea;
import util.QueryUtils;

public class SKView extends GeneralVPlanObjectView {

	/**
	 * Top-level catalog of SK objects. It also loads WITH_DATA_OBJECTS as a list field, which
	 * initialize later looks up as a table column.
	 */
	public static class SKCatalog extends VPlanObjectCatalog {

		public SKCatalog() {
			super(ObjectClass.SK);
			addAdditionalListFields(SpecSK.WITH_DATA_OBJECTS);
		}
	}

	/**
	 * Hands the SpecFP2I relation pair REL_BELONGS_TO_SK and REL_ASSIGNED_SKT to the base catalog.
	 * Unlike the child catalogs below, it binds no parent reference here.
	 */
	public static class AssignedSKTCatalog extends RelationObjectUsedObjectsCatalog {

		public AssignedSKTCatalog() {
			super(SpecFP2I.REL_BELONGS_TO_SK.grvSelf(), SpecFP2I.REL_ASSIGNED_SKT.grvSelf());
		}
	}

	public static class KCatalog extends ChildVPlanObjectCatalog {

		/**
		 * Maps the one-step path over REL_BELONGS_TO_KT to the three fields fetched along it. The
		 * map is immutable and shared by every instance, and is read after each detail query.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(Arrays.asList(SpecK.REL_BELONGS_TO_KT.grvSelf()),
						Sets.<MetaDataField<?>> newHashSet(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID, SpecKT.ADAPTER_TYPE))
				.build();

		/**
		 * requireNonNull makes a missing parent property fail at construction with a
		 * NullPointerException, not later inside the binding.
		 */
		public KCatalog(VPlanObjectProperty parentSK) {
			super(ObjectClass.K);
			parentRefProperty().bind(Objects.requireNonNull(parentSK));
			// The binding depends on parentRefProperty, so it is recomputed each time the selected
			// SK changes. While no parent TID is available it yields null instead of a criterion.
			contextClauseProperty().bind(Bindings.<ContextClause> createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;
				ContextCriterion relatedToSK = ContextCriterion.builder(SpecK.REL_BELONGS_TO_SK.grvSelf())
						.relatedTo(getParentTID()).build();
				ContextClause ctx = ContextClause.builder().add(relatedToSK).build();
				return ctx;
			}, parentRefProperty()));
			addTrackedRelations(SpecK.REL_BELONGS_TO_SK.grvSelf(), SpecK.REL_BELONGS_TO_KT.grvSelf());
		}

		/**
		 * Runs the base detail query, then a second query round for the KT fields in
		 * ADDITIONAL_DETAILS_RELATIONS. It returns the object produced by the base call, now
		 * enriched. A QuerySenderException from either step propagates.
		 */
		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty e) throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(e);
			// The helper takes a list, so the single detailed object is wrapped.
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			return detailedVPOP;
		}

	}

	/**
	 * Same parent-scoping pattern as KCatalog, keyed on REL_PARENT_SK. Its data list also drives
	 * the enabled state of the SK checkbox in initialize.
	 */
	public static class DOCatalog extends ChildVPlanObjectCatalog {

		public DOCatalog(VPlanObjectProperty parentSK) {
			super(ObjectClass.DO);
			parentRefProperty().bind(Objects.requireNonNull(parentSK));
			contextClauseProperty().bind(Bindings.<ContextClause> createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;
				ContextCriterion relatedToSK = ContextCriterion.builder(SpecDO.REL_PARENT_SK.grvSelf())
						.relatedTo(getParentTID()).build();
				ContextClause ctx = ContextClause.builder().add(relatedToSK).build();
				return ctx;
			}, parentRefProperty()));
			// The base-type relation is both loaded for the list and tracked, so the DO details
			// can display it.
			addAllAdditionalListRelations(SpecDO.REL_BASE_TYPE_DO.grvSelf());
			addTrackedRelations(SpecDO.REL_BASE_TYPE_DO.grvSelf());
		}
	}

	public static class DOACatalog extends ChildVPlanObjectCatalog {

		/**
		 * Synthetic relation used only as a field key. setReferencedDOWB writes it, and the DOA
		 * table column and details display read it. Only the self display title and cardinality
		 * One are defined; every other accessor returns null.
		 */
		public static final MetaRelation REL_REFERENCED_DOWB = new MetaRelation() {

			@Override public ObjectClass getSelf() { return null; }
			@Override public ObjectClass getOther() { return null; }
			@Override public String getName() { return null; }
			@Override public String getDisplayTitleSelf() { return "Verweis auf Datenobjekt/Wertebereich"; }
			@Override public String getDisplayTitleOther() { return null; }
			@Override public Cardinality getCardinalitySelf() { return Cardinality.One; }
			@Override public Cardinality getCardinalityOther() { return null; }
		};

		public DOACatalog(VPlanObjectProperty parentDO) {
			super(ObjectClass.DOA);
			parentRefProperty().bind(Objects.requireNonNull(parentDO));
			contextClauseProperty().bind(Bindings.<ContextClause> createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;
				ContextCriterion relatedToDO = ContextCriterion.builder(SpecDOA.REL_PARENT_DO.grvSelf())
						.relatedTo(getParentTID()).build();
				ContextClause ctx = ContextClause.builder().add(relatedToDO).build();
				return ctx;
			}, parentRefProperty()));
			addAllAdditionalListRelations(SpecDOA.REL_REFERENCED_DO.grvSelf(), SpecDOA.REL_REFERENCED_WB.grvSelf());
			addTrackedRelations(SpecDOA.REL_REFERENCED_DO.grvSelf(), SpecDOA.REL_REFERENCED_WB.grvSelf());
		}

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			List<VPlanObjectProperty> objects = super.sendFillListQuery();
			for(VPlanObjectProperty vpop : objects) {
				setReferencedDOWB(vpop);
			}
			return objects;
		}

		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty vpop = super.sendFillDetailsQuery(element);
			setReferencedDOWB(vpop);
			return vpop;
		}

		/**
		 * Prefers the DO reference and falls back to the WB reference. For example, if
		 * REL_REFERENCED_DO is empty and REL_REFERENCED_WB holds object W, the synthetic field
		 * becomes W. If both are set, the DO wins. If both are empty, the field is left as it was.
		 */
		private void setReferencedDOWB(VPlanObjectProperty element) {
			VPlanObjectProperty refObject = element.getProperty(SpecDOA.REL_REFERENCED_DO);
			if(!refObject.containsNullProperty().get()) {
				element.setField(REL_REFERENCED_DOWB, refObject.get());
			} else {
				refObject = element.getProperty(SpecDOA.REL_REFERENCED_WB);
				if(!refObject.containsNullProperty().get()) {
					element.setField(REL_REFERENCED_DOWB, refObject.get());
				}
			}
		}
	}

	/**
	 * Also lists DOA objects, but scoped by REL_REFERENCED_DO rather than REL_PARENT_DO. It
	 * therefore shows the DOAs that point at the selected DO, not those it owns.
	 */
	public static class DOReferencingDOACatalog extends ChildVPlanObjectCatalog {

		public DOReferencingDOACatalog(VPlanObjectProperty selectedDO) {
			super(ObjectClass.DOA);
			parentRefProperty().bind(Objects.requireNonNull(selectedDO));
			contextClauseProperty().bind(Bindings.<ContextClause> createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;
				ContextCriterion relatedToDO = ContextCriterion.builder(SpecDOA.REL_REFERENCED_DO.grvSelf())
						.relatedTo(getParentTID()).build();
				ContextClause ctx = ContextClause.builder().add(relatedToDO).build();
				return ctx;
			}, parentRefProperty()));
			// REL_PARENT_DO is tracked because the view for this catalog adds an owning-DO column
			// and detail row.
			addTrackedRelations(SpecDOA.REL_PARENT_DO.grvSelf());
		}
	}

	/**
	 * Same parent-scoping pattern, keyed on SpecWB.REL_PARENT_SK. The base-type relation is loaded
	 * and tracked for the WB details.
	 */
	public static class WBCatalog extends ChildVPlanObjectCatalog {

		public WBCatalog(VPlanObjectProperty parentSK) {
			super(ObjectClass.WB);
			parentRefProperty().bind(Objects.requireNonNull(parentSK));
			contextClauseProperty().bind(Bindings.<ContextClause> createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;
				ContextCriterion relatedToSK = ContextCriterion.builder(SpecWB.REL_PARENT_SK.grvSelf())
						.relatedTo(getParentTID()).build();
				ContextClause ctx = ContextClause.builder().add(relatedToSK).build();
				return ctx;
			}, parentRefProperty()));
			addAllAdditionalListRelations(SpecWB.REL_BASE_TYPE_WB.grvSelf());
			addTrackedRelations(SpecWB.REL_BASE_TYPE_WB.grvSelf());
		}
	}

	/**
	 * WBO objects are scoped by REL_PARENT_WB, with no extra list relations.
	 */
	public static class WBOCatalog extends ChildVPlanObjectCatalog {

		public WBOCatalog(VPlanObjectProperty parentWB) {
			super(ObjectClass.WBO);
			parentRefProperty().bind(Objects.requireNonNull(parentWB));
			contextClauseProperty().bind(Bindings.<ContextClause> createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;
				ContextCriterion relatedToWB = ContextCriterion.builder(SpecWBO.REL_PARENT_WB.grvSelf())
						.relatedTo(getParentTID()).build();
				ContextClause ctx = ContextClause.builder().add(relatedToWB).build();
				return ctx;
			}, parentRefProperty()));
		}
	}

	/**
	 * Counterpart of DOReferencingDOACatalog for WB objects, scoped by REL_REFERENCED_WB to the
	 * selected WB.
	 */
	public static class WBReferencingDOACatalog extends ChildVPlanObjectCatalog {

		public WBReferencingDOACatalog(VPlanObjectProperty selectedWB) {
			super(ObjectClass.DOA);
			parentRefProperty().bind(Objects.requireNonNull(selectedWB));
			contextClauseProperty().bind(Bindings.<ContextClause> createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;
				ContextCriterion relatedToWB = ContextCriterion.builder(SpecDOA.REL_REFERENCED_WB.grvSelf())
						.relatedTo(getParentTID()).build();
				ContextClause ctx = ContextClause.builder().add(relatedToWB).build();
				return ctx;
			}, parentRefProperty()));
			addTrackedRelations(SpecDOA.REL_PARENT_DO.grvSelf());
		}
	}

	public SKView() {
		// The new and delete button labels are composed from the SK display name.
		super(new SKCatalog(), ObjectClass.SK, "Neue " + ObjectClass.SK.getDisplayName(), ObjectClass.SK.getDisplayName() + " löschen");
	}

	@Override
	protected void initialize() {
		super.initialize();

		// The column header is shortened to "DO", and the minimum width is then fitted to that
		// shorter text.
		TreeTableColumn<?, ?> tclWithDataObjects = getVPOList().getObjectTable().getColumn(SpecSK.WITH_DATA_OBJECTS);
		tclWithDataObjects.setText("DO");
		ComponentUtils.setColumnMinWidthByTextWidth(tclWithDataObjects);

		// This single selection property feeds the detail bindings and the K, DO and WB catalogs,
		// so all of them follow the same selected SK.
		VPlanObjectProperty selectedSK = getViewModelCatalog().selectedItemProperty();

		// Created before the details rows because the checkbox binding at 286 needs its data list.
		DOCatalog doCat = new DOCatalog(selectedSK);

		DetailsGridPane skDetails = getVbxObjectDetails().getDetailsGrid();

		TextField txfManufacturer = new TextField();
		skDetails.addRow(new Label(SpecSK.MANUFACTURER.getDisplayTitle()), txfManufacturer);
		txfManufacturer.textProperty().bindBidirectional(selectedSK.getProperty(SpecSK.MANUFACTURER));

		TextField txfVersionNumbers = new TextField();
		skDetails.addRow(new Label(SpecSK.VERSION_NUMBERS.getDisplayTitle()), txfVersionNumbers);
		txfVersionNumbers.textProperty().bindBidirectional(selectedSK.getProperty(SpecSK.VERSION_NUMBERS));

		CheckBox cbxWithDataObjects = new CheckBox();
		skDetails.addRow(new Label(SpecSK.WITH_DATA_OBJECTS.getDisplayTitle()), cbxWithDataObjects);
		cbxWithDataObjects.selectedProperty().bindBidirectional(selectedSK.getProperty(SpecSK.WITH_DATA_OBJECTS));
		// The checkbox is disabled while the selected SK has any DO. For example, with three DOs
		// the flag cannot be toggled, and with none it can.
		cbxWithDataObjects.disableProperty().bind(doCat.getData().emptyProperty().not());

		AssignedSKTCatalog assignedSKTCat = new AssignedSKTCatalog();
		VPlanObjectAssignmentTreeTable assignedSKTTable = addVPOAssignmentTableVPORefObject("Zugeordnete Softwarekomponententypen", assignedSKTCat, SpecFP2I.REL_ASSIGNED_SKT.grvSelf());
		// The search bar is taken out of the assignment table layout.
		assignedSKTTable.getChildren().remove(assignedSKTTable.getSearchBar());

		KCatalog kCat = new KCatalog(selectedSK);

		VPlanObjectView kView = new VPlanObjectView(kCat, ObjectClass.K, "Neuer " + ObjectClass.K.getDisplayName(), ObjectClass.K.getDisplayName() + " löschen") {

			@Override
			protected void initialize() {
				// Forwards the K view's lock state one way to this view's locked property.
				locked.addListener((obs, oldValue, newValue) -> SKView.this.locked.set((newValue)));
				setOrientation(Orientation.VERTICAL);
				getVPOList().getChildren().remove(getVPOList().getContextBox());

				// Requests ADAPTER_TYPE plus the default list fields along REL_BELONGS_TO_KT, so
				// the columns added next have values to show.
				kCat.addAdditionalListRelationPath(
						Sets.union(
								Sets.<MetaDataField<?>>newHashSet(SpecKT.ADAPTER_TYPE),
								VPlanObjectCatalog.DEFAULT_LIST_RELATION_FIELDS),
						SpecK.REL_BELONGS_TO_KT.grvSelf());

				// Both columns are inserted at index 0, so the adapter-type column added at 312
				// ends up first and this relation column second.
				getVPOList().getObjectTable().addColumn(0, SpecK.REL_BELONGS_TO_KT.grvSelf(), "Adaptertyp");
				@SuppressWarnings({ "rawtypes", "unchecked" })
				MetaDataFieldColumn<SpecKT.AdapterType> tclAdapterType = new MetaDataFieldColumn<>(SpecKT.ADAPTER_TYPE, "Art", SpecK.REL_BELONGS_TO_KT);
				// Table cells show the enum value's abbreviation instead of its full value.
				tclAdapterType.setCellConverter(at -> at.getAbbreviation());
				getVPOList().getObjectTable().addColumn(0, tclAdapterType);
				relationFieldCatalogs.put(SpecK.REL_BELONGS_TO_KT.grvSelf(), new VPlanObjectCatalog(ObjectClass.KT));

				VPlanObjectProperty selectedK = getViewModelCatalog().selectedItemProperty();

				DetailsGridPane kDetails = getVbxObjectDetails().getDetailsGrid();
				TextArea txaAdapterConfigurationFields = new MultiLineTextArea();
				txaAdapterConfigurationFields.textProperty().bindBidirectional(selectedK.getProperty(SpecK.ADAPTER_CONFIGURATION_FIELDS));
				kDetails.addRow(new Label(SpecK.ADAPTER_CONFIGURATION_FIELDS.getDisplayTitle()), txaAdapterConfigurationFields);
				RefObjectBox ktBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecK.REL_BELONGS_TO_KT.grvSelf()), selectedK, SpecK.REL_BELONGS_TO_KT.grvSelf(), this);
				kDetails.addRow(new Label(SpecK.REL_BELONGS_TO_KT.getDisplayTitleSelf()), ktBox);
				addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecK.REL_BELONGS_TO_KT.grvSelf())));

				// Builds a fresh regular dialog for K rather than extending the supplied one. A
				// result modifier attaches the SK selected at the moment the result is built.
				getVPOList().setNewVPODialogInitializer(dialog -> {
					dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());

					dialog.addFieldStringTextArea(SpecK.ADAPTER_CONFIGURATION_FIELDS, true);
					dialog.addVPlanObjectChoice(SpecK.REL_BELONGS_TO_KT);
					dialog.addResultModifier(vpop -> {
						vpop.setField(SpecK.REL_BELONGS_TO_SK, selectedSK.get());
					});
					return dialog;
				});

			}
		};
		addDetailsBox(SpecK.REL_BELONGS_TO_SK.getDisplayTitleOther(), getContextButtons(SpecK.REL_BELONGS_TO_KT), kView, true);
		addDetailsBox("Import XSD-Dateien (leer)", new Pane(), false);

		// Read-only DO view: null button labels, the new/delete box removed, and immutable
		// details.
		VPlanObjectView doView = new VPlanObjectView(doCat, ObjectClass.DO, null, null) {

			@Override
			protected void initialize() {
				setOrientation(Orientation.VERTICAL);
				getVPOList().getObjectTable().setMinHeight(150);
				getVPOList().getObjectTable().setPrefHeight(250);
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
				getVbxObjectDetails().setImmutable();
				setVPOListMinimizeEnabled(true);

				VPlanObjectProperty selectedDO = getViewModelCatalog().selectedItemProperty();

				DetailsGridPane doDetails = getVbxObjectDetails().getDetailsGrid();

				TextField txfDomain = new TextField();
				txfDomain.setEditable(false);
				// The text field is non-editable, so the bidirectional binding only ever moves
				// values into the field.
				txfDomain.textProperty().bindBidirectional(selectedDO.getProperty(SpecDO.DOMAIN));
				doDetails.addRow(new Label(SpecDO.DOMAIN.getDisplayTitle()), txfDomain);

				VPlanObjectDisplay baseTypeDO = new VPlanObjectDisplay(selectedDO.getProperty(SpecDO.REL_BASE_TYPE_DO));
				doDetails.addRow(new Label(SpecDO.REL_BASE_TYPE_DO.getDisplayTitleSelf()), baseTypeDO);

				// Bound to this nested view's selected DO, not the SK, so DOA lists follow the DO
				// selection.
				DOACatalog doaCat = new DOACatalog(selectedDO);

				VPlanObjectView doaView = new VPlanObjectView(doaCat, ObjectClass.DOA, null, null) {

					@Override
					protected void initialize() {
						setOrientation(Orientation.VERTICAL);
						getVPOList().getObjectTable().setMinHeight(150);
						getVPOList().getObjectTable().setPrefHeight(250);
						getVPOList().getChildren().remove(getVPOList().getContextBox());
						getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());

						// Drops the last two table columns and appends one merged column for the
						// synthetic relation. For example, with 6 columns, indexes 4 and 5 go and
						// the merged column takes index 4. With fewer than two columns, the remove
						// call throws.
						int numCols = getVPOList().getObjectTable().getColumns().size();
						getVPOList().getObjectTable().getColumns().remove(numCols-2, numCols);
						getVPOList().getObjectTable().getColumns().add(new NestedMetaRelationColumn(DOACatalog.REL_REFERENCED_DOWB));

						getVbxObjectDetails().setImmutable();
						setVPOListMinimizeEnabled(true);

						VPlanObjectProperty selectedDOA = getViewModelCatalog().selectedItemProperty();

						DetailsGridPane doaDetails = getVbxObjectDetails().getDetailsGrid();

						Label lblElementContextType = new Label();
						lblElementContextType.textProperty().bind(selectedDOA.getProperty(SpecDOA.XML_ELEMENT_CONTEXT_TYPE).asString());
						doaDetails.addRow(new Label(SpecDOA.XML_ELEMENT_CONTEXT_TYPE.getDisplayTitle()), lblElementContextType);

						CheckBox cbxIsAttribute = new CheckBox();
						// Display only: disabled, and bound one way from the selected DOA.
						cbxIsAttribute.setDisable(true);
						cbxIsAttribute.selectedProperty().bind(selectedDOA.getProperty(SpecDOA.XML_IS_ATTRIBUTE));
						doaDetails.addRow(new Label(SpecDOA.XML_IS_ATTRIBUTE.getDisplayTitle()), cbxIsAttribute);

						VPlanObjectDisplay referencedDBWB = new VPlanObjectDisplay(selectedDOA.getProperty(DOACatalog.REL_REFERENCED_DOWB));
						doaDetails.addRow(new MultiLineLabel("Verweis auf\nDatenobjekt/Wertebereich"), referencedDBWB);
					}

				};
				addDetailsBox(SpecDOA.REL_PARENT_DO.getDisplayTitleOther(), doaView, true);

				// Shares selectedDO with doaCat, so both DOA lists switch together when a DO is
				// picked.
				DOReferencingDOACatalog doReferencingDOACat = new DOReferencingDOACatalog(selectedDO);

				VPlanObjectView doReferencingDOAView = new VPlanObjectView(doReferencingDOACat, ObjectClass.DOA, null, null) {

					@Override
					protected void initialize() {
						setOrientation(Orientation.VERTICAL);
						getVPOList().getChildren().remove(getVPOList().getContextBox());
						getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
						getVbxObjectDetails().setImmutable();

						// Adds REL_PARENT_DO as a list relation before the "Datenobjekt" column at
						// 416 reads it.
						doReferencingDOACat.addAllAdditionalListRelations(SpecDOA.REL_PARENT_DO.grvSelf());
						getVPOList().getObjectTable().addColumn(0, SpecDOA.REL_PARENT_DO.grvSelf(), "Datenobjekt");

						VPlanObjectProperty selectedDOA = getViewModelCatalog().selectedItemProperty();

						DetailsGridPane doaDetails = getVbxObjectDetails().getDetailsGrid();

						VPlanObjectDisplay parentDO = new VPlanObjectDisplay(selectedDOA.getProperty(SpecDOA.REL_PARENT_DO));
						doaDetails.addRow(new Label("Datenobjekt"), parentDO);
					}
				};
				addDetailsBox(SpecDOA.REL_REFERENCED_DO.getDisplayTitleOther(), doReferencingDOAView, true);
			}
		};
		addDetailsBox(SpecDO.REL_PARENT_SK.getDisplayTitleOther(), doView, true);

		// Bound to the selected SK like doCat, but it does not affect the checkbox.
		WBCatalog wbCat = new WBCatalog(selectedSK);

		VPlanObjectView wbView = new VPlanObjectView(wbCat, ObjectClass.WB, null, null) {

			@Override
			protected void initialize() {
				// Same read-only layout as the DO view, for WB objects.
				setOrientation(Orientation.VERTICAL);
				getVPOList().getObjectTable().setMinHeight(150);
				getVPOList().getObjectTable().setPrefHeight(250);
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
				getVbxObjectDetails().setImmutable();
				setVPOListMinimizeEnabled(true);

				VPlanObjectProperty selectedWB = getViewModelCatalog().selectedItemProperty();

				DetailsGridPane wbDetails = getVbxObjectDetails().getDetailsGrid();

				TextField txfDomain = new TextField();
				txfDomain.setEditable(false);
				txfDomain.textProperty().bindBidirectional(selectedWB.getProperty(SpecWB.DOMAIN));
				wbDetails.addRow(new Label(SpecWB.DOMAIN.getDisplayTitle()), txfDomain);

				VPlanObjectDisplay baseTypeWB = new VPlanObjectDisplay(selectedWB.getProperty(SpecWB.REL_BASE_TYPE_WB));
				wbDetails.addRow(new Label(SpecWB.REL_BASE_TYPE_WB.getDisplayTitleSelf()), baseTypeWB);

				// Bound to the nested view's selected WB, so the WBO list follows the WB
				// selection.
				WBOCatalog wboCat = new WBOCatalog(selectedWB);

				VPlanObjectView wboView = new VPlanObjectView(wboCat, ObjectClass.WBO, null, null) {

					@Override
					protected void initialize() {
						setOrientation(Orientation.VERTICAL);
						getVPOList().getObjectTable().setMinHeight(150);
						getVPOList().getObjectTable().setPrefHeight(250);
						getVPOList().getChildren().remove(getVPOList().getContextBox());
						getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
						getVbxObjectDetails().setImmutable();
						setVPOListMinimizeEnabled(true);

						VPlanObjectProperty selectedWBO = getViewModelCatalog().selectedItemProperty();
					}
				};
				addDetailsBox(SpecWBO.REL_PARENT_WB.getDisplayTitleOther(), wboView, true);

				// Shares selectedWB with wboCat. Like the DO-referencing view, its view adds the
				// owning DO as a column and a detail row.
				WBReferencingDOACatalog wbReferencingDOACat = new WBReferencingDOACatalog(selectedWB);

				VPlanObjectView wbReferencingDOAView = new VPlanObjectView(wbReferencingDOACat, ObjectClass.DOA, null, null) {

					@Override
					protected void initialize() {
						setOrientation(Orientation.VERTICAL);
						getVPOList().getChildren().remove(getVPOList().getContextBox());
						getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
						getVbxObjectDetails().setImmutable();

						wbReferencingDOACat.addAllAdditionalListRelations(SpecDOA.REL_PARENT_DO.grvSelf());
						getVPOList().getObjectTable().addColumn(0, SpecDOA.REL_PARENT_DO.grvSelf(), "Datenobjekt");

						VPlanObjectProperty selectedDOA = getViewModelCatalog().selectedItemProperty();

						DetailsGridPane doaDetails = getVbxObjectDetails().getDetailsGrid();

						VPlanObjectDisplay parentDO = new VPlanObjectDisplay(selectedDOA.getProperty(SpecDOA.REL_PARENT_DO));
						doaDetails.addRow(new Label("Datenobjekt"), parentDO);
					}
				};
				addDetailsBox(SpecDOA.REL_REFERENCED_WB.getDisplayTitleOther(), wbReferencingDOAView, true);
			}
		};
		addDetailsBox(SpecWB.REL_PARENT_SK.getDisplayTitleOther(), wbView, true);

		// The SK creation dialog gets the three SK fields edited in the details grid. Only the
		// WITH_DATA_OBJECTS field passes the extra true flag.
		getVPOList().setNewVPODialogInitializer(dialog1 ->
				dialog1
						.addField(SpecSK.MANUFACTURER.getDisplayTitle(), SpecSK.MANUFACTURER)
						.addField(SpecSK.VERSION_NUMBERS.getDisplayTitle(), SpecSK.VERSION_NUMBERS)
						.addField(SpecSK.WITH_DATA_OBJECTS.getDisplayTitle(), SpecSK.WITH_DATA_OBJECTS, true));
	}

	@Override
	protected void initSearchBar() {
		super.initSearchBar();
		MetaDataFieldSearchBar.setUpMetaDataFields(getViewModelCatalog(), getVPOList().getSearchBar(), DataUtils.DISPLAY_TITLE, SpecSK.MANUFACTURER, SpecSK.WITH_DATA_OBJECTS);
	}
}
