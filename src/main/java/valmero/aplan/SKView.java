/*
 * Builds the screen for objects of class SK: a read-only details panel with three nested
 * sub-views, each driven by a catalog class declared further down. The view model's selected SK
 * feeds SupportedACatalog (AP4I objects) and SKSupportedNCatalog (ANP1 objects), and the AP4I
 * view's own selection feeds SupportedNCatalog (ANP1I objects) in turn, so each level reloads when
 * the level above changes selection. Two add buttons open modal dialogs whose tables are filled by
 * AssignedSKTCatalog with SKTAvailableInvoledACatalog, or by PossibleANP1Catalog. Ticked rows
 * become new AP4I or ANP1I objects. Lock changes travel upward from the ANP1I view to the AP4I
 * view to this view.
 */
package valmero.aplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.MetaDataFieldSearchBar;
import component.VPlanObjectDisplay;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.NestedMetaRelationColumn;
import component.vplanobject.VPlanObjectDetails;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.CheckBoxTreeTableCell;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.util.Callback;

import lpt.GeneralVPlanObjectView;

import model.data.ClientMetaDataField;

import queries.base.ListObjectResult;
import queries.base.OptionalObjectResult;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.Combinator;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.SpecA;
import queries.spec.SpecANP1;
import queries.spec.SpecANP1.MessageType;
import queries.spec.SpecANP1I;
import queries.spec.SpecAP4;
import queries.spec.SpecAP4I;
import queries.spec.SpecAS;
import queries.spec.SpecFP2I;
import queries.spec.SpecKT;
import queries.spec.SpecSK;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecZP1;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.ContextInfo;
import util.CustomBindings;
import util.DataUtils;
import util.MultiLineLabel;
import util.MultiLineTextArea;
import util.QueryUtils;
import util.TreeItemIterator;


/**
 * SK view whose own list offers search but no new/delete buttons; everything the user can change
 * lives in the nested AP4I and ANP1I views that initialize adds as details boxes. The static
 * catalog classes are public so each can be built from a selected-item property and reused on its
 * own.
 */
@SuppressWarnings({"serial", "restriction"})
public class SKView extends GeneralVPlanObjectView {

	// The two trailing arguments are null here, while the nested AP4I and ANP1I views pass button
	// texts in the same positions.
	public SKView() {
		super(new SKCatalog(), ObjectClass.SK, null, null);
	}

	@Override
	protected void initialize() {
		// Runs the base set-up first; every line below changes the list, details box and accordion
		// that this view inherits.
		super.initialize();

		// remove new/delete box from lpt
		getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());

		// selectedSK follows the list selection, so every binding below re-targets itself when the
		// user picks another SK.
		getVbxObjectDetails().setImmutable();
		VPlanObjectProperty selectedSK = getViewModelCatalog().selectedItemProperty();
		DetailsGridPane skDetails = getVbxObjectDetails().getDetailsGrid();

		TextField txfManufacturer = new TextField();
		// The text is bound one way to the SK's field, so the field is made non-editable to match.
		txfManufacturer.setEditable(false);
		skDetails.addRow(new Label(SpecSK.MANUFACTURER.getDisplayTitle()), txfManufacturer);
		txfManufacturer.textProperty().bind(selectedSK.getProperty(SpecSK.MANUFACTURER));

		TextField txfVersionNumbers = new TextField();
		txfVersionNumbers.setEditable(false);
		skDetails.addRow(new Label(SpecSK.VERSION_NUMBERS.getDisplayTitle()), txfVersionNumbers);
		txfVersionNumbers.textProperty().bind(selectedSK.getProperty(SpecSK.VERSION_NUMBERS));

		CheckBox cbxWithDataObjects = new CheckBox();
		// The selected state is bound one way, and JavaFX throws when code tries to set a bound
		// property, so the box is disabled to keep a click from trying to change it.
		cbxWithDataObjects.setDisable(true);
		skDetails.addRow(new Label(SpecSK.WITH_DATA_OBJECTS.getDisplayTitle()), cbxWithDataObjects);
		cbxWithDataObjects.selectedProperty().bind(selectedSK.getProperty(SpecSK.WITH_DATA_OBJECTS));

		// supported Nachrichtenszenarien: add to lpt of SK details

		SupportedACatalog supportedACat = new SupportedACatalog(selectedSK);
		// Nested view listing the AP4I objects whose REL_SUPPORTING_SK points at the selected SK;
		// it replaces the default columns and add action and folds several related objects into
		// its details grid.
		VPlanObjectView supportedAView = new VPlanObjectView(supportedACat, ObjectClass.AP4I, "Hinzufügen", "Löschen"){

			@Override
			protected void initialize() {
				// Forwards every lock change of this nested view to the enclosing SKView, so
				// locking an AP4I also locks the SK screen.
				locked.addListener((obs, o, n) -> SKView.this.locked.set(n));
				// Kept in a local so the ANP1I view created further down can forward its own lock
				// changes one level up.
				BooleanProperty ap4iLocked = locked;

				setOrientation(Orientation.VERTICAL);
				getVPOList().getObjectTable().setMinHeight(150);
				getVPOList().getObjectTable().setPrefHeight(250);
				// The context box is removed because the list is already restricted to the
				// selected SK by SupportedACatalog's context clause.
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				getVbxObjectDetails().setReduced();

				setVPOListMinimizeEnabled(true);

				// Drops the default columns; the four columns below read their values through the
				// AP4I's REL_BELONGS_TO_AP4 relation or through SpecAP4 relations.
				getVPOList().getObjectTable().getColumns().clear();
				// Beteiligungsart
				TreeTableColumn<VPlanObjectProperty, String> tclInvolvementType = new TreeTableColumn<>("Beteiligungsart");
				ComponentUtils.setColumnMinWidthByTextWidth(tclInvolvementType);
				// The cell shows a display title that DataUtils derives from the AP4 object
				// reached through REL_BELONGS_TO_AP4 of the row's AP4I.
				tclInvolvementType.setCellValueFactory(cellData ->
				new ReadOnlyStringWrapper(DataUtils.getAP4InvolvementTypeDisplayTitle(cellData.getValue().getValue().getProperty(SpecAP4I.REL_BELONGS_TO_AP4))));
				getVPOList().getObjectTable().getColumns().add(tclInvolvementType);
				// Nachrichtenszenarium
				getVPOList().getObjectTable().addColumn(SpecAP4.REL_INVOLVED_IN_A.grvSelf());
				// Softwarekomponententyp
				getVPOList().getObjectTable().addColumn(SpecAP4.REL_INVOLVED_SKT.grvSelf());
				// Akte
				TreeTableColumn<VPlanObjectProperty, String> tclFile = new TreeTableColumn<>("Akte");
				tclFile.setMinWidth(100);
				// Same pattern as the column above, but with the file title DataUtils derives from
				// the same related AP4 object.
				tclFile.setCellValueFactory(cellData ->
				new ReadOnlyStringWrapper(DataUtils.getAP4FileDisplayTitle(cellData.getValue().getValue().getProperty(SpecAP4I.REL_BELONGS_TO_AP4))));
				getVPOList().getObjectTable().getColumns().add(tclFile);

				// add
				AssignedSKTCatalog assignedSKTCat = new AssignedSKTCatalog(selectedSK);
				VPlanObjectTreeTableView assignedSKTTable = new VPlanObjectTreeTableView();
				assignedSKTTable.setUpDefaultAndAdditionalVPlanObjectFields(assignedSKTTable, assignedSKTCat);
				assignedSKTTable.setMinHeight(500);
				ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> assignedSKTViewModel =
						new ViewModelTreeTableView<>(assignedSKTCat, assignedSKTTable, new VPlanObjectProperty(), VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
				// Right table: AP4 objects of whichever SKT is selected on the left, minus those
				// already tied to the selected SK through an AP4I; the catalog reads selectedSK
				// when it rebuilds its clause.
				SKTAvailableInvoledACatalog sktAvailableInvolvedACat = new SKTAvailableInvoledACatalog(assignedSKTViewModel.selectedItemProperty(), selectedSK);
				VPlanObjectTreeTableView sktAvailableInvolvedATable = new VPlanObjectTreeTableView(sktAvailableInvolvedACat);

				// No later line reads this view model; the local exists only for the construction
				// call, hence the suppressed warning.
				@SuppressWarnings("unused")
				ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> sktAvailableInvolvedAViewModel =
						new ViewModelTreeTableView<>(sktAvailableInvolvedACat, sktAvailableInvolvedATable, new VPlanObjectProperty(), VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
				// Default columns are replaced by a tick box and two descriptive columns.
				sktAvailableInvolvedATable.getColumns().clear();
				// Selektionskennzeichen
				TreeTableColumn<VPlanObjectProperty, Boolean> tclUnsupportedAP4Create = new TreeTableColumn<>();
				tclUnsupportedAP4Create.setEditable(true);
				sktAvailableInvolvedATable.setEditable(true);
				// The cell factory gets a row index, finds the matching value in the tree and
				// wraps its client-side CREATE_AP4I field as a BooleanProperty, so ticking a box
				// writes true into that row's object; the OK handler later reads the same field.
				tclUnsupportedAP4Create.setCellFactory(
						CheckBoxTreeTableCell.forTreeTableColumn(param ->
						BooleanProperty.booleanProperty(TreeItemIterator.getValue(sktAvailableInvolvedATable.getRoot(), param, true).getProperty(SKTAvailableInvoledACatalog.CREATE_AP4I))));
				sktAvailableInvolvedATable.getColumns().add(tclUnsupportedAP4Create);
				// Beteiligungsart
				TreeTableColumn<VPlanObjectProperty, String> tclUnsupportedAP4InvolvementType =
						new TreeTableColumn<>("Beteiligungsart");
				ComponentUtils.setColumnMinWidthByTextWidth(tclUnsupportedAP4InvolvementType);
				tclUnsupportedAP4InvolvementType.setCellValueFactory(cellData ->
				new ReadOnlyStringWrapper(DataUtils.getAP4InvolvementTypeDisplayTitle(cellData.getValue().getValue())));
				sktAvailableInvolvedATable.getColumns().add(tclUnsupportedAP4InvolvementType);
				// Nachrichtenszenarium
				sktAvailableInvolvedATable.addColumn(SpecAP4.REL_INVOLVED_IN_A.grvSelf());
				// Application-modal so the rest of the UI is blocked until the user confirms or
				// cancels the selection.
				Dialog<ButtonType> dlgAP4Selection = new Dialog<>();
				dlgAP4Selection.initModality(Modality.APPLICATION_MODAL);
				dlgAP4Selection.setResizable(true);
				dlgAP4Selection.setTitle("Auswahl unterstützte Nachrichtenszenarien");
				Label lblHeaderText =
						new MultiLineLabel("Wählen Sie zunächst einen der der Softwarekomponente zugewiesenen"
								+ " Softwarekomponententypen aus."
								+ " Setzen Sie dann rechts bei allen beteiligten Nachrichtenszenarien,"
								+ " die von der Softwarekomponente unterstützt werden sollen, den Haken.");
				lblHeaderText.setFont(new Font("System Bold", 14));
				lblHeaderText.setTextAlignment(TextAlignment.JUSTIFY);
				lblHeaderText.setWrapText(true);
				SplitPane sppAP4Selection = new SplitPane(assignedSKTTable, sktAvailableInvolvedATable);
				// Binding the header width to the split pane lets the wrapped text reflow when the
				// resizable dialog grows or shrinks.
				lblHeaderText.prefWidthProperty().bind(sppAP4Selection.widthProperty());
				sppAP4Selection.setDividerPositions(0.4);
				dlgAP4Selection.getDialogPane().setContent(new VBox(10, lblHeaderText, sppAP4Selection));
				dlgAP4Selection.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, ButtonType.OK);

				((Button) getVPOList().getNewDeleteBox().getChildren().get(0)).setOnAction(event -> {
					// Replaces the action of the first button in the new/delete box. The SKT list
					// is reloaded before each opening so it reflects the SK selected at that
					// moment.
					assignedSKTViewModel.update();
					ComponentUtils.initDialogOwner(dlgAP4Selection, this);
					Optional<ButtonType> dialogResult = dlgAP4Selection.showAndWait();
					// Only OK creates objects; CANCEL or closing the window yields no OK result
					// and nothing is added.
					if (dialogResult.filter(Predicate.isEqual(ButtonType.OK)).isPresent()) {
						// Walks every value in the right-hand tree and keeps those ticked; a
						// dialog confirmed with nothing ticked adds nothing.
						TreeItemIterator.valuesToList(sktAvailableInvolvedATable.getRoot(), true)
						.stream().filter(ap4 -> ap4.getField(SKTAvailableInvoledACatalog.CREATE_AP4I))
						.forEach(ap4 -> {
							// Each ticked AP4 becomes a new AP4I whose title DataUtils builds from
							// the SK's and the AP4's VPlan IDs, for example one AP4I per ticked
							// row when three rows are ticked.
							VPlanObjectProperty ap4i =
									new VPlanObjectProperty(new VPlanObject(ObjectClass.AP4I)
											.setTitle(DataUtils.getAP4ITitle(selectedSK.getVPlanID(), ap4.getVPlanID())));
							// Both relations are set before the add so the new AP4I links the SK
							// and the AP4 from the start.
							ap4i.setField(SpecAP4I.REL_SUPPORTING_SK, selectedSK.get());
							ap4i.setField(SpecAP4I.REL_BELONGS_TO_AP4, ap4.get());
							supportedACat.add(ap4i);
						});
					}
				});

				// details

				VPlanObjectProperty selectedAP4I = getViewModelCatalog().selectedItemProperty();
				// Extra rows appended below the standard AP4I details; all of them follow the AP4I
				// selected in this nested list.
				DetailsGridPane ap4iDetails = getVbxObjectDetails().getDetailsGrid();

				// These three displays read related objects through property chains on the
				// selected AP4I, and SupportedACatalog's detail query loads the matching relation
				// paths.
				ap4iDetails.addRow(new Label(ObjectClass.SKT.getDisplayName()), new VPlanObjectDisplay(selectedAP4I.getProperty(SpecAP4.REL_INVOLVED_SKT)));

				ap4iDetails.addRow(new Label(ObjectClass.AM.getDisplayName()), new VPlanObjectDisplay(selectedAP4I.getProperty(SpecAS.REL_PARENT_AM)));

				ap4iDetails.addRow(new Label(ObjectClass.AS.getDisplayName()), new VPlanObjectDisplay(selectedAP4I.getProperty(SpecA.REL_PARENT_AS)));

				// used a from ap4

				Separator sepUsedA = new Separator();
				// Integer.MAX_VALUE as column span stretches the separator across every grid
				// column.
				GridPane.setColumnSpan(sepUsedA, Integer.MAX_VALUE);
				ap4iDetails.addRow(sepUsedA);

				ap4iDetails.addRow(new Label("Nachrichtenszenarium"));

				// A throw-away details box for the related A object, made immutable; its grid
				// nodes are moved into ap4iDetails below instead of showing the box itself.
				VPlanObjectDetails usedADetails = new VPlanObjectDetails();
				usedADetails.setImmutable();
				usedADetails.vPlanObjectProperty().bind(selectedAP4I.getProperty(SpecAP4.REL_INVOLVED_IN_A));
				// Moves the child grid into ap4iDetails row by row: children are sorted by column
				// index with unset columns first, then grouped by row index, and each group
				// becomes one addRow call. For example label (column unset, row 0), field (column
				// 1, row 0), label (column 0, row 1) gives rows [label, field] and [label].
				// Collecting before forEach matters because adding a node to a new parent removes
				// it from the old one, which would otherwise change the list being streamed. Every
				// child needs a row index, since groupingBy throws on a null key.
				usedADetails.getDetailsGrid().getChildren()
						.stream().sorted(Comparator.comparing(GridPane::getColumnIndex, Comparator.nullsFirst(Comparator.naturalOrder())))
						.collect(Collectors.groupingBy(GridPane::getRowIndex)).values()
				.forEach(row ->
				ap4iDetails.addRow(row.toArray(new Node[0])));

				// belonging ap4 details

				VPlanObjectProperty selectedAP4 =
						getViewModelCatalog().selectedItemProperty()
						.getProperty(SpecAP4I.REL_BELONGS_TO_AP4);
				// Involvement type of the related AP4; several enable rules below test it.
				ObjectProperty<SpecAP4.InvolvementType> selectedAP4InvolvementType =
						selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE);

				Separator sepBelongsToAP4 = new Separator();
				GridPane.setColumnSpan(sepBelongsToAP4, Integer.MAX_VALUE);
				ap4iDetails.addRow(sepBelongsToAP4);

				ap4iDetails.addRow(new Label("Beteiligung"));

				VPlanObjectDetails ap4DetailsBox = new VPlanObjectDetails();
				ap4DetailsBox.setImmutable();
				ap4DetailsBox.setReduced();
				ap4DetailsBox.vPlanObjectProperty().bind(selectedAP4);

				DetailsGridPane ap4Details = ap4DetailsBox.getDetailsGrid();

				Label lblInvolvementType = new Label();
				// asString shows the enum's text form and turns a null into the text "null".
				lblInvolvementType.textProperty().bind(selectedAP4InvolvementType.asString());
				TextField txfInvolvementTypeOrderNumber = new TextField();
				// The only editable field in this AP4 block: text and integer are kept in sync
				// both ways.
				CustomBindings.bindBidirectionalStringInteger(txfInvolvementTypeOrderNumber.textProperty(),
						selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER));
				HBox hbxInvolvementTypeOrderNumber = new HBox(20,
						new Label(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER.getDisplayTitle()),
						txfInvolvementTypeOrderNumber);
				hbxInvolvementTypeOrderNumber.setAlignment(Pos.CENTER_LEFT);
				// The order number is enabled only for the SupportService and SKTReceives
				// involvement types; every other value, null included, disables it.
				hbxInvolvementTypeOrderNumber.disableProperty().bind(
						selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SupportService)
						.and(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SKTReceives)));
				HBox hbxInvolvementTypeAndInvolvementTypeOrderNumber = new HBox(30,
						lblInvolvementType,
						hbxInvolvementTypeOrderNumber);
				hbxInvolvementTypeAndInvolvementTypeOrderNumber.setAlignment(Pos.CENTER_LEFT);
				ap4Details.addRow(new Label(SpecAP4.INVOLVEMENT_TYPE.getDisplayTitle()), hbxInvolvementTypeAndInvolvementTypeOrderNumber);

				Label lblUsedFileIdentifier = new Label(SpecAP4.USED_FILE_IDENTIFIER.getDisplayTitle());
				TextField txfUsedFileIdentifier = new TextField();
				txfUsedFileIdentifier.setEditable(false);
				txfUsedFileIdentifier.textProperty().bind(selectedAP4.getProperty(SpecAP4.USED_FILE_IDENTIFIER));
				Label lblGeneratedFileIdentifier = new Label(SpecAP4.GENERATED_FILE_IDENTIFIER.getDisplayTitle());
				TextField txfGeneratedFileIdentifier = new TextField();
				txfGeneratedFileIdentifier.setEditable(false);
				txfGeneratedFileIdentifier.textProperty().bind(selectedAP4.getProperty(SpecAP4.GENERATED_FILE_IDENTIFIER));
				HBox hbxGeneratedFileIdentifier = new HBox(20,
						lblGeneratedFileIdentifier,
						txfGeneratedFileIdentifier);
				hbxGeneratedFileIdentifier.setAlignment(Pos.CENTER_LEFT);
				// The generated file identifier is enabled only for SupportService, even when the
				// enclosing file-identifier row is enabled for SKTReceives.
				hbxGeneratedFileIdentifier.disableProperty().bind(
						selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SupportService));
				HBox hbxFileIdentifiers = new HBox(30,
						txfUsedFileIdentifier,
						hbxGeneratedFileIdentifier);
				// The label sits in the grid's first column outside the HBox, so it copies the
				// HBox's disable state explicitly.
				lblUsedFileIdentifier.disableProperty().bind(hbxFileIdentifiers.disableProperty());
				// Same SupportService / SKTReceives rule as the order number; for SKTReceives the
				// used identifier is enabled while the nested generated-identifier box stays
				// disabled.
				hbxFileIdentifiers.disableProperty()
				.bind(selectedAP4InvolvementType
						.isNotEqualTo(SpecAP4.InvolvementType.SKTReceives)
						.and(selectedAP4InvolvementType
								.isNotEqualTo(SpecAP4.InvolvementType.SupportService)));
				ap4Details.addRow(lblUsedFileIdentifier, hbxFileIdentifiers);

				VPlanObjectDisplay involvedZP1Box = new VPlanObjectDisplay(selectedAP4I);
				VPlanObjectProperty involvedZP1 = selectedAP4I.getProperty(SpecAP4.REL_INVOLVED_ZP1);
				// Shows an empty string when the involved ZP1 is unset; otherwise the
				// jurisdiction-type abbreviation, a dash and the default text of the
				// REL_BASED_ON_FR property read from the selected AP4I, such as "X - text".
				involvedZP1Box.setTextFactory(ap4 -> involvedZP1.containsNullProperty().get() ? "" :
					involvedZP1.getField(SpecZP1.JURISDICTION_TYPE).getAbbreviation()
					+ " - " + VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(selectedAP4I.getProperty(SpecZP1.REL_BASED_ON_FR)));
				ap4Details.addRow(
						new Label(SpecAP4.REL_INVOLVED_ZP1.getDisplayTitleSelf()),
						involvedZP1Box);
				// Folds the AP4 block into ap4iDetails with the same sort-and-group move used for
				// the A object.
				ap4Details.getChildren()
						.stream()
						.sorted(Comparator.comparing(GridPane::getColumnIndex, Comparator.nullsFirst(Comparator.naturalOrder())))
						.collect(Collectors.groupingBy(GridPane::getRowIndex))
				.values()
				.forEach(row -> ap4iDetails.addRow(row.toArray(new Node[0])));

				// supported NNP

				SupportedNCatalog supportedNCat = new SupportedNCatalog(selectedAP4I);
				// Second nesting level: ANP1I objects belonging to the AP4I selected one level up,
				// with their own add dialog and a guarded delete.
				VPlanObjectView supportedNView = new VPlanObjectView(supportedNCat, ObjectClass.ANP1I, "Hinzufügen", "Löschen"){

					@Override
					protected void initialize() {
						// Chains the lock upward: this view's lock sets the AP4I view's lock,
						// which in turn sets SKView's.
						locked.addListener((obs, o, n) -> ap4iLocked.set(n));

						setOrientation(Orientation.VERTICAL);
						getVPOList().getChildren().remove(getVPOList().getContextBox());
						getVPOList().getChildren().remove(getVPOList().getSearchBar());
						getVbxObjectDetails().setReduced();

						VPlanObjectProperty selectedANP1I = getViewModelCatalog().selectedItemProperty();
						// Parent ANP1 of the selected ANP1I and its message type; most enable
						// rules in this view test that type.
						VPlanObjectProperty selectedANP1IParentANP1 = selectedANP1I.getProperty(SpecANP1I.REL_SUPPORTED_ANP1);
						ObjectProperty<MessageType> selectedANP1IParentANP1MessageType =
								selectedANP1IParentANP1.getProperty(SpecANP1.MESSAGE_TYPE);
						PossibleANP1Catalog possibleANP1Cat = new PossibleANP1Catalog(selectedAP4I);
						VPlanObjectTreeTableView possibleANP1Table = new VPlanObjectTreeTableView();
						// Wraps the table's current row factory rather than replacing it, keeping
						// whatever the base table sets up on each row.
						Callback<TreeTableView<VPlanObjectProperty>, TreeTableRow<VPlanObjectProperty>> possibleANP1TableRowFactory =
								possibleANP1Table.getRowFactory();
						possibleANP1Table.setRowFactory(treeView -> {
							TreeTableRow<VPlanObjectProperty> row = possibleANP1TableRowFactory.call(treeView);
							ObjectProperty<VPlanObjectProperty> rowItem = row.itemProperty();

							// A row is disabled when its item carries DISABLED_CONTAINER_ANP1 =
							// true; empty rows and items without the field count as false and stay
							// enabled.
							row.disableProperty().bind(Bindings.createBooleanBinding(() ->
							Optional.ofNullable(rowItem.get())
							.map(i -> i.getField(PossibleANP1Catalog.DISABLED_CONTAINER_ANP1))
							.orElse(false)
									, rowItem));

							return row;
						});
						possibleANP1Table.setMinHeight(500);
						possibleANP1Table.getColumns().clear();
						// Selektionskennzeichen
						TreeTableColumn<VPlanObjectProperty, Boolean> tclPossibleANP1Create = new TreeTableColumn<>();
						tclPossibleANP1Create.setEditable(true);
						possibleANP1Table.setEditable(true);
						// Same index-to-value lookup as the AP4 dialog, here exposing CREATE_ANP1I
						// so ticks land in the row objects.
						tclPossibleANP1Create.setCellFactory(
								CheckBoxTreeTableCell.forTreeTableColumn(param ->
								BooleanProperty.booleanProperty(TreeItemIterator.
										getValue(possibleANP1Table.getRoot(), param, true)
										.getProperty(PossibleANP1Catalog.CREATE_ANP1I))));
						possibleANP1Table.getColumns().add(tclPossibleANP1Create);
						// Nachrichtenart
						TreeTableColumn<VPlanObjectProperty, String> tclPossibleANP1MessageType =
								new TreeTableColumn<>("Nachrichtenart");
						ComponentUtils.setColumnMinWidthByTextWidth(tclPossibleANP1MessageType);
						// DataUtils derives the title from the row's ANP1 and its
						// REL_CONTAINED_ANP1 property.
						tclPossibleANP1MessageType.setCellValueFactory(cellData ->
						new ReadOnlyStringWrapper(DataUtils.getANP1MessageTypeDisplayTitle(cellData.getValue().getValue(), cellData.getValue().getValue().getProperty(SpecANP1.REL_CONTAINED_ANP1))));
						possibleANP1Table.getColumns().add(tclPossibleANP1MessageType);
						// Nachricht
						possibleANP1Table.getColumns().add(new NestedMetaRelationColumn("Mögliche Nachricht", SpecANP1.REL_POSSIBLE_N));
						// Kanal2Regel
						possibleANP1Table.addColumn(SpecANP1.RULE_DETERMINATION_BY_CHANNEL, "Kanal\n2Regel");
						// In2Akte
						possibleANP1Table.addColumn(SpecANP1.INPUT_MESSAGE_IS_FILE, "In2Akte");
						// Akte2Out
						possibleANP1Table.addColumn(SpecANP1.FILE_IS_OUTPUT_MESSAGE, "Akte\n2Out");
						// KeineTransf.
						possibleANP1Table.addColumn(SpecANP1.NO_TRANSFORMATION, "Keine\nTransf.");
						// CheckKanal
						possibleANP1Table.addColumn(SpecANP1.CHECK_INPUT_CHANNEL, "Check\nKanal");
						// CheckNachricht
						possibleANP1Table.addColumn(SpecANP1.CHECK_MESSAGE, "Check\nNachricht");

						// Column header sorting is turned off, so the table keeps the order given
						// by the ANP1 sort policy.
						possibleANP1Table.getColumns().forEach(col -> col.setSortable(false));
						possibleANP1Table.setSortPolicy(DataUtils.ANP1_SORTING_POLICY);
						ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> possibleANP1ViewModel =
								new ViewModelTreeTableView<>(possibleANP1Cat, possibleANP1Table, new VPlanObjectProperty(), VPlanObjectProperty.VPLANOBJECT_COMPARATOR);
						Dialog<ButtonType> dlgANP1Selection = new Dialog<>();
						dlgANP1Selection.initModality(Modality.APPLICATION_MODAL);
						dlgANP1Selection.setResizable(true);
						dlgANP1Selection.setTitle("Auswahl mögliche Nachrichten");
						Label lblHeaderText =
								new MultiLineLabel("Verfügbare mögliche Nachrichten");
						lblHeaderText.setFont(new Font("System Bold", 14));
						dlgANP1Selection.getDialogPane().setContent(new VBox(10, lblHeaderText, possibleANP1Table));
						dlgANP1Selection.getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, ButtonType.OK);

						((Button) getVPOList().getNewDeleteBox().getChildren().get(0)).setOnAction(event -> {
							// PossibleANP1Catalog turns auto fill off, so this explicit update
							// reloads the candidates each time the dialog opens.
							possibleANP1ViewModel.update();
							ComponentUtils.initDialogOwner(dlgANP1Selection, this);
							Optional<ButtonType> dialogResult = dlgANP1Selection.showAndWait();
							if (dialogResult.filter(Predicate.isEqual(ButtonType.OK)).isPresent()) {
								// First pass: for each ticked row of message type Sub, records the
								// TID of its REL_CONTAINED_ANP1 container.
								Set<Integer> requiredContainerANP1TIDs = new HashSet<>();
								TreeItemIterator.visitValues(possibleANP1Table.getRoot(),

										v -> {
											if (v.getField(PossibleANP1Catalog.CREATE_ANP1I)
													&& v.getField(SpecANP1.MESSAGE_TYPE)
															== MessageType.Sub) {
												requiredContainerANP1TIDs.add(v.getField(SpecANP1.REL_CONTAINED_ANP1).getTid());
											}
											return true;
										},

										true);
								// Second pass: ticks every row whose TID was recorded unless it is
								// a disabled container. For example ticking Sub row S whose
								// container has TID 7 also ticks the row with TID 7, so both are
								// added; a disabled container with TID 7 stays unticked. Both
								// passes must finish before the final collection below.
								TreeItemIterator.visitValues(possibleANP1Table.getRoot(),

										v -> {
											if (requiredContainerANP1TIDs.contains(v.getTID())
													&& !Optional.ofNullable(v.getField(PossibleANP1Catalog.DISABLED_CONTAINER_ANP1)).orElse(false)) {
												v.setField(PossibleANP1Catalog.CREATE_ANP1I, true);
											}
											return true;
										},

										true);
								// Every ticked row, whether ticked by hand or by the second pass,
								// is handed to the ANP1I catalog, one add per row.
								TreeItemIterator.valuesToList(possibleANP1Table.getRoot(), true)
								.stream().filter(anp1 -> anp1.getField(PossibleANP1Catalog.CREATE_ANP1I))
								.forEach(supportedNCat::add);
							}
						});

						// The original delete handler is captured before the button gets a new
						// one, so the wrapper can still call it.
						Button btnDelete = (Button)getVPOList().getNewDeleteBox().getChildren().get(1);
						EventHandler<ActionEvent> btnDeleteOnAction = btnDelete.getOnAction();
						btnDelete.setOnAction(event -> {
							// Rows whose parent ANP1 is Sub skip the check and are deleted
							// directly.
							if (selectedANP1IParentANP1MessageType.get() != MessageType.Sub) {
								Set<Integer> containerANP1TIDs = new HashSet<>();
								// Collects container TIDs referenced by every Sub entry currently
								// listed under this AP4I.
								TreeItemIterator.visitValues(getVPOList().getObjectTable().getRoot(),

										v -> {
											if (v.
													getProperty(SpecANP1I.REL_SUPPORTED_ANP1)
													.getField(SpecANP1.MESSAGE_TYPE) == MessageType.Sub) {
												containerANP1TIDs.add(v.getField(SpecANP1.REL_CONTAINED_ANP1).getTid());
											}
											return true;
										},

										true);
								// A non-Sub entry that a listed Sub entry names as its container
								// is kept; the user gets a notice and the original handler is not
								// called. For example with a Sub entry pointing to container TID
								// 7, deleting the entry whose ANP1 has TID 7 is refused.
								if (containerANP1TIDs.contains(selectedANP1IParentANP1.getTID())) {
									DialogHelper.dialog(Alert.AlertType.INFORMATION, "Hinweis",
											"Die unterstützte Nachricht kann nicht gelöscht werden, da sie Unternachrichten hat.",
											getScene().getWindow());
									return;
								}
							}
							btnDeleteOnAction.handle(event);
						});

						// lpt for supported nnp
						getVPOList().getObjectTable().getColumns().clear();
						// Nachrichtenart
						TreeTableColumn<VPlanObjectProperty, String> tclMessageType = new TreeTableColumn<>("Nachrichtenart");
						ComponentUtils.setColumnMinWidthByTextWidth(tclMessageType);
						tclMessageType.setCellValueFactory(cellData ->
						new ReadOnlyStringWrapper(DataUtils.getANP1MessageTypeDisplayTitle(cellData.getValue().getValue().getProperty(SpecANP1I.REL_SUPPORTED_ANP1), cellData.getValue().getValue().getProperty(SpecANP1.REL_CONTAINED_ANP1))));
						getVPOList().getObjectTable().getColumns().add(tclMessageType);
						// moegliche Nachricht
						getVPOList().getObjectTable().getColumns().add(new NestedMetaRelationColumn("Mögliche Nachricht", SpecANP1.REL_POSSIBLE_N));
						// Kanal2Regel
						getVPOList().getObjectTable().getColumns().add(new MetaDataFieldColumn(SpecANP1.RULE_DETERMINATION_BY_CHANNEL, "Kanal\n2Regel", SpecANP1I.REL_SUPPORTED_ANP1));
						// In2Akte
						getVPOList().getObjectTable().getColumns().add(new MetaDataFieldColumn(SpecANP1.INPUT_MESSAGE_IS_FILE, "In2Akte", SpecANP1I.REL_SUPPORTED_ANP1));
						// Akte2Out
						getVPOList().getObjectTable().getColumns().add(new MetaDataFieldColumn(SpecANP1.FILE_IS_OUTPUT_MESSAGE, "Akte\n2Out", SpecANP1I.REL_SUPPORTED_ANP1));
						// CheckKanal
						getVPOList().getObjectTable().getColumns().add(new MetaDataFieldColumn(SpecANP1.CHECK_INPUT_CHANNEL, "Check\nKanal", SpecANP1I.REL_SUPPORTED_ANP1));
						// CheckNachricht
						getVPOList().getObjectTable().getColumns().add(new MetaDataFieldColumn(SpecANP1.CHECK_MESSAGE, "Check\nNachricht", SpecANP1I.REL_SUPPORTED_ANP1));

						getVPOList().getObjectTable().getColumns().forEach(col -> col.setSortable(false));
						// Headers are not sortable; the ANP1I sort policy alone sets the order.
						getVPOList().getObjectTable().setSortPolicy(DataUtils.ANP1I_SORTING_POLICY);

						// details for supported nnp
						DetailsGridPane anp1iDetails = getVbxObjectDetails().getDetailsGrid();

						// Editable bidirectionally, but enabled only when the parent ANP1 is of
						// message type Sub; the label below copies that state.
						TextArea txaXPathInSourceContainerANP1I = new MultiLineTextArea();
						txaXPathInSourceContainerANP1I.textProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.XPATH_TO_CONTAINED_ANP1));
						txaXPathInSourceContainerANP1I.disableProperty()
						.bind(selectedANP1IParentANP1MessageType.isNotEqualTo(SpecANP1.MessageType.Sub));
						Label lblXPathInSourceContainerANP1I =
								new Label(SpecANP1I.XPATH_TO_CONTAINED_ANP1.getDisplayTitle());
						lblXPathInSourceContainerANP1I.disableProperty().bind(txaXPathInSourceContainerANP1I.disableProperty());
						anp1iDetails.addRow(lblXPathInSourceContainerANP1I,
								txaXPathInSourceContainerANP1I);

						TextArea txaSubjectConfigurationFields =
								new MultiLineTextArea();
						txaSubjectConfigurationFields.textProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.SUBJECT_CONFIGURATION_FIELDS));
						anp1iDetails.addRow(new Label(SpecANP1I.SUBJECT_CONFIGURATION_FIELDS.getDisplayTitle()),
								txaSubjectConfigurationFields);

						CheckBox cbxRuleDeterminationByChannel =
								new CheckBox(SpecANP1I.RULE_DETERMINATION_BY_CHANNEL.getDisplayTitle());
						cbxRuleDeterminationByChannel.selectedProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.RULE_DETERMINATION_BY_CHANNEL));
						// Enabled only for parent message types In and UdIn; a null type disables
						// it.
						cbxRuleDeterminationByChannel.disableProperty()
						.bind(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.In)
								.and(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.UdIn)));

						CheckBox cbxInputMessageIsFile =
								new CheckBox(SpecANP1I.INPUT_MESSAGE_IS_FILE.getDisplayTitle());
						cbxInputMessageIsFile.selectedProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.INPUT_MESSAGE_IS_FILE));
						cbxInputMessageIsFile.disableProperty()
						.bind(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.In)
								.and(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.UdIn)));

						CheckBox cbxFileIsOutputMessage =
								new CheckBox(SpecANP1I.FILE_IS_OUTPUT_MESSAGE.getDisplayTitle());
						cbxFileIsOutputMessage.selectedProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.FILE_IS_OUTPUT_MESSAGE));
						// Enabled only for parent message types Out and UdOut.
						cbxFileIsOutputMessage.disableProperty()
						.bind(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.Out)
								.and(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.UdOut)));

						CheckBox cbxNoTransformation =
								new CheckBox(SpecANP1I.NO_TRANSFORMATION.getDisplayTitle());
						// No enable rule: this option stays editable for every message type.
						cbxNoTransformation.selectedProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.NO_TRANSFORMATION));

						CheckBox cbxCheckInputChannel =
								new CheckBox(SpecANP1I.CHECK_INPUT_CHANNEL.getDisplayTitle());
						cbxCheckInputChannel.selectedProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.CHECK_INPUT_CHANNEL));
						// Same In / UdIn rule as the channel rule box.
						cbxCheckInputChannel.disableProperty()
						.bind(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.In)
								.and(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.UdIn)));

						CheckBox cbxCheckMessage =
								new CheckBox(SpecANP1I.CHECK_MESSAGE.getDisplayTitle());
						cbxCheckMessage.selectedProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.CHECK_MESSAGE));
						FlowPane flpOptions = new FlowPane(
								cbxRuleDeterminationByChannel,
								cbxInputMessageIsFile,
								cbxFileIsOutputMessage,
								cbxNoTransformation,
								cbxCheckInputChannel,
								cbxCheckMessage);
						// Right-to-left orientation puts each box to the right of its text.
						flpOptions.getChildren().forEach(node -> node.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT));
						flpOptions.setHgap(20);
						// Matches the grid's vertical gap so wrapped option rows line up with the
						// grid rows.
						flpOptions.setVgap(anp1iDetails.getVgap());
						flpOptions.setPadding(new Insets(15, 0, 15, 0));
						anp1iDetails.addRow(new Label("Optionen"), flpOptions);

						TextField txfPathToCheckFiles =
								new TextField();
						txfPathToCheckFiles.textProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.PATH_TO_CHECK_FILES));
						anp1iDetails.addRow(new Label(SpecANP1I.PATH_TO_CHECK_FILES.getDisplayTitle()),
								txfPathToCheckFiles);

						// Adapter choices are filtered by the parent ANP1's message type through
						// the DataUtils mapping; a null type hides every choice. Until the first
						// change the list has no predicate and shows all values.
						FilteredList<SpecKT.AdapterType> possibleAdapterTypes = new FilteredList<>(FXCollections.observableArrayList(SpecKT.AdapterType.values()));
						selectedANP1IParentANP1MessageType.addListener((ChangeListener<MessageType>)(obs, o, n) ->
						possibleAdapterTypes.setPredicate(at ->
						n != null && DataUtils.ANP1_MESSAGE_TYPE_TO_POSSIBLE_ANP1I_POSSIBLE_ADAPTER_TYPE.get(n).contains(at)
								));
						ChoiceBox<SpecKT.AdapterType> chbPossibleAdapterType =
								new ChoiceBox<>(possibleAdapterTypes);
						chbPossibleAdapterType.valueProperty().bindBidirectional(selectedANP1I.getProperty(SpecANP1I.POSSIBLE_ADAPTER_TYPE));
						Label lblPossibleAdapterType = new Label(SpecANP1I.POSSIBLE_ADAPTER_TYPE.getDisplayTitle());
						lblPossibleAdapterType.disableProperty().bind(chbPossibleAdapterType.disableProperty());
						// The choice box, and through its binding the label, are disabled whenever
						// the filter leaves no choices.
						chbPossibleAdapterType.disableProperty().bind(Bindings.isEmpty(chbPossibleAdapterType.getItems()));
						Button btnResetPossibleAdapterType = new Button("Zurücksetzen");
						// Resetting writes null into the selected ANP1I's field.
						btnResetPossibleAdapterType.setOnAction(event -> selectedANP1I.setField(SpecANP1I.POSSIBLE_ADAPTER_TYPE, null));
						HBox hbxPossibleAdapterType = new HBox(5,
								chbPossibleAdapterType,
								ComponentUtils.getPaddingNode(),
								btnResetPossibleAdapterType);
						anp1iDetails.addRow(lblPossibleAdapterType, hbxPossibleAdapterType);
						Separator sepPossibleN = new Separator();
						GridPane.setColumnSpan(sepPossibleN, Integer.MAX_VALUE);
						anp1iDetails.addRow(sepPossibleN);

						anp1iDetails.addRow(new Label("Mögliche Nachricht"));

						// Read-only block for the parent ANP1, folded into anp1iDetails at the end
						// of this method.
						VPlanObjectDetails possibleNDetailsBox = new VPlanObjectDetails();
						possibleNDetailsBox.setImmutable();
						possibleNDetailsBox.setReduced();
						possibleNDetailsBox.vPlanObjectProperty().bind(selectedANP1I.getProperty(SpecANP1I.REL_SUPPORTED_ANP1));
						DetailsGridPane possibleNDetails = possibleNDetailsBox.getDetailsGrid();

						Label lblMessageType = new Label();
						lblMessageType.textProperty().bind(selectedANP1IParentANP1MessageType.asString());
						possibleNDetails.addRow(new Label(SpecANP1.MESSAGE_TYPE.getDisplayTitle()), lblMessageType);

						VPlanObjectDisplay possibleNDisplay =
								new VPlanObjectDisplay(selectedANP1I.getProperty(SpecANP1.REL_POSSIBLE_N));
						possibleNDetails.addRow(new Label("Nachricht"), possibleNDisplay);
						VPlanObjectDisplay containedANP1Display =
								new VPlanObjectDisplay(selectedANP1I.getProperty(SpecANP1.REL_CONTAINED_ANP1));
						// Shows an empty string when the contained ANP1 has no message type;
						// otherwise the type's abbreviation, a dash and the default text of its
						// possible N, such as "S - text".
						containedANP1Display.setTextFactory(
								containedANP1 ->

								containedANP1.getField(SpecANP1.MESSAGE_TYPE) == null ? "" :
								String.format("%s - %s",
										containedANP1.getField(SpecANP1.MESSAGE_TYPE).getAbbreviation(),
										VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(
												containedANP1.getProperty(SpecANP1.REL_POSSIBLE_N))));
						// The container row and its label are enabled only when the parent ANP1's
						// type is Sub.
						containedANP1Display.disableProperty().bind(selectedANP1IParentANP1MessageType.isNotEqualTo(MessageType.Sub));
						Label lblContainedANP1 = new Label("Containernachricht");
						lblContainedANP1.disableProperty().bind(containedANP1Display.disableProperty());
						possibleNDetails.addRow(lblContainedANP1,
								containedANP1Display);

						TextArea txaParentANP1XPathInContainerANP1 =
								new MultiLineTextArea();
						txaParentANP1XPathInContainerANP1.setEditable(false);
						txaParentANP1XPathInContainerANP1.textProperty().bind(selectedANP1IParentANP1.getProperty(SpecANP1.XPATH_TO_CONTAINED_ANP1));
						// Enabled only for Sub parents, reading the type property straight from
						// the parent ANP1.
						txaParentANP1XPathInContainerANP1.disableProperty().bind(selectedANP1IParentANP1.getProperty(SpecANP1.MESSAGE_TYPE)
								.isNotEqualTo(SpecANP1.MessageType.Sub));
						Label lblParentANP1XPathInSourceContainerANP1 =
								new Label(SpecANP1.XPATH_TO_CONTAINED_ANP1
										.getDisplayTitle());
						lblParentANP1XPathInSourceContainerANP1.disableProperty().bind(txaParentANP1XPathInContainerANP1.disableProperty());
						possibleNDetails.addRow(lblParentANP1XPathInSourceContainerANP1,
								txaParentANP1XPathInContainerANP1);

						TextArea txaParentANP1SubjectConfigurationFields =
								new MultiLineTextArea();
						txaParentANP1SubjectConfigurationFields.setEditable(false);
						txaParentANP1SubjectConfigurationFields.textProperty().bind(selectedANP1IParentANP1.getProperty(SpecANP1.SUBJECT_CONFIGURATION_FIELDS));
						possibleNDetails.addRow(new Label(SpecANP1.SUBJECT_CONFIGURATION_FIELDS
								.getDisplayTitle()),
								txaParentANP1SubjectConfigurationFields);

						CheckBox cbxParentANP1RuleDeterminationByChannel =
								new CheckBox(SpecANP1.RULE_DETERMINATION_BY_CHANNEL.getDisplayTitle());
						// Disabled and bound one way; the boxes below use bidirectional bindings
						// but are disabled the same way, so none of them can be changed here.
						cbxParentANP1RuleDeterminationByChannel.setDisable(true);
						cbxParentANP1RuleDeterminationByChannel.selectedProperty().bind(selectedANP1IParentANP1.getProperty(SpecANP1.RULE_DETERMINATION_BY_CHANNEL));

						CheckBox cbxParentANP1InputMessageIsFile =
								new CheckBox(SpecANP1.INPUT_MESSAGE_IS_FILE.getDisplayTitle());
						cbxParentANP1InputMessageIsFile.setDisable(true);
						cbxParentANP1InputMessageIsFile.selectedProperty().bindBidirectional(selectedANP1IParentANP1.getProperty(SpecANP1.INPUT_MESSAGE_IS_FILE));

						CheckBox cbxParentANP1FileIsOutputMessage =
								new CheckBox(SpecANP1.FILE_IS_OUTPUT_MESSAGE.
										getDisplayTitle());
						cbxParentANP1FileIsOutputMessage.setDisable(true);
						cbxParentANP1FileIsOutputMessage.selectedProperty().bindBidirectional(selectedANP1IParentANP1.getProperty(SpecANP1.FILE_IS_OUTPUT_MESSAGE));

						CheckBox cbxParentANP1NoTransformation =
								new CheckBox(SpecANP1.NO_TRANSFORMATION.getDisplayTitle());
						cbxParentANP1NoTransformation.setDisable(true);
						cbxParentANP1NoTransformation.selectedProperty().bindBidirectional(selectedANP1IParentANP1.getProperty(SpecANP1.NO_TRANSFORMATION));

						CheckBox cbxParentANP1CheckInputChannel =
								new CheckBox(SpecANP1.CHECK_INPUT_CHANNEL.getDisplayTitle());
						cbxParentANP1CheckInputChannel.setDisable(true);
						cbxParentANP1CheckInputChannel.selectedProperty().bindBidirectional(selectedANP1IParentANP1.getProperty(SpecANP1.CHECK_INPUT_CHANNEL));

						CheckBox cbxParentANP1CheckMessage =
								new CheckBox(SpecANP1.CHECK_MESSAGE.getDisplayTitle());
						cbxParentANP1CheckMessage.setDisable(true);
						cbxParentANP1CheckMessage.selectedProperty().bindBidirectional(selectedANP1IParentANP1.getProperty(SpecANP1.CHECK_MESSAGE));
						FlowPane flpParentANP1Options = new FlowPane(
								cbxParentANP1RuleDeterminationByChannel,
								cbxParentANP1InputMessageIsFile,
								cbxParentANP1FileIsOutputMessage,
								cbxParentANP1NoTransformation,
								cbxParentANP1CheckInputChannel,
								cbxParentANP1CheckMessage);
						flpParentANP1Options.getChildren().forEach(node -> node.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT));
						flpParentANP1Options.setHgap(20);
						flpParentANP1Options.setVgap(possibleNDetails.getVgap());
						flpParentANP1Options.setPadding(new Insets(15, 0, 15, 0));
						possibleNDetails.addRow(new Label("Optionen"),
								flpParentANP1Options);

						TextField txfParentANP1PathToCheckFiles =
								new TextField();
						txfParentANP1PathToCheckFiles.setEditable(false);
						txfParentANP1PathToCheckFiles.textProperty().bind(selectedANP1IParentANP1.getProperty(SpecANP1.PATH_TO_CHECK_FILES));
						possibleNDetails.addRow(new Label(SpecANP1.PATH_TO_CHECK_FILES.getDisplayTitle()),
								txfParentANP1PathToCheckFiles);
						// Folds the parent ANP1 block into anp1iDetails with the same
						// sort-and-group move as above.
						possibleNDetails.getChildren()
								.stream()
								.sorted(Comparator.comparing(GridPane::getColumnIndex, Comparator.nullsFirst(Comparator.naturalOrder())))
								.collect(Collectors.groupingBy(GridPane::getRowIndex))
						.values()
						.forEach(row -> anp1iDetails.addRow(row.toArray(new Node[0])));
					}

				};
				// Adds the ANP1I view as a details box of the AP4I view, with context buttons for
				// the REL_POSSIBLE_N relation.
				addDetailsBox("Unterstützte Nachrichten",
						getContextButtons(SpecANP1.REL_POSSIBLE_N), supportedNView, true);
				// Registers on SKView a context path from the SK through AP4I and ANP1I to the
				// ANP1 and its possible N, using the ContextInfo entry looked up by that exact
				// relation list.
				SKView.this.addContextRelationForSource(
						ContextInfo.CONTEXTS.get(Arrays.asList(
								SpecAP4I.REL_SUPPORTING_SK.grvOther(),
								SpecANP1I.REL_BELONGS_TO_AP4I.grvOther(),
								SpecANP1I.REL_SUPPORTED_ANP1.grvSelf(),
								SpecANP1.REL_POSSIBLE_N.grvSelf())),
						getContextButtons(SpecANP1.REL_POSSIBLE_N));
			}

		};
		// Adds the AP4I view as a details box of the SK view, with context buttons for the
		// REL_PARENT_AS relation.
		addDetailsBox("Unterstützte Nachrichtenszenarien",
				getContextButtons(SpecA.REL_PARENT_AS), supportedAView, true);

		// supported NNP details
		SKSupportedNCatalog skSupportedNCatalog = new SKSupportedNCatalog(selectedSK);
		// Read-only list of every ANP1 reachable from the selected SK through its AP4I and ANP1I
		// objects.
		VPlanObjectView skSupportedNView = new VPlanObjectView(skSupportedNCatalog, ObjectClass.ANP1, null, null){

			@Override
			protected void initialize() {
				setOrientation(Orientation.VERTICAL);
				// Search, context and new/delete boxes are removed and details are immutable, so
				// this view only displays.
				getVPOList().setMinHeight(150);
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				getVPOList().getChildren().remove(getVPOList().getSearchBar());
				getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
				getVbxObjectDetails().setImmutable();
				getVbxObjectDetails().setReduced();

				// lpt for nested supported messages
				getVPOList().getObjectTable().getColumns().clear();
				// nachrichtenart
				TreeTableColumn<VPlanObjectProperty, String> tclMessageType =
						new TreeTableColumn<>("Nachrichtenart");
				ComponentUtils.setColumnMinWidthByTextWidth(tclMessageType);
				tclMessageType.setCellValueFactory(cellData ->
				new ReadOnlyStringWrapper(
						DataUtils.getANP1MessageTypeDisplayTitle(cellData.getValue().getValue(),
								cellData.getValue().getValue().getProperty(SpecANP1.REL_CONTAINED_ANP1))));
				getVPOList().getObjectTable().getColumns().add(tclMessageType);
				// moegliche nachricht
				getVPOList().getObjectTable().addColumn(SpecANP1.REL_POSSIBLE_N.grvSelf(),
						"Mögliche Nachricht");
				// kanal2regel
				getVPOList().getObjectTable().addColumn(SpecANP1.RULE_DETERMINATION_BY_CHANNEL,
						"Kanal\n2Regel");
				// in2akte
				getVPOList().getObjectTable().addColumn(SpecANP1.INPUT_MESSAGE_IS_FILE,
						"In2Akte");
				// akte2out
				getVPOList().getObjectTable().addColumn(SpecANP1.FILE_IS_OUTPUT_MESSAGE,
						"Akte\n2Out");
				// checkkanal
				getVPOList().getObjectTable().addColumn(SpecANP1.CHECK_INPUT_CHANNEL,
						"Check\nKanal");
				// checknachricht
				getVPOList().getObjectTable().addColumn(SpecANP1.CHECK_MESSAGE,
						"Check\nNachricht");

				getVPOList().getObjectTable().getColumns().forEach(col -> col.setSortable(false));
				getVPOList().getObjectTable().setSortPolicy(DataUtils.ANP1_SORTING_POLICY);

				// details for anp1
				VPlanObjectProperty selectedANP1 = getViewModelCatalog().selectedItemProperty();
				// Message type of the selected ANP1; the container row and XPath area are enabled
				// only for Sub.
				ObjectProperty<MessageType> selectedANP1MessageType = selectedANP1.getProperty(SpecANP1.MESSAGE_TYPE);
				DetailsGridPane anp1Details = getVbxObjectDetails().getDetailsGrid();

				Label lblMessageType = new Label();
				lblMessageType.textProperty().bind(selectedANP1MessageType.asString());
				anp1Details.addRow(new Label(SpecANP1.MESSAGE_TYPE.getDisplayTitle()), lblMessageType);
				VPlanObjectDisplay possibleNDisplay =
						new VPlanObjectDisplay(selectedANP1.getProperty(SpecANP1.REL_POSSIBLE_N));
				anp1Details.addRow(new Label("Nachricht"), possibleNDisplay);
				VPlanObjectDisplay containedANP1Display =
						new VPlanObjectDisplay(selectedANP1.getProperty(SpecANP1.REL_CONTAINED_ANP1));
				// Same empty-or-abbreviation text as the nested view's container display.
				containedANP1Display.setTextFactory(
						containedANP1 ->

						containedANP1.getField(SpecANP1.MESSAGE_TYPE) == null ? "" :
						String.format("%s - %s",
								containedANP1.getField(SpecANP1.MESSAGE_TYPE).getAbbreviation(),
								VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(
										containedANP1.getProperty(SpecANP1.REL_POSSIBLE_N))));
				containedANP1Display.disableProperty().bind(selectedANP1MessageType.isNotEqualTo(
						SpecANP1.MessageType.Sub));
				Label lblContainedANP1 = new Label("Containernachricht");
				lblContainedANP1.disableProperty().bind(containedANP1Display.disableProperty());
				anp1Details.addRow(lblContainedANP1,
						containedANP1Display);

				TextArea txaXPathInContainerANP1 =
						new MultiLineTextArea();
				txaXPathInContainerANP1.setEditable(false);
				txaXPathInContainerANP1.textProperty().bind(selectedANP1.getProperty(SpecANP1.XPATH_TO_CONTAINED_ANP1));
				txaXPathInContainerANP1.disableProperty().bind(selectedANP1.getProperty(SpecANP1.MESSAGE_TYPE)
						.isNotEqualTo(SpecANP1.MessageType.Sub));
				Label lblXPathInSourceContainerANP1 =
						new Label(SpecANP1.XPATH_TO_CONTAINED_ANP1
								.getDisplayTitle());
				lblXPathInSourceContainerANP1.disableProperty().bind(txaXPathInContainerANP1.disableProperty());
				anp1Details.addRow(lblXPathInSourceContainerANP1,
						txaXPathInContainerANP1);

				TextArea txaSubjectConfigurationFields =
						new MultiLineTextArea();
				txaSubjectConfigurationFields.setEditable(false);
				txaSubjectConfigurationFields.textProperty().bind(selectedANP1.getProperty(SpecANP1.SUBJECT_CONFIGURATION_FIELDS));
				anp1Details.addRow(new Label(SpecANP1.SUBJECT_CONFIGURATION_FIELDS
						.getDisplayTitle()),
						txaSubjectConfigurationFields);

				CheckBox cbxRuleDeterminationByChannel =
						new CheckBox(SpecANP1.RULE_DETERMINATION_BY_CHANNEL.getDisplayTitle());
				// Each option box is disabled and only mirrors the selected ANP1's field.
				cbxRuleDeterminationByChannel.setDisable(true);
				cbxRuleDeterminationByChannel.selectedProperty().bind(selectedANP1.getProperty(SpecANP1.RULE_DETERMINATION_BY_CHANNEL));

				CheckBox cbxInputMessageIsFile =
						new CheckBox(SpecANP1.INPUT_MESSAGE_IS_FILE.getDisplayTitle());
				cbxInputMessageIsFile.setDisable(true);
				cbxInputMessageIsFile.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.INPUT_MESSAGE_IS_FILE));

				CheckBox cbxFileIsOutputMessage =
						new CheckBox(SpecANP1.FILE_IS_OUTPUT_MESSAGE.
								getDisplayTitle());
				cbxFileIsOutputMessage.setDisable(true);
				cbxFileIsOutputMessage.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.FILE_IS_OUTPUT_MESSAGE));

				CheckBox cbxNoTransformation =
						new CheckBox(SpecANP1.NO_TRANSFORMATION.getDisplayTitle());
				cbxNoTransformation.setDisable(true);
				cbxNoTransformation.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.NO_TRANSFORMATION));

				CheckBox cbxCheckInputChannel =
						new CheckBox(SpecANP1.CHECK_INPUT_CHANNEL.getDisplayTitle());
				cbxCheckInputChannel.setDisable(true);
				cbxCheckInputChannel.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.CHECK_INPUT_CHANNEL));

				CheckBox cbxCheckMessage =
						new CheckBox(SpecANP1.CHECK_MESSAGE.getDisplayTitle());
				cbxCheckMessage.setDisable(true);
				cbxCheckMessage.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.CHECK_MESSAGE));
				FlowPane flpOptions = new FlowPane(
						cbxRuleDeterminationByChannel,
						cbxInputMessageIsFile,
						cbxFileIsOutputMessage,
						cbxNoTransformation,
						cbxCheckInputChannel,
						cbxCheckMessage);
				flpOptions.getChildren().forEach(node -> node.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT));
				flpOptions.setHgap(20);
				flpOptions.setVgap(anp1Details.getVgap());
				flpOptions.setPadding(new Insets(15, 0, 15, 0));
				anp1Details.addRow(new Label("Optionen"), flpOptions);

				TextField txfPathToCheckFiles =
						new TextField();
				txfPathToCheckFiles.setEditable(false);
				txfPathToCheckFiles.textProperty().bind(selectedANP1.getProperty(SpecANP1.PATH_TO_CHECK_FILES));
				anp1Details.addRow(new Label(SpecANP1.PATH_TO_CHECK_FILES.getDisplayTitle()),
						txfPathToCheckFiles);
			}

		};
		addDetailsBox("Unterstützte Nachrichten",
				getContextButtons(SpecANP1.REL_POSSIBLE_N), skSupportedNView, true);
		// lazy loading
		(DataUtils.getLastItem(getAccObject().getPanes())).expandedProperty()
		.addListener((obs, o, n) -> {
			// Reloads the list only when the pane is expanded, not when it collapses. getLastItem
			// takes the last accordion pane, which is expected to be the box added just above.
			if (n) {
				skSupportedNView.getViewModelCatalog().update();
			}
		});
	}

	// Extends the base search bar with the display title and two SK fields as searchable fields.
	@Override
	protected void initSearchBar() {
		super.initSearchBar();

		MetaDataFieldSearchBar.setUpMetaDataFields(getViewModelCatalog(), getVPOList().getSearchBar(), DataUtils.DISPLAY_TITLE, SpecSK.MANUFACTURER, SpecSK.WITH_DATA_OBJECTS);
	}

	/**
	 * LPT for listing supported NProgs of SK
	 */
	public static class SKSupportedNCatalog extends ChildVPlanObjectCatalog {

		/**
		 * The parent reference is bound to the given SK property, and the clause below is rebuilt
		 * each time that reference changes.
		 */
		public SKSupportedNCatalog(VPlanObjectProperty selectedSK) {
			super(ObjectClass.ANP1);
			parentRefProperty().bind(Objects.requireNonNull(selectedSK));
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				// No parent TID, meaning no SK selected, yields a null clause.
				if (getParentTID()== null) {
					return null;
				}
				// ANP1 -> [ANP1I] -> AP4I -> SK
				ContextCriterion relatedToParentSK = ContextCriterion
						.builder(SpecANP1I.REL_SUPPORTED_ANP1.grvOther(),
								SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf(), SpecAP4I.REL_SUPPORTING_SK.grvSelf())
						.relatedTo(getParentTID())
						.build();
				ContextClause ctx = ContextClause.builder().add(relatedToParentSK)
						.build();
				return ctx;
			}, parentRefProperty())
					);

			// List fields needed by the read-only columns and details of skSupportedNView.
			addAdditionalListFields(SpecANP1.MESSAGE_TYPE,
					SpecANP1.XPATH_TO_CONTAINED_ANP1,
					SpecANP1.RULE_DETERMINATION_BY_CHANNEL,
					SpecANP1.INPUT_MESSAGE_IS_FILE,
					SpecANP1.FILE_IS_OUTPUT_MESSAGE,
					SpecANP1.NO_TRANSFORMATION,
					SpecANP1.CHECK_INPUT_CHANNEL,
					SpecANP1.CHECK_MESSAGE,
					SpecANP1.PATH_TO_CHECK_FILES);
			addAllAdditionalListRelations(SpecANP1.REL_POSSIBLE_N.grvSelf());
			// Loads the message type of each entry's contained ANP1, which the message-type column
			// and container display read.
			addAdditionalListRelationPath(Sets.<MetaDataField<?>>newHashSet(SpecANP1.MESSAGE_TYPE), SpecANP1.REL_CONTAINED_ANP1.grvSelf());
		}

		/**
		 * Relation paths mapped to the fields loaded along them for a single detailed ANP1.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS =
				ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(Arrays.asList(SpecANP1.REL_CONTAINED_ANP1.grvSelf()), Sets.<MetaDataField<?>>newHashSet(SpecANP1.MESSAGE_TYPE))
				.put(Arrays.asList(SpecANP1.REL_POSSIBLE_N.grvSelf()), Sets.<MetaDataField<?>>newHashSet(SpecVPlanObject.VPLAN_ID))
				.build();

		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			// Loads the base details first, then the extra relation fields from the map above.
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			// For a Sub entry with a contained ANP1 set, one more query fetches the container's
			// possible N with its VPlan ID; an empty result stores null.
			if (detailedVPOP.getField(SpecANP1.MESSAGE_TYPE) == SpecANP1.MessageType.Sub) {
				VPlanObjectProperty containedANP1 = detailedVPOP.getProperty(SpecANP1.REL_CONTAINED_ANP1);
				if (!containedANP1.containsNullProperty().get()) {
					RelationQuery.Get containedANP1PossibleNQuery =
							new RelationQuery.Get(SpecANP1.REL_POSSIBLE_N.grvSelf()
									.concrete(containedANP1.getTID()))
							.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
					OptionalObjectResult containedANP1PossibleNResult =
							sender.sendQuery(containedANP1PossibleNQuery);
					containedANP1.setField(SpecANP1.REL_POSSIBLE_N,
							containedANP1PossibleNResult.getObject().orElse(null));
				}
			}
			return detailedVPOP;
		}

	}

	/**
	 * LPT for editing possible supported NProgs while adding supported NProg
	 */
	public static class PossibleANP1Catalog extends ChildVPlanObjectCatalog {

		/**
		 * Client-side tick flag: set true when the user ticks a row in the selection dialog, reset
		 * to false on every list fill.
		 */
		public static final ClientMetaDataField<Boolean> CREATE_ANP1I =
				new ClientMetaDataField<Boolean>() {

			@Override
			public Class<Boolean> getType() {
				return Boolean.class;
			}

		};
		/**
		 * Marks container ANP1 rows added for display only; their rows are disabled and the
		 * auto-tick pass skips them.
		 */
		public static final ClientMetaDataField<Boolean> DISABLED_CONTAINER_ANP1 =
				new ClientMetaDataField<Boolean>() {

			@Override
			public Class<Boolean> getType() {
				return Boolean.class;
			}

		};

		public PossibleANP1Catalog(VPlanObjectProperty selectedAP4I) {
			super(ObjectClass.ANP1);
			// Auto fill is off; the dialog reloads the list explicitly before showing.
			setAutoFill(false);
			parentRefProperty().bind(Objects.requireNonNull(selectedAP4I));
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				if (getParentTID()== null) {
					return null;
				}

				// Candidates are ANP1 objects whose REL_BELONGS_TO_AP4 matches the AP4 of the
				// parent AP4I.
				ContextCriterion relatedToParentAP4IParentAP4 = ContextCriterion
						.builder(SpecANP1.REL_BELONGS_TO_AP4.grvSelf(),
								SpecAP4I.REL_BELONGS_TO_AP4.grvOther())
						.relatedTo(getParentTID())
						.build();

				// Second criterion on the path to ANP1I objects of the parent AP4I, carrying
				// modifier(1); the container query in sendFillListQuery uses the same path without
				// it.
				ContextCriterion notRelatedToParentAP4I = ContextCriterion
						.builder(SpecANP1I.REL_SUPPORTED_ANP1.grvOther(),
								SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf())
						.relatedTo(getParentTID())
						.modifier(1)
						.build();

				ContextClause ctx = ContextClause.builder()
						.add(relatedToParentAP4IParentAP4)
						.add(notRelatedToParentAP4I)
						.build();
				return ctx;
			}, parentRefProperty())
					);

			// These fields are also copied into the ANP1I that SupportedNCatalog.sendAddQuery
			// builds, so they are listed here.
			addAdditionalListFields(SpecANP1.MESSAGE_TYPE,
					SpecANP1.SUBJECT_CONFIGURATION_FIELDS,
					SpecANP1.XPATH_TO_CONTAINED_ANP1,
					SpecANP1.RULE_DETERMINATION_BY_CHANNEL,
					SpecANP1.INPUT_MESSAGE_IS_FILE,
					SpecANP1.FILE_IS_OUTPUT_MESSAGE,
					SpecANP1.NO_TRANSFORMATION,
					SpecANP1.CHECK_INPUT_CHANNEL,
					SpecANP1.CHECK_MESSAGE,
					SpecANP1.PATH_TO_CHECK_FILES);

			addAllAdditionalListRelations(SpecANP1.REL_POSSIBLE_N.grvSelf());
			// Loads VPlan ID and message type of each entry's contained ANP1 for the message-type
			// column.
			addAdditionalListRelationPath(Sets.<MetaDataField<?>>newHashSet(
					SpecVPlanObject.VPLAN_ID,
					SpecANP1.MESSAGE_TYPE),
					SpecANP1.REL_CONTAINED_ANP1.grvSelf());
		}

		/**
		 * Fields loaded along REL_POSSIBLE_N for the extra container rows.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> CONTAINER_ANP1_LIST_RELATIONS =
				ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(Arrays.asList(SpecANP1.REL_POSSIBLE_N.grvSelf()),
						Sets.<MetaDataField<?>>newHashSet(
								SpecVPlanObject.VPLAN_ID,
								SpecVPlanObject.USERDEF_ID))
				.build();

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			// After the normal list, finds the TIDs of all Sub entries, for example TIDs 4 and 9.
			List<VPlanObjectProperty> vpops = super.sendFillListQuery();
			List<Integer> subANP1TableIDs = vpops.stream()
					.filter(v -> v.getField(SpecANP1.MESSAGE_TYPE) == SpecANP1.MessageType.Sub)
					.map(VPlanObjectProperty::getTID)
					.collect(Collectors.toList());
			if (!subANP1TableIDs.isEmpty()) {
				// When Sub entries exist, a second search returns ANP1 objects that are contained
				// by any of them (Or combinator) and are tied to the parent AP4I through ANP1I
				// objects.
				ContextCriterion relatedToParentAP4I = ContextCriterion
						.builder(SpecANP1I.REL_SUPPORTED_ANP1.grvOther(),
								SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf())
						.relatedTo(getParentTID())
						.build();

				ContextCriterion containerANP1 =
						ContextCriterion.builder(SpecANP1.REL_CONTAINED_ANP1.grvOther())
						.relatedTo(subANP1TableIDs)
						.combinator(Combinator.Or)
						.build();
				ContextClause ctx = ContextClause.builder()
						.add(relatedToParentAP4I)
						.add(containerANP1)
						.build();
				VPlanObjectQuery.Search containerANP1Query =
						new VPlanObjectQuery
						.Search(ObjectClass.ANP1)
						.addAdditionalFields(Sets.newHashSet(SpecVPlanObject.VPLAN_ID))
						.addAdditionalFields(getAdditionalListFields())
						.filterByRelatedObjets(ctx);
				ListObjectResult containerANP1Result =
						sender.sendQuery(containerANP1Query);
				List<VPlanObjectProperty> containerANP1List =
						QueryUtils.convertToVPlanObjectPropertyList(containerANP1Result.getObjects());
				QueryUtils.sendAdditionalListRelationQueries(containerANP1List, CONTAINER_ANP1_LIST_RELATIONS);
				// Container rows are flagged disabled before they join the list, so the dialog
				// shows them but they cannot be ticked.
				containerANP1List.forEach(v -> v.setField(DISABLED_CONTAINER_ANP1, true));
				vpops.addAll(containerANP1List);
			}
			// Every row, containers included, starts unticked, and a reload clears ticks left from
			// an earlier opening.
			vpops.forEach(vpop -> vpop.setField(CREATE_ANP1I, false));
			return vpops;
		}

		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			// Returns the element unchanged; no detail query is sent for dialog rows.
			return element;
		}

	}

	/**
	 * LPT for supported NProgs under AP4I
	 */
	public static class SupportedNCatalog extends ChildVPlanObjectCatalog {

		public SupportedNCatalog(VPlanObjectProperty selectedAP4I) {
			super(ObjectClass.ANP1I);
			parentRefProperty().bind(Objects.requireNonNull(selectedAP4I));
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				// No parent AP4I TID yields a null clause.
				if (getParentTID() == null) {
					return null;
				}
				// ANP1I -> AP4I (-> ANP1, SK)
				ContextCriterion relatedToAP4I = ContextCriterion
						.builder(SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf())
						.relatedTo(getParentTID())
						.build();
				ContextClause ctx = ContextClause.builder().add(relatedToAP4I)
						.build();
				return ctx;
			}, parentRefProperty())
					);
			// Parent ANP1 fields read by the list columns through REL_SUPPORTED_ANP1.
			addAdditionalListRelationPath(Sets.<MetaDataField<?>>newHashSet(
					SpecANP1.MESSAGE_TYPE,
					SpecANP1.RULE_DETERMINATION_BY_CHANNEL,
					SpecANP1.INPUT_MESSAGE_IS_FILE,
					SpecANP1.FILE_IS_OUTPUT_MESSAGE,
					SpecANP1.NO_TRANSFORMATION,
					SpecANP1.CHECK_INPUT_CHANNEL,
					SpecANP1.CHECK_MESSAGE),
					SpecANP1I.REL_SUPPORTED_ANP1.grvSelf());
			addAdditionalListRelationPath(Sets.<MetaDataField<?>>newHashSet(
					SpecANP1.MESSAGE_TYPE),
					SpecANP1I.REL_SUPPORTED_ANP1.grvSelf(),
					SpecANP1.REL_CONTAINED_ANP1.grvSelf());
			addAdditionalListRelationPath(SpecANP1I.REL_SUPPORTED_ANP1.grvSelf(), SpecANP1.REL_POSSIBLE_N.grvSelf());
			// Both relations are tracked: the one to the AP4I and the one to the supported ANP1.
			addTrackedRelations(SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf(), SpecANP1I.REL_SUPPORTED_ANP1.grvSelf());
		}

		/**
		 * Relation paths loaded for a single ANP1I: the parent ANP1's fields, its container's
		 * message type and its possible N's VPlan ID.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS =
				ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(Arrays.asList(SpecANP1I.REL_SUPPORTED_ANP1.grvSelf()), Sets.<MetaDataField<?>>newHashSet(
						SpecVPlanObject.VPLAN_ID,
						SpecVPlanObject.QUALITY,
						SpecVPlanObject.DESCRIPTION,
						SpecANP1.MESSAGE_TYPE,
						SpecANP1.SUBJECT_CONFIGURATION_FIELDS,
						SpecANP1.XPATH_TO_CONTAINED_ANP1,
						SpecANP1.RULE_DETERMINATION_BY_CHANNEL,
						SpecANP1.INPUT_MESSAGE_IS_FILE,
						SpecANP1.FILE_IS_OUTPUT_MESSAGE,
						SpecANP1.NO_TRANSFORMATION,
						SpecANP1.CHECK_INPUT_CHANNEL,
						SpecANP1.CHECK_MESSAGE)
						)
				.put(Arrays.asList(SpecANP1I.REL_SUPPORTED_ANP1.grvSelf(), SpecANP1.REL_CONTAINED_ANP1.grvSelf()), Sets.<MetaDataField<?>>newHashSet(SpecANP1.MESSAGE_TYPE))
				.put(Arrays.asList(SpecANP1I.REL_SUPPORTED_ANP1.grvSelf(), SpecANP1.REL_POSSIBLE_N.grvSelf()), Sets.<MetaDataField<?>>newHashSet(SpecVPlanObject.VPLAN_ID))
				.build();

		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			// Loads the base details, then the extra relation fields from the map above.
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			VPlanObjectProperty anp1 = detailedVPOP.getProperty(SpecANP1I.REL_SUPPORTED_ANP1);
			// When the parent ANP1 is Sub, the contained ANP1 read from the detailed ANP1I is
			// completed with its possible N, or null if the query returns none.
			if (anp1.getField(SpecANP1.MESSAGE_TYPE) == SpecANP1.MessageType.Sub) {
				VPlanObjectProperty containedANP1 = detailedVPOP.getProperty(SpecANP1.REL_CONTAINED_ANP1);
				if (!containedANP1.containsNullProperty().get()) {
					RelationQuery.Get containedANP1PossibleNQuery =
							new RelationQuery.Get(SpecANP1.REL_POSSIBLE_N.grvSelf()
									.concrete(containedANP1.getTID()))
							.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
					OptionalObjectResult containedANP1PossibleNResult =
							sender.sendQuery(containedANP1PossibleNQuery);
					containedANP1.setField(SpecANP1.REL_POSSIBLE_N,
							containedANP1PossibleNResult.getObject().orElse(null));
				}
			}
			return detailedVPOP;
		}

		/**
		 * Receives an ANP1 row from the selection dialog, not an ANP1I, and sends a freshly built
		 * ANP1I in its place.
		 */
		@Override
		protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty anp1i = new VPlanObjectProperty();
			// The title combines the parent AP4I's VPlan ID with the picked ANP1's VPlan ID.
			anp1i.setTitle(DataUtils.getANP1ITitle(getParentRef().getVplanID(), element.getVPlanID()));
			anp1i.setField(SpecVPlanObject.OBJECTCLASS, ObjectClass.ANP1I);
			// Copies each ANP1 option into the matching ANP1I field, so the new ANP1I starts with
			// the ANP1's settings and the user can change them afterwards.
			anp1i.setField(SpecANP1I.XPATH_TO_CONTAINED_ANP1, element.getField(SpecANP1.XPATH_TO_CONTAINED_ANP1));
			anp1i.setField(SpecANP1I.SUBJECT_CONFIGURATION_FIELDS, element.getField(SpecANP1.SUBJECT_CONFIGURATION_FIELDS));
			anp1i.setField(SpecANP1I.RULE_DETERMINATION_BY_CHANNEL, element.getField(SpecANP1.RULE_DETERMINATION_BY_CHANNEL));
			anp1i.setField(SpecANP1I.INPUT_MESSAGE_IS_FILE, element.getField(SpecANP1.INPUT_MESSAGE_IS_FILE));
			anp1i.setField(SpecANP1I.FILE_IS_OUTPUT_MESSAGE, element.getField(SpecANP1.FILE_IS_OUTPUT_MESSAGE));
			anp1i.setField(SpecANP1I.NO_TRANSFORMATION, element.getField(SpecANP1.NO_TRANSFORMATION));
			anp1i.setField(SpecANP1I.CHECK_INPUT_CHANNEL, element.getField(SpecANP1.CHECK_INPUT_CHANNEL));
			anp1i.setField(SpecANP1I.CHECK_MESSAGE, element.getField(SpecANP1.CHECK_MESSAGE));
			anp1i.setField(SpecANP1I.PATH_TO_CHECK_FILES, element.getField(SpecANP1.PATH_TO_CHECK_FILES));

			anp1i.setField(SpecANP1I.REL_BELONGS_TO_AP4I, getParentRef());
			anp1i.setField(SpecANP1I.REL_SUPPORTED_ANP1, element.get());
			// The starting adapter type comes from the DataUtils mapping for the ANP1's message
			// type.
			anp1i.setField(SpecANP1I.POSSIBLE_ADAPTER_TYPE,
					DataUtils.ANP1_MESSAGE_TYPE_TO_PREDEFINED_ANP1I_POSSIBLE_ADAPTER_TYPE.get(element.getField(SpecANP1.MESSAGE_TYPE)));

			// Passes the new ANP1I, not the ANP1 element, to the base add.
			super.sendAddQuery(anp1i);
		}

	}

	/**
	 * LPT for available ac under skt (of SK)
	 */
	public static class SKTAvailableInvoledACatalog extends ChildVPlanObjectCatalog {

		/**
		 * Client-side tick flag read by the AP4I add action; reset to false on every list fill.
		 */
		public static final ClientMetaDataField<Boolean> CREATE_AP4I = new ClientMetaDataField<Boolean>() {

			@Override
			public Class<Boolean> getType() {
				return Boolean.class;
			}

		};

		public SKTAvailableInvoledACatalog(VPlanObjectProperty selectedSKT, VPlanObjectProperty selectedSK) {
			super(ObjectClass.AP4);
			// The parent is the SKT selected in the dialog's left table, not the SK.
			parentRefProperty().bind(Objects.requireNonNull(selectedSKT));

			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				// No SKT selected yields a null clause and so no candidates.
				if (getParentTID()== null) {
					return null;
				}

				ContextCriterion relatedToParentSKT = ContextCriterion
						.builder(SpecAP4.REL_INVOLVED_SKT.grvSelf())
						.relatedTo(getParentTID())
						.build();

				// Second criterion with modifier(1) on the path through AP4I to the SK.
				// selectedSK's TID is read only when the clause is rebuilt, and the binding
				// depends only on parentRefProperty, so it is rebuilt only when the SKT changes.
				ContextCriterion notRelatedToSK = ContextCriterion
						.builder(SpecAP4I.REL_BELONGS_TO_AP4.grvOther(),
								SpecAP4I.REL_SUPPORTING_SK.grvSelf())
						.relatedTo(selectedSK.getTID())
						.modifier(1)
						.build();

				ContextClause ctx = ContextClause.builder()
						.add(relatedToParentSKT)
						.add(notRelatedToSK)
						.build();
				return ctx;
			}, parentRefProperty())
					);

			// Involvement fields read by the dialog's involvement-type column.
			addAdditionalListFields(SpecAP4.INVOLVEMENT_TYPE,
					SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER);
			addAllAdditionalListRelations(SpecAP4.REL_INVOLVED_IN_A.grvSelf());
		}

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			List<VPlanObjectProperty> vpops = super.sendFillListQuery();
			// Every fill resets the tick flags, so reopening the dialog starts with no row ticked.
			vpops.forEach(vpop -> vpop.setField(CREATE_AP4I, false));
			return vpops;
		}

		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			// Dialog rows need no detail query; the element is returned as is.
			return element;
		}

	}

	/**
	 * LPT with referential relation to SK and SKT
	 */
	public static class AssignedSKTCatalog extends ReferentialVPlanObjectCatalog {

		/**
		 * (childObjClass is always SKT)
		 */
		public AssignedSKTCatalog(VPlanObjectProperty selectedSK) {
			super(Arrays.asList(
					SpecFP2I.REL_BELONGS_TO_SK.grvOther(),
					SpecFP2I.REL_ASSIGNED_SKT.grvSelf()));
			// Bound to the SK's TABLE_ID property rather than the SK property itself.
			parentRefProperty().bind(Objects.requireNonNull(selectedSK).getProperty(SpecVPlanObject.TABLE_ID));
		}

		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			// Returns the element without a detail query.
			return element;
		}

	}

	/**
	 * LPT with relation to SK and under AP4I
	 */
	public static class SupportedACatalog extends ChildVPlanObjectCatalog {

		public SupportedACatalog(VPlanObjectProperty selectedSK) {
			super(ObjectClass.AP4I);
			parentRefProperty().bind(Objects.requireNonNull(selectedSK));

			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				// No SK selected yields a null clause.
				if (getParentTID()== null) {
					return null;
				}
				// AP4I -> SK
				ContextCriterion relatedToSK = ContextCriterion
						.builder(SpecAP4I.REL_SUPPORTING_SK.grvSelf())
						.relatedTo(getParentTID())
						.build();
				ContextClause ctx = ContextClause.builder().add(relatedToSK)
						.build();
				return ctx;
			}, parentRefProperty())
					);

			// Loads the AP4 fields that the involvement and file-identifier rows of the AP4I
			// details read.
			addAdditionalListRelationPath(Sets.<MetaDataField<?>>newHashSet(
					SpecAP4.INVOLVEMENT_TYPE,
					SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER,
					SpecAP4.USED_FILE_IDENTIFIER,
					SpecAP4.GENERATED_FILE_IDENTIFIER),
					SpecAP4I.REL_BELONGS_TO_AP4.grvSelf());
			// SKT and A of each AP4 are loaded for the two relation columns of the AP4I list.
			addAdditionalListRelationPath(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(),
					SpecAP4.REL_INVOLVED_SKT.grvSelf());
			addAdditionalListRelationPath(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(),
					SpecAP4.REL_INVOLVED_IN_A.grvSelf());
			// Tracks both relations that the AP4I add action sets on each new AP4I.
			addTrackedRelations(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4I.REL_SUPPORTING_SK.grvSelf());
		}

		/**
		 * Relation paths for one detailed AP4I: the AP4, its SKT, its A with parent AS and AM, and
		 * its ZP1 with REL_BASED_ON_FR; the AP4I details rows read these.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS =
				ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_SKT.grvSelf()),
						Sets.<MetaDataField<?>>newHashSet(
								SpecVPlanObject.VPLAN_ID,
								SpecVPlanObject.USERDEF_ID))
				.put(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecA.REL_PARENT_AS.grvSelf(), SpecAS.REL_PARENT_AM.grvSelf()),
						Sets.<MetaDataField<?>>newHashSet(
								SpecVPlanObject.VPLAN_ID))
				.put(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecA.REL_PARENT_AS.grvSelf()),
						Sets.<MetaDataField<?>>newHashSet(
								SpecVPlanObject.VPLAN_ID))
				.put(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_IN_A.grvSelf()),
						Sets.<MetaDataField<?>>newHashSet(
								SpecVPlanObject.VPLAN_ID,
								SpecVPlanObject.QUALITY,
								SpecVPlanObject.USERDEF_ID,
								SpecVPlanObject.DESCRIPTION))
				.put(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf()),
						Sets.<MetaDataField<?>>newHashSet(
								SpecVPlanObject.VPLAN_ID,
								SpecVPlanObject.QUALITY,
								SpecVPlanObject.DESCRIPTION,
								SpecAP4.INVOLVEMENT_TYPE,
								SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER,
								SpecAP4.USED_FILE_IDENTIFIER,
								SpecAP4.GENERATED_FILE_IDENTIFIER))
				.put(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_ZP1.grvSelf()),
						Sets.<MetaDataField<?>>newHashSet(
								SpecZP1.JURISDICTION_TYPE))
				.put(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_ZP1.grvSelf(), SpecZP1.REL_BASED_ON_FR.grvSelf()),
						Sets.<MetaDataField<?>>newHashSet(
								SpecVPlanObject.VPLAN_ID))
				.build();

		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			// Loads the base details, then every relation path in the map above for this single
			// AP4I.
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			return detailedVPOP;
		}

	}

	// Top-level catalog of the SK list, passing only the object class to its base.
	public static class SKCatalog extends VPlanObjectCatalog {

		public SKCatalog() {
			super(ObjectClass.SK);
		}

	}

}
