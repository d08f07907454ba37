/*
 * Lets the user choose a Context: a relation from a table, a combinator and a set of source
 * objects. addContextRelation registers each selectable relation and builds a panel for it in a
 * shared StackPane. A panel is visible only while its relation is selected, and becoming visible
 * reloads it. The chosen objects live only in a local TID set inside each
 * ContextAssignmentCatalog, and the search queries use that set as a TABLE_ID filter. setContext
 * preloads a relation's panel, so that relation must be registered first. OK builds the result
 * from the selected panel and closes the window.
 */
package dialog;

import adapter.VPlanObjectProperty;

import catalog.AssignmentCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import component.ContextCombinatorSelection;
import component.CustomComponent;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectCheckBoxAssignmentTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import queries.base.ListObjectResult;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.Combinator;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.SpecVN;
import queries.spec.SpecVPlanObject;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.Context;
import util.ContextInfo;
import util.DataUtils;
import util.QueryUtils;

/**
 * Ein Dialog zur Angabe eines {@link Context}-Objekts.
 *
 */
public class ContextDialog extends VBox implements CustomComponent, CustomDialog<Optional<Context>> {

	@FXML
	private TableView<GeneralRelationView> tblContextRelations;
	@FXML
	private TableColumn<GeneralRelationView, String> tclSource;
	@FXML
	private TableColumn<GeneralRelationView, String> tclRelation;
	@FXML
	private StackPane stpContextAssignments;
	@FXML
	private Button btnNoContext;
	@FXML
	private Button btnOK;
	@FXML
	private Button btnCancel;

	/**
	 * null means no result: Cancel, or OK with an unchanged context. Optional.empty means OK with
	 * no relation selected, and a present value means OK with a new context.
	 */
	private Optional<Context> result;
	/**
	 * Keyed by each ContextInfo's first context relation, which is also the table row item; the
	 * cell value factories and event handlers look rows up here.
	 */
	private Map<GeneralRelationView, ContextItem> entries;
	private ObjectProperty<Context> context;

	/** Konstruiert einen neuen {@link ContextDialog}. */
	public ContextDialog() {
		this.loadComponent(ContextDialog.class);

		this.entries = new HashMap<>();
		this.context = new SimpleObjectProperty<>();

		// Titles come from the ContextInfo stored for the row, so each table item needs an entry
		// in entries.
		this.tclSource.setCellValueFactory(r -> this.entries.get(r.getValue()).getContextInfo().sourceTitleAsProperty());
		this.tclRelation.setCellValueFactory(
				r -> this.entries.get(r.getValue()).getContextInfo().relationTitleAsProperty());

		// Refreshing reloads only the assignment catalog of the selected relation; with no
		// selection nothing is reloaded.
		this.addEventHandler(ComponentUtils.ON_REFRESH_CONTENT, event -> {
			event.consume(); // Prevent double handling

			final GeneralRelationView selected = this.tblContextRelations.getSelectionModel().getSelectedItem();
			if (selected != null) {
				this.entries.get(selected).getContextObjectSelection().getViewModelCatalog().update();
			}
		});
	}

	/**
	 * Registriert die gegebene {@link ContextInfo} als mögliche Kontextdefinition.
	 *
	 * @param ctxInfo
	 *            die {@link ContextInfo}, welche ab sofort als mögliche Kontextdefinition zur Verfügung steht
	 */
	public void addContextRelation(final ContextInfo ctxInfo) {
		final ContextItem ctxEntry = new ContextItem(Objects.requireNonNull(ctxInfo));
		final GeneralRelationView rel = ctxEntry.getContextInfo().getFirstContextRelation();

		this.entries.put(rel, ctxEntry);

		final Region box = ctxEntry.getBox();
		// With no row selected, every panel is hidden.
		box.visibleProperty().bind(this.tblContextRelations.getSelectionModel().selectedItemProperty().isEqualTo(rel));

		this.tblContextRelations.getItems().add(rel);

		final ScrollPane scp = new ScrollPane();
		scp.setFitToHeight(true);
		scp.setFitToWidth(true);
		scp.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		scp.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		scp.setPadding(new Insets(10));
		scp.setContent(box);
		box.setMinWidth(Region.USE_PREF_SIZE);

		// All panels are stacked in one pane; the visibility binding decides which one shows.
		this.stpContextAssignments.getChildren().add(box);
	}

	/**
	 * Setzt den gegebenen {@link Context}.<br>
	 * Wählt die passende Kombination im Dialog aus, damit der Dialog den angegebenen Kontext darstellt.
	 *
	 * @param ctx
	 *            der neue Kontext, der in diesem Dialog angezeigt werden soll
	 * @return {@code true}, falls die Operation erfolgreich war und der gegebene Context gesetzt wurde;
	 *         {@code false}, falls {@code ctx} bereits dem aktuellen Context entspricht
	 */
	public boolean setContext(final Context ctx) {
		// Returns false also when both contexts are null.
		if (Objects.equals(this.context.get(), ctx)) {
			return false;
		}

		// A null context clears the selection, which hides every panel; OK would then yield an
		// empty result.
		if (ctx == null) {
			this.tblContextRelations.getSelectionModel().clearSelection();
			this.context.set(ctx);
			return true;
		}

		final GeneralRelationView rel = ctx.getContextInfo().getFirstContextRelation();
		if (!this.entries.containsKey(rel)) {
			// Thrown when the relation was not registered through addContextRelation.
			throw new IllegalArgumentException(String.format("Kontext %s in diesem %s nicht verfügbar!",
					ctx.toString(), ContextDialog.class.getName()));
		}

		final ContextItem ctxEntry = this.entries.get(rel);

		// Selecting the relation makes its panel visible, and its visibility listener reloads the
		// catalog.
		this.tblContextRelations.getSelectionModel().select(rel);

		// Update assignments: remove all currently assigned objects
		final VPlanObjectCheckBoxAssignmentTable assignmentTable = ctxEntry.getContextObjectSelection();
		final ViewModelTreeTableView<VPlanObject, VPlanObjectProperty> selContextCatalog =
				assignmentTable.getViewModelCatalog();
		// The count is taken before the loop because each removal shrinks the list; row 0 is
		// selected and removed on each pass. Example: 3 assigned objects give 3 passes and leave
		// the list empty.
		final int oldCount = selContextCatalog.getModel().getData().size();
		for (int i = 0; i < oldCount; i++) {
			assignmentTable.getVpoTable().getSelectionModel().select(0);
			selContextCatalog.removeSelectedItem();
		}

		// Each TID is added as a bare VPlanObject with only its class and TID set; the update
		// below loads the full records.
		for (final Integer newCtxObjTID : ctx.getContextObjects()) {
			final VPlanObjectProperty newCtxObj = new VPlanObjectProperty(
					new VPlanObject(ctx.getSourceObjectClass()).setTid(newCtxObjTID));
			selContextCatalog.add(newCtxObj);
		}

		selContextCatalog.update(); // to refresh all assignments
		// The combinator is set after the objects; the new Context below reads both back from the
		// panel.
		ctxEntry.contextCombinatorProperty().set(ctx.getContextCombinator());

		// Update this dialog's context
		final Context oldContext = this.context.get();
		// The stored context is rebuilt from the panel's state rather than taken as ctx itself, so
		// it matches what the controls hold.
		final Context selContext = new Context(ctx.getContextInfo(), ctxEntry.getContextCombinator(),
				ctxEntry.getContextObjects());
		this.context.set(selContext);
		if (!Objects.equals(this.context.get(), ctx)) {
		}
		// Reports whether the stored context changed, compared with the value before this call.
		return !Objects.equals(oldContext, this.context.get());
	}

	@Override
	public Optional<Optional<Context>> getResult() {
		// A null result gives an empty outer Optional, so callers can tell "no result" apart from
		// "no context chosen".
		return Optional.ofNullable(this.result);
	}

	/**
	 * Der Context, welcher für einen Datensatz gesetzt wurde.
	 *
	 * @return der Context, welcher für einen Datensatz gesetzt wurde
	 */
	public ObjectProperty<Context> contextProperty() {
		return this.context;
	}

	@FXML
	private void btnNoContextOnAction(final ActionEvent event) {
		// Only clears the selection; the dialog stays open until OK or Cancel.
		this.tblContextRelations.getSelectionModel().clearSelection();
	}

	@FXML
	private void btnOKOnAction(final ActionEvent event) {
		final GeneralRelationView rel = this.tblContextRelations.getSelectionModel().getSelectedItem();
		// Reset first, so that an OK with an unchanged context leaves no result.
		this.result = null;

		if (rel == null) {
			this.context.set(null);
			this.result = Optional.empty();
		} else {
			final ContextItem entry = this.entries.get(rel);
			// The ContextInfo is looked up in ContextInfo.CONTEXTS by the entry's relation path
			// instead of using the entry's own instance.
			final Context newCtx = new Context(
					ContextInfo.CONTEXTS.get(entry.getContextInfo().getContextRelationPath()),
					entry.getContextCombinator(), entry.getContextObjects());

			// Example: if the stored context already equals newCtx, result stays null and
			// getResult is empty even though OK was pressed.
			if (!Objects.equals(this.context.get(), newCtx)) {
				this.context.set(newCtx);
				this.result = Optional.of(newCtx);
			}
		}

		((Stage) this.getScene().getWindow()).close();
	}

	/**
	 * Closes without touching result or the stored context.
	 */
	@FXML
	private void btnCancelOnAction(final ActionEvent event) {
		((Stage) this.getScene().getWindow()).close();
	}

	/**
	 * Holds the state of one registered relation: its ContextInfo, its combinator selector, its
	 * assignment table and the panel that contains both.
	 */
	private static class ContextItem {

		private ContextInfo ctxInfo;
		/**
		 * A copy of the assignment catalog's data; the listener below keeps it up to date.
		 */
		private List<VPlanObjectProperty> contextObjects;
		private ContextCombinatorSelection contextCombinatorSelection;
		private VPlanObjectCheckBoxAssignmentTable contextObjectSelection;

		private Region box;

		public ContextItem(final ContextInfo ctxInfo) {
			this.ctxInfo = Objects.requireNonNull(ctxInfo);

			final ContextAssignmentCatalog contextCat = new ContextAssignmentCatalog(ctxInfo.getFirstContextRelation());

			this.contextObjects = new ArrayList<>();
			this.contextCombinatorSelection = new ContextCombinatorSelection();
			this.contextObjectSelection = new VPlanObjectCheckBoxAssignmentTable(contextCat,
					ctxInfo.getRelationTitle(), ctxInfo.getSourceObjectClass());
			this.contextObjectSelection.setConfirmDeletions(false);
			this.contextObjectSelection.getViewModelCatalog().getModel().getData()
					.addListener((final ListChangeListener.Change<? extends VPlanObjectProperty> c) -> {
						// Every change replaces the whole copy with the current list, so the order
						// and content always match the catalog.
						this.contextObjects.clear();
						this.contextObjects.addAll(c.getList());
					});

			// For VN sources, the catalog loads USERNAME, and both tables show a username column
			// instead of the user-defined id and display title columns.
			if (ctxInfo.getSourceObjectClass() == ObjectClass.VN) {
				contextCat.addAdditionalListFields(SpecVN.USERNAME);
				Stream.of(this.contextObjectSelection.getVpoTable(), this.contextObjectSelection.getDialogTable())
						.forEach(vpotv -> {
							vpotv.removeColumn(SpecVPlanObject.USERDEF_ID);
							vpotv.removeColumn(DataUtils.DISPLAY_TITLE);
							final MetaDataFieldColumn<String> usernameCol = vpotv.addColumn(SpecVN.USERNAME);
							usernameCol.setMinWidth(250);
						});
			}

			this.box = new VBox(5, this.contextCombinatorSelection, new Separator(), this.contextObjectSelection);
			// The catalog reloads only when the panel turns visible, that is, when its relation
			// becomes selected.
			this.box.visibleProperty().addListener((o, ov, nv) -> {
				if (nv)
					this.contextObjectSelection.getViewModelCatalog().update();
			});
		}

		public ContextInfo getContextInfo() {
			return this.ctxInfo;
		}

		public Region getBox() {
			return this.box;
		}

		public VPlanObjectCheckBoxAssignmentTable getContextObjectSelection() {
			return this.contextObjectSelection;
		}

		public Combinator getContextCombinator() {
			return this.contextCombinatorSelection.getContextCombinator();
		}

		public ObjectProperty<Combinator> contextCombinatorProperty() {
			return this.contextCombinatorSelection.contextCombinatorProperty();
		}

		public Collection<VPlanObjectProperty> getContextObjects() {
			return this.contextObjects;
		}

	}

	/** Zuordnungs-Katalog einer VPlanObject-Tabelle für den Kontext */
	private static class ContextAssignmentCatalog extends AssignmentCatalog<VPlanObject, VPlanObjectProperty, Void> {

		private GeneralRelationView rel;
		/**
		 * A TreeSet, so the same TID is stored once and the TIDs stay sorted.
		 */
		private Set<Integer> chosenTIDs;

		/**
		 * Konstruiert einen neuen {@link ContextAssignmentCatalog}.
		 *
		 * @param rel
		 *            die Relation, für welche die Auswahl zur Bestimmung des Kontexts konstruiert wird
		 */
		public ContextAssignmentCatalog(final GeneralRelationView rel) {
			this.rel = rel;
			this.chosenTIDs = new TreeSet<>();
		}

		@Override
		protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {
			// Both fill queries search the relation's object class with a TABLE_ID In criterion on
			// chosenTIDs; they differ only in that criterion's final argument and in which
			// additional fields they request.
			final FieldClause excludeChosenTIDs = new FieldClause(
					Arrays.asList(new FieldCriterion(SpecVPlanObject.TABLE_ID, FieldCriterion.FieldOperator.In,
							this.chosenTIDs.toArray(new Integer[0]), 1)),
					Combinator.Or, 0);

			final VPlanObjectQuery.Search query =
					new VPlanObjectQuery.Search(this.rel.getObjectClass())
							.addAdditionalFields(this.getAdditionalAssignableListFields())
							.filterByFields(excludeChosenTIDs);
			final ListObjectResult result = this.sender.sendQuery(query);
			return QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
		}

		@Override
		protected boolean isParentRefValid() {
			// No parent object is needed, so the catalog can always be filled.
			return true;
		}

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			final FieldClause matchChosenTIDs = new FieldClause(
					Arrays.asList(new FieldCriterion(SpecVPlanObject.TABLE_ID, FieldCriterion.FieldOperator.In,
							this.chosenTIDs.toArray(new Integer[0]), 0)),
					Combinator.Or, 0);

			final VPlanObjectQuery.Search query =
					new VPlanObjectQuery.Search(this.rel.getObjectClass())
							.addAdditionalFields(this.getAdditionalAssignedListFields())
							.filterByFields(matchChosenTIDs);
			final ListObjectResult result = this.sender.sendQuery(query);
			return QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
		}

		@Override
		protected void sendAddQuery(final VPlanObjectProperty element) throws QuerySenderException {
			// Adding only records the TID locally; nothing is written to the server.
			this.chosenTIDs.add(element.getTID());
		}

		@Override
		protected void sendRemoveQuery(final VPlanObjectProperty element) throws QuerySenderException {
			// Removing likewise only changes the local set; the next fill queries reflect it.
			this.chosenTIDs.remove(element.getTID());
		}

	}

}
