/*
 * Shows SKT objects read-only, and under the selected SKT a nested panel of the AP4 objects that
 * involve it. The AP4 panel holds a further panel of ANP1 objects for the selected AP4, plus a
 * table of supporting software components. Each nested list is fed by a catalog bound to the
 * selection one level up. Lock changes travel upward from the ANP1 panel to the AP4 panel to this
 * view. Most detail rows are bound to sub-properties of the selected item, so they follow the
 * selection with no refresh code of their own.
 */
package valmero.aplan;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.VPlanObjectDisplay;
import component.vplanobject.VPlanObjectDetails;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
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

import lpt.GeneralVPlanObjectView;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.SpecA;
import queries.spec.SpecANP1;
import queries.spec.SpecAP4;
import queries.spec.SpecAP4I;
import queries.spec.SpecAS;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecZP1;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.ContextInfo;
import util.CustomBindings;
import util.DataUtils;
import util.IntegerTextField;
import util.MultiLineTextArea;
import util.QueryUtils;

public class SKTView extends GeneralVPlanObjectView {

    /**
     * Catalog for the outer list, fixed to ObjectClass.SKT with no further context, fields or
     * relations.
     */
    public static class SKTCatalog extends VPlanObjectCatalog {

        public SKTCatalog() {
            super(ObjectClass.SKT);
        }

    }

    /**
     * Catalog of AP4 objects filtered to those linked to one SKT, held in the property passed to
     * the constructor. Extra relation chains are loaded whenever one AP4's details are fetched.
     */
    public static class InvolvedInACatalog extends VPlanObjectCatalog {

        /**
         * Maps a relation path, starting at the AP4, to the fields loaded on the object at the end
         * of that path. For example, the three-step path to the scenario, then its parent AS, then
         * that AS's parent AM loads VPLAN_ID of that AM. The one-step path to the scenario loads
         * four of the scenario's own fields. Read only by sendFillDetailsQuery.
         */
        private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS
                = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
                .put(Arrays.asList(
                        SpecAP4.REL_INVOLVED_IN_A.grvSelf(),
                        SpecA.REL_PARENT_AS.grvSelf(),
                        SpecAS.REL_PARENT_AM.grvSelf()
                ), Sets.newHashSet(SpecVPlanObject.VPLAN_ID))
                .put(Arrays.asList(
                        SpecAP4.REL_INVOLVED_IN_A.grvSelf(),
                        SpecA.REL_PARENT_AS.grvSelf()
                ), Sets.newHashSet(SpecVPlanObject.VPLAN_ID))
                .put(Arrays.asList(
                        SpecAP4.REL_INVOLVED_IN_A.grvSelf()
                ), Sets.newHashSet(
                        SpecVPlanObject.VPLAN_ID,
                        SpecVPlanObject.USERDEF_ID,
                        SpecVPlanObject.QUALITY,
                        SpecVPlanObject.DESCRIPTION
                ))
                .put(Arrays.asList(
                        SpecAP4.REL_INVOLVED_ZP1.grvSelf()
                ), Sets.newHashSet(SpecZP1.JURISDICTION_TYPE))
                .put(Arrays.asList(
                        SpecAP4.REL_INVOLVED_ZP1.grvSelf(),
                        SpecZP1.REL_BASED_ON_FR.grvSelf()
                ), Sets.newHashSet(SpecVPlanObject.VPLAN_ID))
                .build();

        /**
         * The given property stays owned by the caller and drives both the reloads and the filter.
         * A null argument throws NullPointerException before any listener or binding is attached.
         */
        public InvolvedInACatalog(VPlanObjectProperty involvedSKT) {
            super(ObjectClass.AP4);
            Objects.requireNonNull(involvedSKT);
            // Any change of the SKT value reloads the list; the binding below only rebuilds the
            // filter clause.
            involvedSKT.addListener((obs, oldValue, newValue) -> fillList());
            // The clause is rebuilt whenever the SKT's TABLE_ID property changes. It relates AP4s
            // to that table id through REL_INVOLVED_SKT, using 0 in place of a null id.
            contextClauseProperty().bind(Bindings.createObjectBinding(() -> ContextClause.builder()
                    .add(ContextCriterion.builder(SpecAP4.REL_INVOLVED_SKT.grvSelf())
                            .relatedTo(Optional.ofNullable(involvedSKT.getTID()).orElse(0))
                            .build())
                    .build(), involvedSKT.getProperty(SpecVPlanObject.TABLE_ID)));
            // Registers four AP4 fields as additional list fields: involvement type, its order
            // number and both file identifiers.
            addAdditionalListFields(SpecAP4.INVOLVEMENT_TYPE,
                    SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER,
                    SpecAP4.USED_FILE_IDENTIFIER,
                    SpecAP4.GENERATED_FILE_IDENTIFIER
            );
            // Also registers all list relations of the scenario the AP4 points to.
            addAllAdditionalListRelations(SpecAP4.REL_INVOLVED_IN_A.grvSelf());
            // Tracks both relations that tie an AP4 to this list: its scenario and its SKT.
            addTrackedRelations(SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecAP4.REL_INVOLVED_SKT.grvSelf());
        }

        /**
         * Fetches the detailed AP4 through the base query, then sends one follow-up query set for
         * every path in ADDITIONAL_DETAILS_RELATIONS, wrapped as a one-element list. It returns
         * the object the base query produced. If the base query throws, no follow-up queries are
         * sent.
         */
        @Override
        protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
            VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
            QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
            return detailedVPOP;
        }

    }

    /**
     * Binds the view to a fresh SKT catalog, with both trailing constructor arguments left null.
     */
    public SKTView() {
        super(new SKTCatalog(), ObjectClass.SKT, null, null);
    }

    /**
     * Runs the base initialization first, then changes the list and details components it
     * produced. Finally it nests the AP4 panel.
     */
    @Override
    protected void initialize() {
        super.initialize();
        // This selection property feeds the nested AP4 catalog. It is also read by the new-AP4
        // dialog initializer further down.
        VPlanObjectProperty selectedSKT = getViewModelCatalog().selectedItemProperty();

        // Without the new/delete box, SKTs can be browsed but not created or deleted here.
        getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());

        getVbxObjectDetails().setImmutable();

        // The nested catalog reloads whenever the SKT selection changes.
        InvolvedInACatalog involvedInACat = new InvolvedInACatalog(selectedSKT);
        // Anonymous AP4 view whose initialize builds its table columns and detail rows, and nests
        // the ANP1 panel.
        VPlanObjectView involvedInAView = new VPlanObjectView(involvedInACat, ObjectClass.AP4, null, null) {
            @Override
            protected void initialize() {
                // One-way mirror: each change of this panel's lock is copied onto the SKT view's
                // lock, never the reverse.
                locked.addListener((obs, oldValue, newValue) -> SKTView.this.locked.set(newValue));

                // Captured under a separate name because, inside the ANP1 view below, the bare
                // name locked refers to that view's own field. The ANP1 listener reaches this
                // panel's lock through this alias.
                BooleanProperty ap4Locked = locked;
                setOrientation(Orientation.VERTICAL);

                // Minimum of 150 and preferred height of 250 for the AP4 table.
                getVPOList().getObjectTable().setMinHeight(150);
                getVPOList().getObjectTable().setPrefHeight(250);
                // Removes the context box, so the list is filtered only by the catalog's bound
                // clause.
                getVPOList()
                        .getChildren()
                        .remove(getVPOList().getContextBox());
                getVPOList()
                        .getChildren()
                        .remove(getVPOList().getNewDeleteBox());
                getVbxObjectDetails().setImmutable();
                getVbxObjectDetails().setReduced();
                // Drops the default columns, so exactly three follow in this order: involvement
                // type, scenario, file.
                getVPOList().getObjectTable().getColumns().clear();

                // Lets the AP4 list be minimized.
                setVPOListMinimizeEnabled(true);

                // Header text width sets the column's minimum width.
                TreeTableColumn<VPlanObjectProperty, String> tclInvolvementType
                        = new TreeTableColumn<>("Beteiligungsart");
                ComponentUtils.setColumnMinWidthByTextWidth(tclInvolvementType);
                // Each cell's TreeItem value is its row's AP4 property, which DataUtils turns into
                // text. The wrapper holds a fixed string, so a later field change shows only when
                // the cell value is computed again.
                tclInvolvementType.setCellValueFactory(cell -> new ReadOnlyStringWrapper(DataUtils
                        .getAP4InvolvementTypeDisplayTitle(cell.getValue().getValue())));
                getVPOList()
                        .getObjectTable()
                        .getColumns()
                        .add(tclInvolvementType);

                // Scenario column built from the relation the AP4 points through.
                getVPOList()
                        .getObjectTable()
                        .addColumn(SpecAP4.REL_INVOLVED_IN_A.grvSelf());

                TreeTableColumn<VPlanObjectProperty, String> tclFile
                        = new TreeTableColumn<>("Akte");
                // A fixed minimum width is used here rather than a width measured from the header.
                tclFile.setMinWidth(100);
                tclFile.setCellValueFactory(cell -> new ReadOnlyStringWrapper(DataUtils
                        .getAP4FileDisplayTitle(cell.getValue().getValue())));
                getVPOList()
                        .getObjectTable()
                        .getColumns()
                        .add(tclFile);

                // Every detail row below binds to sub-properties of this selection property, so
                // all rows follow the selected AP4.
                VPlanObjectProperty selectedAP4 = getViewModelCatalog().selectedItemProperty();
                ObjectProperty<SpecAP4.InvolvementType> selectedAP4InvolvementType
                        = selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE);

                DetailsGridPane ap4Details = getVbxObjectDetails().getDetailsGrid();

                Label lblInvolvementType = new Label();
                // Shows the involvement type as text through a live binding.
                lblInvolvementType.textProperty().bind(selectedAP4InvolvementType.asString());

                IntegerTextField itxInvolvementTypeOrderNumber = new IntegerTextField();
                // Edits in the field and changes to the order number flow both ways through
                // CustomBindings' string-to-integer conversion.
                CustomBindings.bindBidirectionalStringInteger(
                        itxInvolvementTypeOrderNumber.textProperty(),
                        selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER));
                HBox hbxInvolvementTypeOrderNumber = new HBox(20,
                        new Label(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER.getDisplayTitle()),
                        itxInvolvementTypeOrderNumber);
                hbxInvolvementTypeOrderNumber.setAlignment(Pos.CENTER_LEFT);
                // Enabled only for SupportService or SKTReceives. Any other type, or no type at
                // all, makes both inequalities true, so the box is disabled.
                hbxInvolvementTypeOrderNumber.disableProperty().bind(selectedAP4InvolvementType
                        .isNotEqualTo(SpecAP4.InvolvementType.SupportService)
                        .and(selectedAP4InvolvementType
                                .isNotEqualTo(SpecAP4.InvolvementType.SKTReceives))
                );

                // Puts the type label and the order-number box side by side in one details row.
                HBox hbxInvolvementTypeAndInvolvementTypeOrderNumber
                        = new HBox(30, lblInvolvementType, hbxInvolvementTypeOrderNumber);
                hbxInvolvementTypeAndInvolvementTypeOrderNumber.setAlignment(Pos.CENTER_LEFT);

                ap4Details.addRow(
                        new Label(SpecAP4.INVOLVEMENT_TYPE.getDisplayTitle()),
                        hbxInvolvementTypeAndInvolvementTypeOrderNumber
                );

                // The file identifiers are shown in non-editable fields, each bound one-way to its
                // AP4 field.
                Label lblUsedFileIdentifier = new Label(SpecAP4.USED_FILE_IDENTIFIER.getDisplayTitle());
                TextField txfUsedFileIdentifier = new TextField();
                txfUsedFileIdentifier.setEditable(false);
                txfUsedFileIdentifier.textProperty()
                        .bind(selectedAP4.getProperty(SpecAP4.USED_FILE_IDENTIFIER));
                Label lblGeneratedFileIdentifier = new Label(SpecAP4.GENERATED_FILE_IDENTIFIER.getDisplayTitle());
                TextField txfGeneratedFileIdentifier = new TextField();
                txfGeneratedFileIdentifier.setEditable(false);
                txfGeneratedFileIdentifier.textProperty()
                        .bind(selectedAP4.getProperty(SpecAP4.GENERATED_FILE_IDENTIFIER));


                HBox hbxGeneratedFileIdentifier = new HBox(20,
                        lblGeneratedFileIdentifier, txfGeneratedFileIdentifier);
                hbxGeneratedFileIdentifier.setAlignment(Pos.CENTER_LEFT);
                // The generated-file identifier is enabled only for SupportService.
                hbxGeneratedFileIdentifier.disableProperty().bind(
                        selectedAP4InvolvementType
                                .isNotEqualTo(SpecAP4.InvolvementType.SupportService)
                );

                HBox hbxFileIdentifiers = new HBox(30, txfUsedFileIdentifier,
                        hbxGeneratedFileIdentifier);
                // The label copies the box's disabled state. This binding is made before the box's
                // own binding, which is fine because it follows every later change of that state.
                lblUsedFileIdentifier.disableProperty().bind(hbxFileIdentifiers.disableProperty());
                // The box is enabled for SKTReceives or SupportService. A disabled parent disables
                // its children, so with SKTReceives only the used identifier is active, and with
                // SupportService both are.
                hbxFileIdentifiers.disableProperty().bind(selectedAP4InvolvementType
                                .isNotEqualTo(SpecAP4.InvolvementType.SKTReceives)
                                .and(selectedAP4InvolvementType
                                        .isNotEqualTo(SpecAP4.InvolvementType.SupportService)
                                )
                );

                ap4Details.addRow(lblUsedFileIdentifier, hbxFileIdentifiers);

                // Shows the objects the selected AP4 holds under the AM and AS relation keys.
                ap4Details.addRow(new Label(ObjectClass.AM.getDisplayName()),
                        new VPlanObjectDisplay(selectedAP4.getProperty(SpecAS.REL_PARENT_AM)));

                ap4Details.addRow(new Label(ObjectClass.AS.getDisplayName()),
                        new VPlanObjectDisplay(selectedAP4.getProperty(SpecA.REL_PARENT_AS)));

                // The text factory ignores its argument. It reads the ZP1 property, and gives an
                // empty string while that property contains null. Otherwise it gives the ZP1
                // jurisdiction-type abbreviation, then " - ", then the default display text of the
                // based-on relation property.
                VPlanObjectDisplay involvedZP1Box = new VPlanObjectDisplay(selectedAP4);
                VPlanObjectProperty involvedZP1
                        = selectedAP4.getProperty(SpecAP4.REL_INVOLVED_ZP1);
                involvedZP1Box.setTextFactory(ap4 -> involvedZP1.containsNullProperty().get()
                        ? "" : (involvedZP1.getField(SpecZP1.JURISDICTION_TYPE).getAbbreviation()
                        + " - " + VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(
                                selectedAP4.getProperty(SpecZP1.REL_BASED_ON_FR))));
                ap4Details.addRow(new Label(SpecAP4.REL_INVOLVED_ZP1.getDisplayTitleSelf()),
                        involvedZP1Box);

                Separator sepUsedA = new Separator();
                // A column span of Integer.MAX_VALUE makes the separator cross every column of the
                // grid.
                GridPane.setColumnSpan(sepUsedA, Integer.MAX_VALUE);
                ap4Details.addRow(sepUsedA);

                // Header row for the scenario fields copied below.
                ap4Details.addRow(new Label("Nachrichtenszenarium"));

                // Used only as a source of detail rows; its grid never joins the scene. groupingBy
                // collects every row before the first addRow re-parents nodes, so moving them does
                // not touch the lists being iterated. Each node in that grid must carry a row
                // index, because groupingBy rejects a null key. A missing column index sorts
                // first.
                VPlanObjectDetails usedADetails = new VPlanObjectDetails();
                usedADetails.setImmutable();
                // Bound before the rows are copied, so the copied nodes show the selected AP4's
                // scenario.
                usedADetails.vPlanObjectProperty().bind(selectedAP4.getProperty(SpecAP4.REL_INVOLVED_IN_A));

                // copy the rows of the used scenario's details grid into the AP4 details, columns in order
                usedADetails.getDetailsGrid()
                        .getChildren()
                        .stream()
                        .sorted(Comparator.comparing(GridPane::getColumnIndex,
                                Comparator.nullsFirst(Comparator.naturalOrder())))
                        .collect(Collectors.groupingBy(GridPane::getRowIndex))
                        .values()
                        .forEach(row -> ap4Details.addRow(row.toArray(new Node[0])));

                // ANP1 catalog from ASView, filtered by the selected AP4.
                ASView.PossibleNCatalog possibleNCat = new ASView.PossibleNCatalog(selectedAP4);
                VPlanObjectView possibleNView
                        = new VPlanObjectView(possibleNCat, ObjectClass.ANP1, null, null) {
                            @Override
                            protected void initialize() {
                                // Passes the ANP1 lock to the AP4 lock through the alias. The AP4
                                // listener then passes it on to the SKT view, so one change climbs
                                // two levels.
                                locked.addListener((obs, oldValue, newValue)
                                        -> ap4Locked.set(newValue));
                                setOrientation(Orientation.VERTICAL);

                                // Removes the context box, the search bar and the new/delete box,
                                // leaving only the table and details.
                                getVPOList()
                                        .getChildren()
                                        .remove(getVPOList().getContextBox());
                                getVPOList()
                                        .getChildren()
                                        .remove(getVPOList().getSearchBar());
                                getVPOList()
                                        .getChildren()
                                        .remove(getVPOList().getNewDeleteBox());
                                getVbxObjectDetails().setImmutable();
                                getVbxObjectDetails().setReduced();
                                // Clears the defaults, so the table shows message type, possible
                                // message and the four flag columns, in that order.
                                getVPOList().getObjectTable().getColumns().clear();

                                TreeTableColumn<VPlanObjectProperty, String> tclMessageType
                                = new TreeTableColumn<>("Nachrichtenart");
                                ComponentUtils.setColumnMinWidthByTextWidth(tclMessageType);
                                // Message-type text comes from DataUtils, given the row and
                                // PossibleNCatalog's contained-message-type constant.
                                tclMessageType.setCellValueFactory(cell -> new ReadOnlyStringWrapper(DataUtils
                                        .getANP1MessageTypeDisplayTitle(cell.getValue().getValue(),
                                                ASView.PossibleNCatalog.CONTAINED_ANP1_MESSAGE_TYPE)));
                                getVPOList()
                                        .getObjectTable()
                                        .getColumns()
                                        .add(tclMessageType);
                                
                                getVPOList()
                                        .getObjectTable()
                                        .addColumn(SpecANP1.REL_POSSIBLE_N.grvSelf(), "Mögliche Nachricht");

                                // Each "\n" in a header splits it over two lines, keeping the
                                // narrow flag columns short.
                                getVPOList()
                                        .getObjectTable()
                                        .addColumn(SpecANP1.RULE_DETERMINATION_BY_CHANNEL, "Kanal\n2Regel");
                                getVPOList()
                                        .getObjectTable()
                                        .addColumn(SpecANP1.INPUT_MESSAGE_IS_FILE, "In2Akte");
                                getVPOList()
                                        .getObjectTable()
                                        .addColumn(SpecANP1.FILE_IS_OUTPUT_MESSAGE, "Akte\n2Out");
                                getVPOList()
                                        .getObjectTable()
                                        .addColumn(SpecANP1.CHECK_INPUT_CHANNEL, "Check\nKanal");
                                getVPOList()
                                        .getObjectTable()
                                        .addColumn(SpecANP1.CHECK_MESSAGE, "Check\nNachricht");
                                // Each column is made unsortable, and the table's sort policy is
                                // set to DataUtils.ANP1_SORTING_POLICY.
                                getVPOList().getObjectTable().getColumns().forEach(col -> col.setSortable(false));
                                getVPOList().getObjectTable().setSortPolicy(DataUtils.ANP1_SORTING_POLICY);

                                // The ANP1 detail rows bind to sub-properties of this selection.
                                VPlanObjectProperty selectedANP1
                                        = getViewModelCatalog().selectedItemProperty();
                                ObjectProperty<SpecANP1.MessageType> selectedANP1MessageType
                                        = selectedANP1.getProperty(SpecANP1.MESSAGE_TYPE);

                                DetailsGridPane anp1Details = getVbxObjectDetails().getDetailsGrid();

                                Label lblMessageType = new Label();
                                lblMessageType.textProperty().bind(selectedANP1MessageType.asString());
                                anp1Details.addRow(new Label(SpecANP1.MESSAGE_TYPE.getDisplayTitle()),
                                        lblMessageType);

                                VPlanObjectDisplay possibleNDisplay = new VPlanObjectDisplay(
                                        selectedANP1.getProperty(SpecANP1.REL_POSSIBLE_N));
                                anp1Details.addRow(new Label("Mögliche Nachricht"), possibleNDisplay);

                                VPlanObjectDisplay containedANP1Display = new VPlanObjectDisplay(
                                        selectedANP1.getProperty(SpecANP1.REL_CONTAINED_ANP1));
                                // Gives an empty string when the contained ANP1 has no message
                                // type. Otherwise it gives that type's abbreviation, then " - ",
                                // then the default text of its possible-message relation.
                                containedANP1Display.setTextFactory(given -> {
                                    VPlanObjectProperty containedANP1 = given;
                                    return containedANP1.getField(SpecANP1.MESSAGE_TYPE) == null
                                            ? ""
                                            : String.format("%s - %s", containedANP1.getField(SpecANP1.MESSAGE_TYPE)
                                                    .getAbbreviation(),
                                                    VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(
                                                            containedANP1.getProperty(SpecANP1.REL_POSSIBLE_N)));
                                });
                                // The container row is enabled only when the message type is Sub,
                                // and its label follows the same disabled state.
                                containedANP1Display.disableProperty().bind(selectedANP1MessageType
                                        .isNotEqualTo(SpecANP1.MessageType.Sub));

                                Label lblContainedANP1 = new Label("Containernachricht");
                                lblContainedANP1.disableProperty().bind(containedANP1Display.disableProperty());
                                anp1Details.addRow(lblContainedANP1, containedANP1Display);

                                TextArea txaXPathInContainerANP1 = new MultiLineTextArea();
                                txaXPathInContainerANP1.setEditable(false);
                                txaXPathInContainerANP1.textProperty().bind(
                                        selectedANP1.getProperty(SpecANP1.XPATH_TO_CONTAINED_ANP1));
                                // Same Sub-only rule as the container row, applied to the XPath
                                // area and, through the next binding, its label.
                                txaXPathInContainerANP1.disableProperty().bind(selectedANP1
                                        .getProperty(SpecANP1.MESSAGE_TYPE)
                                        .isNotEqualTo(SpecANP1.MessageType.Sub));

                                Label lblXPathInSourceContainerANP1
                                = new Label(SpecANP1.XPATH_TO_CONTAINED_ANP1.getDisplayTitle());
                                lblXPathInSourceContainerANP1.disableProperty()
                                        .bind(txaXPathInContainerANP1.disableProperty());
                                anp1Details.addRow(lblXPathInSourceContainerANP1, txaXPathInContainerANP1);

                                // Subject configuration fields are read-only and not tied to the
                                // message type.
                                TextArea txaSubjectConfigurationFields = new MultiLineTextArea();
                                txaSubjectConfigurationFields.setEditable(false);
                                txaSubjectConfigurationFields.textProperty().bind(
                                        selectedANP1.getProperty(SpecANP1.SUBJECT_CONFIGURATION_FIELDS));
                                anp1Details.addRow(new Label(SpecANP1.SUBJECT_CONFIGURATION_FIELDS
                                        .getDisplayTitle()),
                                        txaSubjectConfigurationFields);
                                
                                CheckBox cbxRuleDeterminationByChannel
                                        = new CheckBox(SpecANP1.RULE_DETERMINATION_BY_CHANNEL.getDisplayTitle());
                                // Disabled for good, so the box only mirrors the flag. The same
                                // holds for the five boxes below.
                                cbxRuleDeterminationByChannel.setDisable(true);
                                cbxRuleDeterminationByChannel.selectedProperty()
                                        .bind(selectedANP1.getProperty(SpecANP1.RULE_DETERMINATION_BY_CHANNEL));
                                
                                CheckBox cbxInputMessageIsFile
                                        = new CheckBox(SpecANP1.INPUT_MESSAGE_IS_FILE.getDisplayTitle());
                                cbxInputMessageIsFile.setDisable(true);
                                cbxInputMessageIsFile.selectedProperty()
                                        .bindBidirectional(selectedANP1.getProperty(SpecANP1.INPUT_MESSAGE_IS_FILE));

                                CheckBox cbxFileIsOutputMessage
                                        = new CheckBox(SpecANP1.FILE_IS_OUTPUT_MESSAGE.getDisplayTitle());
                                cbxFileIsOutputMessage.setDisable(true);
                                cbxFileIsOutputMessage.selectedProperty()
                                        .bindBidirectional(selectedANP1.getProperty(SpecANP1.FILE_IS_OUTPUT_MESSAGE));
                                
                                CheckBox cbxNoTransformation
                                        = new CheckBox(SpecANP1.NO_TRANSFORMATION.getDisplayTitle());
                                cbxNoTransformation.setDisable(true);
                                cbxNoTransformation.selectedProperty()
                                        .bindBidirectional(selectedANP1.getProperty(SpecANP1.NO_TRANSFORMATION));

                                CheckBox cbxCheckInputChannel
                                        = new CheckBox(SpecANP1.CHECK_INPUT_CHANNEL.getDisplayTitle());
                                cbxCheckInputChannel.setDisable(true);
                                cbxCheckInputChannel.selectedProperty()
                                        .bindBidirectional(selectedANP1.getProperty(SpecANP1.CHECK_INPUT_CHANNEL));

                                CheckBox cbxCheckMessage
                                        = new CheckBox(SpecANP1.CHECK_MESSAGE.getDisplayTitle());
                                cbxCheckMessage.setDisable(true);
                                cbxCheckMessage.selectedProperty()
                                        .bindBidirectional(selectedANP1.getProperty(SpecANP1.CHECK_MESSAGE));
                                
                                // The six flags share one row, and the FlowPane wraps them when
                                // the width runs short.
                                FlowPane flpOptions = new FlowPane(
                                        cbxRuleDeterminationByChannel,
                                        cbxInputMessageIsFile, 
                                        cbxFileIsOutputMessage,
                                        cbxNoTransformation,
                                        cbxCheckInputChannel, 
                                        cbxCheckMessage
                                );
                                // Right-to-left orientation places each tick box after its text.
                                flpOptions.getChildren()
                                        .forEach(node -> node.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT));
                                flpOptions.setHgap(20);
                                // Wrapped lines use the grid's own vertical gap, and there is 15
                                // of padding above and below.
                                flpOptions.setVgap(anp1Details.getVgap());
                                flpOptions.setPadding(new Insets(15, 0 , 15, 0));
                                
                                anp1Details.addRow(new Label("Optionen"), flpOptions);

                                // The check-file path is shown read-only, bound one-way.
                                TextField txfPathToCheckFiles = new TextField();
                                txfPathToCheckFiles.setEditable(false);
                                txfPathToCheckFiles
                                        .textProperty()
                                        .bind(selectedANP1.getProperty(SpecANP1.PATH_TO_CHECK_FILES));
                                anp1Details.addRow(new Label(SpecANP1.PATH_TO_CHECK_FILES.getDisplayTitle()),
                                        txfPathToCheckFiles);
                            }
                        };
                // Adds the ANP1 panel as a details box of the AP4 view, with context buttons for
                // the possible-message relation.
                addDetailsBox("Mögliche Nachrichten",
                        getContextButtons(SpecANP1.REL_POSSIBLE_N), possibleNView, true);
                // Registers the context relation for the path from ANP1 back to its AP4 and on to
                // the possible message.
                addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(
                        SpecANP1.REL_BELONGS_TO_AP4.grvOther(),
                        SpecANP1.REL_POSSIBLE_N.grvSelf()
                )));

                // Table of supporting software components, reached from an AP4I back to its AP4
                // and on to the supporting SK.
                addVPOTable(SpecAP4I.REL_SUPPORTING_SK.grvSelf(),
                        new ReferentialVPlanObjectCatalog(
                                Arrays.asList(
                                        SpecAP4I.REL_BELONGS_TO_AP4.grvOther(),
                                        SpecAP4I.REL_SUPPORTING_SK.grvSelf()
                                )
                        ), "Unterstützende Softwarekomponenten");
                // Registers the context relation for that same path.
                addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(
                        SpecAP4I.REL_BELONGS_TO_AP4.grvOther(),
                        SpecAP4I.REL_SUPPORTING_SK.grvSelf()
                )));

                // The passed dialog is not used; a new AP4 dialog is built each time. The SKT is
                // read once, when the initializer runs, so both result modifiers use that SKT even
                // if the selection changes later.
                getVPOList().setNewVPODialogInitializer(dialog -> {
                    VPlanObject skt = selectedSKT.get();
                    dialog = new NewVPlanObjectDialog(ObjectClass.AP4);
                    dialog.setPromptText("Angaben für neues verwendetes Nachrichtenszenarium");
                    dialog.addVPlanObjectChoice("Verwendetes Nachrichtenszenarium",
                            SpecAP4.REL_INVOLVED_IN_A);
                    dialog.addField(SpecAP4.INVOLVEMENT_TYPE.getDisplayTitle(),
                            SpecAP4.INVOLVEMENT_TYPE);
                    // Links the new AP4 to the SKT read above.
                    dialog.addResultModifier(vpop -> vpop.setField(SpecAP4.REL_INVOLVED_SKT, skt));
                    // Builds the title from the chosen scenario's VPlan id and the SKT's VPlan id.
                    // This relies on the scenario choice having filled REL_INVOLVED_IN_A.
                    dialog.addResultModifier(vpop -> vpop.setTitle(
                                    DataUtils.getAP4Title(vpop.getField(SpecAP4.REL_INVOLVED_IN_A)
                                            .getVplanID(), skt.getVplanID())));
                    return dialog;
                });
            }
        };
        // Adds the AP4 panel as a details box of this view, with context buttons for the parent-AS
        // relation.
        addDetailsBox("Beteiligt an Nachrichtenszenarien",
                getContextButtons(SpecA.REL_PARENT_AS), involvedInAView, true);
    }

}
