/*
 * Builds the editor for VL objects: a list with a type column, a details grid whose controls are
 * bound both ways to the selected VL's fields, reference boxes for its VP and VO relations, a
 * nested view of the VPNR objects that refer to it, and assignment boxes for used VLs, used VPs
 * and sublicensee VOs. All of these share one selected-item property. Filters reach it through
 * callables, so they use whatever VL is selected when they run. relationFieldCatalogs must be
 * filled before the boxes that read from it are created, so initialize registers catalogs first
 * and builds controls afterwards.
 */
package valmero.management;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;
import catalog.filter.CatalogFilter;
import catalog.filter.ConditionalFilterWrapper;
import catalog.filter.ExclusiveCatalogFilter;
import catalog.filter.NotInRelationFilter;
import catalog.filter.RejectTIDFilter;

import component.DetailsGridPane;
import component.MetaDataFieldSearchBar;
import component.RefObjectBox;
import component.VPlanObjectAssignmentBox;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import queries.data.ObjectClass;
import queries.data.search.Combinator;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.SpecVL;
import queries.spec.SpecVP;
import queries.spec.SpecVPN;
import queries.spec.SpecVPNR;
import queries.spec.SpecVPlanObject;

import util.ComponentUtils;
import util.CustomBindings;
import util.DataUtils;
import util.IntegerTextField;
import util.MultiLineLabel;
import util.MultiLineTextArea;

public class VLView extends VPlanObjectView {
	
	/**
	 * Lists the VPN objects offered for a VPNR's refers-to-VPN field, narrowed by the currently
	 * selected VL through a context clause.
	 */
	public static class VPNRRefersToVPNCatalog extends ChildVPlanObjectCatalog {
		
		public VPNRRefersToVPNCatalog(VPlanObjectProperty selectedVL) {
			super(ObjectClass.VPN);
			
			// Throws NullPointerException at construction if no property is given; the binding
			// then makes the parent reference follow the selected VL.
			parentRefProperty().bind(Objects.requireNonNull(selectedVL));
			contextClauseProperty().bind(
					Bindings.createObjectBinding(() -> {
						// With no VL selected the binding yields a null clause; it is recomputed
						// whenever parentRefProperty changes.
						if(getParentTID() == null) {
							return null;
						}
						
						// @formatter:off
						ContextCriterion relatedToLicensedVP = ContextCriterion.builder(SpecVPN.REL_BELONGS_TO_VP.grvSelf(), SpecVL.REL_BELONGS_TO_VP.grvOther())
								.relatedTo(getParentTID())
								.build();
						// The first criterion matches VPNs whose belongs-to-VP target is the VL's
						// own belongs-to-VP object. This one matches VPNs whose VP is among the
						// VL's used VPs.
						ContextCriterion relatedToUsedVP = ContextCriterion.builder(SpecVPN.REL_BELONGS_TO_VP.grvSelf(), SpecVL.REL_USED_VP.grvOther())
								.relatedTo(getParentTID())
								.build();
						
						// Or-combined, so a VPN qualifies if either criterion matches. For
						// example, a VL that belongs to P1 and uses P2 offers VPNs of both P1 and
						// P2.
						ContextClause ctx = ContextClause.builder()
								.add(relatedToLicensedVP)
								.add(relatedToUsedVP)
								.combinator(Combinator.Or)
								.build();
						// @formatter:on
						
						return ctx;
					}, parentRefProperty()));
		}
		
	}

	public VLView() {
		// Passing null makes the other constructor build its default catalog.
		this(null);
	}

	public VLView(VPlanObjectCatalog catalog) {
		// A null catalog falls back to a new VL catalog that also tracks the belongs-to-VP,
		// licensee and licenser relations.
		super(Optional.ofNullable(catalog).orElse(new VPlanObjectCatalog(ObjectClass.VL) //
				.addTrackedRelations(SpecVL.REL_BELONGS_TO_VP.grvSelf(), SpecVL.REL_LICENSEE_VO.grvSelf(), SpecVL.REL_LICENSER_VO.grvSelf())),
				ObjectClass.VL, "Neue Lizenz", "Lizenz löschen");
	}

	@Override
	protected void initialize() {
		
		// This single property object is captured by every filter, binding and nested view below;
		// it changes value with the selection but is never replaced.
		VPlanObjectProperty selectedVL = getViewModelCatalog().selectedItemProperty();
		
		// Returns the same property on every call, so each filter reads the selection current at
		// evaluation time rather than at construction.
		Callable<VPlanObjectProperty> selectedVLFunc = () -> selectedVL;
		CatalogFilter<VPlanObjectProperty> vlUsedVLFilter = new RejectTIDFilter(selectedVLFunc);
		CatalogFilter<VPlanObjectProperty> vlUsedVPFilter = new NotInRelationFilter(SpecVL.REL_BELONGS_TO_VP.grvSelf(), selectedVLFunc);
		CatalogFilter<VPlanObjectProperty> vlBelongsToVPFilter = new NotInRelationFilter(SpecVL.REL_USED_VP.grvSelf(), selectedVLFunc);
		// Each of the three VO-role filters combines NotInRelation filters for the two other
		// roles. Licenser checks licensee and sublicensee, licensee checks licenser and
		// sublicensee, and sublicensee checks licenser and licensee.
		CatalogFilter<VPlanObjectProperty> vlLicenserFilter = new ExclusiveCatalogFilter<VPlanObjectProperty>() //
				.add(new NotInRelationFilter(SpecVL.REL_LICENSEE_VO.grvSelf(), selectedVLFunc)) //
				.add(new NotInRelationFilter(SpecVL.REL_SUBLICENCEE_VO.grvSelf(), selectedVLFunc));
		CatalogFilter<VPlanObjectProperty> vlLicenseeFilter = new ExclusiveCatalogFilter<VPlanObjectProperty>() //
				.add(new NotInRelationFilter(SpecVL.REL_LICENSER_VO.grvSelf(), selectedVLFunc)) //
				.add(new NotInRelationFilter(SpecVL.REL_SUBLICENCEE_VO.grvSelf(), selectedVLFunc));
		CatalogFilter<VPlanObjectProperty> vlSublicenseeFilter = new ExclusiveCatalogFilter<VPlanObjectProperty>() //
				.add(new NotInRelationFilter(SpecVL.REL_LICENSER_VO.grvSelf(), selectedVLFunc)) //
				.add(new NotInRelationFilter(SpecVL.REL_LICENSEE_VO.grvSelf(), selectedVLFunc));
		
		// Inverted NotInRelation on VPN's belongs-to-VP against the selected VL's belongs-to-VP
		// property. The VO filter that follows is also inverted; it checks the sublicensee
		// relation always, and the licensee relation only while the VL's licensee property reports
		// containsNullProperty as false.
		CatalogFilter<VPlanObjectProperty> vpnrReferencedVPNFilter = new NotInRelationFilter(SpecVPN.REL_BELONGS_TO_VP.grvOther(),
				() -> selectedVL.getProperty(SpecVL.REL_BELONGS_TO_VP)).invert();
		
		// @formatter:off
		CatalogFilter<VPlanObjectProperty> vpnrReferencedVOFilter = new ExclusiveCatalogFilter<VPlanObjectProperty>()
				.add(new ConditionalFilterWrapper<>(new NotInRelationFilter(SpecVL.REL_LICENSEE_VO.grvSelf(), () -> selectedVL),
						() -> !selectedVL.getProperty(SpecVL.REL_LICENSEE_VO).containsNullProperty().get()))
				.add(new NotInRelationFilter(SpecVL.REL_SUBLICENCEE_VO.grvSelf(), () -> selectedVL))
				.invert();
		// @formatter:on

		relationFieldCatalogs.put(SpecVL.REL_BELONGS_TO_VP.grvSelf(), new VPlanObjectCatalog(ObjectClass.VP).addFilter(vlBelongsToVPFilter));
		// Registered before the RefObjectBoxes below, which fetch these catalogs from
		// relationFieldCatalogs by the same key.
		relationFieldCatalogs.put(SpecVL.REL_LICENSER_VO.grvSelf(), new VPlanObjectCatalog(ObjectClass.VO).addFilter(vlLicenserFilter));
		relationFieldCatalogs.put(SpecVL.REL_LICENSEE_VO.grvSelf(), new VPlanObjectCatalog(ObjectClass.VO).addFilter(vlLicenseeFilter));
		
		// Short title is requested as an extra list field on the filtered VPN catalog, as
		// user-defined id is for the VO catalog on the next put.
		relationFieldCatalogs.put(SpecVPNR.REL_REFERS_TO_VPN.grvSelf(),
				new VPlanObjectCatalog(ObjectClass.VPN) //
						.addFilter(vpnrReferencedVPNFilter).addAdditionalListFields(SpecVPlanObject.SHORT_TITLE));
		relationFieldCatalogs.put(SpecVPNR.REL_REFERS_TO_VO.grvSelf(),
				new VPlanObjectCatalog(ObjectClass.VO) //
						.addFilter(vpnrReferencedVOFilter).addAdditionalListFields(SpecVPlanObject.SHORT_TITLE, SpecVPlanObject.USERDEF_ID));

		
		// Objects which associate the current object to others
		// @formatter:off
		ReferentialVPlanObjectCatalog vpnrCat = new ReferentialVPlanObjectCatalog(Arrays.asList(SpecVPNR.REL_REFERS_TO_VL.grvOther()), false);
		// @formatter:on
		vpnrCat.addTrackedRelations(SpecVPNR.REL_REFERS_TO_VL.grvSelf(), SpecVPNR.REL_REFERS_TO_VO.grvSelf(), SpecVPNR.REL_REFERS_TO_VPN.grvSelf());
		// Makes the VPNR list carry the referenced VO and VPN, which the nested view's two columns
		// show.
		vpnrCat.addAllAdditionalListRelations(SpecVPNR.REL_REFERS_TO_VO.grvSelf(), SpecVPNR.REL_REFERS_TO_VPN.grvSelf());
		// Ties the VPNR catalog to the selected VL's table id, so the nested view lists only VPNRs
		// that refer to the current VL.
		vpnrCat.parentRefProperty().bind(selectedVL.getProperty(SpecVPlanObject.TABLE_ID));
		relationFieldCatalogs.put(SpecVPNR.REL_REFERS_TO_VL.grvSelf(), vpnrCat);
		
		putUsedObjectsCatalog(SpecVL.REL_USED_VL.grvSelf()).addFilter(vlUsedVLFilter);
		putUsedObjectsCatalog(SpecVL.REL_USED_VP.grvSelf()).addFilter(vlUsedVPFilter);
		putUsedObjectsCatalog(SpecVL.REL_SUBLICENCEE_VO.grvSelf()).addFilter(vlSublicenseeFilter);
		
		getVPOList().getObjectTable().addColumn(SpecVL.TYPE, "Art");
		// The type field is also requested from the model, next to the "Art" column added on the
		// line above.
		getViewModelCatalog().getModel().addAdditionalListFields(SpecVL.TYPE);
		
		DetailsGridPane vlDetails = getVbxObjectDetails().getDetailsGrid();
		
		ChoiceBox<SpecVL.Type> chbType = new ChoiceBox<>(FXCollections.observableArrayList(SpecVL.Type.values()));
		vlDetails.addRow(new Label("Lizenzart"), chbType);
		chbType.valueProperty().bindBidirectional(selectedVL.getProperty(SpecVL.TYPE));
		
		// @formatter:off
		vlDetails.addRow(new Label("Lizenziertes Produkt"),
				RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecVL.REL_BELONGS_TO_VP.grvSelf()), selectedVL, SpecVL.REL_BELONGS_TO_VP, 
						"Lizenziertes Produkt wählen", "Produkte", this));
		vlDetails.addRow(new MultiLineLabel("Lizenzgeber/\nServiceanbieter"),
                RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecVL.REL_LICENSER_VO.grvSelf()), selectedVL, SpecVL.REL_LICENSER_VO, 
                		"Lizenzgeber/Serviceanbieter wählen", "Organisationen", this));
		vlDetails.addRow(new Label("Lizenznehmer"),
                RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecVL.REL_LICENSEE_VO.grvSelf()), selectedVL, SpecVL.REL_LICENSEE_VO, 
                		"Lizenznehmer wählen", "Organisationen", this));
		// @formatter:on
		
		TextField txfLicenceLetter = new TextField();
		vlDetails.addRow(new Label("Lizenzbrief"), txfLicenceLetter);
		txfLicenceLetter.textProperty().bindBidirectional(selectedVL.getProperty(SpecVL.LICENCE_LETTER));
		
		TextField txfServiceAgreement = new TextField();
		vlDetails.addRow(new Label("Service Agreement"), txfServiceAgreement);
		txfServiceAgreement.textProperty().bindBidirectional(selectedVL.getProperty(SpecVL.SERVICE_AGREEMENT));
		
		TextField txfPassword = new TextField();
		vlDetails.addRow(new Label("Lizenzpasswort"), txfPassword);
		txfPassword.textProperty().bindBidirectional(selectedVL.getProperty(SpecVL.PASSWORD));
		
		IntegerTextField txfPortalIndex = new IntegerTextField();
		vlDetails.addRow(new Label("Portalindex"), txfPortalIndex);
		// The text field holds a string and the property an integer, so CustomBindings converts in
		// both directions.
		CustomBindings.bindBidirectionalStringInteger(txfPortalIndex.textProperty(), selectedVL.getProperty(SpecVL.PORTAL_INDEX));
		
		TextArea txaPrerequisites = new MultiLineTextArea();
		vlDetails.addRow(new Label("Voraussetzungen"), txaPrerequisites);
		txaPrerequisites.textProperty().bindBidirectional(selectedVL.getProperty(SpecVL.PREREQUISITES));
		
		TextArea txaTerms = new MultiLineTextArea();
		vlDetails.addRow(new Label("Bedingungen"), txaTerms);
		txaTerms.textProperty().bindBidirectional(selectedVL.getProperty(SpecVL.TERMS));
		
		DatePicker dpkFrom = new DatePicker();
		DatePicker dpkTo = new DatePicker();
		// Both pickers share ComponentUtils.LOCALDATE_CONV for parsing and showing typed dates.
		dpkFrom.setConverter(ComponentUtils.LOCALDATE_CONV);
		dpkTo.setConverter(ComponentUtils.LOCALDATE_CONV);
		
		HBox hbxPeriod = new HBox(new Label("von"), dpkFrom, new Label("bis"), dpkTo);
		hbxPeriod.setSpacing(10);
		hbxPeriod.setAlignment(Pos.CENTER_LEFT);
		vlDetails.addRow(new Label("Zeitraum"), hbxPeriod);
		// The pickers hold LocalDate values while the VL period fields are bound through a
		// LocalDate-to-Date conversion.
		CustomBindings.bindLocalDateToDateBidirectional(dpkFrom.valueProperty(), selectedVL.getProperty(SpecVL.PERIOD_FROM));
		CustomBindings.bindLocalDateToDateBidirectional(dpkTo.valueProperty(), selectedVL.getProperty(SpecVL.PERIOD_TO));
		
		// Nested view over vpnrCat. Inside the anonymous subclass, relationFieldCatalogs and
		// newObjectRelationFieldCatalogs are the nested view's own inherited maps, not this
		// VLView's.
		VPlanObjectView vpnrView = new VPlanObjectView((VPlanObjectCatalog) relationFieldCatalogs.get(SpecVPNR.REL_REFERS_TO_VL.grvSelf()), ObjectClass.VPNR,
				"Neues Produktnutzungsrecht", "Produktnutzungsrecht löschen") {
			
			@Override
			protected void initialize() {
				// One-way: a lock in the nested VPNR view also locks this VLView.
				locked.addListener((obs, o, n) -> VLView.this.locked.set(n));
				
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				
				// Separate instances are used for editing existing VPNRs and for the new-object
				// dialog, both limited to VPNs related to the selected VL.
				relationFieldCatalogs.put(SpecVPNR.REL_REFERS_TO_VPN.grvSelf(), new VPNRRefersToVPNCatalog(selectedVL));
				newObjectRelationFieldCatalogs.put(SpecVPNR.REL_REFERS_TO_VPN.grvSelf(), new VPNRRefersToVPNCatalog(selectedVL));
				
				relationFieldCatalogs.put(SpecVPNR.REL_REFERS_TO_VO.grvSelf(), new VPlanObjectCatalog(ObjectClass.VO));
				newObjectRelationFieldCatalogs.put(SpecVPNR.REL_REFERS_TO_VO.grvSelf(), new VPlanObjectCatalog(ObjectClass.VO));
				
				// Clears the default columns so the table shows only the two reference columns.
				getVPOList().getObjectTable().getColumns().clear();
				getVPOList().getObjectTable().addColumn(SpecVPNR.REL_REFERS_TO_VPN.grvSelf());
				getVPOList().getObjectTable().addColumn(SpecVPNR.REL_REFERS_TO_VO.grvSelf());
				
				// This is the nested view's own selection, distinct from selectedVL.
				VPlanObjectProperty selectedVPNR = getViewModelCatalog().selectedItemProperty();
				
				setOrientation(Orientation.VERTICAL);
				
				DetailsGridPane vpnrDetails = getVbxObjectDetails().getDetailsGrid();
				// Clears the inherited default rows so only the two reference boxes below appear.
				vpnrDetails.getChildren().clear();
				
				// @formatter:off
				vpnrDetails.addRow(new Label("Produktnutzung"),
						RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecVPNR.REL_REFERS_TO_VPN.grvSelf()), selectedVPNR, SpecVPNR.REL_REFERS_TO_VPN, 
								"Produktnutzung wählen", "Produktnutzungen"));
				vpnrDetails.addRow(new Label("Organisation"),
		                RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecVPNR.REL_REFERS_TO_VO.grvSelf()), selectedVPNR, SpecVPNR.REL_REFERS_TO_VO, 
		                		"Organisation wählen", "Organisationen"));
				// @formatter:on
				
				getVPOList().setNewVPODialogInitializer(dialog -> {
					// The passed dialog is replaced by a plain VPNR dialog built with the two
					// reference choices.
					dialog = new NewVPlanObjectDialog(ObjectClass.VPNR);
					// @formatter:off
					dialog.addVPlanObjectChoice(SpecVPNR.REL_REFERS_TO_VPN.getDisplayTitleSelf(), SpecVPNR.REL_REFERS_TO_VPN, 
							newObjectRelationFieldCatalogs.get(SpecVPNR.REL_REFERS_TO_VPN.grvSelf()));
					dialog.addVPlanObjectChoice(SpecVPNR.REL_REFERS_TO_VO.getDisplayTitleSelf(), SpecVPNR.REL_REFERS_TO_VO, 
							newObjectRelationFieldCatalogs.get(SpecVPNR.REL_REFERS_TO_VO.grvSelf()));
					// @formatter:on
					dialog.addResultModifier(vpop -> {
						// The owning VL is read when the result is built. The derived title and
						// short title are set after it, so they can use the references set on the
						// new object.
						vpop.setField(SpecVPNR.REL_REFERS_TO_VL, selectedVL.get());
						DataUtils.setDerivedVPNRTitleAndShortTitle(vpop);
					});
					return dialog;
				});
			}
			
		};
		// Shows the nested VPNR view in a details box titled with its plural name.
		addDetailsBox("Produktnutzungsrechte", vpnrView, true);
		
		VPlanObjectAssignmentBox<Integer> vlUsedVLBox = addVPOPAssignCat(SpecVL.REL_USED_VL.grvSelf(), "Benutzte Lizenzen", "Nicht benutzte Lizenzen",
				"Benutzte Lizenzen");
		// The type column added here needs the type field requested on the next line; the search
		// bar then filters on display title and type.
		vlUsedVLBox.setupControls(tbl -> tbl.addColumn(SpecVL.TYPE, "Art"));
		assignmentCats.get(SpecVL.REL_USED_VL.grvSelf()).addAdditionalListFields(SpecVL.TYPE);
		MetaDataFieldSearchBar.setUpMetaDataFields(vlUsedVLBox.getViewModelCatalog(), vlUsedVLBox.getSearchBar(), DataUtils.DISPLAY_TITLE, SpecVL.TYPE);
		
		VPlanObjectAssignmentBox<Integer> vlUsedVPBox = addVPOPAssignCat(SpecVL.REL_USED_VP.grvSelf(), "Benutzte Produkte", "Nicht benutzte Produkte",
				"Benutzte Produkte");
		// Same pattern for used VPs, using the VP type field.
		vlUsedVPBox.setupControls(tbl -> tbl.addColumn(SpecVP.TYPE, "Art"));
		assignmentCats.get(SpecVL.REL_USED_VP.grvSelf()).addAdditionalListFields(SpecVP.TYPE);
		MetaDataFieldSearchBar.setUpMetaDataFields(vlUsedVPBox.getViewModelCatalog(), vlUsedVPBox.getSearchBar(), DataUtils.DISPLAY_TITLE, SpecVP.TYPE);
		
		addVPOPAssignCat(SpecVL.REL_SUBLICENCEE_VO.grvSelf(), "Unterlizenznehmer", "Verfügbare Organisationen", "Unterlizenznehmer");
		
		// Unlike the VPNR dialog, this keeps the dialog passed in and adds the type field and the
		// three reference choices.
		getVPOList().setNewVPODialogInitializer(
		// @formatter:off
				dialog -> dialog
				.addField(SpecVL.TYPE)
				.addVPlanObjectChoice(SpecVL.REL_BELONGS_TO_VP)
				.addVPlanObjectChoice(SpecVL.REL_LICENSER_VO)
				.addVPlanObjectChoice(SpecVL.REL_LICENSEE_VO)
		// @formatter:on
		);
	}
	
	@Override
	protected void initSearchBar() {
		// The base search bar is set up first, then VL-specific metadata fields are added for
		// display title, type, portal index, licence letter and service agreement.
		super.initSearchBar();
		MetaDataFieldSearchBar.setUpMetaDataFields(getViewModelCatalog(), getVPOList().getSearchBar(), DataUtils.DISPLAY_TITLE, SpecVL.TYPE, SpecVL.PORTAL_INDEX, SpecVL.LICENCE_LETTER,
				SpecVL.SERVICE_AGREEMENT
		);
	}

}
