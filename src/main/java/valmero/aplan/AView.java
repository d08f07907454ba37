package valmero.aplan;

import adapter.VPlanObjectProperty;

import catalog.AssignmentCatalog;
import catalog.ModelCatalog;
import catalog.VPlanObjectCatalog;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.VPlanObjectAssignmentBox;
import component.VPlanObjectDisplay;
import component.vplanobject.VPlanObjectView;

import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.StackPane;

import lpt.GeneralVPlanObjectView;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.ListObjectResult;
import queries.base.OptionalObjectResult;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.spec.ConcreteRelationView;
import queries.spec.SpecA;
import queries.spec.SpecANP1;
import queries.spec.SpecANP1I;
import queries.spec.SpecAP4;
import queries.spec.SpecAP4I;
import queries.spec.SpecFP2I;
import queries.spec.SpecVPlanObject;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ContextInfo;
import util.DataUtils;
import util.QueryUtils;

/**
 * Dialogdefinition für Objektart A. Vom höchsten Rang.
 */
public class AView extends GeneralVPlanObjectView {

	/**
	 * Einfache Katalogklasse für Objektart A auf der obersten Ebene.
	 * <p>
	 * Überwacht Relation A: Zugeordneter AS.
	 */
	public static class ACatalog extends VPlanObjectCatalog {

		public ACatalog() {
			super(ObjectClass.A);

			addTrackedRelations(SpecA.REL_PARENT_AS.grvSelf());
		}
	}

	/**
	 * Eine A wird auf der oberen Ebene in die Objekte AP4 zerlegt.
	 * Dieser Katalog behandelt die beteiligten Softwarekomponententypen.
	 * <p>
	 * Zugehöriges A wird im Konstruktor übergeben.
	 * <p>
	 * Überwacht AP4: Zugehörigkeit zu übergebenem A und beteiligter SKT.
	 */
	public static class InvolvedSKTCatalog extends VPlanObjectCatalog {

		public InvolvedSKTCatalog(VPlanObjectProperty parentA) {
			super(ObjectClass.AP4);

			Objects.requireNonNull(parentA);

			parentA.addListener((obs, o, n) -> fillList());

			addTrackedRelations(SpecAP4.REL_INVOLVED_IN_A.grvSelf());
			addTrackedRelations(SpecAP4.REL_INVOLVED_SKT.grvSelf());
			// The clause is rebuilt only when TABLE_ID of the selected A changes. A null TID
			// becomes 0, so a clause can still be built while nothing is selected. The listener
			// above triggers the refill itself.
			contextClauseProperty().bind(Bindings.createObjectBinding( () ->
					ContextClause.builder()
						.add(ContextCriterion.builder(SpecAP4.REL_INVOLVED_IN_A.grvSelf())
								.relatedTo(Optional.ofNullable(parentA.getTID()).orElse(0))
								.build())
						.build(),
					parentA.getProperty(SpecVPlanObject.TABLE_ID) ));
		}
	}

	/**
	 * Zu einem AP4 gehören mögliche Nachrichten, die ANP1-Instanzen.
	 * Dieser Katalog verwaltet diese Instanzen.
	 * <p>
	 * Zugehöriges AP4 wird im Konstruktor übergeben.
	 * <p>
	 * Überwacht ANP1: Zugehörigkeit zum übergebenen AP4 und mögliche Nachricht.
	 */
	public static class PossibleNCatalog extends  VPlanObjectCatalog {

		public PossibleNCatalog(VPlanObjectProperty parentAP4) {

			super(ObjectClass.ANP1);

			Objects.requireNonNull(parentAP4);

			parentAP4.addListener((obs, o, n) -> fillList());

			addTrackedRelations(SpecANP1.REL_BELONGS_TO_AP4.grvSelf());
			addTrackedRelations(SpecANP1.REL_POSSIBLE_N.grvSelf());
			// Same pattern as InvolvedSKTCatalog: the clause follows the selected AP4's TABLE_ID,
			// null maps to 0, and the listener refills on selection change.
			contextClauseProperty().bind(Bindings.createObjectBinding(() ->
							ContextClause.builder()
									.add(ContextCriterion.builder(SpecANP1.REL_BELONGS_TO_AP4.grvSelf())
											.relatedTo(Optional.ofNullable(parentAP4.getTID()).orElse(0))
											.build())
									.build(),
					parentAP4.getProperty(SpecVPlanObject.TABLE_ID)));
		}
	}

	/**
	 * Bei Zerlegung auf oberer Ebene werden einem AP4 über AP4I-Objekte
	 * unterstützende Softwarekomponenten zugeordnet.
	 * <p>
	 * Das zugehörige AP4 wird im Konstruktor übergeben.
	 */
	public static class SupportingSKCatalog extends AssignmentCatalog<VPlanObject,
			VPlanObjectProperty, Integer> {

		private VPlanObjectProperty parentAP4 = new VPlanObjectProperty();

		public SupportingSKCatalog(VPlanObjectProperty parentAP4) {

			super();

			// The constructor argument is bound rather than stored, so selection changes in the
			// outer view reach the listener below. The parent ref is the AP4's TID.
			this.parentAP4.bind(Objects.requireNonNull(parentAP4));

			this.parentAP4.addListener( (obs, o, n) ->
					setParentRef(n.getTid()));
		}

		/**
		 * Candidates are SKs that are not yet linked to this AP4 through an AP4I, and whose SKT
		 * assigned through FP2I is the involved SKT of this AP4. Both criteria must hold.
		 */
		@Override
		protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {

			// SKs, die nicht bereits diesem AP4 untergeordnet sind.

			ContextCriterion notRelatedToParentAP4 = ContextCriterion.builder(
							SpecAP4I.REL_SUPPORTING_SK.grvOther(),
							SpecAP4I.REL_BELONGS_TO_AP4.grvSelf() )
					.relatedTo(getParentRef())
					.modifier(1)
					.build();

			// UND
			// deren zugeordneter SKT der beteiligte SKT von parentAP4 ist.
			ContextCriterion assignedToSKT = ContextCriterion.builder(
							SpecFP2I.REL_BELONGS_TO_SK.grvOther(),
							SpecFP2I.REL_ASSIGNED_SKT.grvSelf())
					.relatedTo(parentAP4.getField(SpecAP4.REL_INVOLVED_SKT).getTid())
					.build();

			ContextClause ctx = ContextClause.builder()
					.add(notRelatedToParentAP4)
					.add(assignedToSKT)
					.build();

			// The search runs over the class at the other end of REL_SUPPORTING_SK, so the results
			// are SKs, not AP4I objects.
			VPlanObjectQuery.Search query = new VPlanObjectQuery.Search(SpecAP4I.REL_SUPPORTING_SK.getOther());

			query.filterByRelatedObjets(ctx);

			query.addAdditionalFields(getAdditionalListFields());

			ListObjectResult result = sender.sendQuery(query);

			return QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
		}

		@Override
		protected boolean isParentRefValid() {
			return (getParentRef() != null);
		}

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {

			// Erst alle AP4I dieses AP4 auslesen
			RelationQuery.List ap4iQuery = new RelationQuery.List(
					new ConcreteRelationView(SpecAP4I.REL_BELONGS_TO_AP4.grvOther(), getParentRef()))
					.addAdditionalFields(getAdditionalListFields());

			ListObjectResult ap4iResult = sender.sendQuery(ap4iQuery);

			List<VPlanObject> ap4iList = ap4iResult.getObjects();

			// Für alle AP4I jeweils Referenz auf jeweils zugeordnetes SK (1) auslesen und ihre Indizes merken
			BatchQuery<RelationQuery.Get, OptionalObjectResult> query = new BatchQuery<>();

			// With no AP4I the batch stays empty and an empty list is returned.
			for (VPlanObject ap4i: ap4iList) {
				query.addQuery( new RelationQuery.Get(new ConcreteRelationView(SpecAP4I.REL_SUPPORTING_SK.grvSelf(),
						ap4i.getTid())).addAdditionalFields(getAdditionalListFields()));
			}

			BatchResult<OptionalObjectResult> result =
					sender.sendQuery(query);

			// Referenzierte Objekte in Property-Liste umwandeln

			List<VPlanObjectProperty> skList = QueryUtils.convertToVPlanObjectPropertyList(
					result.getResults().stream()
							.map(OptionalObjectResult::getObject)
							.map(Optional::get)
							.collect(Collectors.toList()));

			// Jedem SK jetzt zugehöriges AP4I zuordnen. Gleiche Positionen in Listen.

			for (int i = 0; i < result.getResults().size(); i++) {
				// Pairing by index assumes the batch returns one result per AP4I, in the order the
				// queries were added. Optional::get throws NoSuchElementException if any AP4I has
				// no supporting SK, so one such AP4I makes the whole fill fail. Each SK row
				// carries its linking AP4I in REL_SUPPORTING_SK, and sendRemoveQuery and the
				// SupportedNCatalog parent both read it from there.
				skList.get(i).setField(SpecAP4I.REL_SUPPORTING_SK, ap4iList.get(i));
			}

			return skList;
		}

		@Override
		protected void sendAddQuery(VPlanObjectProperty element
		) throws QuerySenderException {

			// Ich lege ein neues AP4I an, um element mit getParentREF zu verknüpfen.
			VPlanObjectQuery.Create query = 
					new VPlanObjectQuery.Create( new VPlanObject(ObjectClass.AP4I)
					.setTitle(DataUtils.getAP4ITitle(element.getVPlanID(), parentAP4.get().getVplanID())))
					.addRelation(SpecAP4I.REL_BELONGS_TO_AP4, getParentRef().intValue())
					.addRelation(SpecAP4I.REL_SUPPORTING_SK, element.getTID().intValue());

			sender.sendQuery(query);
		}

		/**
		 * The element must come from sendFillListQuery, because only those rows have the linking
		 * AP4I in REL_SUPPORTING_SK. Deleting that AP4I removes the link but leaves the SK itself.
		 */
		@Override
		protected void sendRemoveQuery(VPlanObjectProperty element
		) throws QuerySenderException {
			// Das verknüpfende AP4I löschen, um die Zuordnung aufzuheben.
			sender.sendQuery(
					new VPlanObjectQuery.Delete(ObjectClass.AP4I,
							element.getField(SpecAP4I.REL_SUPPORTING_SK).getTid().intValue()));
		}
	}

	/**
	 * Ein übergebender AP4-Softwarekomponenten-Typ unterstützt bestimmte Nachrichten.
	 * Dieser Katalog sorgt für diese jeweiligen Zuordnungen.
	 * <p>
	 * Erwartet als Eltern-Element das AP4I, das den AP4-Softwarekomponenten-Typ
	 * mit einer Softwarekomponente verknüpft.
	 */
	public static class SupportedNCatalog extends AssignmentCatalog<VPlanObject,
			VPlanObjectProperty, Integer> {

		private VPlanObjectProperty parentAP4I = new VPlanObjectProperty();

		private VPlanObjectProperty anp1ParentAP4;

		/**
		 * AP4 ist das, was sich in Dialog aus höherer Ebene in selectedAP4
		 * befindet.
		 *
		 * @param parentAP4I      AP4I, dessen unterstützte Nachrichten verwaltet werden
		 * @param anp1ParentAP4   AP4, zu dem die zuordenbaren ANP1 gehören
		 */
		public SupportedNCatalog(VPlanObjectProperty parentAP4I, VPlanObjectProperty anp1ParentAP4) {

			super();

			// The parent ref is the TID of the bound AP4I. anp1ParentAP4 only limits the
			// assignable ANP1 to those of that AP4.
			this.parentAP4I.bind(Objects.requireNonNull(parentAP4I));

			this.anp1ParentAP4 = new VPlanObjectProperty();
			this.anp1ParentAP4.bind(Objects.requireNonNull(anp1ParentAP4));

			this.parentAP4I.addListener( (obs, o, n) ->
					setParentRef(n.getTid()));
		}

		/**
		 * Candidates are ANP1 of anp1ParentAP4 that are not yet linked to this AP4I through an
		 * ANP1I.
		 */
		@Override
		protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {

			// ANP1, die nicht bereits diesem AP4I untergeordnet sind.

			ContextCriterion notRelatedToParentAP4I = ContextCriterion.builder(
							SpecANP1I.REL_SUPPORTED_ANP1.grvOther(),
							SpecANP1I.REL_BELONGS_TO_AP4I.grvSelf() )
					.relatedTo(getParentRef())
					.modifier(1)
					.build();

			// UND
			// die zu anp1ParentAP4 gehören.
			ContextCriterion relatedToParentAP4IsParentAP4 = ContextCriterion.builder(
							SpecANP1.REL_BELONGS_TO_AP4.grvSelf())
					.relatedTo(anp1ParentAP4.getTID())
					.build();

			ContextClause ctx = ContextClause.builder()
					.add(notRelatedToParentAP4I)
					.add(relatedToParentAP4IsParentAP4)
					.build();

			VPlanObjectQuery.Search query = new VPlanObjectQuery.Search(SpecANP1I.REL_SUPPORTED_ANP1.getOther());

			query.filterByRelatedObjets(ctx);

			query.addAdditionalFields(getAdditionalListFields());

			ListObjectResult result = sender.sendQuery(query);

			return QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
		}

		@Override
		protected boolean isParentRefValid() {
			// Both refs are required because the assignable query filters on the AP4I and on the
			// AP4 at the same time.
			return (getParentRef() != null && (anp1ParentAP4.getTID() != null));
		}

		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {

			// Erst alle ANP1I dieses AP4I auslesen
			RelationQuery.List anp1iQuery = new RelationQuery.List(
					new ConcreteRelationView(SpecANP1I.REL_BELONGS_TO_AP4I.grvOther(), getParentRef()));

			ListObjectResult anp1iResult = sender.sendQuery(anp1iQuery);

			List<VPlanObject> anp1iList = anp1iResult.getObjects();

			// Für alle ANP1I jeweils Referenz auf jeweils zugeordnetes (1) ANP1 auslesen und Position merken
			BatchQuery<RelationQuery.Get, OptionalObjectResult> query = new BatchQuery<>();

			for (VPlanObject anp1i: anp1iList) {
				query.addQuery( new RelationQuery.Get(new ConcreteRelationView(SpecANP1I.REL_SUPPORTED_ANP1.grvSelf(),
						anp1i.getTid())).addAdditionalFields(getAdditionalListFields()));
			}

			BatchResult<OptionalObjectResult> result =
					sender.sendQuery(query);

			// Referenzierte Objekte in Property-Liste umwandeln

			List<VPlanObjectProperty> anp1List = QueryUtils.convertToVPlanObjectPropertyList(
					result.getResults().stream()
							.map(OptionalObjectResult::getObject)
							.map(Optional::get)
							.collect(Collectors.toList()));

			// Jedem ANP1 jetzt zugehöriges ANP1I zuordnen. Gleiche Positionen in Listen.

			for (int i = 0; i < result.getResults().size(); i++) {
				// Same index pairing as in SupportingSKCatalog: result i belongs to anp1iList
				// entry i. An ANP1I without a supported ANP1 makes Optional::get throw. The ANP1I
				// stored here is the object that sendRemoveQuery deletes.
				anp1List.get(i).setField(SpecANP1I.REL_SUPPORTED_ANP1, anp1iList.get(i));
			}

			return anp1List;
		}

		@Override
		protected void sendAddQuery(VPlanObjectProperty element
		) throws QuerySenderException {

			// Ich lege ein neues ANP1I an, um element mit getParentREF zu verknüpfen.
			VPlanObjectQuery.Create query =
					new VPlanObjectQuery.Create(
							new VPlanObject(ObjectClass.ANP1I)
								.setTitle(DataUtils.getANP1ITitle(parentAP4I.get().getVplanID(),
										element.getVPlanID())))
									.addRelation(SpecANP1I.REL_BELONGS_TO_AP4I, getParentRef().intValue())
									.addRelation(SpecANP1I.REL_SUPPORTED_ANP1, element.getTID().intValue());

			sender.sendQuery(query);
		}

		/**
		 * Deletes the ANP1I that sendFillListQuery stored on the element. The ANP1 itself is kept.
		 */
		@Override
		protected void sendRemoveQuery(VPlanObjectProperty element
		) throws QuerySenderException {
			// Das verknüpfende ANP1I löschen, um die Zuordnung aufzuheben.
			sender.sendQuery(
					new VPlanObjectQuery.Delete(ObjectClass.ANP1I,
							element.getField(SpecANP1I.REL_SUPPORTED_ANP1).getTid().intValue()));
		}
	}

	public AView() {
		// The catalog watches REL_PARENT_AS, so changes to an A's AS refresh the list.
		super(new ACatalog(), ObjectClass.A, "Neue " + ObjectClass.A.getDisplayName(),
				ObjectClass.A.getDisplayName() + " löschen");
	}

	@Override
	protected void initialize() {
		super.initialize();

		// Das in der ViewModel-Liste gerade selektierte Objekt speichern
		VPlanObjectProperty selectedA = getViewModelCatalog().selectedItemProperty();

		// Katalog für die AS-Auswahl der A

		relationFieldCatalogs.put(SpecA.REL_PARENT_AS.grvSelf(),
				new VPlanObjectCatalog(ObjectClass.AS));

		// The catalog follows the A selected in the outer list. Loading REL_INVOLVED_SKT with the
		// list lets the detail display show the SKT without a separate query.
		InvolvedSKTCatalog involvedSKTCat = new InvolvedSKTCatalog(selectedA);

		// Beteiligten SKT in der Liste von involvedSKTCat mitladen
		involvedSKTCat.addAllAdditionalListRelations(SpecAP4.REL_INVOLVED_SKT.grvSelf());

		DetailsGridPane aDetails = getVbxObjectDetails().getDetailsGrid();

		// Details-Pane: Auswahlbox zu Zugehörigem AS
		aDetails.addRow(new Label(SpecA.REL_PARENT_AS.getDisplayTitleSelf()),
				RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecA.REL_PARENT_AS.grvSelf()),
						selectedA, SpecA.REL_PARENT_AS,
						SpecA.REL_PARENT_AS.getOther().getDisplayName() + " wählen",
						DataUtils.getObjectClassPlural(SpecA.REL_PARENT_AS.getOther()),
						this));

		// Objektlisten-Pane: Beim Anlegen AS zuordnen über Dialog.
		getVPOList().setNewVPODialogInitializer( dialog -> dialog.addVPlanObjectChoice(SpecA.REL_PARENT_AS));

		// Neuen VPO-View für beteiligte SKTs anlegen und Katalog übergeben
		VPlanObjectView involvedSKTView = new VPlanObjectView(
				involvedSKTCat, ObjectClass.AP4, "Neuer beteiligter Softwarekomponententyp",
				"Beteiligten Softwarekomponententypen löschen") {

			@Override
			protected void initialize() {

				// Locking propagates upward: locking this nested view also locks the A view.
				locked.addListener((obs, o, n) -> AView.this.locked.set(n));

				BooleanProperty ap4Locked = locked;

				VPlanObjectProperty selectedAP4 = getViewModelCatalog().selectedItemProperty();

				// Mögliche Nachrichten und unterstützende SKs hängen am selben selektierten AP4.
				PossibleNCatalog possibleNCat = new PossibleNCatalog(selectedAP4);

				SupportingSKCatalog supportingSKCat = new SupportingSKCatalog(selectedAP4);

				setOrientation(Orientation.VERTICAL);
				setMinHeight(500);

				getVPOList().setMinHeight(200);
				getVPOList().getChildren().remove(getVPOList().getContextBox());

				// Details-Pane des beteiligten SKTs
				DetailsGridPane involedSKTDetails = getVbxObjectDetails().getDetailsGrid();
				involedSKTDetails.addRow(new Label("Beteiligter Softwarekomponententyp"),
						new VPlanObjectDisplay(selectedAP4.getProperty(SpecAP4.REL_INVOLVED_SKT)));

				// Mögliche Nachrichten als VPlanObject-View anzeigen
				VPlanObjectView possibleNView = new VPlanObjectView(possibleNCat,
						ObjectClass.ANP1, "Neue mögliche Nachricht", "Mögliche Nachricht löschen") {

					@Override
					protected void initialize() {
						// Locking the message view locks the AP4 view, which in turn locks the A
						// view.
						locked.addListener((obs, o, n) -> ap4Locked.set(n));

						VPlanObjectProperty selectedANP1 = getViewModelCatalog().selectedItemProperty();

						setOrientation(Orientation.VERTICAL);
						setMinHeight(500);

						getVPOList().setMinHeight(200);
						getVPOList().getChildren().remove(getVPOList().getContextBox());

						// Details-Pane der möglichen Nachricht
						DetailsGridPane possibleNDetails = getVbxObjectDetails().getDetailsGrid();
						possibleNDetails.addRow(new Label("Mögliche Nachricht"),
								new VPlanObjectDisplay(selectedANP1.getProperty(SpecANP1.REL_POSSIBLE_N)));

						// Beim Anlegen neuer ANP1 Zuordnungen ergänzen
						getVPOList().setNewVPODialogInitializer( dialog -> {

							// ANP1 cannot be created outside the context of an AP4
							dialog = new NewVPlanObjectDialog(ObjectClass.ANP1);
							dialog.setPromptText("Angaben für neue mögliche Nachricht");
							dialog.addVPlanObjectChoice("Mögliche Nachricht", SpecANP1.REL_POSSIBLE_N);

							// The result modifiers attach the new ANP1 to the selected AP4 and
							// then set its title from the chosen message. The title modifier reads
							// REL_POSSIBLE_N, which the dialog choice above fills.
							dialog.addResultModifier(vpop -> vpop.setField(SpecANP1.REL_BELONGS_TO_AP4, selectedAP4.get()));

							// Set title
							dialog.addResultModifier(
									vpop -> vpop.setTitle(DataUtils.getANP1Title(selectedAP4.getVPlanID(),
											vpop.getField(SpecANP1.REL_POSSIBLE_N).getVplanID())));

							return dialog;
						});
					}
				};

				// In Details-Pane
				addDetailsBox("Mögliche Nachrichten",
						getContextButtons(SpecANP1.REL_POSSIBLE_N),
						possibleNView, true );

				// Kontext für die möglichen Nachrichten
				addContextRelationForSource(ContextInfo.CONTEXTS.get(
						Arrays.asList(SpecANP1.REL_BELONGS_TO_AP4.grvOther(), SpecANP1.REL_POSSIBLE_N.grvSelf())));

				// Zuordnungsbox für unterstützende SKs
				VPlanObjectAssignmentBox<Integer> supportingSKBox =
						new VPlanObjectAssignmentBox<>(supportingSKCat,
						new VPlanObjectProperty(),
						new VPlanObjectProperty(),
						String.format("Verfügbare %s",
								DataUtils.getObjectClassPlural(
										SpecAP4I.REL_SUPPORTING_SK.getOther())),
						SpecAP4I.REL_SUPPORTING_SK.getDisplayTitleSelf());

				// Dummy-Katalog, der keine Details vom Server lädt; seine Daten spiegeln
				// die von supportingSKCat. Wird als Katalog für supportingSKView gebraucht.
				VPlanObjectCatalog supportingSKVPOCat = new VPlanObjectCatalog(ObjectClass.AP4I) {

					// Returns true without a server call. The rows already come complete from
					// supportingSKCat through bindContent, and loading details would query by the
					// wrong object.
					@Override
					public boolean fillDetails(VPlanObjectProperty element) {
						return true;
					}
				};

				VPlanObjectView supportingSKView = new VPlanObjectView(
						supportingSKVPOCat,
						ObjectClass.AP4I,
						null,
						null) {

					@Override
					protected void initialize() {

						// Rows here are SKs whose REL_SUPPORTING_SK field holds their AP4I, so
						// that field (not the SK) is the parent for SupportedNCatalog. selectedAP4
						// comes from the enclosing view, so both catalogs follow the same AP4.
						VPlanObjectProperty selectedAP4I = getViewModelCatalog().selectedItemProperty();

						// Das AP4I der selektierten SK ist Eltern-Element; selectedAP4 ist erst
						// beim Aufruf von initialize() verfügbar.
						SupportedNCatalog supportedNCat =
								new SupportedNCatalog(selectedAP4I.getProperty(SpecAP4I.REL_SUPPORTING_SK),
								selectedAP4);

						// Abhängigkeit zwischen possibleNCat und supportedNCat registrieren
						ModelCatalog.addCatalogDependency(possibleNCat, supportedNCat);

						setOrientation(Orientation.VERTICAL);
						setDividerPositions(0.50);

						getVPOList().getChildren().remove(getVPOList().getContextBox());
						getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());

						// The list is taken out of the split pane and put back at position 0,
						// inside a StackPane under the assignment box. It stays hidden but keeps
						// driving this view's selection.
						getItems().remove(getVPOList());

						// Liste und Zuordnungsbox übereinander legen; nur die Zuordnungsbox ist sichtbar.
						StackPane stpList = new StackPane(getVPOList(), supportingSKBox);

						getVPOList().setVisible(false);

						getItems().add(0, stpList);

						VPlanObjectAssignmentBox<Integer> supportedNBox =
								new VPlanObjectAssignmentBox<Integer>(supportedNCat,
										new VPlanObjectProperty(),
										new VPlanObjectProperty(),
										String.format("Verfügbare %s", "Nachrichten"),
										"Unterstützte Nachrichten");

						addDetailsBox("Unterstütze Nachrichten",
								getContextButtons(SpecANP1I.REL_BELONGS_TO_AP4I), supportedNBox, false );

						// Kontext der unterstützten Nachrichten in der A-Ansicht registrieren
						AView.this.addContextRelationForSource(ContextInfo.CONTEXTS.get(
								Arrays.asList(SpecAP4.REL_INVOLVED_IN_A.grvOther(),
								SpecAP4I.REL_BELONGS_TO_AP4.grvOther(),
								SpecANP1I.REL_BELONGS_TO_AP4I.grvOther(),
								SpecANP1I.REL_SUPPORTED_ANP1.grvSelf(),
								SpecANP1.REL_POSSIBLE_N.grvSelf())), getContextButtons(SpecANP1I.REL_BELONGS_TO_AP4I));
					}
				};

				// The dummy catalog's list mirrors supportingSKCat's list, with the same elements
				// in the same order. The index forwarding below relies on this, since row n in the
				// assignment box is row n in supportingSKView.
				supportingSKVPOCat.getData().bindContent(supportingSKCat.getData());
				((TreeTableView)supportingSKBox.getViewModelCatalog().getControl()).getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

				// Auswahl in der Zuordnungsbox auf supportingSKView übertragen
				((TreeTableView)supportingSKBox.getViewModelCatalog().getControl()).getSelectionModel().selectedIndexProperty().addListener(
						(obs, o, n) -> {
							// A negative index means the box has no selection, so the hidden view
							// is cleared too. Otherwise the supported-message catalog would stay
							// on the previous AP4I.
							if (n.intValue() < 0) {
								((TreeTableView)supportingSKView.getViewModelCatalog().getControl()).getSelectionModel().clearSelection();
							} else {
								((TreeTableView)supportingSKView.getViewModelCatalog().getControl()).getSelectionModel().select(n.intValue());
							}
						}
				);

				addDetailsBox("Unterstützende Softwarekomponenten",
						getContextButtons(SpecAP4I.REL_SUPPORTING_SK), supportingSKView, true);

				addContextRelationForSource(ContextInfo.CONTEXTS.get(
						Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvOther(),
								SpecAP4I.REL_SUPPORTING_SK.grvSelf())));

				// Beim Anlegen neuer AP4 Zuordnungen ergänzen
				getVPOList().setNewVPODialogInitializer( dialog -> {

					// AP4 cannot be created outside the context of an A
					dialog = new NewVPlanObjectDialog(ObjectClass.AP4);
					dialog.setPromptText("Angaben für neuen beteiligten Softwarekomponententypen");
					dialog.addVPlanObjectChoice(SpecAP4.REL_INVOLVED_SKT);

					// A new AP4 always belongs to the A selected at the time the dialog result is
					// built. Its title is taken from that A and the chosen SKT.
					dialog.addResultModifier(vpop -> vpop.setField(SpecAP4.REL_INVOLVED_IN_A, selectedA.get()));

					// Set title
					dialog.addResultModifier(
							vpop -> vpop.setTitle(DataUtils.getAP4Title(selectedA.getVPlanID(),
									vpop.getField(SpecAP4.REL_INVOLVED_SKT).getVplanID())));

					return dialog;
				});
			}
		};

		// In Details-Pane
		addDetailsBox("Beteiligte Softwarekomponententypen",
				getContextButtons(SpecAP4.REL_INVOLVED_SKT), involvedSKTView, true);
	}
}
