/*
 * Builds the product editor: a VPlanObjectView for VP objects whose details grid edits the
 * selected VP's type, conditions, agreements, prerequisites and validity period. Below that are
 * assignment boxes for base products and included VAs, a nested VPN view whose list follows the
 * selected VP, and tables of VLs that belong to or use the VP. Most parts share the single
 * selectedVP property and its backup copy. Direct edits go through selectedVP, while type-driven
 * UI changes react to the backup: VA box enabling, VA type choices and row visibility. A shared
 * lock object lets the type choice box and the VP's type update each other without looping.
 */
package valmero.management;

import adapter.VPlanObjectProperty;

import catalog.ModelCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;
import catalog.filter.CatalogFilter;
import catalog.filter.CompositeCatalogFilter;
import catalog.filter.ConditionalFilterWrapper;
import catalog.filter.ExclusiveCatalogFilter;
import catalog.filter.MetaDataFieldFilter;
import catalog.filter.RejectTIDFilter;
import catalog.viewmodel.ViewModelTreeTableView;

import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.MetaDataFieldSearchBar;
import component.PlanObjectClassSelection;
import component.VPlanObjectAssignmentBox;
import component.mangos.AssociatedVPANTableCell;
import component.mangos.VATypePlanOCSelection;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import model.catalog.UsedVPANCatalog;

import queries.data.ObjectClass;
import queries.data.Plan;
import queries.data.VPlanObject;
import queries.spec.SpecVA;
import queries.spec.SpecVL;
import queries.spec.SpecVP;
import queries.spec.SpecVPAN;
import queries.spec.SpecVPN;
import queries.spec.SpecVPNR;
import queries.spec.SpecVPlanObject;

import util.ComponentUtils;
import util.CustomBindings;
import util.DataUtils;
import util.MultiLineLabel;
import util.MultiLineTextArea;
import util.TreeItemIterator;

/**
 * View for products (VP) and their possible product usages (VPN).
 */
public class VPView extends VPlanObjectView {

	/**
	 * Passes null, so the other constructor falls back to a new VP catalog.
	 */
	public VPView() {
		this(null);
	}

	/**
	 * A null catalog is replaced by a new VPlanObjectCatalog for ObjectClass.VP, and the two
	 * German strings are handed to the superclass unchanged.
	 */
	public VPView(VPlanObjectCatalog planMgmtViewModel) {
		super(Optional.ofNullable(planMgmtViewModel).orElse(new VPlanObjectCatalog(ObjectClass.VP)), ObjectClass.VP,
				"Neues Produkt", "Produkt löschen");
	}

	/**
	 * Several steps depend on order. vpnCat is created before the type listeners that read its
	 * data. The included-VA catalog's parent binding is removed before the backup listener starts
	 * setting that reference by hand.
	 */
	@Override
	protected void initialize() {
		// selectedVP is one property object reused by every binding and listener below; each reads
		// the current fields when it runs rather than keeping a copy.
		VPlanObjectProperty selectedVP = getViewModelCatalog().selectedItemProperty();

		// The callable returns that same object every time, so the filter built from it reaches
		// whichever VP the property holds when it calls it.
		Callable<VPlanObjectProperty> selectedVPFunc = () -> {
			return selectedVP;
		};

		CatalogFilter<VPlanObjectProperty> vpBasedOnVPFilter = new RejectTIDFilter(selectedVPFunc);

		// putUsedObjectsCatalog returns the catalog for the given relation: the based-on-VP
		// catalog gets the filter, and the included-VA catalog gets VA type and both object class
		// fields as extra list fields.
		putUsedObjectsCatalog(SpecVP.REL_BASED_ON_VP.grvSelf()).addFilter(vpBasedOnVPFilter);

		putUsedObjectsCatalog(SpecVP.REL_INCLUDES_VA.grvSelf()).addAdditionalListFields(SpecVA.TYPE,
				SpecVA.DESCRIBING_OBJECTCLASS, SpecVA.CONTAINED_OBJECTCLASS);

		/*
		 * Fill "VPN" table in VPView with existing VPN objects associated with the
		 * selected VP.
		 */
		ReferentialVPlanObjectCatalog vpnCat = new ReferentialVPlanObjectCatalog(
				SpecVPN.REL_BELONGS_TO_VP.grvOther());
		vpnCat.addTrackedRelations(SpecVPN.REL_BELONGS_TO_VP.grvSelf());
		// The parent reference follows the selected VP's table id, so vpnCat holds the VPNs of the
		// current VP; the type check below and the nested VPN view both work on this data.
		vpnCat.parentRefProperty().bind(selectedVP.getProperty(SpecVPlanObject.TABLE_ID));

		/**
		 * VP type selection
		 */
		getVPOList().getObjectTable().addColumn(SpecVP.TYPE, "Art");
		// Loads the VP type into the catalog's list data to back the "Art" column added just
		// above.
		getViewModelCatalog().getModel().addAdditionalListFields(SpecVP.TYPE);

		DetailsGridPane vpDetails = getVbxObjectDetails().getDetailsGrid();

		// Offers every VP type; whether a choice fits the existing VPNs is checked in the value
		// listener below, not here.
		ChoiceBox<SpecVP.Type> chbType = new ChoiceBox<>(FXCollections.observableArrayList(SpecVP.Type.values()));

		vpDetails.addRow(new Label("Produktart"), chbType);

		// Keeps the type choice box and the selected VP's type in sync; the lock prevents feedback loops:
		ObjectProperty<Observable> lock = new SimpleObjectProperty<>();
		// Model-to-box direction: the box value is set while the lock holds this observable, so
		// both box listeners below see a non-null lock and neither re-validates nor writes the
		// value back.
		selectedVP.getProperty(SpecVP.TYPE).addListener((obs, o, n) -> {
			if (lock.get() == null) {
				lock.set(obs);
				try {
					chbType.setValue(n);
				} finally {
					lock.set(null);
				}
			}
		});

		/*
		 * If VPNs already exist for the selected VP...
		 */
		chbType.valueProperty().addListener(obs -> {
			// Skipped whenever the lock is held, that is when the value was pushed from the model
			// or set by the rollback inside this block.
			if (lock.get() == null) {
				lock.set(obs);
				try {
					SpecVP.Type type = chbType.getValue();

					/*
					 * ... new VP type must be compatible with (all) existing VPN object's type(s).
					 */
					if (vpnCat.getData().isEmpty() == false) {
						// Collects the distinct types of the VPNs in vpnCat. Example: existing
						// types {a, b}, new VP type allows {a, c}; the intersection {a} differs
						// from {a, b}, so the warning is shown and the box reverts to the VP's
						// stored type. If {a, b, c} were allowed, the intersection would equal {a,
						// b} and the change would pass.
						Set<SpecVPN.Type> vpnTypes = vpnCat.getData().stream()
								.map(vpn -> vpn.<SpecVPN.Type>getField(SpecVPN.TYPE)).collect(Collectors.toSet());

						/*
						 * Intersect the existing VPN types with the VPN types possible for the new VP type...
						 */
						Sets.SetView<SpecVPN.Type> intersection = Sets.intersection(vpnTypes,
								DataUtils.vpTypeToPossibleVPNTypes.get(type));

						/*
						 * ... and compare with the already existing VPN types. If the intersection does not
						 * contain all existing VPN types, the VP type change is invalid:
						 */
						if (intersection.equals(vpnTypes) == false) {
							/*
							 * Problem alert:
							 */
							DialogHelper.dialog(Alert.AlertType.WARNING, "Fehler", String.format(
									"Ausgewählte VPN-Art %1$s kann nicht verwendet werden, weil zu diesem Produkt "
											+ "Produktnutzungen existieren, deren Produktnutzungsart nicht für "
											+ "%1$s-Produkte verfügbar ist!",
									type.getTitle()), getScene().getWindow(), ButtonType.OK);
							/*
							 * VP type rollback:
							 */
							chbType.setValue(selectedVP.getField(SpecVP.TYPE));
						}
					}
				} finally {
					// Released in finally so an exception in the check or the dialog cannot leave
					// the lock set, which would block every later sync in both directions.
					lock.set(null);
				}
			}
		});

		// Box-to-model write: copies the chosen type into the selected VP unless the lock is held,
		// so values pushed from the model are not written back.
		chbType.valueProperty().addListener((obs, o, n) -> {
			if (lock.get() == null) {
				lock.set(obs);
				try {
					// Setting the VP type fires the model listener above, which does nothing
					// because this listener holds the lock.
					selectedVP.getProperty(SpecVP.TYPE).set(n);
				} finally {
					lock.set(null);
				}
			}
		});

		TextField txfProductConditions = new TextField();
		vpDetails.addRow(new MultiLineLabel("Produktkonditionen"), txfProductConditions);
		// The three text controls are bound both ways to the selected VP's fields, so typing edits
		// the VP and changes to those fields show in the controls.
		txfProductConditions.textProperty().bindBidirectional(selectedVP.getProperty(SpecVP.PRODUCT_CONDITIONS));

		TextField txfProductAgreements = new TextField();
		vpDetails.addRow(new MultiLineLabel("Produktvereinbarungen"), txfProductAgreements);
		txfProductAgreements.textProperty().bindBidirectional(selectedVP.getProperty(SpecVP.PRODUCT_AGREEMENTS));

		TextArea txaPrerequisites = new MultiLineTextArea();
		vpDetails.addRow(new Label("Voraussetzungen"), txaPrerequisites);
		txaPrerequisites.textProperty().bindBidirectional(selectedVP.getProperty(SpecVP.PREREQUISITES));

		DatePicker dpkFrom = new DatePicker();
		DatePicker dpkTo = new DatePicker();
		// Both pickers use the same LocalDate converter from ComponentUtils.
		dpkFrom.setConverter(ComponentUtils.LOCALDATE_CONV);
		dpkTo.setConverter(ComponentUtils.LOCALDATE_CONV);

		HBox hbxPeriod = new HBox(new Label("von"), dpkFrom, new Label("bis"), dpkTo);
		hbxPeriod.setSpacing(10);
		hbxPeriod.setAlignment(Pos.CENTER_LEFT);

		vpDetails.addRow(new Label("Zeitraum"), hbxPeriod);

		// CustomBindings bridges each picker's LocalDate value to the VP's period field in both
		// directions.
		CustomBindings.bindLocalDateToDateBidirectional(dpkFrom.valueProperty(),
				selectedVP.getProperty(SpecVP.PERIOD_FROM));
		CustomBindings.bindLocalDateToDateBidirectional(dpkTo.valueProperty(), selectedVP.getProperty(SpecVP.PERIOD_TO));

		VPlanObjectAssignmentBox<Integer> vpBaseVPBox = addVPOPAssignCat(SpecVP.REL_BASED_ON_VP.grvSelf(),
				"Produkte, auf denen das ausgewählte Produkt basiert", "Verfügbare Produkte", "Basis-Produkte");
		/*
		 * Configure the table columns of the assignment box
		 */
		vpBaseVPBox.setupControls(tbl -> tbl.addColumn(SpecVP.TYPE, "Art"));
		// The column added in setupControls needs the VP type in the assignment catalog's list
		// data; both refer to SpecVP.TYPE.
		assignmentCats.get(SpecVP.REL_BASED_ON_VP.grvSelf()).addAdditionalListFields(SpecVP.TYPE);

		// This box's search bar searches by display title and VP type.
		MetaDataFieldSearchBar.setUpMetaDataFields(vpBaseVPBox.getViewModelCatalog(), vpBaseVPBox.getSearchBar(),
				DataUtils.DISPLAY_TITLE, SpecVP.TYPE);

		VPlanObjectAssignmentBox<Integer> vpIncludesVABox = addVPOPAssignCat(SpecVP.REL_INCLUDES_VA.grvSelf(),
				"Auszüge, die das Produkt umfasst", "Verfügbare Auszüge", "Vom Produkt umfasste Auszüge");
		/*
		 * Configure the table columns of the assignment box
		 */
		vpIncludesVABox.setupControls(tbl -> {
			// Drops the VA type column, then gives the two object class columns short headers with
			// a minimum width fitted to that text.
			tbl.removeColumn(SpecVA.TYPE);
			tbl.getColumn(SpecVA.CONTAINED_OBJECTCLASS).setText("Enth.");
			ComponentUtils.setColumnMinWidthByTextWidth(tbl.getColumn(SpecVA.CONTAINED_OBJECTCLASS));
			tbl.getColumn(SpecVA.DESCRIBING_OBJECTCLASS).setText("Beschr.");
			ComponentUtils.setColumnMinWidthByTextWidth(tbl.getColumn(SpecVA.DESCRIBING_OBJECTCLASS));
		});

		MetaDataFieldSearchBar.setUpMetaDataFields(vpIncludesVABox.getViewModelCatalog(), vpIncludesVABox.getSearchBar(),
				DataUtils.DISPLAY_TITLE, SpecVA.CONTAINED_OBJECTCLASS, SpecVA.DESCRIBING_OBJECTCLASS);

		BooleanProperty hasSelectedVPTypeS = new SimpleBooleanProperty();
		hasSelectedVPTypeS
				.bind(selectedVP.backupPropertyAsVPOP().getProperty(SpecVP.TYPE).isEqualTo(SpecVP.Type.S));

		// The VA box stays disabled while the included-VA catalog has no parent reference, which
		// holds for VP type S.
		vpIncludesVABox.disableProperty()
				.bind(assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).parentRefProperty().isNull());

		/*
		 * The parent reference is set by the backup listener below instead of a binding.
		 */
		assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).parentRefProperty().unbind();

		// Reacts to the backup copy of the selected VP, and only when its table id or type differs
		// from the previous one. Type S sets the parent reference to null, disabling the box; any
		// other type sets the VP's tid. For example, switching a VP from P to S clears it and
		// switching back to P restores it.
		selectedVP.backupProperty().addListener((obs, o, n) -> {
			if (Objects.equals(o.getField(SpecVPlanObject.TABLE_ID), n.getField(SpecVPlanObject.TABLE_ID)) == false
					|| Objects.equals(o.getField(SpecVP.TYPE), n.getField(SpecVP.TYPE)) == false) {
				assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).parentRefProperty()
						.set(n.getField(SpecVP.TYPE) == SpecVP.Type.S ? null : n.getTid());
			}
		});

		// Copies each VP type's allowed VA types into an observable list so it can be handed to
		// the VA type selection.
		Map<SpecVP.Type, ObservableList<SpecVA.Type>> vpTypeToVATypeChoices = DataUtils.vpTypeToPossibleVATypes
				.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> {
					return FXCollections.observableArrayList(e.getValue());
				}));
		// A VP without a type maps to an empty list, so the binding below yields no choices
		// instead of null.
		vpTypeToVATypeChoices.put(null, FXCollections.observableArrayList());

		VATypePlanOCSelection hbxContOC = new VATypePlanOCSelection(true);

		/*
		 * The available VA types depend on the type of the selected VP.
		 */
		ObjectProperty<SpecVP.Type> selectedVPBackupType = selectedVP.backupPropertyAsVPOP()
				.getProperty(SpecVP.TYPE);

		// Recomputed whenever the backup's VP type changes; hbxContOC's list also decides which VA
		// type filters further down are active.
		hbxContOC.vaTypesProperty()
				.bind(Bindings.createObjectBinding(() -> vpTypeToVATypeChoices.get(selectedVPBackupType.get()),
						selectedVPBackupType));

		// Only hbxContOC's VA type list is bound to the VP type; hbxDescOC gets no such binding
		// here.
		VATypePlanOCSelection hbxDescOC = new VATypePlanOCSelection(true);

		hbxContOC.initializeChoices(PlanObjectClassSelection.VA_CONTAINED_OBJECTCLASS_CHOICES, null,
				hbxContOC.vaTypeProperty(), type -> type, null);

		hbxDescOC.initializeChoices(PlanObjectClassSelection.VA_DESCRIBING_OBJECTCLASS_CHOICES, null,
				hbxDescOC.vaTypeProperty(), type -> type, null);

		// Clearing both VA types fires the VA type listener below, which refills the VA list with
		// the two selected-type filters inactive.
		Button btnResetVATypeSelection = new Button("Zurücksetzen");
		btnResetVATypeSelection.setOnAction(event -> {
			hbxContOC.vaTypeProperty().set(null);
			hbxDescOC.vaTypeProperty().set(null);
		});

		// Puts a label at index 0 and padding at index 1 of each selection box, ahead of its own
		// controls.
		hbxContOC.getChildren().add(0, new Label("Enthaltene Objektklasse"));
		hbxDescOC.getChildren().add(0, new Label("Beschreibende Objektklasse"));
		hbxContOC.getChildren().add(1, ComponentUtils.getPaddingNode());
		hbxDescOC.getChildren().add(1, ComponentUtils.getPaddingNode());

		HBox hbxTypePlanObjectClassSelection = new HBox(20, new VBox(10, hbxContOC, hbxDescOC),
				ComponentUtils.getPaddingNode(), btnResetVATypeSelection);

		hbxTypePlanObjectClassSelection.setAlignment(Pos.CENTER_LEFT);

		// Added regardless of type here; the listener below first adjusts it when the backup type
		// changes.
		vpIncludesVABox.getChildren().add(0, hbxTypePlanObjectClassSelection);

		// The VA type/object class selection is only shown for VP types P, A and M:
		selectedVP.backupPropertyAsVPOP().getProperty(SpecVP.TYPE).addListener((obs, o, n) -> {
			// Removing first keeps the row from being inserted twice when switching between P, A
			// and M.
			vpIncludesVABox.getChildren().remove(hbxTypePlanObjectClassSelection);
			if (n == SpecVP.Type.P || n == SpecVP.Type.A || n == SpecVP.Type.M) {
				vpIncludesVABox.getChildren().add(0, hbxTypePlanObjectClassSelection);
			}
		});

		/*
		 * Hide VAs whose type is not available for the selected VP type
		 */
		CompositeCatalogFilter<VPlanObjectProperty> vpUsedVA_VAType_Filter = new ExclusiveCatalogFilter<>();

		// One wrapper per VA type. Each wraps an inverted match on that type and applies only
		// while the type is missing from hbxContOC's current list. The list is read each time the
		// condition is evaluated, so a new VP type changes which wrappers apply.
		Arrays.asList(SpecVA.Type.values()).forEach(type -> {
			vpUsedVA_VAType_Filter.add(new ConditionalFilterWrapper<>(
					new MetaDataFieldFilter(SpecVA.TYPE, () -> type).invert(),
					() -> hbxContOC.vaTypesProperty().get().contains(type) == false));
		});

		/*
		 * Filter by the selected VA type
		 */
		CatalogFilter<VPlanObjectProperty> vpUsedVA_ContOC_SelectedVAType_Filter = new ConditionalFilterWrapper<>(
				new MetaDataFieldFilter(SpecVA.TYPE, () -> hbxContOC.vaTypeProperty().get()),
				() -> hbxContOC.vaTypeProperty().get() != null);

		// Each selection box has its own VA type filter, active only while that box has a type
		// chosen.
		CatalogFilter<VPlanObjectProperty> vpUsedVA_DescOC_SelectedVAType_Filter = new ConditionalFilterWrapper<>(
				new MetaDataFieldFilter(SpecVA.TYPE, () -> hbxDescOC.vaTypeProperty().get()),
				() -> hbxDescOC.vaTypeProperty().get() != null);

		/*
		 * Filter by the selected contained object class and plan
		 */
		CatalogFilter<VPlanObjectProperty> vpUsedVA_SelectedVAContOC_Filter = new ConditionalFilterWrapper<>(
				new MetaDataFieldFilter(SpecVA.CONTAINED_OBJECTCLASS, () -> hbxContOC.objectClassProperty().get()),
				() -> hbxContOC.objectClassProperty().get() != null);
		// Compares the contained object class's plan by reference with the chosen plan; the
		// predicate is false for VAs without a contained object class while a plan is chosen.
		CatalogFilter<VPlanObjectProperty> vpUsedVA_SelectedVAContPlan_Filter = new ConditionalFilterWrapper<>(
				vpop -> vpop.<ObjectClass>getField(SpecVA.CONTAINED_OBJECTCLASS) != null
						&& vpop.<ObjectClass>getField(SpecVA.CONTAINED_OBJECTCLASS).getPlan() == hbxContOC
								.planProperty().get(),
				() -> hbxContOC.planProperty().get() != null);

		/*
		 * Filter by the selected describing object class and plan
		 */
		CatalogFilter<VPlanObjectProperty> vpUsedVA_SelectedVADescOC_Filter = new ConditionalFilterWrapper<>(
				new MetaDataFieldFilter(SpecVA.DESCRIBING_OBJECTCLASS, () -> hbxDescOC.objectClassProperty().get()),
				() -> hbxDescOC.objectClassProperty().get() != null);
		// Same plan check, applied to the describing object class and hbxDescOC's plan.
		CatalogFilter<VPlanObjectProperty> vpUsedVA_SelectedVADescPlan_Filter = new ConditionalFilterWrapper<>(
				vpop -> vpop.<ObjectClass>getField(SpecVA.DESCRIBING_OBJECTCLASS) != null
						&& vpop.<ObjectClass>getField(SpecVA.DESCRIBING_OBJECTCLASS).getPlan() == hbxDescOC
								.planProperty().get(),
				() -> hbxDescOC.planProperty().get() != null);

		// All seven filters go onto the included-VA assignment catalog; each stays inactive while
		// its condition is false.
		assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).addFilter(vpUsedVA_VAType_Filter);
		assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).addFilter(vpUsedVA_ContOC_SelectedVAType_Filter);
		assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).addFilter(vpUsedVA_DescOC_SelectedVAType_Filter);
		assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).addFilter(vpUsedVA_SelectedVAContOC_Filter);
		assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).addFilter(vpUsedVA_SelectedVAContPlan_Filter);
		assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).addFilter(vpUsedVA_SelectedVADescOC_Filter);
		assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).addFilter(vpUsedVA_SelectedVADescPlan_Filter);

		// Every VA type change refills the list, including a change to null from the reset button,
		// so lifting a type filter takes effect at once.
		ChangeListener<SpecVA.Type> selectedVATypeListener = (obs, o, n) -> {
			assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).fillList();
		};

		hbxContOC.vaTypeProperty().addListener(selectedVATypeListener);
		hbxDescOC.vaTypeProperty().addListener(selectedVATypeListener);

		// Refills only for a non-null plan; clearing a plan leaves the list unchanged until some
		// other refill.
		ChangeListener<Plan> selectedPlanListener = (obs, o, n) -> {
			if (n != null) {
				assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).fillList();
			}
		};

		hbxDescOC.planProperty().addListener(selectedPlanListener);
		hbxContOC.planProperty().addListener(selectedPlanListener);

		// Same rule for object classes: only a newly chosen, non-null class triggers a refill.
		ChangeListener<ObjectClass> selectedObjectClassListener = (obs, o, n) -> {
			if (n != null) {
				assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()).fillList();
			}
		};

		hbxDescOC.objectClassProperty().addListener(selectedObjectClassListener);
		hbxContOC.objectClassProperty().addListener(selectedObjectClassListener);

		/**
		 * Table displaying possible VPNs associated with a selected VP and buttons to
		 * add and remove VPNs.
		 */
		VPlanObjectView vpnView = new VPlanObjectView(vpnCat, ObjectClass.VPN,
				"Neue Produktnutzung", "Produktnutzung löschen") {
			
			// Maps each VP type to an observable list of allowed VPN types, used by the type box
			// and by the new-VPN dialog.
			private Map<SpecVP.Type, ObservableList<SpecVPN.Type>> vpTypeToPossibleVPNTypeChoices = DataUtils.vpTypeToPossibleVPNTypes
					.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> {
						return FXCollections.observableArrayList(e.getValue());
					}));
			
			{
				// Same null-key fallback as for VA types: a VP without a type offers no VPN types.
				vpTypeToPossibleVPNTypeChoices.put(null, FXCollections.observableArrayList());
			}
			
			@Override
			protected void initialize() {
				// Forwards the nested view's locked state to the outer VPView; changes on the
				// outer side are not passed back.
				locked.addListener((obs, o, n) -> {
					VPView.this.locked.set(n);
				});
				
				// Stacks the nested list above its details and strips the list's context box and
				// search bar.
				setOrientation(Orientation.VERTICAL);
				getVPOList().getObjectTable().setMinHeight(150);
				getVPOList().getObjectTable().setPrefHeight(250);
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				getVPOList().getChildren().remove(getVPOList().getSearchBar());
				
				getVPOList().getObjectTable().addColumn(SpecVPN.TYPE, "Art");
				getViewModelCatalog().getModel().addAdditionalListFields(SpecVPN.TYPE);
				
				setVPOListMinimizeEnabled(true);
				
				VPlanObjectProperty selectedVPN = getViewModelCatalog().selectedItemProperty();
				
				DetailsGridPane vpnDetails = getVbxObjectDetails().getDetailsGrid();
				
				ChoiceBox<SpecVPN.Type> chbType = new ChoiceBox<>(FXCollections.observableArrayList(SpecVPN.Type.values()));
				
				// The VPN type box offers only the types allowed for the selected VP's type, and
				// its items are swapped whenever selectedVP changes.
				selectedVP.addListener((obs, o, n) -> {
					chbType.setItems(vpTypeToPossibleVPNTypeChoices.get(n.getField(SpecVP.TYPE)));
				});
				
				vpnDetails.addRow(new Label("Produktnutzungsart"), chbType);
				
				// Bound both ways, so picking a type edits the selected VPN and a changed VPN type
				// shows here.
				chbType.valueProperty().bindBidirectional(selectedVPN.getProperty(SpecVPN.TYPE));
				
				UsedVPANCatalog usedVPANCat = new UsedVPANCatalog();
				// usedVPANCat follows the selected VPN through this binding.
				usedVPANCat.vpnRefProperty().bind(selectedVPN);
				

				// Links the outer included-VA assignment catalog and usedVPANCat through
				// ModelCatalog.addCatalogDependency.
				ModelCatalog.addCatalogDependency(
						(ModelCatalog) VPView.this.assignmentCats.get(SpecVP.REL_INCLUDES_VA.grvSelf()), usedVPANCat);
				
				VPlanObjectTreeTableView usedVPANTable = new VPlanObjectTreeTableView();
				usedVPANTable.setMinHeight(300);
				new ViewModelTreeTableView<>(usedVPANCat, usedVPANTable,
						new VPlanObjectProperty(), VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
				
				// Replaces the default columns with a title column and a read-only VPAN type
				// column.
				usedVPANTable.getColumns().clear();
				usedVPANTable.addColumn(DataUtils.DISPLAY_TITLE, "Auszug");

				/**
				 * Column showing the VPAN type of each used VA.
				 */
				MetaDataFieldColumn<SpecVPAN.Type> vpanTypeDisplayColumn = 
						new MetaDataFieldColumn<SpecVPAN.Type>(SpecVPAN.TYPE, "Produktauszugsnutzung", SpecVPAN.REL_REFERS_TO_VA);
				usedVPANTable.getColumns().add(vpanTypeDisplayColumn);

				// A missing VPAN type shows as "keine"; any other value shows as its toString.
				vpanTypeDisplayColumn.setCellConverter(t -> Optional.ofNullable(t).map(Objects::toString).orElse("keine"));
				
				/*
				 * Init dialog to edit used VPANs...
				 */
				UsedVPANCatalog dialogUsedVPANCat = new UsedVPANCatalog();
				// A second catalog and table serve only the edit dialog, so edits there stay apart
				// from usedVPANCat until Apply.
				VPlanObjectTreeTableView dialogUsedVPANTable = new VPlanObjectTreeTableView();
				new ViewModelTreeTableView<>(dialogUsedVPANCat, dialogUsedVPANTable,
						new VPlanObjectProperty(), VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
				
				dialogUsedVPANTable.setMinHeight(400);

				dialogUsedVPANTable.getColumns().clear();
				dialogUsedVPANTable.addColumn(DataUtils.DISPLAY_TITLE, "Auszug");
				
				TreeTableColumn<VPlanObjectProperty, SpecVPAN.Type> vpanTypeColumn = new TreeTableColumn<>("Produktauszugsnutzung");
				vpanTypeColumn.setMinWidth(400);
				
				vpanTypeColumn.setCellValueFactory(cellDataFeatures -> {
					// Walks from the row item to its refers-to-VA property, then to that object's
					// VPAN type property; a row without that relation gets a null cell value.
					return Optional.ofNullable(cellDataFeatures.getValue().getValue().<VPlanObjectProperty>getProperty(SpecVPAN.REL_REFERS_TO_VA))
						.map(vpan -> vpan.<SpecVPAN.Type>getProperty(SpecVPAN.TYPE))
						.orElse(null);
				});
				
				vpanTypeColumn.setCellFactory(column -> {
					return new AssociatedVPANTableCell() {
						{
							// Each cell made by this factory binds its VPN type to the selected
							// VPN's type.
							vpnTypeProperty().bind(selectedVPN.getProperty(SpecVPN.TYPE));
						}
					};
				});
				
				dialogUsedVPANTable.getColumns().add(vpanTypeColumn);
				
				/*
				 * Init modal dialog...
				 */
				Dialog<ButtonType> dlgEditVPAN = new Dialog<>();
				dlgEditVPAN.setResizable(true);
				dlgEditVPAN.setTitle("VPANs bearbeiten");

				DialogPane dpnEditVPAN = dlgEditVPAN.getDialogPane();
				
				dpnEditVPAN.setContent(new VBox(dialogUsedVPANTable));
				dpnEditVPAN.getButtonTypes().setAll(ButtonType.APPLY, ButtonType.CANCEL);
				((Button) dpnEditVPAN.lookupButton(ButtonType.APPLY)).setText("Speichern");
				
				Button btnEdit = new Button("Bearbeiten");
				btnEdit.setOnAction(event -> {
					// The dialog owner is set on each open, with this nested view as reference.
					ComponentUtils.initDialogOwner(dlgEditVPAN, this);
					
					// Setting null first makes the reference change even when the same VPN is
					// edited twice in a row, so listeners on it fire every time.
					dialogUsedVPANCat.vpnRefProperty().set(null);
					dialogUsedVPANCat.vpnRefProperty().set(selectedVPN.get());
					
					Optional<ButtonType> dialogResult = dlgEditVPAN.showAndWait();
					// Only Apply saves; any other result leaves usedVPANCat untouched.
					if (dialogResult.filter(b -> b == ButtonType.APPLY).isPresent()) {
						
						/*
						 * Let used VPAN assignment catalog obtain data (change tracking)...
						 */
						usedVPANCat.getData().setAll(TreeItemIterator.valuesToList(dialogUsedVPANTable.getRoot(), true));
						
						// Commits the copied rows, then refills so the table is rebuilt after the
						// commit.
						usedVPANCat.commitChanges(null);
						usedVPANCat.fillList();
					}
				});
				
				HBox hbxEdit = new HBox(btnEdit);
				hbxEdit.setAlignment(Pos.BASELINE_RIGHT);
				VBox.setVgrow(usedVPANTable, Priority.ALWAYS);
				VBox usedVPANBox = new VBox(10, usedVPANTable, hbxEdit);
				// The used-VPAN table and its edit button become one details box of the nested
				// view.
				addDetailsBox("Produktauszugsnutzungen", usedVPANBox, true);

				/*
				 * Display used VPNRs...
				 */
				
				VPlanObjectTreeTableView vpnHasVPNR = addVPOTable(SpecVPNR.REL_REFERS_TO_VPN.grvOther(),
						SpecVPNR.REL_REFERS_TO_VPN.getDisplayTitleOther());
				// Drops the default columns so the table shows only the VL and VO references,
				// which the next statement adds to that catalog's list relations.
				vpnHasVPNR.getColumns().clear();
				
				vpnHasVPNR.addColumn(SpecVPNR.REL_REFERS_TO_VL.grvSelf());
				vpnHasVPNR.addColumn(SpecVPNR.REL_REFERS_TO_VO.grvSelf());
				
				reverseMetaRelationCats.get(SpecVPNR.REL_REFERS_TO_VPN.grvOther())
						.addAllAdditionalListRelations(SpecVPNR.REL_REFERS_TO_VL.grvSelf(),
								SpecVPNR.REL_REFERS_TO_VO.grvSelf());
				
				// Each call discards the incoming dialog and builds a fresh VPN dialog, buffer VPN
				// and controls.
				getVPOList().setNewVPODialogInitializer(dialog -> {
					dialog = new NewVPlanObjectDialog(ObjectClass.VPN);

					// The buffer collects type, title and short title; the result modifiers below
					// copy it into the real result.
					VPlanObjectProperty vpn = new VPlanObjectProperty(new VPlanObject(ObjectClass.VPN));
					
					vpn.getProperty(SpecVPN.TYPE).addListener((obs, o, n) -> {
						// Derive title & short title whenever a VPN type is chosen:
						if (n != null) {
							DataUtils.setDerivedVPNTitleAndShortTitle(vpn, selectedVP);
						}
					});
					
					/**
					 * Type
					 */
					ChoiceBox<SpecVPN.Type> chbVPNType = new ChoiceBox<>();
					
					// Items are read once from the VP type at the time the dialog is built, not
					// bound to it.
					chbVPNType.setItems(vpTypeToPossibleVPNTypeChoices.get(selectedVP.getField(SpecVP.TYPE)));

					chbVPNType.valueProperty().addListener((obs, o, n) -> {
						vpn.<SpecVPN.Type>setField(SpecVPN.TYPE, n);
					});
					
					dialog.addInputNode("Produktnutzungsart", chbVPNType);
					// OK stays disabled while the type box is disabled or either title field is
					// empty.
					dialog.addOKDisableCondition(chbVPNType.disabledProperty());
					// The cancel handlers reset every input, so each control clears its own value.
					dialog.addCancelEventHandler(event -> {
						chbVPNType.setValue(null);
					});
					
					/**
					 * Title & short title
					 */
					TextField txfTitle = new TextField();
					// Bound both ways, so the title derived when a type is chosen appears here and
					// can still be edited.
					txfTitle.textProperty().bindBidirectional(vpn.<String>getProperty(SpecVPlanObject.TITLE));
					
					dialog.addInputNode("Bezeichnung\n(wird vorbelegt)", txfTitle);
					dialog.addOKDisableCondition(txfTitle.textProperty().isEmpty());
					dialog.addCancelEventHandler(event -> {
						txfTitle.clear();
					});
					
					TextField txfShortTitle = new TextField();
					txfShortTitle.textProperty().bindBidirectional(vpn.<String>getProperty(SpecVPlanObject.SHORT_TITLE));
					
					dialog.addInputNode("Kurzbezeichnung\n(wird vorbelegt)", txfShortTitle);
					dialog.addOKDisableCondition(txfShortTitle.textProperty().isEmpty());
					dialog.addCancelEventHandler(event -> {
						txfShortTitle.clear();
					});
					
					// Puts the buffered VPN object into the dialog's result property.
					dialog.addResultModifier(vpop -> {
						vpop.set(vpn.get());
					});
					
					// Added after the copy above, so the belongs-to-VP relation is set on the
					// object the result now holds.
					dialog.addResultModifier(vpop -> {
						vpop.<VPlanObject>setField(SpecVPN.REL_BELONGS_TO_VP, selectedVP.get());
					});
					
					return dialog;
				});
			}
		};
		
		// vpnCat also loads the belongs-to-VP relation with its list data.
		vpnCat.addAllAdditionalListRelations(SpecVPN.REL_BELONGS_TO_VP.grvSelf());

		vpnView.setMinHeight(500);

		addDetailsBox("Mögliche Produktnutzungen", vpnView, true);

		/*
		 * Display licenses (VL) that belong to or use this VP...
		 */
		addVPOTable(SpecVL.REL_BELONGS_TO_VP.grvOther(),
				SpecVL.REL_BELONGS_TO_VP.getDisplayTitleOther()).addColumn(SpecVL.TYPE);

		// Loads the VL type to back the type column of the preceding table; the using-VL table
		// below is paired the same way.
		reverseMetaRelationCats.get(SpecVL.REL_BELONGS_TO_VP.grvOther())
				.addAdditionalListFields(SpecVL.TYPE);
		
		addVPOTable(SpecVL.REL_USED_VP.grvOther(),
				"Das Produkt nutzende Lizenzen").addColumn(SpecVL.TYPE);
		
		reverseMetaRelationCats.get(SpecVL.REL_USED_VP.grvOther())
				.addAdditionalListFields(SpecVL.TYPE);

		// The new-VP dialog asks for the VP type as an extra field.
		getVPOList().setNewVPODialogInitializer(dialog -> {
			return dialog.addField(SpecVP.TYPE);
		});
	}
	
	@Override
	protected void initSearchBar() {
		// The base search bar is set up first, then extended with display title and VP type.
		super.initSearchBar();

		MetaDataFieldSearchBar.setUpMetaDataFields(getViewModelCatalog(), getVPOList().getSearchBar(),
				DataUtils.DISPLAY_TITLE, SpecVP.TYPE);
	}
}
