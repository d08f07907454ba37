/*
 * Builds the editing screen for MP3 objects: a master list with a directory-object column, and a
 * details pane holding a directory reference box, a read-only list of related MP5 objects and a
 * nested MP4 editor that itself nests an MP4W list. Each child catalog binds its parent reference
 * to the selection property of the level above and rebuilds its ContextClause from that parent's
 * TID whenever the selection changes. The MP4 editor lets the user pick access and context paths
 * through one shared OTIAccessPathDialog. Choosing an access path also rewrites the MP3's
 * directory reference box. Lock state flows upward from the MP4W view to the MP4 view to this
 * view.
 */
package valmero.mplan;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.base.Strings;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.VPlanObjectDisplay;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;
import dialog.OTIAccessPathDialog;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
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
import queries.spec.SpecMP3;
import queries.spec.SpecMP4;
import queries.spec.SpecMP4W;
import queries.spec.SpecMP5;
import queries.spec.SpecOTI;
import queries.spec.SpecOTIW;
import queries.spec.SpecVPlanObject;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.CustomBindings;
import util.DataUtils;

public class MP3View extends GeneralVPlanObjectView
{
	/**
	 * Fallback start path for the access-path dialog when the object being edited has no access
	 * path yet: a start object with an empty path list.
	 */
	public static final AccessPath MP4_INITIAL_ACCESS_PATH = new AccessPath("OT-73", Collections.emptyList());
	/**
	 * Counterpart of the access-path fallback, used when no context path is set; it has the same
	 * start object and an empty path list.
	 */
	public static final ContextPath MP4_INITIAL_CONTEXT_PATH = new ContextPath("OT-73", Collections.emptyList());

	/**
	 * Model of the master list; it only fixes the object class and tracks the directory relation.
	 */
	public static class MP3Catalog extends VPlanObjectCatalog
	{
		public MP3Catalog()
		{
			super(ObjectClass.MP3);
			addTrackedRelations(SpecMP3.REL_DIRECTORY_OT.grvSelf());
		}
	}

	/**
	 * Lists the MP5 objects related to the given MP3; the parent must not be null, which is
	 * enforced at construction.
	 */
	public static class UsingLCatalog extends ChildVPlanObjectCatalog
	{
		public UsingLCatalog(VPlanObjectProperty parentMP3)
		{
			super(ObjectClass.MP5);
			parentRefProperty().bind(Objects.requireNonNull(parentMP3));
			// Recomputed on every change of parentRefProperty; yields null while no parent TID is
			// known, otherwise a single relatedTo criterion on the MP5-to-MP3 relation holding
			// just that TID.
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;

				ContextCriterion relatedToMP3 = ContextCriterion
						.builder(SpecMP5.REL_MP3.grvSelf())
						.relatedTo(new int[]{ getParentTID() })
						.build();

				ContextClause ctx = ContextClause
						.builder()
						.add(relatedToMP3)
						.build();

				return ctx;
			}, parentRefProperty()));
			// Loads the belongs-to relation along with the list; the usingLView table below shows
			// this same relation as its second column.
			addAllAdditionalListRelations(SpecMP5.REL_BELONGS_TO_L.grvSelf());
			addTrackedRelations(SpecMP5.REL_BELONGS_TO_L.grvSelf());
		}
	}

	/**
	 * Lists the MP4 objects of the MP3 selected in the master list, following it through the bound
	 * parent reference.
	 */
	public static class MP4Catalog extends ChildVPlanObjectCatalog
	{
		public MP4Catalog(VPlanObjectProperty selectedMP3)
		{
			super(ObjectClass.MP4);
			parentRefProperty().bind(selectedMP3);
			// Same scheme as the MP5 catalog: null without a parent TID, otherwise one relatedTo
			// criterion on the MP4-to-MP3 relation.
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;

				ContextCriterion relatedToMP3 = ContextCriterion
						.builder(SpecMP4.REL_MP3.grvSelf())
						.relatedTo(new int[]{ getParentTID() })
						.build();

				ContextClause ctx = ContextClause
						.builder()
						.add(relatedToMP3)
						.build();

				return ctx;
			}, parentRefProperty()));
			addTrackedRelations(SpecMP4.REL_MP3.grvSelf());
		}
	}

	/**
	 * Lists the MP4W children of the selected MP4; its emptiness also controls whether the MP4
	 * access path may be changed.
	 */
	public static class MP4WCatalog extends ChildVPlanObjectCatalog
	{
		public MP4WCatalog(VPlanObjectProperty selectedMP4)
		{
			super(ObjectClass.MP4W);
			parentRefProperty().bind(selectedMP4);
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;

				ContextCriterion relatedToMP4 = ContextCriterion
						.builder(SpecMP4W.REL_PARENT_MP4.grvSelf())
						.relatedTo(new int[]{ getParentTID() })
						.build();

				ContextClause ctx = ContextClause
						.builder()
						.add(relatedToMP4)
						.build();

				return ctx;
			}, parentRefProperty()));
			// The OTIW relation is loaded with the list and tracked together with the parent
			// relation, so the OTIW shown in the details box is available for each row.
			addAllAdditionalListRelations(SpecMP4W.REL_OTIW.grvSelf());
			addTrackedRelations(SpecMP4W.REL_PARENT_MP4.grvSelf(), SpecMP4W.REL_OTIW.grvSelf());
		}
	}

	/**
	 * Offers the OTIW objects belonging to the OTI named by the selected MP4's access path; the
	 * parent OTI is resolved anew on each fillList call rather than at construction.
	 */
	public static class MP4WOTIWCatalog extends ReferentialVPlanObjectCatalog
	{
		/**
		 * Read only inside fillList, so the lookup uses whichever MP4 is selected at fill time.
		 */
		private VPlanObjectProperty parentMP4;

		public MP4WOTIWCatalog(VPlanObjectProperty parentMP4)
		{
			// The relation is passed from its other side; fillList supplies the OTI it is resolved
			// against through setParentRef.
			super(SpecOTIW.REL_PARENT_OTI.grvOther());
			this.parentMP4 = Objects.requireNonNull(parentMP4);
		}

		@Override
		public boolean fillList()
		{
			// Takes the first path object of the access path as the VPLAN_ID to search for; with
			// path objects [A, B], A is used. The path needs at least one entry, otherwise get(0)
			// throws.
			String parentOTIVPID = parentMP4.getField(SpecMP4.ACCESS_PATH_OTI).getPathObjects().get(0);
			FieldCriterion vpidCrit = FieldCriterion.builder()
													.equals(SpecVPlanObject.VPLAN_ID, parentOTIVPID)
													.build();
			VPlanObjectQuery.Search parentOTIQuery = new VPlanObjectQuery.Search(ObjectClass.OTI)
					.filterByFields(FieldClause.builder().add(vpidCrit).build());
			try
			{
				// The query is sent synchronously through the inherited sender; an empty or null
				// result list is reported as an IllegalArgumentException naming the ID.
				List<VPlanObject> parentOTIResultList = sender.sendQuery(parentOTIQuery).getObjects();
				if (parentOTIResultList == null || parentOTIResultList.isEmpty())
					throw new IllegalArgumentException(String.format("OTI mit der FIM+ ID %s dessen OTIW zur Auswahl stehen sollen, " +
																	 "konnte" +
																	 "nicht gefunden werden!",
																	 parentOTIVPID
					));
				// If several OTI share the ID, the first result's TID becomes the parent
				// reference.
				setParentRef(parentOTIResultList.get(0).getTid());
			} catch (QuerySenderException e)
			{
				// A send failure is also turned into an IllegalArgumentException, so callers see
				// one exception type for both cases.
				throw new IllegalArgumentException(String.format("OTI mit der FIM+ ID %s dessen OTIW zur Auswahl stehen sollen, " +
																 "konnte nicht abgerufen werden!",
																 parentOTIVPID
				));
			}
			// Must run after setParentRef, because the inherited fill resolves the relation
			// against the parent just set.
			return super.fillList();
		}
	}

	public MP3View()
	{
		// Supplies the master catalog, the object class and the labels of the new and delete
		// buttons.
		super(new MP3Catalog(),
			  ObjectClass.MP3,
			  "Neues " + ObjectClass.MP3.getDisplayName(),
			  ObjectClass.MP3.getDisplayName() + " löschen");
	}

	@Override
	protected void initialize()
	{
		// The inherited setup runs first; the list, details box and catalog used below come from
		// it.
		super.initialize();
		// The cast relies on the constructor having passed an MP3Catalog as the model.
		MP3Catalog mp3Catalog = (MP3Catalog) getViewModelCatalog().getModel();
		// Loads the directory relation with each listed MP3, since the column added next reads
		// TITLE through that relation.
		mp3Catalog.addAllAdditionalListRelations(SpecMP3.REL_DIRECTORY_OT.grvSelf());
		// first column remains Bezeichnung
		getVPOList().getObjectTable()
					.getColumns()
					.add(new MetaDataFieldColumn(SpecVPlanObject.TITLE, "Ordner Objekttyp", SpecMP3.REL_DIRECTORY_OT));
		// add a field catalog for later use
		relationFieldCatalogs.put(SpecMP3.REL_DIRECTORY_OT.grvSelf(),
								  new VPlanObjectCatalog(ObjectClass.OT).addAllAdditionalListRelations(SpecMP3.REL_DIRECTORY_OT.grvSelf()));

		// This one selection property feeds the directory box, the MP5 catalog, the MP4 catalog
		// and the MP4 new-object dialog.
		VPlanObjectProperty selectedMP3 = getViewModelCatalog().selectedItemProperty();
		DetailsGridPane mp3Details = getVbxObjectDetails().getDetailsGrid();

		// add reference object boxes
		RefObjectBox directoryOTBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecMP3.REL_DIRECTORY_OT.grvSelf()),
																   selectedMP3,
																   SpecMP3.REL_DIRECTORY_OT.grvSelf(),
																   this);
		// The box is built from the OT catalog registered above and edits the directory relation
		// of the selected MP3.
		mp3Details.addRow(new Label(SpecMP3.REL_DIRECTORY_OT.getDisplayTitleSelf()), directoryOTBox);

		// add usingL boxes and views
		UsingLCatalog usingLCat = new UsingLCatalog(selectedMP3);
		// Both button labels are null because the new/delete box is removed from this list in
		// initialize.
		VPlanObjectView usingLView = new VPlanObjectView(usingLCat, ObjectClass.MP5, null, null)
		{
			@Override
			protected void initialize()
			{
				// Turns the view into a compact, read-only list: context box, search bar and
				// new/delete buttons are taken out and the columns are replaced by the
				// user-defined ID and the belongs-to relation.
				setOrientation(Orientation.VERTICAL);
				setMinHeight(500);
				getVPOList().setMinHeight(150);
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				getVPOList().getChildren().remove(getVPOList().getSearchBar());
				// remove new and delete buttons
				getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());
				getVPOList().getObjectTable().getColumns().clear();
				getVPOList().getObjectTable().addColumn(SpecVPlanObject.USERDEF_ID);
				getVPOList().getObjectTable().addColumn(SpecMP5.REL_BELONGS_TO_L.grvSelf(), "Leistung");

				// The details show the selected MP5 without allowing edits; one extra row displays
				// its belongs-to relation.
				getVbxObjectDetails().setImmutable();
				getVbxObjectDetails().setReduced();

				VPlanObjectProperty selectedMP5 = getViewModelCatalog().selectedItemProperty();
				DetailsGridPane mp5Details = getVbxObjectDetails().getDetailsGrid();
				mp5Details.addRow(new Label("Leistung"),
								  new VPlanObjectDisplay(selectedMP5.getProperty(SpecMP5.REL_BELONGS_TO_L)));
			}
		};
		// Placed in the MP3 details with the context buttons of the belongs-to relation.
		addDetailsBox("Nutzende Leistungen", getContextButtons(SpecMP5.REL_BELONGS_TO_L), usingLView, true);

		// add MP4 view
		MP4Catalog mp4Cat = new MP4Catalog(selectedMP3);
		VPlanObjectView mp4View = new VPlanObjectView(mp4Cat,
													  ObjectClass.MP4,
													  "Neues " + ObjectClass.MP4.getDisplayName(),
													  ObjectClass.MP4.getDisplayName() + " löschen")
		{
			@Override
			protected void initialize()
			{
				// Mirrors this view's lock into the MP3 view, so locking the MP4 editor also locks
				// its parent view.
				locked.addListener((obs, o, n) -> MP3View.this.locked.set(n));
				// Captured here because inside the nested MP4W view the name locked refers to that
				// view's own property.
				BooleanProperty mp4Locked = locked;
				setOrientation(Orientation.VERTICAL);
				getVPOList().getObjectTable().setMinHeight(150);
				getVPOList().getObjectTable().setPrefHeight(250);
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				setVPOListMinimizeEnabled(true);

				VPlanObjectProperty selectedMP4 = getViewModelCatalog().selectedItemProperty();
				DetailsGridPane mp4Details = getVbxObjectDetails().getDetailsGrid();

				// access path
				OTIAccessPathDialog accessPathDialog = new OTIAccessPathDialog();
				TextField txfAccessPath = new TextField();
				txfAccessPath.setEditable(false);
				ObjectProperty<AccessPath> selectedMP4AccessPath = selectedMP4.getProperty(SpecMP4.ACCESS_PATH_OTI);
				// Read-only text that is rebuilt from the selected MP4's access path whenever that
				// field changes.
				txfAccessPath.textProperty()
							 .bind(Bindings.createStringBinding(() -> DataUtils.accessPathToString(selectedMP4AccessPath.get()),
															   selectedMP4AccessPath));
				Button btnChangeAccessPath = new Button("Anzeigen / Ändern");
				// On confirmation the selected MP4 gets the new access path, and the last OTI of
				// the chosen path sets three more values: the MP3 directory box receives that
				// OTI's parent OT, the MP4 title becomes the OTI title and the user-defined ID is
				// derived from the whole path.
				btnChangeAccessPath.setOnAction((ActionEvent event) -> {
					ComponentUtils.initDialogOwner(accessPathDialog, this);
					accessPathDialog.initAccessPath(Optional.ofNullable(selectedMP4.getField(SpecMP4.ACCESS_PATH_OTI))
															.orElse(MP4_INITIAL_ACCESS_PATH));
					// showAndWait blocks until the dialog closes; an empty result, as on cancel,
					// leaves every field unchanged.
					if (accessPathDialog.showAndWait().isPresent())
					{
						selectedMP4.setField(SpecMP4.ACCESS_PATH_OTI, accessPathDialog.getResult());
						VPlanObjectProperty lastOTI = DataUtils.getLastItem(accessPathDialog.getAccessPath());
						directoryOTBox.refObjectProperty().set(lastOTI.getField(SpecOTI.REL_PARENT_OT));
						selectedMP4.setField(SpecVPlanObject.TITLE, lastOTI.getTitle());
						selectedMP4.setField(SpecVPlanObject.USERDEF_ID,
											 DataUtils.accessPathToUserdefID(accessPathDialog.getAccessPath()));
					}
				});
				HBox.setHgrow(txfAccessPath, Priority.ALWAYS);
				mp4Details.addRow(new Label(SpecMP4.ACCESS_PATH_OTI.getDisplayTitle()),
								  new HBox(10, txfAccessPath, btnChangeAccessPath));

				// context path
				TextField txfContextPath = new TextField();
				txfContextPath.setEditable(false);
				ObjectProperty<ContextPath> selectedMP4ContextPath = selectedMP4.getProperty(SpecMP4.CONTEXT_PATH_OTI);
				txfContextPath.textProperty()
							  .bind(Bindings.createStringBinding(() -> DataUtils.accessPathToString(selectedMP4ContextPath.get()),
																 selectedMP4ContextPath));
				Button btnChangeContextPath = new Button("Anzeigen / Ändern");
				Button btnResetContextPath = new Button("Zurücksetzen");
				// value of context path
				TextField txfContextPathValue = new TextField();
				// The value field stays disabled while the selected MP4 has no context path, since
				// a value needs a path to attach to.
				txfContextPathValue.disableProperty()
								   .bind(selectedMP4.getProperty(SpecMP4.CONTEXT_PATH_OTI)
													.isNull());
				// Links the stored context path and the value text in both directions: typed text
				// is written into the path and a changed path puts its value into the text field.
				CustomBindings.bindBidirectionalMutex(selectedMP4.getProperty(SpecMP4.CONTEXT_PATH_OTI),
													  txfContextPathValue.textProperty(),
													  (obs, o, s) -> {
														  ContextPath oldCP = selectedMP4.getField(SpecMP4.CONTEXT_PATH_OTI);
														  // A new ContextPath is built with the old start
														  // object and path objects, so the field receives a
														  // new value instead of a mutated one; typing "x"
														  // stores value "x", and clearing the text stores
														  // null through emptyToNull.
														  ContextPath cp = new ContextPath(oldCP.getStartObject(), oldCP.getPathObjects());
														  cp.setValue(Strings.emptyToNull(s));
														  selectedMP4.setField(SpecMP4.CONTEXT_PATH_OTI, cp);
													  },
													  (obs, o, cp) -> txfContextPathValue.setText(
															  Optional.ofNullable(cp).map(ContextPath::getValue).orElse(null)));
				// Converts the dialog's AccessPath into a ContextPath and carries over the value
				// currently typed, so changing the path keeps the value.
				btnChangeContextPath.setOnAction((ActionEvent event) -> {
					ComponentUtils.initDialogOwner(accessPathDialog, this);
					accessPathDialog.initAccessPath(Optional.ofNullable(selectedMP4.getField(SpecMP4.CONTEXT_PATH_OTI))
															.orElse(MP4_INITIAL_CONTEXT_PATH));
					if (accessPathDialog.showAndWait().isPresent())
					{
						AccessPath ap = accessPathDialog.getResult();
						ContextPath cp = new ContextPath(ap.getStartObject(), ap.getPathObjects());
						cp.setValue(Strings.emptyToNull(txfContextPathValue.getText()));
						selectedMP4.setField(SpecMP4.CONTEXT_PATH_OTI, cp);
					}
				});
				// Clearing the path disables the value field through the binding above, and the
				// reverse listener sets its text to null.
				btnResetContextPath.setOnAction(event -> selectedMP4.setField(SpecMP4.CONTEXT_PATH_OTI, null));
				HBox.setHgrow(txfContextPath, Priority.ALWAYS);
				mp4Details.addRow(new Label(SpecMP4.CONTEXT_PATH_OTI.getDisplayTitle()),
								  new HBox(10, txfContextPath, btnChangeContextPath, btnResetContextPath));
				mp4Details.addRow(new Label("Kontext-Wert"), txfContextPathValue);

				// add MP4W view
				MP4WCatalog mp4wCat = new MP4WCatalog(selectedMP4);
				// The access path is locked while the MP4 has MP4W children; the tooltip below is
				// attached to the text field only while the button is disabled and removed
				// otherwise.
				btnChangeAccessPath.disableProperty().bind(mp4wCat.getData().emptyProperty().not());
				Tooltip accessPathChangeDisabledTooltip = new Tooltip("Kann nicht geändert werden, wenn zu diesem Metadatum Leistung " +
																	  "Metadatumswerte existieren");
				txfAccessPath.tooltipProperty()
							 .bind(new When(btnChangeAccessPath.disableProperty()).then(accessPathChangeDisabledTooltip)
																				  .otherwise((Tooltip) null));
				VPlanObjectView mp4wView = new VPlanObjectView(mp4wCat,
															   ObjectClass.MP4W,
															   "Neuer " + ObjectClass.MP4W.getDisplayName(),
															   ObjectClass.MP4W.getDisplayName() + " löschen")
				{
					@Override
					protected void initialize()
					{
						// Forwards this view's lock to the MP4 view, which in turn forwards it to
						// the MP3 view.
						locked.addListener((obs, o, n) -> mp4Locked.set(n));
						setOrientation(Orientation.VERTICAL);
						getVPOList().getChildren().remove(getVPOList().getContextBox());
						getVPOList().getChildren().remove(getVPOList().getSearchBar());
						// Two separate OTIW catalogs, one for the details box and one for the
						// new-object dialog; both look up the parent OTI from selectedMP4 when
						// filled.
						relationFieldCatalogs.put(SpecMP4W.REL_OTIW.grvSelf(), new MP4WOTIWCatalog(selectedMP4));
						newObjectRelationFieldCatalogs.put(SpecMP4W.REL_OTIW.grvSelf(), new MP4WOTIWCatalog(selectedMP4));

						VPlanObjectProperty selectedMP4W = getViewModelCatalog().selectedItemProperty();
						DetailsGridPane mp4wDetails = getVbxObjectDetails().getDetailsGrid();
						RefObjectBox otiwBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecMP4W.REL_OTIW.grvSelf()),
																			selectedMP4W,
																			SpecMP4W.REL_OTIW.grvSelf());
						mp4wDetails.addRow(
								new Label(SpecMP4W.REL_OTIW.getDisplayTitleSelf()),
								otiwBox);
						// titles of the new MP4W follow the chosen OTIW, and the parent MP4 is set
						getVPOList().setNewVPODialogInitializer(dialog -> {
							dialog = new NewVPlanObjectDialog(ObjectClass.MP4W);
							RefObjectBox otiwNew = dialog.addVPlanObjectChoiceFull(SpecMP4W.REL_OTIW.getDisplayTitleSelf(),
																				   SpecMP4W.REL_OTIW,
																				   newObjectRelationFieldCatalogs.get(SpecMP4W.REL_OTIW.grvSelf()));
							dialog.addField(SpecVPlanObject.USERDEF_ID, true);
							TextField txfTitle = dialog.addFieldStringFull("Bezeichnung\n" +
																		   "(Pflicht)",
																		   SpecVPlanObject.TITLE,
																		   false);
							TextField txfShortTitle = dialog.addFieldStringFull(SpecVPlanObject.SHORT_TITLE, true);
							// Each change of the chosen OTIW overwrites the title and short title
							// with that OTIW's values, replacing whatever was typed before.
							otiwNew.refObjectProperty().addListener((obs, o, n) -> {
								txfTitle.setText(otiwNew.refObjectProperty().getTitle());
								txfShortTitle.setText(otiwNew.refObjectProperty().getShortTitle());
							});
							// The parent MP4 is read when the result is built, so the MP4 selected
							// at that moment becomes the parent.
							dialog.addResultModifier(v -> v.setField(SpecMP4W.REL_PARENT_MP4, selectedMP4.get()));
							return dialog;
						});
					}
				};
				// Nested inside the MP4 view's details, so it follows the MP4 selection.
				addDetailsBox("Metadatumswerte", mp4wView, true);

				// Builds the MP4 creation dialog around local properties instead of the selected
				// object, so picking paths here leaves the selected MP4 untouched until a result
				// is produced.
				getVPOList().setNewVPODialogInitializer(dialog -> {
					dialog = new NewVPlanObjectDialog(ObjectClass.MP4);
					TextField txfTitle = new TextField();
					TextField txfUserdefID = new TextField();
					// access path
					ObjectProperty<AccessPath> accessPath = new SimpleObjectProperty<>();
					TextField txfAccessPathNew = new TextField();
					txfAccessPathNew.setEditable(false);
					Button btnChangeAccessPathNew = new Button("Anzeigen / Ändern");
					btnChangeAccessPathNew.setOnAction((ActionEvent event) -> {
						ComponentUtils.initDialogOwner(accessPathDialog, this);
						accessPathDialog.initAccessPath(Optional.ofNullable(accessPath.get())
																.orElse(MP4_INITIAL_ACCESS_PATH));
						if (accessPathDialog.showAndWait().isPresent())
						{
							// Unlike the details button, this only fills title and user-defined ID
							// from the last OTI and does not touch the MP3 directory box.
							accessPath.set(accessPathDialog.getResult());
							VPlanObjectProperty lastOTI = DataUtils.getLastItem(accessPathDialog.getAccessPath());
							txfTitle.setText(lastOTI.getTitle());
							txfUserdefID.setText(DataUtils.accessPathToUserdefID(accessPathDialog.getAccessPath()));
						}
					});
					txfAccessPathNew.textProperty()
									.bind(Bindings.createStringBinding(() -> DataUtils.accessPathToString(accessPath.get()),
																	   accessPath));
					HBox.setHgrow(txfAccessPathNew, Priority.ALWAYS);
					dialog.addInputNode(SpecMP4.ACCESS_PATH_OTI.getDisplayTitle(),
										new HBox(10, txfAccessPathNew, btnChangeAccessPathNew));
					// OK stays disabled until an access path is chosen; cancel resets it so the
					// next use of this dialog starts empty.
					dialog.addOKDisableCondition(accessPath.isNull());
					dialog.addCancelEventHandler(event -> accessPath.set(null));
					dialog.addResultModifier(vpop -> vpop.setField(SpecMP4.ACCESS_PATH_OTI, accessPath.get()));
					// context path
					ObjectProperty<ContextPath> contextPath = new SimpleObjectProperty<>();
					TextField txfContextPathNew = new TextField();
					txfContextPathNew.setEditable(false);
					txfContextPathNew.textProperty()
									 .bind(Bindings.createStringBinding(() -> DataUtils.accessPathToString(contextPath.get()), contextPath));
					Button btnChangeContextPathNew = new Button("Anzeigen / Ändern");
					btnChangeContextPathNew.setOnAction((ActionEvent event) -> {
						ComponentUtils.initDialogOwner(accessPathDialog, this);
						accessPathDialog.initAccessPath(Optional.ofNullable(contextPath.get())
																.orElse(MP4_INITIAL_CONTEXT_PATH));
						if (accessPathDialog.showAndWait().isPresent())
						{
							AccessPath tempNewAccessPath = accessPathDialog.getResult();
							// keep the value already entered for the new object's context path
							contextPath.set(new ContextPath(tempNewAccessPath.getStartObject(),
															tempNewAccessPath.getPathObjects(),
															Optional.ofNullable(contextPath.get()).map(ContextPath::getValue).orElse(null)
							));
						}
					});
					Button btnResetContextPathNew = new Button("Zurücksetzen");
					btnResetContextPathNew.setOnAction(event -> contextPath.set(null));
					HBox.setHgrow(txfContextPathNew, Priority.ALWAYS);
					dialog.addInputNode(SpecMP4.CONTEXT_PATH_OTI.getDisplayTitle(),
										new HBox(10, txfContextPathNew, btnChangeContextPathNew, btnResetContextPathNew));
					dialog.addCancelEventHandler(event -> contextPath.set(null));
					// The context path is optional; a null path is written as is.
					dialog.addResultModifier(vpop -> vpop.setField(SpecMP4.CONTEXT_PATH_OTI, contextPath.get()));
					// add context path and its value
					TextField txfContextPathValueNew = new TextField();
					txfContextPathValueNew.disableProperty().bind(contextPath.isNull());
					// Same two-way pairing as in the details pane, but working on the dialog's
					// local property.
					CustomBindings.bindBidirectionalMutex(contextPath,
														  txfContextPathValueNew.textProperty(),
														  (obs, o, s) -> {
															  ContextPath oldCP = contextPath.get();
															  ContextPath cp = new ContextPath(oldCP.getStartObject(),
																							   oldCP.getPathObjects());
															  cp.setValue(Strings.emptyToNull(s));
															  contextPath.set(cp);
														  },
														  (obs, o, cp) -> txfContextPathValueNew.setText(
																  Optional.ofNullable(cp).map(ContextPath::getValue).orElse(null)));
					dialog.addInputNode("Kontext-Wert", txfContextPathValueNew);

					dialog.addInputNode(SpecVPlanObject.TITLE.getDisplayTitle(), txfTitle);
					dialog.addInputNode(SpecVPlanObject.USERDEF_ID.getDisplayTitle(), txfUserdefID);
					// OK also requires a non-empty title; the cancel handlers clear title and
					// user-defined ID.
					dialog.addOKDisableCondition(txfTitle.textProperty().isEmpty());
					dialog.addCancelEventHandler(event -> txfTitle.clear());
					dialog.addCancelEventHandler(event -> txfUserdefID.clear());
					// modify result by adding the entered values to the VPO
					dialog.addResultModifier(v -> v.setTitle(txfTitle.getText()));
					dialog.addResultModifier(v -> v.setUserdefID(txfUserdefID.getText()));
					dialog.addResultModifier(vpop -> vpop.setField(SpecMP4.REL_MP3, selectedMP3.get()));
					return dialog;
				});
			}
		};
		// Added last so that the MP4 editor, with its nested MP4W list, sits below the MP5 list in
		// the MP3 details.
		addDetailsBox("Metadaten", mp4View, true);

		// implement new dialog
		getVPOList().setNewVPODialogInitializer(dialog -> dialog.addVPlanObjectChoice(SpecMP3.REL_DIRECTORY_OT));
	}
}
