/*
 * Shows N objects read-only: NCatalog tracks four relations of the selected N, and initialize
 * binds displays and non-editable fields in the details grid to that selection. Under the grid, a
 * nested view lists ANP1 objects whose REL_POSSIBLE_N points to the selected N. Selecting one of
 * them feeds its AP4 to a second nested view, which lists ANP1 objects tied to both that N and
 * that AP4. Each nested catalog binds its parent reference to a selection property of the
 * enclosing view, so a new selection rebuilds its context clause. The ANP1 catalogs load extra
 * relation paths after the base queries, so the detail panes can show fields of the related AP4,
 * A, AS and AM objects.
 */
package valmero.aplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.VPlanObjectDisplay;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectDetails;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import lpt.GeneralVPlanObjectView;

import queries.base.OptionalObjectResult;
import queries.data.ObjectClass;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.SpecA;
import queries.spec.SpecANP1;
import queries.spec.SpecANP1.MessageType;
import queries.spec.SpecANP1I;
import queries.spec.SpecAP4;
import queries.spec.SpecAP4.InvolvementType;
import queries.spec.SpecAP4I;
import queries.spec.SpecAS;
import queries.spec.SpecN;
import queries.spec.SpecVPlanObject;
import queries.system.RelationQuery;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.ContextInfo;
import util.CustomBindings;
import util.DataUtils;
import util.IntegerTextField;
import util.MultiLineTextArea;
import util.QueryUtils;

/**
 * The list loses its new/delete box and the details are set immutable in initialize, so nothing
 * here creates, deletes or edits an N.
 */
public class NView extends GeneralVPlanObjectView {
	
	/**
	 * Tracks the same four relations that initialize later reads from the selected N for its
	 * displays: message main DO, file main OT, file main DO and DT.
	 */
	public static class NCatalog extends VPlanObjectCatalog {
		public NCatalog() {
			super(ObjectClass.N);
			addTrackedRelations(
					SpecN.REL_MESSAGE_MAIN_DO.grvSelf(), 
					SpecN.REL_FILE_MAIN_OT.grvSelf(),
					SpecN.REL_FILE_MAIN_DO.grvSelf(),
					SpecN.REL_DT.grvSelf());
		}
	}
	
	/**
	 * Child catalog of ANP1 objects whose REL_POSSIBLE_N relation points to the N given to the
	 * constructor.
	 */
	public static class PossibleUsageWithSKTCatalog extends ChildVPlanObjectCatalog {
		/**
		 * Keys are relation paths starting at an ANP1, and values are the fields to load at the
		 * end of each path. Only sendFillDetailsQuery uses them. The two-step path ANP1 to AP4 to
		 * involved SKT loads the four identity and description fields that the nested SKT details
		 * box shows.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> 
			ADDITIONAL_DETAILS_RELATIONS = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
			.put(Arrays.asList(SpecANP1.REL_BELONGS_TO_AP4.grvSelf()), 
					Sets.newHashSet(SpecAP4.INVOLVEMENT_TYPE))
			.put(Arrays.asList(SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_SKT.grvSelf()),
					Sets.newHashSet(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID, SpecVPlanObject.QUALITY, SpecVPlanObject.DESCRIPTION))
			.build();
		
		/**
		 * selectedN must not be null. The parent reference follows it, so each new N selection
		 * re-evaluates the context clause below.
		 */
		public PossibleUsageWithSKTCatalog(VPlanObjectProperty selectedN) {
			super(ObjectClass.ANP1);
			this.parentRefProperty().bind(Objects.requireNonNull(selectedN));
			// The binding depends only on parentRefProperty, so the clause is rebuilt each time
			// the parent reference changes.
			this.contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				// With no N selected there is no TID, so the catalog gets a null clause rather
				// than a criterion related to nothing.
				if (getParentTID() == null) 
					return null;
				ContextCriterion relatedToSelectedN = 
						ContextCriterion.builder(SpecANP1.REL_POSSIBLE_N.grvSelf())
						.relatedTo(getParentTID()).build();
				
				ContextClause ctx = ContextClause.builder().add(relatedToSelectedN).build();
				
				return ctx;
			}, parentRefProperty()));
			
			// Loads the involvement type of the owning AP4 for every listed ANP1, which the first
			// table column of the nested view reads through REL_BELONGS_TO_AP4.
			this.addAdditionalListRelationPath(Sets.newHashSet(SpecAP4.INVOLVEMENT_TYPE), SpecANP1.REL_BELONGS_TO_AP4.grvSelf());
			// Follows ANP1 to AP4 to involved SKT at list level, so the "Softwarekomponententyp"
			// column added in the nested view has a value to show.
			this.addAdditionalListRelationPath(SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_SKT.grvSelf());
		}
		
		/**
		 * Removes duplicate ANP1 entries by VPlan ID from the base query result.
		 */
		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			List<VPlanObjectProperty> anp1List = super.sendFillListQuery();
			// A LinkedHashMap keeps the position of the first occurrence of an ID, but a later put
			// with the same key replaces the value. For example, [a(ID 1), b(ID 2), c(ID 1)]
			// becomes [c, b]. Entries whose ID is null collapse into one.
			Map<String, VPlanObjectProperty> anp1Map = new LinkedHashMap<>();
			anp1List.forEach(anp1 -> anp1Map.put(anp1.getVPlanID(), anp1));
			// The copy is a new mutable list, independent of the map.
			return new ArrayList<>(anp1Map.values());
		}
		
		/**
		 * Runs the normal details query first, then loads every path in
		 * ADDITIONAL_DETAILS_RELATIONS for that single object, and returns the object from the
		 * first step.
		 */
		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			return detailedVPOP;
		}
	}
	
	/**
	 * Child catalog of ANP1 objects that belong to the selected AP4 and are also related to the
	 * selected N.
	 */
	public static class PossibleUsageInACatalog extends ChildVPlanObjectCatalog {
		/**
		 * Five paths of one to four steps from an ANP1. The four-, three- and two-step paths end
		 * at AM, AS and A, and the detail rows for those objects read them. The one-step path to
		 * AP4 loads the fields shown in the "Beteiligung" section.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> 
		ADDITIONAL_DETAILS_RELATIONS = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
		.put(Arrays.asList(SpecANP1.REL_CONTAINED_ANP1.grvSelf()),
				Sets.newHashSet(SpecANP1.MESSAGE_TYPE))
		.put(Arrays.asList(
				SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), 
				SpecAP4.REL_INVOLVED_IN_A.grvSelf(), 
				SpecA.REL_PARENT_AS.grvSelf(),
				SpecAS.REL_PARENT_AM.grvSelf()),
				Sets.newHashSet(SpecVPlanObject.VPLAN_ID))
		.put(Arrays.asList(
				SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), 
				SpecAP4.REL_INVOLVED_IN_A.grvSelf(), 
				SpecA.REL_PARENT_AS.grvSelf()),
				Sets.newHashSet(SpecVPlanObject.VPLAN_ID))
		.put(Arrays.asList(
				SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), 
				SpecAP4.REL_INVOLVED_IN_A.grvSelf()), 
				Sets.newHashSet(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.QUALITY, SpecVPlanObject.USERDEF_ID, SpecVPlanObject.DESCRIPTION))
		.put(Arrays.asList(SpecANP1.REL_BELONGS_TO_AP4.grvSelf()), 
				Sets.newHashSet(
						SpecVPlanObject.VPLAN_ID, 
						SpecVPlanObject.QUALITY,
						SpecVPlanObject.DESCRIPTION,
						SpecAP4.INVOLVEMENT_TYPE,
						SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER,
						SpecAP4.USED_FILE_IDENTIFIER, 
						SpecAP4.GENERATED_FILE_IDENTIFIER))
		.build();
		
		/**
		 * The parent reference is the AP4, not the N. selectedN is only read inside the binding,
		 * and the binding depends on parentRefProperty alone.
		 */
		public PossibleUsageInACatalog(VPlanObjectProperty selectedN, VPlanObjectProperty selectedAP4) {
			super(ObjectClass.ANP1);
			this.parentRefProperty().bind(Objects.requireNonNull(selectedAP4));
			this.contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				// No AP4 selected means no TID, so the clause is null and the criteria are not
				// built.
				if (getParentTID() == null) 
					return null;
				ContextCriterion relatedToSelectedN = 
						ContextCriterion.builder(SpecANP1.REL_POSSIBLE_N.grvSelf())
						.relatedTo(selectedN.getTID()).build();
				ContextCriterion relatedToParentAP4 = 
						ContextCriterion.builder(SpecANP1.REL_BELONGS_TO_AP4.grvSelf())
						.relatedTo(getParentTID()).build();
				
				// Both criteria go into the same clause: one ties the ANP1 to the selected N, the
				// other to the parent AP4.
				ContextClause ctx = ContextClause.builder().add(relatedToSelectedN).add(relatedToParentAP4).build();
				
				return ctx;
			}, parentRefProperty()));
			
			// These six fields match the six table columns the nested view adds after clearing the
			// defaults.
			this.addAdditionalListFields(SpecANP1.MESSAGE_TYPE, SpecANP1.RULE_DETERMINATION_BY_CHANNEL, SpecANP1.INPUT_MESSAGE_IS_FILE, SpecANP1.FILE_IS_OUTPUT_MESSAGE, SpecANP1.CHECK_INPUT_CHANNEL, SpecANP1.CHECK_MESSAGE);
			// Loads the message type of the contained ANP1, which the "Nachrichtenart" column
			// passes to DataUtils together with the row itself.
			this.addAdditionalListRelationPath(Sets.newHashSet(SpecANP1.MESSAGE_TYPE), SpecANP1.REL_CONTAINED_ANP1.grvSelf());
			// Loads the A reached through the owning AP4 for the "Nachrichtenszenarium" column.
			this.addAdditionalListRelationPath(SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_IN_A.grvSelf());
		}

		/**
		 * After the normal details and the extra paths are loaded, one more query runs for Sub
		 * messages only: it fetches the N of the contained ANP1.
		 */
		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			
			// Only a Sub message has a contained ANP1 whose N is needed. The text factory of the
			// "Containernachricht" display reads that N.
			if (detailedVPOP.getField(SpecANP1.MESSAGE_TYPE) == MessageType.Sub) {
				VPlanObjectProperty containedANP1 = 
						detailedVPOP.getProperty(SpecANP1.REL_CONTAINED_ANP1);
				// Skips the query when the contained ANP1 relation is empty, since there is no TID
				// to ask about.
				if (!containedANP1.containsNullProperty().get()) {
					// Asks for the object at the end of REL_POSSIBLE_N from the contained ANP1's
					// TID, with its VPlan ID as an extra field.
					RelationQuery.Get containedANP1PossibleNQuery = 
							new RelationQuery.Get(SpecANP1.REL_POSSIBLE_N.grvSelf().concrete(containedANP1.getTID()))
							.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
					OptionalObjectResult containedANP1PossibleNResult = sender.sendQuery(containedANP1PossibleNQuery);
					// Stores null when the query finds no related N, so the field is always
					// overwritten, even with nothing.
					containedANP1.setField(SpecANP1.REL_POSSIBLE_N, containedANP1PossibleNResult.getObject().orElse(null));
				}
			}
			
			return detailedVPOP;
		}
	}
	
	public NView() {
		// The N view is built with its own NCatalog. The two trailing arguments are null here.
		super(new NCatalog(), ObjectClass.N, null, null);
	}

	@Override
	protected void initialize() {
		// The base initialize runs first, because the list and details components removed or
		// changed below must already exist.
		super.initialize();
		
		getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
		getVbxObjectDetails().setImmutable();
		
		// Every binding in this method and in the nested views hangs off this one selection
		// property, so all displayed values follow the current N.
		VPlanObjectProperty selectedN = 
				getViewModelCatalog().selectedItemProperty();
		DetailsGridPane nDetails = 
				getVbxObjectDetails().getDetailsGrid();
		
		{
			// N - Nachrichtenelement
			
			VPlanObjectDisplay messageMainDODisplay = 
					new VPlanObjectDisplay(selectedN.getProperty(SpecN.REL_MESSAGE_MAIN_DO));
			// Each addRow appends one label and value pair as a new grid row.
			nDetails.addRow(new Label(SpecN.REL_MESSAGE_MAIN_DO.getDisplayTitleSelf()), 
					messageMainDODisplay);
			
			TextField txfMessageMainDOXMLElementName = 
					new TextField();
			// The text fields are non-editable and one-way bound, so they only mirror values of
			// the selected N.
			txfMessageMainDOXMLElementName.setEditable(false);
			nDetails.addRow(new Label(SpecN.MESSAGE_MAIN_DO_XML_ELEMENT_NAME.getDisplayTitle()), 
					txfMessageMainDOXMLElementName);
			txfMessageMainDOXMLElementName.textProperty()
				.bind(selectedN.getProperty(SpecN.MESSAGE_MAIN_DO_XML_ELEMENT_NAME));
			
			TextField txfMessageMainDOXSDFileName = new TextField();
			txfMessageMainDOXSDFileName.setEditable(false);
			nDetails.addRow(new Label(SpecN.MESSAGE_MAIN_DO_XSD_FILE_NAME.getDisplayTitle()), 
					txfMessageMainDOXSDFileName);
			txfMessageMainDOXSDFileName.textProperty().bind(selectedN.getProperty(SpecN.MESSAGE_MAIN_DO_XSD_FILE_NAME));
			
			// Akte
			
			VPlanObjectDisplay fileMainOTDisplay = 
					new VPlanObjectDisplay(selectedN.getProperty(SpecN.REL_FILE_MAIN_OT));
			// The OT display is visible only while the file main DO relation is empty. The DO
			// display at the next step uses the negation, so exactly one of the two is visible. An
			// N with a file main DO shows the DO; one without shows the OT.
			fileMainOTDisplay.visibleProperty().
				bind(selectedN.getProperty(SpecN.REL_FILE_MAIN_DO).containsNullProperty());
			Label lblFileMainOTDisplay = new Label(SpecN.REL_FILE_MAIN_OT.getDisplayTitleSelf());
			lblFileMainOTDisplay.visibleProperty().bind(fileMainOTDisplay.visibleProperty());
			
			VPlanObjectDisplay fileMainDODisplay = 
					new VPlanObjectDisplay(selectedN.getProperty(SpecN.REL_FILE_MAIN_DO));
			fileMainDODisplay.visibleProperty().
				bind(selectedN.getProperty(SpecN.REL_FILE_MAIN_DO).containsNullProperty().not());
			Label lblFileMainDODisplay = new Label(SpecN.REL_FILE_MAIN_DO.getDisplayTitleSelf());
			lblFileMainDODisplay.visibleProperty().bind(fileMainDODisplay.visibleProperty());
			
			// Both labels and both displays are stacked in the same cell, so one grid row switches
			// between the OT and DO versions instead of taking two rows.
			StackPane stpFileLabels = new StackPane(lblFileMainOTDisplay, lblFileMainDODisplay);
			stpFileLabels.setAlignment(Pos.CENTER_LEFT);
			
			nDetails.addRow(stpFileLabels, 
					new StackPane(fileMainOTDisplay, fileMainDODisplay));
			
			TextField txfFileMainDOXMLElementName = new TextField();
			txfFileMainDOXMLElementName.setEditable(false);
			txfFileMainDOXMLElementName.textProperty()
				.bind(selectedN.getProperty(SpecN.FILE_MAIN_DO_XML_ELEMENT_NAME));
			// The XML element name and XSD file name rows only make sense for a file main DO, so
			// their visibility follows the DO display.
			txfFileMainDOXMLElementName.visibleProperty().bind(fileMainDODisplay.visibleProperty());
			Label lblFileMainDOXMLElementName = new Label(SpecN.FILE_MAIN_DO_XML_ELEMENT_NAME.getDisplayTitle());
			lblFileMainDOXMLElementName.visibleProperty().bind(fileMainDODisplay.visibleProperty());
			nDetails.addRow(lblFileMainDOXMLElementName, 
					txfFileMainDOXMLElementName);
			
			TextField txfFileMainDOXSDFileName = new TextField();
			txfFileMainDOXSDFileName.setEditable(false);
			txfFileMainDOXSDFileName.textProperty().bind(selectedN.getProperty(SpecN.FILE_MAIN_DO_XSD_FILE_NAME));
			txfFileMainDOXSDFileName.visibleProperty().bind(fileMainDODisplay.visibleProperty());
			Label lblFileMainDOXSDFileName = new Label(SpecN.FILE_MAIN_DO_XSD_FILE_NAME.getDisplayTitle());
			lblFileMainDOXSDFileName.visibleProperty().bind(fileMainDODisplay.visibleProperty());
			nDetails.addRow(lblFileMainDOXSDFileName, 
					txfFileMainDOXSDFileName);			
			
			// DT - Datenelementtyp
			
			VPlanObjectDisplay dtDisplay = 
					new VPlanObjectDisplay(selectedN.getProperty(SpecN.REL_DT));
			// Adds the DT of the selected N as the last grid row.
			nDetails.addRow(new Label(SpecN.REL_DT.getDisplayTitleSelf()), 
					dtDisplay);
			
			// ANP1 - mögliche Verwendung mit Softwarekomponententypen
			
			PossibleUsageWithSKTCatalog possibleUsageWithSKTCat = 
					new PossibleUsageWithSKTCatalog(selectedN);
			// This override does not call super.initialize(). All list and details setup for this
			// view happens in this method.
			VPlanObjectView possibleUsageWithSKTView = new VPlanObjectView(possibleUsageWithSKTCat, ObjectClass.ANP1, null, null) {
				@Override
				protected void initialize() {
					this.setOrientation(Orientation.VERTICAL);
					
					// A minimum and preferred height keep the ANP1 table usable inside the details
					// box.
					this.getVPOList().getObjectTable().setMinHeight(150.0);
					this.getVPOList().getObjectTable().setPrefHeight(250.0);
					// The context box, search bar and new/delete box are removed, so the list can
					// only be browsed.
					this.getVPOList().getChildren().remove(this.getVPOList().getContextBox());
					this.getVPOList().getChildren().remove(this.getVPOList().getSearchBar());
					this.getVPOList().getChildren().remove(this.getVPOList().getNewDeleteBox());
					this.getVbxObjectDetails().setImmutable();
					this.setVPOListMinimizeEnabled(true);
					
					// Replaces the default columns with two: the owning AP4's involvement type and
					// the involved SKT.
					this.getVPOList().getObjectTable().getColumns().clear();
					this.getVPOList().getObjectTable().getColumns()
						.add(new MetaDataFieldColumn(
								SpecAP4.INVOLVEMENT_TYPE, SpecANP1.REL_BELONGS_TO_AP4));
					this.getVPOList().getObjectTable().addColumn(
							SpecAP4.REL_INVOLVED_SKT.grvSelf(), "Softwarekomponententyp");
					
					VPlanObjectProperty selectedANP1 = 
							this.getViewModelCatalog().selectedItemProperty();
					// The AP4 of the selected ANP1 becomes the parent of the second nested
					// catalog, so choosing a row here refreshes that list.
					VPlanObjectProperty selectedAP4 = 
							selectedANP1.getProperty(SpecANP1.REL_BELONGS_TO_AP4);
					VPlanObjectProperty selectedAP4InvolvedSKT = 
							selectedANP1.getProperty(SpecAP4.REL_INVOLVED_SKT);
					
					DetailsGridPane ap4Details = 
							this.getVbxObjectDetails().getDetailsGrid();
					// The default details grid is emptied, and its rows are rebuilt from scratch
					// below.
					ap4Details.getChildren().clear();
					
					Label lblInvolvementType = new Label();
					lblInvolvementType.textProperty().bind(
							selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE).asString());
					ap4Details.addRow(new Label(SpecAP4.INVOLVEMENT_TYPE.getDisplayTitle()), 
							lblInvolvementType);
					
					Separator sepInvolvedSKT = new Separator();
					// A column span of Integer.MAX_VALUE makes the separator stretch across every
					// column of the grid.
					GridPane.setColumnSpan(sepInvolvedSKT, Integer.MAX_VALUE);
					ap4Details.addRow(sepInvolvedSKT);
					
					ap4Details.addRow(new Label("Softwarekomponententyp"));
					
					VPlanObjectDetails involvedSKTDetails = 
							new VPlanObjectDetails();
					involvedSKTDetails.setImmutable();
					// involvedSKTDetails is only used as a source of bound rows. Its grid rows are
					// copied into ap4Details next, and the bindings stay on the nodes.
					involvedSKTDetails.vPlanObjectProperty().bind(
							selectedAP4InvolvedSKT);
					// Copies the SKT details into ap4Details row by row. Children are sorted by
					// column index, with a null index first because GridPane treats null as column
					// 0. They are then grouped by row index, and each group is added as one new
					// row. The collect finishes before any addRow, so moving nodes out of the
					// source grid does not disturb the stream. A child with a null row index would
					// make groupingBy throw.
					involvedSKTDetails.getDetailsGrid()
						.getChildren().stream()
						.sorted(Comparator.comparing(GridPane::getColumnIndex, Comparator.nullsFirst(Comparator.naturalOrder())))
						.collect(Collectors.groupingBy(GridPane::getRowIndex))
						.values().forEach(row -> ap4Details.addRow(row.toArray(new Node[0])));				
					
					// The second catalog lists ANP1 objects for the N of the outer view and for
					// the AP4 of the row selected here.
					PossibleUsageInACatalog possibleUsageInACat = 
							new PossibleUsageInACatalog(selectedN, selectedAP4);
					VPlanObjectView possibleUsageInAView = new VPlanObjectView(possibleUsageInACat, ObjectClass.ANP1, null, null) {
						@Override
						protected void initialize() {
							this.setOrientation(Orientation.VERTICAL);
							
							this.getVPOList().getChildren().remove(this.getVPOList().getContextBox());
							this.getVPOList().getChildren().remove(this.getVPOList().getSearchBar());
							this.getVPOList().getChildren().remove(this.getVPOList().getNewDeleteBox());
							this.getVbxObjectDetails().setImmutable();
							// setReduced is applied on top of setImmutable. The rows added below
							// are appended to whatever the reduced grid keeps.
							this.getVbxObjectDetails().setReduced();
							
							this.getVPOList().getObjectTable().getColumns().clear();
							TreeTableColumn<VPlanObjectProperty, String> tclMessageType = new TreeTableColumn<>("Nachrichtenart");
							ComponentUtils.setColumnMinWidthByTextWidth(tclMessageType);
							// The cell value is a fixed string computed from the row's ANP1 and
							// its contained ANP1 when the cell asks for it. It does not observe
							// later changes to either.
							tclMessageType.setCellValueFactory(cellData -> 
								new ReadOnlyStringWrapper(
										DataUtils.getANP1MessageTypeDisplayTitle(cellData.getValue().getValue(), 
												cellData.getValue().getValue().getProperty(SpecANP1.REL_CONTAINED_ANP1))));
							this.getVPOList().getObjectTable().getColumns().add(tclMessageType);
							this.getVPOList().getObjectTable().addColumn(
									SpecAP4.REL_INVOLVED_IN_A.grvSelf(), "Nachrichtenszenarium");
							// A "\n" in a header splits it over two lines, which keeps these
							// boolean columns narrow.
							this.getVPOList().getObjectTable().addColumn(
									SpecANP1.RULE_DETERMINATION_BY_CHANNEL, "Kanal\n2Regel");
							this.getVPOList().getObjectTable().addColumn(
									SpecANP1.INPUT_MESSAGE_IS_FILE, "In2Akte");
							this.getVPOList().getObjectTable().addColumn(
									SpecANP1.FILE_IS_OUTPUT_MESSAGE, "Akte\n2Out");
							this.getVPOList().getObjectTable().addColumn(
									SpecANP1.CHECK_INPUT_CHANNEL, "Check\nKanal");
							this.getVPOList().getObjectTable().addColumn(
									SpecANP1.CHECK_MESSAGE, "Check\nNachricht");
							// Sorting is turned off on every column, including the custom message
							// type column.
							this.getVPOList().getObjectTable().getColumns().forEach(col -> col.setSortable(false));
							
							VPlanObjectProperty selectedANP1 = 
									this.getViewModelCatalog().selectedItemProperty();
							ObjectProperty<MessageType> selectedANP1MessageType = 
									selectedANP1.getProperty(SpecANP1.MESSAGE_TYPE);
							
							DetailsGridPane anp1Details = 
									this.getVbxObjectDetails().getDetailsGrid();
							
							Label lblMessageType = new Label();
							lblMessageType.textProperty().bind(selectedANP1MessageType.asString());
							anp1Details.addRow(new Label(SpecANP1.MESSAGE_TYPE.getDisplayTitle()), lblMessageType);
							
							VPlanObjectDisplay containedANP1Display = 
									new VPlanObjectDisplay(selectedANP1.getProperty(SpecANP1.REL_CONTAINED_ANP1));
							// Shows nothing when the contained ANP1 has no message type. Otherwise
							// it shows "abbreviation - N", where the N text comes from the field
							// that sendFillDetailsQuery sets for Sub messages.
							containedANP1Display.setTextFactory(value -> {
								VPlanObjectProperty containedANP1 = value;
								return containedANP1.getField(SpecANP1.MESSAGE_TYPE) == null ? "" 
										: String.format("%s - %s", 
												containedANP1.getField(SpecANP1.MESSAGE_TYPE).getAbbreviation(), 
												VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(containedANP1.getProperty(SpecANP1.REL_POSSIBLE_N)));
							});
							// The contained ANP1 display and its label are disabled unless the
							// selected message type is Sub.
							containedANP1Display.disableProperty().bind(
									selectedANP1MessageType.isNotEqualTo(MessageType.Sub));
							Label lblContainedANP1 = 
									new Label("Containernachricht");
							lblContainedANP1.disableProperty().bind(
									containedANP1Display.disableProperty());
							anp1Details.addRow(lblContainedANP1, containedANP1Display);
							
							MultiLineTextArea txaXPathToSourceContainedANP1 = 
									new MultiLineTextArea();
							// The binding is bidirectional, but the area is not editable, so in
							// practice values only flow from the model.
							txaXPathToSourceContainedANP1.textProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.XPATH_TO_CONTAINED_ANP1));
							txaXPathToSourceContainedANP1.setEditable(false);
							Label lblXPathToSourceContainedANP1 = new Label(SpecANP1.XPATH_TO_CONTAINED_ANP1.getDisplayTitle());
							lblXPathToSourceContainedANP1.disableProperty().bind(txaXPathToSourceContainedANP1.disableProperty());
							anp1Details.addRow(
									lblXPathToSourceContainedANP1, 
									txaXPathToSourceContainedANP1);
							
							TextArea txaSubjectConfigurationFields = new MultiLineTextArea();
							txaSubjectConfigurationFields.setEditable(false);
							txaSubjectConfigurationFields.textProperty().bind(selectedANP1.getProperty(SpecANP1.SUBJECT_CONFIGURATION_FIELDS));
							anp1Details.addRow(
									new Label(SpecANP1.SUBJECT_CONFIGURATION_FIELDS.getDisplayTitle()), 
									txaSubjectConfigurationFields);
							
							CheckBox cbxRuleDeterminationByChannel = 
									new CheckBox(SpecANP1.RULE_DETERMINATION_BY_CHANNEL.getDisplayTitle());
							// Every option checkbox is disabled, so the bindings only display the
							// flags and the user cannot change them.
							cbxRuleDeterminationByChannel.setDisable(true);
							cbxRuleDeterminationByChannel.selectedProperty()
								.bind(selectedANP1.getProperty(SpecANP1.RULE_DETERMINATION_BY_CHANNEL));
							
							CheckBox cbxInputMessageIsFile = 
									new CheckBox(SpecANP1.INPUT_MESSAGE_IS_FILE.getDisplayTitle());
							cbxInputMessageIsFile.setDisable(true);
							cbxInputMessageIsFile.selectedProperty()
								.bindBidirectional(selectedANP1.getProperty(SpecANP1.INPUT_MESSAGE_IS_FILE));
							
							CheckBox cbxFileIsOutputMessage = 
									new CheckBox(SpecANP1.FILE_IS_OUTPUT_MESSAGE.getDisplayTitle());
							cbxFileIsOutputMessage.setDisable(true);
							cbxFileIsOutputMessage.selectedProperty()
								.bindBidirectional(selectedANP1.getProperty(SpecANP1.FILE_IS_OUTPUT_MESSAGE));
							
							CheckBox cbxCheckInputChannel = 
									new CheckBox(SpecANP1.CHECK_INPUT_CHANNEL.getDisplayTitle());
							cbxCheckInputChannel.setDisable(true);
							cbxCheckInputChannel.selectedProperty()
								.bindBidirectional(selectedANP1.getProperty(SpecANP1.CHECK_INPUT_CHANNEL));
							
							CheckBox cbxCheckMessage = 
									new CheckBox(SpecANP1.CHECK_MESSAGE.getDisplayTitle());
							cbxCheckMessage.setDisable(true);
							cbxCheckMessage.selectedProperty()
								.bindBidirectional(selectedANP1.getProperty(SpecANP1.CHECK_MESSAGE));
							
							FlowPane flpOptions = new FlowPane(
									cbxRuleDeterminationByChannel, 
									cbxInputMessageIsFile, 
									cbxFileIsOutputMessage,
									cbxCheckInputChannel,
									cbxCheckMessage);
							// RIGHT_TO_LEFT orientation puts each check box after its text.
							flpOptions.getChildren().forEach(node -> node.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT));
							flpOptions.setHgap(20.0);
							// The vertical gap matches the details grid so that wrapped checkbox
							// rows line up with the other rows.
							flpOptions.setVgap(anp1Details.getVgap());
							flpOptions.setPadding(new Insets(15.0, 0.0, 15.0, 0.0));
							anp1Details.addRow(new Label("Optionen"), flpOptions);
							
							TextField txfPathToCheckFiles = new TextField();
							txfPathToCheckFiles.setEditable(false);
							txfPathToCheckFiles.textProperty().bind(
									selectedANP1.getProperty(SpecANP1.PATH_TO_CHECK_FILES));
							anp1Details.addRow(new Label(SpecANP1.PATH_TO_CHECK_FILES.getDisplayTitle()), 
									txfPathToCheckFiles);
							
							// The AM and AS rows read values loaded by the four- and three-step
							// detail paths of PossibleUsageInACatalog.
							anp1Details.addRow(new Label(ObjectClass.AM.getDisplayName()), 
									new VPlanObjectDisplay(selectedANP1.getProperty(SpecAS.REL_PARENT_AM)));
							anp1Details.addRow(new Label(ObjectClass.AS.getDisplayName()), 
									new VPlanObjectDisplay(selectedANP1.getProperty(SpecA.REL_PARENT_AS)));
							
							Separator sepUsedA = new Separator();
							GridPane.setColumnSpan(sepUsedA, Integer.MAX_VALUE);
							anp1Details.addRow(sepUsedA);
							
							anp1Details.addRow(new Label("Nachrichtenszenarium"));
							
							VPlanObjectDetails usedADetails = 
									new VPlanObjectDetails();
							usedADetails.setImmutable();
							// The A details box is bound to the A loaded through the owning AP4.
							// Its rows are moved into anp1Details next, the same way as the SKT
							// details above.
							usedADetails.vPlanObjectProperty().bind(
									selectedANP1.getProperty(SpecAP4.REL_INVOLVED_IN_A));
							usedADetails.getDetailsGrid()
								.getChildren().stream()
								.sorted(Comparator.comparing(GridPane::getColumnIndex, Comparator.nullsFirst(Comparator.naturalOrder())))
								.collect(Collectors.groupingBy(GridPane::getRowIndex))
								.values().forEach(row -> anp1Details.addRow(row.toArray(new Node[0])));
							
							VPlanObjectProperty selectedANP1ParentAP4 = 
									selectedANP1.getProperty(SpecANP1.REL_BELONGS_TO_AP4);
							ObjectProperty<InvolvementType> selectedANP1ParentAP4InvolvementType = 
									selectedANP1ParentAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE);
							
							Separator sepBelongsToAP4 = new Separator();
							GridPane.setColumnSpan(sepBelongsToAP4, Integer.MAX_VALUE);
							anp1Details.addRow(sepBelongsToAP4);
							
							anp1Details.addRow(new Label("Beteiligung"));
							
							VPlanObjectDetails ap4DetailsBox = 
									new VPlanObjectDetails();
							ap4DetailsBox.setImmutable();
							// This box serves only as a row builder. Its grid is filled below, and
							// the rows are moved into anp1Details at the end.
							ap4DetailsBox.setReduced();
							ap4DetailsBox.vPlanObjectProperty().bind(selectedANP1ParentAP4);
							DetailsGridPane ap4Details = ap4DetailsBox.getDetailsGrid();
							
							Label lblInvolvementType = new Label();
							lblInvolvementType.textProperty().bind(selectedANP1ParentAP4InvolvementType.asString());
							
							IntegerTextField itxInvolvementTypeOrderNumber = new IntegerTextField();
							itxInvolvementTypeOrderNumber.setEditable(false);
							CustomBindings.bindBidirectionalStringInteger(
									itxInvolvementTypeOrderNumber.textProperty(), 
									selectedANP1ParentAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER));
							
							HBox hbxInvolvementTypeOrderNumber = new HBox(20.0, 
									new Label(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER.getDisplayTitle()), 
									itxInvolvementTypeOrderNumber);
							// The order number is enabled only for SupportService or SKTReceives.
							// For example, it is enabled for SKTReceives and disabled for any
							// other type.
							hbxInvolvementTypeOrderNumber.disableProperty().bind(
									selectedANP1ParentAP4InvolvementType.isNotEqualTo(InvolvementType.SupportService)
									.and(selectedANP1ParentAP4InvolvementType.isNotEqualTo(InvolvementType.SKTReceives)));
							
							HBox hbxInvolvementType = new HBox(30.0, lblInvolvementType, hbxInvolvementTypeOrderNumber);
							hbxInvolvementType.setAlignment(Pos.CENTER_LEFT);
							
							ap4Details.addRow(new Label(SpecAP4.INVOLVEMENT_TYPE.getDisplayTitle()), 
									hbxInvolvementType);
							
							Label lblUsedFileIdentifier = new Label(SpecAP4.USED_FILE_IDENTIFIER.getDisplayTitle());
							TextField txfUsedFileIdentifier = new TextField();
							txfUsedFileIdentifier.setEditable(false);
							txfUsedFileIdentifier.textProperty().bind(
									selectedANP1ParentAP4.getProperty(SpecAP4.USED_FILE_IDENTIFIER));
							
							Label lblGeneratedFileIdentifier = new Label(SpecAP4.GENERATED_FILE_IDENTIFIER.getDisplayTitle());
							TextField txfGeneratedFileIdentifier = new TextField();
							txfGeneratedFileIdentifier.setEditable(false);
							txfGeneratedFileIdentifier.textProperty().bind(
									selectedANP1ParentAP4.getProperty(SpecAP4.GENERATED_FILE_IDENTIFIER));
							
							HBox hbxGeneratedFileIdentifier = new HBox(20.0, 
									lblGeneratedFileIdentifier, 
									txfGeneratedFileIdentifier);
							// The generated file identifier is enabled only for SupportService,
							// which is narrower than the used file identifier row around it.
							hbxGeneratedFileIdentifier.disableProperty().bind(
									selectedANP1ParentAP4InvolvementType.isNotEqualTo(InvolvementType.SupportService));
							hbxGeneratedFileIdentifier.setAlignment(Pos.CENTER_LEFT);
							
							HBox hbxFileIdentifiers = new HBox(30.0, txfUsedFileIdentifier, hbxGeneratedFileIdentifier);
							// The label follows the disable state of the HBox it belongs to. That
							// HBox is bound to the same two-type rule as the order number.
							lblUsedFileIdentifier.disableProperty().bind(hbxFileIdentifiers.disableProperty());
							hbxFileIdentifiers.disableProperty().bind(
									selectedANP1ParentAP4InvolvementType.isNotEqualTo(InvolvementType.SKTReceives)
									.and(selectedANP1ParentAP4InvolvementType.isNotEqualTo(InvolvementType.SupportService)));
							
							ap4Details.addRow(lblUsedFileIdentifier, hbxFileIdentifiers);
							
							// Moves the rows of the reduced AP4 grid into anp1Details, sorted and
							// grouped exactly like the earlier row copies.
							ap4Details.getChildren().stream()
								.sorted(Comparator.comparing(GridPane::getColumnIndex, Comparator.nullsFirst(Comparator.naturalOrder())))
								.collect(Collectors.groupingBy(GridPane::getRowIndex))
								.values().forEach(row -> anp1Details.addRow(row.toArray(new Node[0])));				
						}
					};
					// The context buttons come from SpecA.REL_PARENT_AS, the same call used to
					// register the context relation on the outer view below.
					this.addDetailsBox("Mögliche Verwendung in Nachrichtenszenarien", 
							this.getContextButtons(SpecA.REL_PARENT_AS), possibleUsageInAView, true);

					// Registers, on the outer N view, the context found in ContextInfo.CONTEXTS
					// for the path from N through ANP1, AP4 and A to AS, and ties it to this
					// view's context buttons.
					NView.this.addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(
							SpecANP1.REL_POSSIBLE_N.grvOther(),
							SpecANP1.REL_BELONGS_TO_AP4.grvSelf(),
							SpecAP4.REL_INVOLVED_IN_A.grvSelf(),
							SpecA.REL_PARENT_AS.grvSelf())), 
							this.getContextButtons(SpecA.REL_PARENT_AS));
				}
			};
			// Adds the SKT usage view as a details box of the N view, with context buttons for
			// REL_INVOLVED_SKT.
			this.addDetailsBox("Mögliche Verwendung mit Softwarekomponententypen", 
					this.getContextButtons(SpecAP4.REL_INVOLVED_SKT), possibleUsageWithSKTView, true);
			
			// AP4I - unterstützende Softwarekomponenten
			
			VPlanObjectTreeTableView supportingSKTable = 
					this.addVPOTable(SpecAP4I.REL_SUPPORTING_SK.grvSelf(), 
							new ReferentialVPlanObjectCatalog(Arrays.asList(
									SpecANP1.REL_POSSIBLE_N.grvOther(),
									SpecANP1I.REL_SUPPORTED_ANP1.grvOther(),
									SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf()))
							.addAdditionalListRelationPath(SpecAP4I.REL_BELONGS_TO_AP4.grvSelf(), SpecAP4.REL_INVOLVED_SKT.grvSelf())
							.addAdditionalListRelationPath(SpecAP4I.REL_SUPPORTING_SK.grvSelf()), 
							"Unterstützende Softwarekomponenten");
			// The supporting components table follows N to ANP1, ANP1 to ANP1I and ANP1I to AP4I,
			// with extra paths to the involved SKT and the supporting SK. Its identity and display
			// title columns are then removed, so only the remaining columns show.
			supportingSKTable.removeColumn(SpecVPlanObject.VPLAN_ID);
			supportingSKTable.removeColumn(SpecVPlanObject.USERDEF_ID);
			supportingSKTable.removeColumn(DataUtils.DISPLAY_TITLE);
		}		
	}
	
}
