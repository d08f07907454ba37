/*
 * Shows L objects read-only and, for the selected L, hosts two editable child views: MP1 objects
 * under "Metadaten" and MP5 objects under "Genutzte Standard-Metadaten". Each child catalog binds
 * its parent reference to a selected-item property and rebuilds its context clause from that
 * parent's TID, so changing the selection re-filters the child list. The MP1 view in turn nests an
 * MP1W view that follows the selected MP1. Its OTIW choices come from MP1WOTIWCatalog, which
 * resolves the parent OTI from the MP1's access path each time it fills. Lock state is forwarded
 * upward from MP1W to MP1 to L, and from MP5 to L. New-object dialogs collect input in local nodes
 * and write it into the created object through result modifiers.
 */
package valmero.mplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.NewVPlanObjectDialog;
import dialog.OTIAccessPathDialog;
import dialog.VPlanObjectSelectionDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import lpt.GeneralVPlanObjectView;

import queries.data.AccessPath;
import queries.data.ContextPath;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.SpecMP1;
import queries.spec.SpecMP1W;
import queries.spec.SpecMP3;
import queries.spec.SpecMP5;
import queries.spec.SpecOTI;
import queries.spec.SpecOTIW;
import queries.spec.SpecVPlanObject;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.CustomBindings;
import util.DataUtils;
import util.QueryUtils;

/**
 * View, zur Darstellung und Bearbeitung von {@link ObjectClass#L}-Objekten
 * inkl. Unterobjekten.
 */
public class LView extends GeneralVPlanObjectView {

	/**
	 * Starting path for the OTI access path dialog when an MP1 has no access path yet. It is used
	 * both in the MP1 details and in the new-MP1 dialog.
	 */
	public static final AccessPath MP1_INITIAL_ACCESS_PATH = //
			new AccessPath("OT-73", Collections.emptyList());

	/**
	 * Starting path for the context path dialog when no context path is set yet. It is used the
	 * same way as MP1_INITIAL_ACCESS_PATH.
	 */
	public static final ContextPath MP1_INITIAL_CONTEXT_PATH = //
			new ContextPath("OT-73", Collections.emptyList());

	/**
	 * Erstellt einen {@link VPlanObjectCatalog} für die {@link L}s.
	 */
	public static class LCatalog extends VPlanObjectCatalog {
		/**
		 * Main catalog of LView, passed to the base view in the LView constructor.
		 */
		public LCatalog() {
			super(ObjectClass.L);
		}
	}

	/**
	 * Erstellt einen {@link VPlanObjectCatalog} für die {@link MP1}s.
	 */
	public static class MP1Catalog extends ChildVPlanObjectCatalog {
		/**
		 * The parent reference is bound to the L view's selected item, so every new L selection
		 * re-evaluates the context clause binding below.
		 */
		public MP1Catalog(VPlanObjectProperty selectedL) {
			super(ObjectClass.MP1);
			parentRefProperty().bind(selectedL);
			this.contextClauseProperty()
					.bind(Bindings.createObjectBinding(() -> {
						// Without a selected L, the binding yields null instead of building a
						// criterion against a missing TID.
						if (getParentTID() == null)
							return null;

						// Matches only MP1 objects whose REL_BELONGS_TO_L relation points at the
						// selected L.
						ContextCriterion relatedToL = ContextCriterion
								.builder(SpecMP1.REL_BELONGS_TO_L.grvSelf()) //
								.relatedTo(getParentTID()) // -> Bezug zum in der
															// L-View gewählten L
								.build();

						ContextClause ctx = ContextClause.builder()
								.add(relatedToL).build();

						return ctx;
					}, parentRefProperty()));

			// The directory OT relation is tracked as well as the L relation, because the MP1
			// table shows that OT in its first column.
			this.addTrackedRelations( // Automatisches Aktualisieren
					SpecMP1.REL_BELONGS_TO_L.grvSelf(),
					SpecMP1.REL_DIRECTORY_OT.grvSelf());
		}
	}

	/**
	 * Catalog of the MP1W objects that belong to the currently selected MP1. It follows the same
	 * parent-binding pattern as MP1Catalog, with REL_PARENT_MP1 as the linking relation.
	 */
	public static class MP1WCatalog extends ChildVPlanObjectCatalog {
		public MP1WCatalog(VPlanObjectProperty selectedMP1) {
			super(ObjectClass.MP1W);
			parentRefProperty().bind(selectedMP1);
			this.contextClauseProperty()
					.bind(Bindings.createObjectBinding(() -> {
						if (getParentTID() == null)
							return null;

						ContextCriterion relatedToMP1 = ContextCriterion
								.builder(SpecMP1W.REL_PARENT_MP1.grvSelf()) //
								.relatedTo(getParentTID())// -> Bezug zum
															// gewählten MP1
								.build();

						ContextClause ctx = ContextClause.builder()
								.add(relatedToMP1).build();

						return ctx;
					}, parentRefProperty()));

			// Loads the OTIW relation together with the list entries, so the MP1W table and
			// details can show the referenced OTIW.
			this.addAllAdditionalListRelations(SpecMP1W.REL_OTIW.grvSelf());

			this.addTrackedRelations( // Automatisches Aktualisieren
					SpecMP1W.REL_PARENT_MP1.grvSelf(),
					SpecMP1W.REL_OTIW.grvSelf());
		}
	}

	/**
	 * Angepasster {@link ReferentialVPlanObjectCatalog} für {@link OTIW}s
	 * einer {@link MP1W}. Bei {@link OTIW}s soll nur ein OTIW des selben
	 * OTIs wie das parent-{@link MP1W} ausgewählt werden können.
	 */
	public static class MP1WOTIWCatalog extends ReferentialVPlanObjectCatalog {
		/**
		 * Referenz auf das parent-{@link MP1} auf dessen relatedOTI die
		 * enthaltenden {@link OTIW}s gefiltert werden sollen.
		 */
		private VPlanObjectProperty parentMP1;

		/**
		 * Konstruktor
		 * 
		 * @param parentMP1
		 *            Referenz auf das parent-{@link MP1} auf dessen relatedOTI
		 *            die enthaltenden {@link OTIW}s gefiltert werden sollen.
		 */
		public MP1WOTIWCatalog(VPlanObjectProperty parentMP1) {
			// Built on the OTI-side view of OTIW's parent relation; the concrete parent is not
			// known at construction and is set in fillList. requireNonNull makes a missing MP1
			// property fail immediately instead of on the first fill.
			super(SpecOTIW.REL_PARENT_OTI.grvOther());
			this.parentMP1 = Objects.requireNonNull(parentMP1);
		}

		/**
		 * Resolves the parent OTI on every fill and only then loads the list. It reads the first
		 * path object of the parent MP1's ACCESS_PATH_OTI as a VPlan ID and searches OTI objects
		 * with that VPLAN_ID. It then sets the TID of the first hit as parent reference and
		 * delegates to super.fillList. The MP1 must therefore have an access path with at least
		 * one path object. For example, with path objects [A, B], the OTI whose VPlan ID is A
		 * becomes the parent.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public boolean fillList() {
			// Ermittle parent OTI über den ID String
			String parentOTIVPID = this.parentMP1
					.getField(SpecMP1.ACCESS_PATH_OTI).getPathObjects().get(0);

			FieldCriterion vpidCrit = FieldCriterion.builder()
					.equals(SpecVPlanObject.VPLAN_ID, parentOTIVPID).build();

			// Suchanfrage für Parent OTI
			VPlanObjectQuery.Search parentOTIQuery = new VPlanObjectQuery.Search(ObjectClass.OTI)
					.filterByFields(FieldClause.builder().add(vpidCrit).build());

			// Parent OTI übernehmen
			try {
				// If several OTIs share the VPlan ID, only the first result is used. A null or
				// empty result is turned into an IllegalArgumentException naming the searched ID.
				List<VPlanObject> parentOTIResultList = this.sender
						.sendQuery(parentOTIQuery).getObjects();
				if (parentOTIResultList == null
						|| parentOTIResultList.isEmpty()) {
					throw new IllegalArgumentException(
							String.format(
									"OTI mit der FIM+ ID %s dessen OTIW zur Auswahl stehen sollen, konnte"
											+ "nicht gefunden werden!",
									parentOTIVPID));
				}
				else {
					this.setParentRef(parentOTIResultList.get(0).getTid());
				}
			}
			catch (QuerySenderException e) {
				// A failed query surfaces as an unchecked IllegalArgumentException carrying the
				// searched VPlan ID, so fillList does not declare QuerySenderException.
				throw new IllegalArgumentException(
						String.format(
								"OTI mit der FIM+ ID %s dessen OTIW zur Auswahl stehen sollen, konnte"
										+ " nicht abgerufen werden!",
								parentOTIVPID));
			}

			// Runs only after setParentRef, so the base catalog lists the OTIWs of the resolved
			// OTI rather than of a stale or missing parent.
			return super.fillList();
		}
	}

	/**
	 * Catalog of the MP5 objects related to the selected L. It additionally fetches MP3 and the
	 * MP3's directory OT, both for list rows and for details.
	 */
	public static class MP5Catalog extends ChildVPlanObjectCatalog {
		/**
		 * Maps a relation path to the fields loaded at its end. Here the path is MP5 to its MP3,
		 * then to that MP3's directory OT, and the fields are that OT's VPlan ID and user-defined
		 * ID. sendFillDetailsQuery uses this map for the selected element only.
		 */
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS = ImmutableMap
				.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder() //
				.put(Arrays.asList( //
						SpecMP5.REL_MP3.grvSelf(), // MP5 -> relatedMP3 fields...
						SpecMP3.REL_DIRECTORY_OT.grvSelf() // ...-> relatedOT
				), Sets.newHashSet( // Fields:
						SpecVPlanObject.VPLAN_ID, // VPlanID
						SpecVPlanObject.USERDEF_ID)) // Und Userdef_ID
				.build();

		public MP5Catalog(VPlanObjectProperty parentL) {
			super(ObjectClass.MP5);
			// Unlike MP1Catalog, a null parent property is rejected here at construction.
			this.parentRefProperty().bind(Objects.requireNonNull(parentL));
			this.contextClauseProperty()
					.bind(Bindings.createObjectBinding(() -> {
						if (getParentTID() == null)
							return null;

						// Same context pattern as MP1Catalog, but over SpecMP5.REL_BELONGS_TO_L.
						ContextCriterion relatedToL = ContextCriterion
								.builder(SpecMP5.REL_BELONGS_TO_L.grvSelf()) // L ->
																				// related
																				// possible
																				// MP5
								.relatedTo(getParentTID()) // ist auf das in der
															// L-View gewählte L
															// bezogen
								.build();

						ContextClause ctx = ContextClause.builder()
								.add(relatedToL).build();

						return ctx;
					}, parentRefProperty()));

			// Changes to the L relation or the MP3 relation trigger a refresh of the list.
			this.addTrackedRelations( // Automatisches Aktualisieren
					SpecMP5.REL_BELONGS_TO_L.grvSelf(), // möglicher parent
					SpecMP5.REL_MP3.grvSelf()
			);
			// Relation ausklappen um auch den MP3.relOT zu bekommen
			this.addAllAdditionalListRelations(SpecMP5.REL_MP3.grvSelf());
			// The two-step path lets list rows carry the MP3's directory OT, which the "Ordner
			// Objekttyp" column of the MP5 table displays.
			this.addAdditionalListRelationPath(SpecMP5.REL_MP3.grvSelf(), // MP5.relMP3
					SpecMP3.REL_DIRECTORY_OT.grvSelf() // ...MP3.relOT
			);
		}

		/**
		 * Loads the standard details first, then follows ADDITIONAL_DETAILS_RELATIONS for that one
		 * element, so the details can show fields of the directory OT two relations away. It
		 * returns the same property that the base call produced, now with the extra data.
		 */
		@Override
		protected VPlanObjectProperty sendFillDetailsQuery(
				VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(
					element);
			// Zusätzliche Relationen bis zu den Feldern nachladen
			QueryUtils.sendAdditionalListRelationQueries(
					Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			return detailedVPOP;
		}
	}

	/**
	 * Uses LCatalog as the main catalog for class L and passes null for the two remaining
	 * arguments.
	 */
	@SuppressWarnings("unchecked")
	public LView() {
		super(new LCatalog(), ObjectClass.L, null, null);
	}

	/**
	 * Builds the nested MP1 and MP5 views below the L list. super.initialize must run first,
	 * because the list, new/delete box and details box changed here come from the base view.
	 */
	@Override
	protected void initialize() {
		super.initialize();
		// -> Neues Button ausblenden
		this.getVPOList().getChildren().remove(this.getVPOList().getNewDeleteBox());

		// Together with removing the new/delete box, this leaves the L objects themselves
		// read-only in this view; editing happens only in the child views.
		this.getVbxObjectDetails().setImmutable();

		// The selected L is shared by MP1Catalog, MP5Catalog and the result modifiers of the
		// new-MP1 and new-MP5 dialogs, which read it when the dialog result is built.
		VPlanObjectProperty selectedL = getViewModelCatalog()
				.selectedItemProperty();

		// ================= MP1 =====================
		MP1Catalog mp1Cat = new MP1Catalog(selectedL);
		// Anonymous subclass whose initialize builds the MP1 table, details rows, the nested MP1W
		// view and the new-MP1 dialog.
		VPlanObjectView mp1View = new VPlanObjectView( //
				mp1Cat, //
				ObjectClass.MP1, //
				"Neues " + ObjectClass.MP1.getDisplayName(), //
				ObjectClass.MP1.getDisplayName() + " löschen") {
			@Override
			protected void initialize() {
				// The captured mp1Locked lets the nested MP1W view forward its lock to this view,
				// which in turn forwards it to the L view.
				locked.addListener( // L-View übernimmt Lock Status der
									// MP1-View
						(obs, o, n) -> LView.this.locked.set(n));
				BooleanProperty mp1Locked = locked;
				// View mit VBox Layout
				this.setOrientation(Orientation.VERTICAL);

				this.getVPOList().getObjectTable()
						.setMinHeight(150.0);
				this.getVPOList().getObjectTable()
						.setPrefHeight(250.0);
				// The context box is removed here, but the search bar is kept, unlike in the MP1W
				// view.
				this.getVPOList().getChildren().remove(this.getVPOList().getContextBox());
				this.setVPOListMinimizeEnabled(true);

				// Directory OT als Spalte zu Table hinzufügen
				mp1Cat.addAllAdditionalListRelations(
						SpecMP1.REL_DIRECTORY_OT.grvSelf());
				// Inserted at index 0 so the directory OT title is the first column. Its values
				// come from the relation loaded just above.
				this.getVPOList().getObjectTable().getColumns().add(0, //
						new component.vplanobject.MetaDataFieldColumn(
								DataUtils.DISPLAY_TITLE, //
								SpecMP1.REL_DIRECTORY_OT.getDisplayTitleSelf(), //
								SpecMP1.REL_DIRECTORY_OT));

				// Catalogs für ObjectTyp Spalte in der Tabelle und im
				// ObjectDisplay hinzufügen
				this.relationFieldCatalogs.put(SpecMP1.REL_DIRECTORY_OT.grvSelf(),
						new VPlanObjectCatalog(ObjectClass.OT));
				// A separate OT catalog for new objects, so the selection dialog for a new MP1
				// does not share state with the catalog behind the details RefObjectBox.
				this.newObjectRelationFieldCatalogs
						.put(SpecMP1.REL_DIRECTORY_OT.grvSelf(),
								new VPlanObjectCatalog(ObjectClass.OT));

				VPlanObjectProperty selectedMP1 = this.getViewModelCatalog()
						.selectedItemProperty();
				DetailsGridPane mp1Details = this.getVbxObjectDetails()
						.getDetailsGrid();

				// One access path dialog instance serves four buttons: access path and context
				// path in the details, and both again in the new-MP1 dialog. Each handler sets the
				// owner and calls initAccessPath before showing it, so no earlier path leaks into
				// the next use.
				OTIAccessPathDialog accessPathDialog = new OTIAccessPathDialog();

				// Bound to the selected MP1's directory OT relation, so the access path handler
				// can update it through refObjectProperty.
				RefObjectBox directoryOTBox = RefObjectBox.createRefObjBox(
						relationFieldCatalogs
								.get(SpecMP1.REL_DIRECTORY_OT.grvSelf()),
						selectedMP1, SpecMP1.REL_DIRECTORY_OT.grvSelf());

				final TextField txfAccessPath = new TextField();
				txfAccessPath.setEditable(false);
				@SuppressWarnings("unchecked")
				ObjectProperty<AccessPath> selectedMP1AccessPath = selectedMP1
						.getProperty(SpecMP1.ACCESS_PATH_OTI);
				// Read-only text that is recomputed through accessPathToString whenever the
				// selected MP1's access path changes; it is edited only through the dialog.
				txfAccessPath.textProperty().bind(Bindings
						.createStringBinding(
								() -> DataUtils.accessPathToString(
										selectedMP1AccessPath.get()),
								selectedMP1AccessPath));
				final Button btnChangeAccessPath = new Button(
						"Anzeigen / Ändern");
				// On confirmation, the access path is stored first, then the directory OT, title
				// and user ID are derived from the last OTI of the chosen path. The directory OT
				// becomes that OTI's parent OT and the title becomes its title. The user ID is
				// computed by accessPathToUserdefID from the whole path. Cancelling leaves the MP1
				// unchanged.
				btnChangeAccessPath.setOnAction(event -> {
					ComponentUtils.initDialogOwner(accessPathDialog, this);
					accessPathDialog.initAccessPath(Optional
							.ofNullable(
									selectedMP1.getField(
											SpecMP1.ACCESS_PATH_OTI))
							.orElse(MP1_INITIAL_ACCESS_PATH));
					if (accessPathDialog.showAndWait().isPresent()) {
						selectedMP1.setField(SpecMP1.ACCESS_PATH_OTI,
								accessPathDialog.getResult());
						// Update directoryOT
						VPlanObjectProperty lastOTI = DataUtils
								.getLastItem(
										accessPathDialog.getAccessPath());
						directoryOTBox.refObjectProperty().set(
								lastOTI.getField(SpecOTI.REL_PARENT_OT));
						// Direkter Update des selectedMP1
						selectedMP1.setField(SpecVPlanObject.TITLE,
								lastOTI.getTitle());
						selectedMP1.setField(SpecVPlanObject.USERDEF_ID,
								DataUtils.accessPathToUserdefID(
										accessPathDialog
												.getAccessPath()));
					}
				});
				HBox.setHgrow(txfAccessPath, Priority.ALWAYS);
				mp1Details.addRow(
						new Label(
								SpecMP1.ACCESS_PATH_OTI.getDisplayTitle()),
						new HBox(10, txfAccessPath, btnChangeAccessPath));

				mp1Details.addRow(
						new Label(
								SpecMP1.REL_DIRECTORY_OT.getDisplayTitleSelf()),
						directoryOTBox);

				final TextField txfContextPath = new TextField();
				txfContextPath.setEditable(false);
				@SuppressWarnings("unchecked")
				ObjectProperty<ContextPath> selectedMP1ContextPath = selectedMP1
						.getProperty(SpecMP1.CONTEXT_PATH_OTI);
				txfContextPath.textProperty()
						.bind(Bindings.createStringBinding(
								() -> DataUtils.accessPathToString(
										selectedMP1ContextPath.get()),
								selectedMP1ContextPath));
				final Button btnChangeContextPath = new Button(
						"Anzeigen / Ändern");
				final Button btnResetContextPath = new Button("Zurücksetzen");
				final TextField txfContextPathValue = new TextField();
				// The value is stored inside the ContextPath object, so it cannot be entered while
				// no context path exists.
				txfContextPathValue.disableProperty()
						.bind(selectedMP1
								.getProperty(SpecMP1.CONTEXT_PATH_OTI)
								.isNull());
				// Links CONTEXT_PATH_OTI and the value text field in both directions. Text edits
				// produce a fresh ContextPath with the same start and path objects and the new
				// value, where empty text becomes a null value. A changed property writes its
				// value, or null, back into the text field.
				CustomBindings.bindBidirectionalMutex(
						selectedMP1.getProperty(SpecMP1.CONTEXT_PATH_OTI),
						txfContextPathValue.textProperty(), (obs, o, n) -> {
							ContextPath oldCP = selectedMP1
									.getField(SpecMP1.CONTEXT_PATH_OTI);
							ContextPath cp = new ContextPath(
									oldCP.getStartObject(),
									oldCP.getPathObjects());
							cp.setValue(Strings.emptyToNull(n));
							selectedMP1.setField(SpecMP1.CONTEXT_PATH_OTI,
									cp);
						}, (obs, o, n) -> txfContextPathValue
								.setText(Optional.ofNullable(n)
										.map(ContextPath::getValue)
										.orElse(null)));
				// The dialog returns an AccessPath, which is converted into a ContextPath that
				// keeps the value currently typed in the value field.
				btnChangeContextPath.setOnAction(event -> {
					ComponentUtils.initDialogOwner(accessPathDialog, this);
					accessPathDialog.initAccessPath(Optional
							.ofNullable(
									selectedMP1.getField(
											SpecMP1.CONTEXT_PATH_OTI))
							.orElse(MP1_INITIAL_CONTEXT_PATH));
					if (accessPathDialog.showAndWait().isPresent()) {
						AccessPath ap = accessPathDialog.getResult();
						ContextPath cp = new ContextPath(
								ap.getStartObject(),
								ap.getPathObjects());
						cp.setValue(Strings
								.emptyToNull(txfContextPathValue.getText()));
						selectedMP1.setField(SpecMP1.CONTEXT_PATH_OTI, cp);
					}
				});
				// Clearing the context path also disables the value field through the isNull
				// binding and empties it through the mutex listener.
				btnResetContextPath.setOnAction(event -> {
					selectedMP1.setField(SpecMP1.CONTEXT_PATH_OTI, null);
				});
				HBox.setHgrow(txfContextPath, Priority.ALWAYS);
				mp1Details.addRow(
						new Label(
								SpecMP1.CONTEXT_PATH_OTI.getDisplayTitle()),
						new HBox(10, txfContextPath, btnChangeContextPath,
								btnResetContextPath));
				mp1Details.addRow(new Label("Kontext-Wert"),
						txfContextPathValue);

				// ================= MP1W =====================
				MP1WCatalog mp1wCat = new MP1WCatalog(selectedMP1);
				
				// The access path can only be changed while the selected MP1 has no MP1W objects.
				// For example, an MP1 with two MP1W entries keeps its button disabled.
				btnChangeAccessPath.disableProperty().bind(mp1wCat.getData().emptyProperty().not());
				
				Tooltip accessPathChangeDisabledTooltip = new Tooltip("Kann nicht geändert werden, wenn zu diesem Metadatum Leistung Metadatumswerte existieren");
				// The tooltip appears on the text field only while the button is disabled,
				// explaining why the path cannot be changed.
				txfAccessPath.tooltipProperty().bind(new When(btnChangeAccessPath.disableProperty())
						.then(accessPathChangeDisabledTooltip)
						.otherwise((Tooltip) null));
				
				
				// Nested view for the MP1W objects of the selected MP1, shown as the
				// "Metadatumswerte" details box.
				VPlanObjectView mp1wView = new VPlanObjectView( //
						mp1wCat, //
						ObjectClass.MP1W, //
						"Neuer " + ObjectClass.MP1W.getDisplayName(), //
						ObjectClass.MP1W.getDisplayName() + " löschen") {
					@Override
					protected void initialize() {
						// mp1Locked was captured in the MP1 view, so an MP1W lock reaches the L
						// view through the MP1 listener.
						locked.addListener( // MP1-View übernimmt Lock
											// Status der MP1W-View
								(obs, o, n) -> mp1Locked.set(n));
						// View mit VBox Layout
						this.setOrientation(Orientation.VERTICAL);
						// Die Kontextbox wird an dieser Stelle nicht benötigt.
						this.getVPOList().getChildren().remove(this.getVPOList().getContextBox());
						// Searchbar entfernen
						this.getVPOList().getChildren().remove(this.getVPOList().getSearchBar());

						// Catalogs für OTIW Spalte in der Tabelle und im
						// ObjectDisplay hinzufügen
						this.relationFieldCatalogs.put( //
								SpecMP1W.REL_OTIW.grvSelf(), //
								new MP1WOTIWCatalog(selectedMP1));
						// Each map gets its own MP1WOTIWCatalog, but both read the same
						// selectedMP1. When filled, each therefore lists only OTIWs of the OTI
						// named by that MP1's access path.
						this.newObjectRelationFieldCatalogs.put( //
								SpecMP1W.REL_OTIW.grvSelf(), //
								new MP1WOTIWCatalog(selectedMP1));

						VPlanObjectProperty selectedMP1W = this
								.getViewModelCatalog().selectedItemProperty();
						DetailsGridPane mp1wDetails = this.getVbxObjectDetails()
								.getDetailsGrid();

						// Edits the OTIW relation of the selected MP1W, with choices limited by
						// the MP1WOTIWCatalog from relationFieldCatalogs.
						RefObjectBox otiwBox = RefObjectBox.createRefObjBox( //
								relationFieldCatalogs.get(SpecMP1W.REL_OTIW.grvSelf()),
								selectedMP1W,
								SpecMP1W.REL_OTIW.grvSelf());
						mp1wDetails.addRow( //
								new Label(SpecMP1W.REL_OTIW.getDisplayTitleSelf()), //
								otiwBox);
						/*
						 * --------------- DIALOGE -------------------
						 */
						/*
						 * ----- MP1W -----
						 */
						this.getVPOList().setNewVPODialogInitializer(dialog -> {
							// A new dialog is built here and returned; the incoming argument is
							// not used.
							dialog = new NewVPlanObjectDialog(ObjectClass.MP1W);

							// Uses the catalog from newObjectRelationFieldCatalogs, so a new MP1W
							// can only reference OTIWs of the selected MP1's OTI.
							RefObjectBox otiwNew = dialog.addVPlanObjectChoiceFull( //
									SpecMP1W.REL_OTIW.getDisplayTitleSelf(), //
									SpecMP1W.REL_OTIW, //
									newObjectRelationFieldCatalogs
											.get(SpecMP1W.REL_OTIW.grvSelf()));

							dialog.addField( //
									SpecVPlanObject.USERDEF_ID, //
									true); // Nutzerdefinierte ID

							// The label marks the title as mandatory ("Pflicht").
							final TextField txfTitle = dialog.addFieldStringFull(
									"Bezeichnung\n(Pflicht)", //
									SpecVPlanObject.TITLE, false);
							final TextField txfShortTitle = dialog.addFieldStringFull( //
									SpecVPlanObject.SHORT_TITLE, //
									true);
							// Der Titel soll sich an dem referenzierten OTIW
							// orientieren
							otiwNew.refObjectProperty().addListener((obs, o, n) -> {
								// Each change of the chosen OTIW overwrites title and short title
								// with the OTIW's values, replacing anything typed earlier.
								txfTitle.setText(
										otiwNew.refObjectProperty().getTitle());
								txfShortTitle.setText(otiwNew.refObjectProperty()
										.getShortTitle());
							});

							// The parent is read from selectedMP1 when the result is built, not
							// when the dialog opens.
							dialog.addResultModifier(v -> v
									.setField(SpecMP1W.REL_PARENT_MP1,
											selectedMP1.get()));

							return dialog;
						});
					}
				};
				// Adds the MP1W view below the MP1 details.
				this.addDetailsBox("Metadatumswerte", mp1wView, true);
				/*
				 * Dialog für Auswahl des OTs
				 */
				final VPlanObjectSelectionDialog directoryOTDialog = new VPlanObjectSelectionDialog( //
						newObjectRelationFieldCatalogs
								.get(SpecMP1.REL_DIRECTORY_OT.grvSelf()),
						"Objekttypen");
				/*
				 * ------ MP1 --------
				 */
				this.getVPOList().setNewVPODialogInitializer( //
						dialog -> {
					// Builds the new-MP1 dialog from hand-made input nodes that write into local
					// properties. Result modifiers copy those values into the created object, and
					// cancel handlers reset them.
					dialog = new NewVPlanObjectDialog(
							ObjectClass.MP1);

					final TextField txfTitle = new TextField();
					final TextField txfUserdefID = new TextField();
					// Not bound to any object; its value is set only through the OT selection
					// dialog or the access path handler.
					RefObjectBox newDirectoryOTBox = RefObjectBox.createRefObjBox(
							SpecMP1.REL_DIRECTORY_OT);
					newDirectoryOTBox
							.setChangeRefObjAction(event -> {
								// Refreshing the catalog before showing the dialog lets it list
								// current OT objects.
								directoryOTDialog.getViewModelCatalog().update();
								Optional<VPlanObjectProperty> dialogResult = //
										DialogHelper.<VPlanObjectProperty, //
												VPlanObjectSelectionDialog>customDialog( //
														directoryOTDialog, //
														"Objekttyp wählen", //
														getScene().getWindow());
								dialogResult.ifPresent(v -> newDirectoryOTBox
										.refObjectProperty()
										.set(v.get()));
							});

					// Holds the chosen path until a result modifier copies it into the new MP1.
					ObjectProperty<AccessPath> accessPath = new SimpleObjectProperty<>();
					TextField txfAccessPathNew = new TextField();
					txfAccessPathNew.setEditable(false);
					Button btnChangeAccessPathNew = new Button("Anzeigen / Ändern");
					// Follows the same flow as the details handler, but fills the dialog's own
					// fields instead of a stored MP1. Title and user ID can still be edited
					// afterwards.
					btnChangeAccessPathNew.setOnAction(event -> {
						ComponentUtils.initDialogOwner(accessPathDialog, this);
						accessPathDialog.initAccessPath(Optional
								.ofNullable(accessPath.get())
								.orElse(MP1_INITIAL_ACCESS_PATH));
						if (accessPathDialog.showAndWait().isPresent()) {
							accessPath.set(accessPathDialog.getResult());
							// Update directoryOT, Titel und UserdefID im Dialog
							VPlanObjectProperty lastOTI = DataUtils
									.getLastItem(accessPathDialog.getAccessPath());
							newDirectoryOTBox.refObjectProperty()
									.set(lastOTI.getField(SpecOTI.REL_PARENT_OT));

							txfTitle.setText(lastOTI.getTitle());
							txfUserdefID.setText(DataUtils.accessPathToUserdefID(
									accessPathDialog.getAccessPath()));
						}
					});
					txfAccessPathNew.textProperty().bind(Bindings
							.createStringBinding(
									() -> DataUtils.accessPathToString(
											accessPath.get()),
									accessPath));
					HBox.setHgrow(txfAccessPathNew, Priority.ALWAYS);
					dialog.addInputNode(SpecMP1.ACCESS_PATH_OTI.getDisplayTitle(),
							new HBox(10, txfAccessPathNew, btnChangeAccessPathNew));
					// OK stays disabled until an access path has been chosen.
					dialog.addOKDisableCondition(accessPath.isNull());
					dialog.addCancelEventHandler(event -> accessPath.set(null));
					dialog.addResultModifier(
							vpop -> vpop.setField(SpecMP1.ACCESS_PATH_OTI,
									accessPath.get()));

					dialog.addInputNode(
							SpecMP1.REL_DIRECTORY_OT.getDisplayTitleSelf(),
							newDirectoryOTBox);
					// Cancel handlers clear local state such as the access path, directory OT,
					// context path and text fields.
					dialog.addCancelEventHandler(event -> newDirectoryOTBox
							.refObjectProperty().set(null));
					dialog.addResultModifier(v -> v.setField(
							SpecMP1.REL_DIRECTORY_OT,
							newDirectoryOTBox.refObjectProperty().get()));

					// Local context path of the new MP1, handled like the details context path but
					// without a stored object.
					ObjectProperty<ContextPath> contextPath = new SimpleObjectProperty<>();
					TextField txfContextPathNew = new TextField();
					txfContextPathNew.setEditable(false);
					txfContextPathNew.textProperty()
							.bind(Bindings.createStringBinding(
									() -> DataUtils
											.accessPathToString(contextPath.get()),
									contextPath));
					Button btnChangeContextPathNew = new Button("Anzeigen / Ändern");
					// The converted path takes over the value already set on the previous local
					// context path, if any.
					btnChangeContextPathNew.setOnAction(event -> {
						ComponentUtils.initDialogOwner(accessPathDialog, this);
						accessPathDialog.initAccessPath(Optional
								.ofNullable(contextPath.get())
								.orElse(MP1_INITIAL_CONTEXT_PATH));
						if (accessPathDialog.showAndWait().isPresent()) {
							AccessPath tempNewAccessPath = accessPathDialog
									.getResult();
							ContextPath newContextPath = new ContextPath(
									tempNewAccessPath.getStartObject(),
									tempNewAccessPath.getPathObjects());
							// Bisherigen Kontext-Wert des neuen Objekts übernehmen
							newContextPath.setValue(Optional
									.ofNullable(contextPath.get())
									.map(ContextPath::getValue)
									.orElse(null));
							contextPath.set(newContextPath);
						}
					});
					Button btnResetContextPathNew = new Button("Zurücksetzen");
					btnResetContextPathNew.setOnAction(event -> {
						contextPath.set(null);
					});
					HBox.setHgrow(txfContextPathNew, Priority.ALWAYS);
					dialog.addInputNode(
							SpecMP1.CONTEXT_PATH_OTI.getDisplayTitle(),
							new HBox(10, txfContextPathNew, btnChangeContextPathNew,
									btnResetContextPathNew));
					dialog.addCancelEventHandler(event -> contextPath.set(null));
					dialog.addResultModifier(vpop -> vpop
							.setField(SpecMP1.CONTEXT_PATH_OTI, contextPath.get()));

					TextField txfContextPathValueNew = new TextField();
					txfContextPathValueNew.disableProperty()
							.bind(contextPath.isNull());
					// Same mutex binding as in the details, applied to the local context path
					// property.
					CustomBindings.bindBidirectionalMutex( //
							contextPath, //
							txfContextPathValueNew.textProperty(), //
							(obs, o, n) -> {
								ContextPath oldCP = contextPath.get();
								ContextPath cp = new ContextPath(
										oldCP.getStartObject(),
										oldCP.getPathObjects());
								cp.setValue(Strings.emptyToNull(n));
								contextPath.set(cp);
							}, (obs, o, n) -> txfContextPathValueNew
									.setText(Optional.ofNullable(n)
											.map(ContextPath::getValue)
											.orElse(null)));
					dialog.addInputNode("Kontext-Wert", txfContextPathValueNew);

					dialog.addInputNode(
							SpecVPlanObject.TITLE.getDisplayTitle(),
							txfTitle);
					dialog.addInputNode(
							SpecVPlanObject.USERDEF_ID.getDisplayTitle(),
							txfUserdefID);
					// In addition to the access path condition, OK is disabled while the title is
					// empty.
					dialog.addOKDisableCondition(
							txfTitle.textProperty().isEmpty());
					dialog.addCancelEventHandler(event -> txfTitle.clear());
					dialog.addCancelEventHandler(event -> txfUserdefID.clear());
					dialog.addResultModifier(v -> v.setTitle(txfTitle.getText()));
					// An empty user ID field stores an empty string, unlike the context value,
					// which is mapped to null.
					dialog.addResultModifier(v -> v.setField(SpecVPlanObject.USERDEF_ID,
							txfUserdefID.getText()));
					// Links the new MP1 to the L that is selected when the result is built.
					dialog.addResultModifier(
							vpop -> vpop.setField(SpecMP1.REL_BELONGS_TO_L,
									selectedL.get()));

					return dialog;
				});
			}
		};
		// Shows the MP1 view with context buttons for the directory OT relation.
		this.addDetailsBox("Metadaten", //
				this.getContextButtons(SpecMP1.REL_DIRECTORY_OT), //
				mp1View, true);

		// ================= MP5 =====================
		MP5Catalog mp5Cat = new MP5Catalog(selectedL);
		// Nested view for the MP5 objects of the selected L, with a reduced details pane and a
		// custom column set.
		VPlanObjectView mp5View = new VPlanObjectView( //
				mp5Cat, //
				ObjectClass.MP5, //
				"Neue " + ObjectClass.MP5.getDisplayName(), //
				ObjectClass.MP5.getDisplayName() + " löschen") {
			@Override
			protected void initialize() {
				// As with MP1, an MP5 lock is copied into the L view.
				locked.addListener( // L-View übernimmt Lock Status der
									// MP5-View
						(obs, o, n) -> LView.this.locked.set(n));
				// View mit VBox Layout
				this.setOrientation(Orientation.VERTICAL);

				this.setMinHeight(500.0);
				this.getVPOList().setMinHeight(150.0);

				// Kontextbox entfernen, da sie nicht benötigt wird
				this.getVPOList().getChildren().remove(this.getVPOList().getContextBox());

				// Spalten verwalten
				this.getVPOList().getObjectTable().getColumns().clear();
				// Replaces the default columns with the user ID, the MP3 relation, and the title
				// of that MP3's directory OT. The last column is filled through the list relation
				// path added in MP5Catalog.
				this.getVPOList().getObjectTable()
						.addColumn(SpecVPlanObject.USERDEF_ID);
				this.getVPOList().getObjectTable()
						.addColumn(SpecMP5.REL_MP3.grvSelf());
				this.getVPOList().getObjectTable().getColumns()
						.add(new component.vplanobject.MetaDataFieldColumn( //
								SpecVPlanObject.TITLE, //
								"Ordner Objekttyp", //
								SpecMP3.REL_DIRECTORY_OT));
				// Kompakte Darstellung der Details
				this.getVbxObjectDetails().setReduced();

				// Catalog für referenzierte MP3 für Zeile in der Tabelle
				// hinzufügen
				this.relationFieldCatalogs.put(SpecMP5.REL_MP3.grvSelf(),
						new VPlanObjectCatalog(ObjectClass.MP3));

				// Selected MP5, bound to the user ID field and the directory OT display below.
				VPlanObjectProperty selectedMP5 = this.getViewModelCatalog()
						.selectedItemProperty();
				DetailsGridPane mp5Details = this.getVbxObjectDetails()
						.getDetailsGrid();

				// MP5 Userdef ID
				TextField txfUserdefIDMP5 = new TextField();
				mp5Details.addRow( //
						new Label(
								SpecVPlanObject.USERDEF_ID
										.getDisplayTitle() + " MP5"), //
						txfUserdefIDMP5);
				// Edits in the text field write directly into the selected MP5's user-defined ID,
				// and selecting another MP5 updates the field.
				txfUserdefIDMP5.textProperty().bindBidirectional( //
						selectedMP5
								.getProperty(SpecVPlanObject.USERDEF_ID));

				// Ordner OT von MP3
				mp5Details.addRow(
						new Label(SpecMP3.REL_DIRECTORY_OT.getDisplayTitleSelf()),
						new component.VPlanObjectDisplay(
								selectedMP5.getProperty(SpecMP3.REL_DIRECTORY_OT)));

				// A new MP5 only asks for the MP3 reference. Its L is taken from the selection
				// when the result is built, and its title is set to the MP3 relation's display
				// title for the other side.
				this.getVPOList().setNewVPODialogInitializer(dialog -> {
					dialog = new NewVPlanObjectDialog(ObjectClass.MP5);
					dialog.addVPlanObjectChoice(SpecMP5.REL_MP3);

					dialog.addResultModifier(
							v -> v.setField(SpecMP5.REL_BELONGS_TO_L,
									selectedL.get()));
					dialog.addResultModifier(vpop -> vpop
							.setTitle(SpecMP5.REL_MP3.getDisplayTitleOther()));

					return dialog;
				});
			}
		};
		// Shows the MP5 view with context buttons for the MP3 relation.
		this.addDetailsBox("Genutzte Standard-Metadaten", //
				this.getContextButtons(SpecMP5.REL_MP3), //
				mp5View, true);

	}

}
