/*
 * Builds the JavaFX screen for AS objects: a list of AS objects whose details pane nests further
 * views for the assigned A objects, the AP4 objects of each A, and the ANP1 objects of each AP4,
 * plus a read-only list of the AP4 objects reached through the whole AS. Each nested view has its
 * own catalog whose parent reference is bound to the selection of the enclosing view, so choosing
 * an AS reloads its A list, choosing an A reloads its AP4 list, and so on down. The catalog
 * subclasses turn the parent's TID into a context or field clause, and some override the fill-list
 * or fill-details queries to send extra relation queries that add client-side fields. Lock changes
 * in any nested view are passed up to the enclosing view. The view code puts each relation catalog
 * into relationFieldCatalogs or newObjectRelationFieldCatalogs before the RefObjectBox or dialog
 * that reads it is created.
 */
package valmero.aplan;

import adapter.VPlanObjectProperty;

import catalog.AssignmentCatalog;
import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import component.DetailsGridPane;
import component.RefObjectBox;
import component.VPlanObjectDisplay;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectAssignmentTreeTable;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.NewVPlanObjectDialog;

import java.util.Arrays;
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
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

import lpt.GeneralVPlanObjectView;

import model.data.ClientMetaDataField;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.ListObjectResult;
import queries.base.OptionalObjectResult;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.ConcreteRelationView;
import queries.spec.GeneralRelationView;
import queries.spec.MetaDataField;
import queries.spec.MetaRelation;
import queries.spec.SpecA;
import queries.spec.SpecANP1;
import queries.spec.SpecAP4;
import queries.spec.SpecAP4I;
import queries.spec.SpecAS;
import queries.spec.SpecFP2I;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecZP1;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.ContextInfo;
import util.CustomBindings;
import util.DataUtils;
import util.IntegerTextField;
import util.MultiLineTextArea;
import util.QueryUtils;

/**
 * Top-level view for AS objects; its static nested catalogs are created in initialize and wired to
 * the selections of the views built there.
 */
public class ASView extends GeneralVPlanObjectView {
	
	/**
	 * Root catalog of the AS list; tracking REL_PARENT_AM lets the parent AM box in the details
	 * pane show and edit that relation.
	 */
	public static class ASCatalog extends VPlanObjectCatalog {
		public ASCatalog() {
			super(ObjectClass.AS);
			// add tracked relations
			addTrackedRelations(SpecAS.REL_PARENT_AM.grvSelf());
		}
	}
	
	/**
	 * Lists the A objects whose REL_PARENT_AS relation points at the AS passed in; the selected AS
	 * property must not be null, or requireNonNull throws at construction.
	 */
	public static class AssignedACatalog extends ChildVPlanObjectCatalog {
		public AssignedACatalog(VPlanObjectProperty selectedAS) {
			super(ObjectClass.A);
			// bind parent reference to selected AS
			parentRefProperty().bind(Objects.requireNonNull(selectedAS));
			// The binding is recomputed each time parentRefProperty changes, so selecting another
			// AS rebuilds the clause; while no AS is selected (parent TID null) the context clause
			// is null.
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
				if (getParentTID() == null)
					return null;
				// A single criterion: the A object's REL_PARENT_AS relation must lead to the
				// current parent TID.
				ContextCriterion relatedToAS = ContextCriterion
						.builder(SpecA.REL_PARENT_AS.grvSelf())
						.relatedTo(getParentTID())
						.build();
				ContextClause ctx = ContextClause.builder().add(relatedToAS).build();
				return ctx; 
			}, parentRefProperty()));
			
			// add tracked relations
			addTrackedRelations(SpecA.REL_PARENT_AS.grvSelf());
		}
	}
	
	/**
	 * Lists the AP4 objects involved in the selected A, with list columns for involvement type,
	 * file identifiers, involved SKT and the involved ZP1 with its REL_BASED_ON_FR;
	 * ADDITIONAL_DETAILS_RELATIONS names the relation paths and fields fetched again when one AP4
	 * is detailed, for example the path AP4 to ZP1 to FR yields the VPLAN_ID of that FR.
	 */
	public static class InvolvedSKTCatalog extends ChildVPlanObjectCatalog {
		/******* additional fields and relations queried for details *******/
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(
						Arrays.asList(SpecAP4.REL_INVOLVED_ZP1.grvSelf()), 
						Sets.newHashSet(SpecZP1.JURISDICTION_TYPE)
				)
				.put(
						Arrays.asList(SpecAP4.REL_INVOLVED_ZP1.grvSelf(), SpecZP1.REL_BASED_ON_FR.grvSelf()), 
						Sets.newHashSet(SpecVPlanObject.VPLAN_ID)
				)
				.build();
		
		/**
		 * The selected A must not be null; the context clause follows the same pattern as
		 * AssignedACatalog but walks SpecAP4.REL_INVOLVED_IN_A instead.
		 */
		public InvolvedSKTCatalog(VPlanObjectProperty selectedA) {
			super(ObjectClass.AP4);
			// bind parent reference to selected A
			parentRefProperty().bind(Objects.requireNonNull(selectedA));
			// Null while no A is selected; otherwise keeps only AP4 objects whose
			// REL_INVOLVED_IN_A points at the parent TID.
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
					if (getParentTID() == null)
						return null;
					ContextCriterion relatedToA = ContextCriterion
							.builder(SpecAP4.REL_INVOLVED_IN_A.grvSelf())
							.relatedTo(getParentTID())
							.build();
					ContextClause ctx = ContextClause.builder().add(relatedToA).build();
					return ctx; 
				}, parentRefProperty())
			);
			
			// add tracked relations
			addTrackedRelations(SpecAP4.REL_INVOLVED_SKT.grvSelf(), SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecAP4.REL_INVOLVED_ZP1.grvSelf());
			
			// add additional fields
			addAdditionalListFields(SpecAP4.INVOLVEMENT_TYPE, SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER, SpecAP4.USED_FILE_IDENTIFIER, SpecAP4.GENERATED_FILE_IDENTIFIER);
			// add relations to involved SKT as additional fields
			addAllAdditionalListRelations(SpecAP4.REL_INVOLVED_SKT.grvSelf());
			// add relations to involved ZP1 as additional fields
			addAdditionalListRelationPath(Sets.newHashSet(SpecZP1.JURISDICTION_TYPE),SpecAP4.REL_INVOLVED_ZP1.grvSelf());
			// Two-step path: from the AP4 through its involved ZP1 to the ZP1's REL_BASED_ON_FR,
			// so the list can show the FR in the ZP1 column group.
			addAdditionalListRelationPath(SpecAP4.REL_INVOLVED_ZP1.grvSelf(), SpecZP1.REL_BASED_ON_FR.grvSelf());			
		}
		
		/**
		 * Loads the base details through the parent catalog, then sends the extra relation queries
		 * of ADDITIONAL_DETAILS_RELATIONS for this single object and returns the same property.
		 */
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			
			// for each detailed v plan object send additional queries to get additional relation ids with properties
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			
			// The FR reached through the two-step path is read from the AP4 property itself here
			// and copied onto its nested ZP1 property, because the ZP1 text factory in the view
			// reads REL_BASED_ON_FR from the ZP1 object.
			VPlanObjectProperty involvedZP1 = detailedVPOP.getProperty(SpecAP4.REL_INVOLVED_ZP1);
			// The copy is skipped when the AP4 has no involved ZP1 (its ZP1 property reports a
			// null content), leaving the nested property untouched.
			if (!involvedZP1.containsNullProperty().get())
				involvedZP1.setField(SpecZP1.REL_BASED_ON_FR, detailedVPOP.getField(SpecZP1.REL_BASED_ON_FR));
			
			return detailedVPOP;
		}
	}
	
	/**
	 * Offers the ZP1 objects an A may use: those reached from the A through its parent AS, the L
	 * objects that AS supports, and the ZP1 objects related to each such L.
	 */
	public static class InvolvedZP1Catalog extends ReferentialVPlanObjectCatalog {
		public InvolvedZP1Catalog(VPlanObjectProperty parentA) {
			// The path is walked in list order; the last step uses grvOther because REL_TO_L is
			// declared from the ZP1 side and is followed here from the L side.
			super(Arrays.asList(SpecA.REL_PARENT_AS.grvSelf(),SpecAS.REL_SUPPORTED_L.grvSelf(), SpecZP1.REL_TO_L.grvOther()));

			// add additional fields
			addAdditionalListFields(SpecZP1.JURISDICTION_TYPE);
			// Adds the VPLAN_ID of the FR each ZP1 is based on, which the choice dialog shows as
			// its own column.
			addAdditionalListRelationPath(Sets.newHashSet(SpecVPlanObject.VPLAN_ID),SpecZP1.REL_BASED_ON_FR.grvSelf());		
			
			// The parent reference is the A's TABLE_ID property, so choosing another A changes
			// which ZP1 objects are offered; the A property is not checked for null here.
			parentRefProperty().bind(parentA.getProperty(SpecVPlanObject.TABLE_ID));
		}
	}
	
	/**
	 * Lists the ANP1 objects belonging to the selected AP4 and enriches them with client-side
	 * fields describing how sub messages relate to their container ANP1.
	 */
	public static class PossibleNCatalog extends ChildVPlanObjectCatalog {
		/**
		 * Client-only field holding the message type of the container ANP1 of a sub ANP1; the
		 * message type column and the container choice dialog pass it to DataUtils to build their
		 * display title.
		 */
		public final static MetaDataField<SpecANP1.MessageType> CONTAINED_ANP1_MESSAGE_TYPE = new ClientMetaDataField<SpecANP1.MessageType>() {
			@Override public String getDisplayTitle() { return "Sub-N.-Art"; }
			@Override public Class<SpecANP1.MessageType> getType() { return SpecANP1.MessageType.class; }};
			
		/**
		 * Client-only relation from an ANP1 to N, cardinality One on the ANP1 side and Many on the
		 * N side; it stores the possible N of the container ANP1 for each sub ANP1 in the list.
		 */
		public final static MetaRelation CONTAINED_ANP1_POSSIBLE_N = new MetaRelation() {
			@Override public ObjectClass getSelf() { return ObjectClass.ANP1; }
			@Override public ObjectClass getOther() { return ObjectClass.N; }
			@Override public String getName() { return "CONTAINED_ANP1_POSSIBLE_N"; }
			@Override public String getDisplayTitleSelf() { return "Enthaltene Sub-Nachricht"; }
			@Override public String getDisplayTitleOther() { return null; }
			@Override public Cardinality getCardinalitySelf() { return Cardinality.One; }
			@Override public Cardinality getCardinalityOther() { return Cardinality.Many; }
		};
		
		/**
		 * Client-only flag set by sendFillDetailsQuery: true when an In or Out ANP1 is used as
		 * container by at least one other ANP1; the view uses it to block deletion and to lock the
		 * message type.
		 */
		public final static MetaDataField<Boolean> CONTAINED_BY_ANP1 = new ClientMetaDataField<Boolean>() {
			@Override 
			public Class<Boolean> getType() {
				return Boolean.class;
			}
		};
		
		/**
		 * The AP4 property must not be null; the context clause keeps ANP1 objects whose
		 * REL_BELONGS_TO_AP4 points at that AP4's TID.
		 */
		public PossibleNCatalog(VPlanObjectProperty selectedAP4) {
			super(ObjectClass.ANP1);
			// bind parent reference to selected AP4
			parentRefProperty().bind(Objects.requireNonNull(selectedAP4));
			// Null while no AP4 is selected, so the list has no context clause until a selection
			// exists.
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
					if (getParentTID() == null)
						return null;
					ContextCriterion relatedToAP4 = ContextCriterion
							.builder(SpecANP1.REL_BELONGS_TO_AP4.grvSelf())
							.relatedTo(getParentTID())
							.build();
					ContextClause ctx = ContextClause.builder().add(relatedToAP4).build();
					return ctx; 
				}, parentRefProperty())
			);
			
			// add tracked relations
			addTrackedRelations(SpecANP1.REL_POSSIBLE_N.grvSelf(), SpecANP1.REL_BELONGS_TO_AP4.grvSelf(), SpecANP1.REL_CONTAINED_ANP1.grvSelf());
			
			// add additional fields
			addAdditionalListFields(SpecANP1.MESSAGE_TYPE, SpecANP1.RULE_DETERMINATION_BY_CHANNEL, SpecANP1.INPUT_MESSAGE_IS_FILE, SpecANP1.FILE_IS_OUTPUT_MESSAGE, 
					SpecANP1.NO_TRANSFORMATION, SpecANP1.CHECK_INPUT_CHANNEL, SpecANP1.CHECK_MESSAGE);
			// add relations to possible N and contained ANP1 as additional fields
			addAllAdditionalListRelations(SpecANP1.REL_POSSIBLE_N.grvSelf(), SpecANP1.REL_CONTAINED_ANP1.grvSelf());
		}		
		
		/**
		 * After the regular list query, looks up for each sub ANP1 that has a container its
		 * container's message type and the container's possible N, in one batch round trip instead
		 * of two queries per row.
		 */
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			List<VPlanObjectProperty> anp1List = super.sendFillListQuery();
			
			/***** search ANP1 container for sub ANP1 *****/
			
			// filter sub ANP1-objects from list of ANP1-objects
			List<VPlanObjectProperty> subANP1List = anp1List.stream()
					.filter(anp1 -> anp1.getField(SpecANP1.MESSAGE_TYPE) == SpecANP1.MessageType.Sub
						&& anp1.getProperty(SpecANP1.REL_CONTAINED_ANP1).getTID() != null)
					.collect(Collectors.toList());
			// create get-queries for container ANP1 and their message type
			BatchQuery<RelationQuery.Get, OptionalObjectResult> anp1ContainerANP1Query = new BatchQuery<RelationQuery.Get, OptionalObjectResult>();
			// Two queries are added per sub ANP1 in a fixed order: first the container with its
			// MESSAGE_TYPE, then the possible N of that container, whose TID comes from the sub's
			// REL_CONTAINED_ANP1 field.
			for (VPlanObjectProperty subANP1 : subANP1List) {
				anp1ContainerANP1Query.addQuery(new RelationQuery.Get(SpecANP1.REL_CONTAINED_ANP1.grvSelf().concrete(subANP1.getTID()))
						.addAdditionalFields(SpecANP1.MESSAGE_TYPE));
				anp1ContainerANP1Query.addQuery(new RelationQuery.Get(SpecANP1.REL_POSSIBLE_N.grvSelf().
						concrete(subANP1.getField(SpecANP1.REL_CONTAINED_ANP1).getTid())));								
			}
			// send get-queries and get final sub ANP1-list
			BatchResult<OptionalObjectResult> anp1ContainerANP1Result = sender.sendQuery(anp1ContainerANP1Query);
			// Each result's Optional is unwrapped with get, so the list holds one object per query
			// in the order the queries were added.
			List<VPlanObject> anp1ContainerANP1Results = anp1ContainerANP1Result.getResults().stream()
					.map(OptionalObjectResult::getObject)
					.map(Optional::get)
					.collect(Collectors.toList());	
			// add ANP1-container
			for (int i = 0; i < anp1ContainerANP1Results.size(); i+=2) {
				// The even result of a pair is the container ANP1; only its message type is kept,
				// as CONTAINED_ANP1_MESSAGE_TYPE on the sub.
				subANP1List.get(i/2).setField(CONTAINED_ANP1_MESSAGE_TYPE, anp1ContainerANP1Results.get(i).getField(SpecANP1.MESSAGE_TYPE));
				// The odd result of a pair is the container's possible N, stored whole under the
				// client-only relation.
				subANP1List.get(i/2).setField(CONTAINED_ANP1_POSSIBLE_N, anp1ContainerANP1Results.get(i+1));
			}
			
			// The enriched objects are the same instances that sit in anp1List, so the full list
			// is returned, non-sub rows unchanged.
			return anp1List;
		}
		
		/**
		 * Loads base details, then adds either the container data (for Sub) or the
		 * CONTAINED_BY_ANP1 flag (for In and Out); any other message type leaves the flag false.
		 */
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			
			// Reset first, so a detail object that goes through neither branch below never carries
			// a stale true from an earlier load.
			detailedVPOP.setField(CONTAINED_BY_ANP1, false);
			
			SpecANP1.MessageType messageType = detailedVPOP.getField(SpecANP1.MESSAGE_TYPE);
			if (messageType == SpecANP1.MessageType.Sub) {
				/***** get message type of corresponding ANP1 and possible N *****/
				
				// try to get corresponding ANP1
				RelationQuery.Get containedANP1Query = new RelationQuery.Get(SpecANP1.REL_CONTAINED_ANP1.grvSelf().concrete(detailedVPOP.getTID()))
						.addAdditionalFields(SpecANP1.MESSAGE_TYPE);
				// One query for the container of this sub ANP1, asking for its MESSAGE_TYPE as an
				// extra field.
				OptionalObjectResult containedANP1Result = sender.sendQuery(containedANP1Query);
				// When the sub has no container the result is empty and nothing below runs, so the
				// REL_CONTAINED_ANP1 field keeps what the base query returned.
				if (containedANP1Result.getObject().isPresent()) {
					// get possible N and corresponding VPLAN-ID
					RelationQuery.Get containedANP1PossibleNQuery = new RelationQuery.Get(SpecANP1.REL_POSSIBLE_N.grvSelf().concrete(containedANP1Result.getObject().get().getTid()))
						.addAdditionalFields(SpecVPlanObject.VPLAN_ID);
					OptionalObjectResult containedANP1PossibleNResult = sender.sendQuery(containedANP1PossibleNQuery);
					
					// transform ANP1-VPOP for set to detailed ANP1-VPOP
					VPlanObjectProperty containedANP1 = new VPlanObjectProperty(detailedVPOP.getField(SpecANP1.REL_CONTAINED_ANP1));
					// A fresh property is built from the current container value and enriched with
					// the container's message type and possible N, so the container box's text
					// factory can show type abbreviation and possible N together.
					containedANP1.setField(SpecANP1.MESSAGE_TYPE, containedANP1Result.getObject().map(anp1 -> anp1.getField(SpecANP1.MESSAGE_TYPE)).orElse(null));
					detailedVPOP.setField(CONTAINED_ANP1_MESSAGE_TYPE, containedANP1.getField(SpecANP1.MESSAGE_TYPE));
					containedANP1.setField(SpecANP1.REL_POSSIBLE_N, containedANP1PossibleNResult.getObject().orElse(null));
					// Writes the enriched container back into the detail object, replacing the
					// plain relation value the base details query set.
					detailedVPOP.setField(SpecANP1.REL_CONTAINED_ANP1, containedANP1.get());
				}
			} else if (messageType == SpecANP1.MessageType.In || messageType == SpecANP1.MessageType.Out) {
				// grvOther walks the containment relation backwards: it lists the ANP1 objects
				// that name this one as their container.
				RelationQuery.List containingANP1Query = new RelationQuery.List(SpecANP1.REL_CONTAINED_ANP1.grvOther().concrete(detailedVPOP.getTID()));
				ListObjectResult containingANP1Result = sender.sendQuery(containingANP1Query);
				List<VPlanObject> containingANP1 = containingANP1Result.getObjects();
				// A null or empty list counts as not contained; any result at all sets the flag to
				// true.
				detailedVPOP.setField(CONTAINED_BY_ANP1, containingANP1 != null && !containingANP1.isEmpty());
			}
			
			return detailedVPOP;
		}
	}
	
	/**
	 * Offers candidate container ANP1 objects for a sub ANP1: those of the same AP4 whose message
	 * type suits that AP4's involvement type.
	 */
	public static class ANP1ContainedANP1Catalog extends ChildVPlanObjectCatalog {
		public ANP1ContainedANP1Catalog(VPlanObjectProperty selectedAP4) {
			super(ObjectClass.ANP1);
			// bind parent reference to parent AP4
			parentRefProperty().bind(Objects.requireNonNull(selectedAP4));
			// add context 
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
					if (getParentTID() == null)
						return null;
					// filter ANP1-objects by belonging AP4-object
					ContextCriterion relatedToAP4 = ContextCriterion
							.builder(SpecANP1.REL_BELONGS_TO_AP4.grvSelf())
							.relatedTo(getParentTID())
							.build();
					ContextClause ctx = ContextClause.builder().add(relatedToAP4).build();
					return ctx; 
				}, parentRefProperty())
			);
			// set used field to filter
			fieldClauseProperty().bind(Bindings.createObjectBinding(() -> {
					// Null while no AP4 is selected, so no field filter applies until a parent
					// exists.
					if (getParentTID() == null)
						return null;
					
					FieldCriterion messageTypeInOrOut;
					// if parent AP4 is support service only UD-messages are allowed
					if (getParentRef().getField(SpecAP4.INVOLVEMENT_TYPE) == SpecAP4.InvolvementType.SupportService) {
						// For a SupportService parent only UdIn and UdOut messages are offered;
						// for any other involvement type, including null, only In and Out are
						// offered.
						messageTypeInOrOut = FieldCriterion.builder()
								.in(SpecANP1.MESSAGE_TYPE, SpecANP1.MessageType.UdIn, SpecANP1.MessageType.UdOut)
								.build();
					} else {
						messageTypeInOrOut = FieldCriterion.builder()
								.in(SpecANP1.MESSAGE_TYPE, SpecANP1.MessageType.In, SpecANP1.MessageType.Out)
								.build();
					}
					FieldClause fld = FieldClause.builder().add(messageTypeInOrOut).build();
					
					return fld;
				}, parentRefProperty())
			);
			
			// add additional fields
			addAdditionalListFields(SpecANP1.MESSAGE_TYPE);
			// add relations to possible N as additional fields
			addAllAdditionalListRelations(SpecANP1.REL_POSSIBLE_N.grvSelf());
		}		
	}
	
	/**
	 * Assignment catalog linking SK objects to an AP4 through AP4I link objects: adding creates an
	 * AP4I, removing deletes it, and the list shows the SK objects reached through the existing
	 * AP4I objects.
	 */
	public static class SupportingSKCatalog extends AssignmentCatalog<VPlanObject, VPlanObjectProperty, Integer> {
		/**
		 * Local copy bound to the AP4 passed in, so this catalog can read its involved SKT and
		 * VPLAN id while the listener keeps the parent reference in step with it.
		 */
		private VPlanObjectProperty parentAP4 = new VPlanObjectProperty();
		
		public SupportingSKCatalog(VPlanObjectProperty parentAP4) {
			this.parentAP4.bind(Objects.requireNonNull(parentAP4));
			// Each change of the bound AP4 sets the parent reference to the new object's TID; the
			// new value is cast to VPlanObject before reading the TID.
			this.parentAP4.addListener((ChangeListener<Object>) (obs, oldValue, newValue) -> setParentRef(((VPlanObject) newValue).getTid()));
		}

		/**
		 * Searches SK objects that may still be assigned, combining a criterion on the AP4I link
		 * to the parent AP4 with one requiring that the SK has an FP2I whose assigned SKT equals
		 * the AP4's involved SKT.
		 */
		@Override
		protected List<VPlanObjectProperty> sendFillAssignableListQuery() throws QuerySenderException {
			// query for SK-objects that are not related to the parent AP4
			ContextCriterion notRelatedToParentAP4 = ContextCriterion
					.builder(SpecAP4I.REL_SUPPORTING_SK.grvOther(), SpecAP4I.REL_BELONGS_TO_AP4.grvSelf())
					.relatedTo(getParentRef())
					.modifier(1)
					.build();
			// query for SK-objects with a corresponding SKT to the SKT od the parentAP4
			ContextCriterion classifiedAsSKT = ContextCriterion
					.builder(SpecFP2I.REL_BELONGS_TO_SK.grvOther(), SpecFP2I.REL_ASSIGNED_SKT.grvSelf())
					.relatedTo(parentAP4.getField(SpecAP4.REL_INVOLVED_SKT).getTid())
					.build();
			// Both criteria go into one clause, so a candidate SK has to meet each of them.
			ContextClause ctx = ContextClause.builder()
					.add(notRelatedToParentAP4)
					.add(classifiedAsSKT)
					.build();
			// Searches the class on the other side of REL_SUPPORTING_SK, that is the SK class,
			// with the configured additional list fields.
			VPlanObjectQuery.Search query = new VPlanObjectQuery.Search(SpecAP4I.REL_SUPPORTING_SK.getOther());
			query.filterByRelatedObjets(ctx);
			query.addAdditionalFields(getAdditionalListFields());
			ListObjectResult result = sender.sendQuery(query);
			// Converts the raw search result into the property wrappers the catalog holds.
			return QueryUtils.convertToVPlanObjectPropertyList(result.getObjects());
		}

		/**
		 * The catalog counts as having a valid parent as soon as a parent reference is set,
		 * whatever its content.
		 */
		@Override
		protected boolean isParentRefValid() {
			return getParentRef() != null;
		}

		/**
		 * Two round trips: first every AP4I belonging to the parent AP4, then one batch of Get
		 * queries for the supporting SK of each AP4I.
		 */
		@Override
		protected List<VPlanObjectProperty> sendFillListQuery() throws QuerySenderException {
			// get all AP4I-objects related to parentAP4
			RelationQuery.List ap4iQuery = new RelationQuery.List(new ConcreteRelationView(SpecAP4I.REL_BELONGS_TO_AP4.grvOther(), getParentRef()))
					.addAdditionalFields(getAdditionalListFields());
			ListObjectResult ap4iResult = sender.sendQuery(ap4iQuery);
			List<VPlanObject> ap4iList = ap4iResult.getObjects();
			
			/**** batch query for each AP4I the related SK-objects */
			
			BatchQuery<RelationQuery.Get, OptionalObjectResult> query = new BatchQuery<RelationQuery.Get, OptionalObjectResult>(); 
			// One Get per AP4I, in list order, so result i belongs to ap4iList.get(i).
			for (VPlanObject ap4i : ap4iList)
				query.addQuery(new RelationQuery.Get(new ConcreteRelationView(SpecAP4I.REL_SUPPORTING_SK.grvSelf(), ap4i.getTid()))
						.addAdditionalFields(getAdditionalListFields()));
			// receive SK batch result
			BatchResult<OptionalObjectResult> result = sender.sendQuery(query);
			
			// convert SK-objects to element list
			List<VPlanObjectProperty> skList = QueryUtils.convertToVPlanObjectPropertyList(result.getResults().stream()
					.map(OptionalObjectResult::getObject)
					.map(Optional::get)
					.collect(Collectors.toList()));	
			// Stores each SK's own AP4I link object in its REL_SUPPORTING_SK field;
			// sendRemoveQuery reads the TID of that link to know which AP4I to delete.
			for (int i = 0; i < result.getResults().size(); i++)
				skList.get(i).setField(SpecAP4I.REL_SUPPORTING_SK, ap4iList.get(i));
			
			return skList;
		}

		/**
		 * Creates one AP4I linking the parent AP4 and the chosen SK; its title is built by
		 * DataUtils from the SK's VPLAN id and the parent AP4's VPLAN id.
		 */
		@Override
		protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException {
			// query for new AP4I-object 
			VPlanObjectQuery.Create query = new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.AP4I)
							.setTitle(DataUtils.getAP4ITitle(element.getVPlanID(), parentAP4.get().getVplanID())))
					.addRelation(SpecAP4I.REL_BELONGS_TO_AP4, getParentRef())
					.addRelation(SpecAP4I.REL_SUPPORTING_SK, element.getTID());
			sender.sendQuery(query);
		}
        
		/**
		 * Deletes the AP4I link stored on the element by sendFillListQuery, not the SK itself, so
		 * the SK stays and only its assignment to the AP4 goes away.
		 */
		@Override
        protected void sendRemoveQuery(VPlanObjectProperty element) throws QuerySenderException {
			sender.sendQuery(new VPlanObjectQuery.Delete(ObjectClass.AP4I, element.getField(SpecAP4I.REL_SUPPORTING_SK).getTid()));
        }
	}
	
	/**
	 * Lists every AP4 reached from the selected AS through its A objects, for the read-only
	 * overview; ADDITIONAL_DETAILS_RELATIONS fetches the involved SKT's VPLAN and user-defined
	 * ids, the A's VPLAN id, the ZP1 jurisdiction type and the VPLAN id of the FR the ZP1 is based
	 * on.
	 */
	public static class ASInvolvedSKTCatalog extends ChildVPlanObjectCatalog {
		/******* additional fields and relations queried for details *******/
		private static final Map<List<GeneralRelationView>, Set<MetaDataField<?>>> ADDITIONAL_DETAILS_RELATIONS = ImmutableMap.<List<GeneralRelationView>, Set<MetaDataField<?>>>builder()
				.put(
						Arrays.asList(SpecAP4.REL_INVOLVED_SKT.grvSelf()), 
						Sets.newHashSet(SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID)
				)
				.put(
						Arrays.asList(SpecAP4.REL_INVOLVED_IN_A.grvSelf()), 
						Sets.newHashSet(SpecVPlanObject.VPLAN_ID)
				)
				.put(
						Arrays.asList(SpecAP4.REL_INVOLVED_ZP1.grvSelf()), 
						Sets.newHashSet(SpecZP1.JURISDICTION_TYPE)
				)
				.put(
						Arrays.asList(SpecAP4.REL_INVOLVED_ZP1.grvSelf(), SpecZP1.REL_BASED_ON_FR.grvSelf()), 
						Sets.newHashSet(SpecVPlanObject.VPLAN_ID)
				)
				.build();
		
		public ASInvolvedSKTCatalog(VPlanObjectProperty selectedAS) {
			// This constructor variant receives the AS property directly instead of binding the
			// parent reference in the body.
			super(ObjectClass.AP4, selectedAS);
			// add context
			contextClauseProperty().bind(Bindings.createObjectBinding(() -> {
					// Two-step criterion: the AP4's involved A must have REL_PARENT_AS pointing at
					// the selected AS; null while no AS is selected.
					if (getParentTID() == null)
						return null;
					ContextCriterion relatedToAS = ContextCriterion
							.builder(SpecAP4.REL_INVOLVED_IN_A.grvSelf(), SpecA.REL_PARENT_AS.grvSelf())
							.relatedTo(getParentTID())
							.build();
					ContextClause ctx = ContextClause.builder().add(relatedToAS).build();
					return ctx; 
				}, parentRefProperty())
			);
			
			addAdditionalListFields(SpecAP4.INVOLVEMENT_TYPE);
			addAllAdditionalListRelations(SpecAP4.REL_INVOLVED_SKT.grvSelf());			
		}
		
		/**
		 * Only adds the extra relation queries for the detail object; the FR reached through the
		 * ZP1 is read later by the view directly from the AP4 property.
		 */
		protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
			VPlanObjectProperty detailedVPOP = super.sendFillDetailsQuery(element);
			
			// for each detailed v plan object send additional queries to get additional relation ids with properties
			QueryUtils.sendAdditionalListRelationQueries(Arrays.asList(detailedVPOP), ADDITIONAL_DETAILS_RELATIONS);
			
			return detailedVPOP;
		}
	}
	
	/**
	 * Read-only listing of the SK objects supporting an AP4: from the AP4 backwards to its AP4I
	 * objects, then forwards to each one's supporting SK.
	 */
	public static class ASSupportingSKCatalog extends ReferentialVPlanObjectCatalog {
		public ASSupportingSKCatalog() {
			super(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvOther(), SpecAP4I.REL_SUPPORTING_SK.grvSelf()));
		}
	}
	
	/**
	 * Passes the root catalog, the object class and the two button captions to the general view.
	 */
	public ASView() {
		super(
				new ASCatalog(), 
				ObjectClass.AS, 
				"Neues " + ObjectClass.AS.getDisplayName(),
				ObjectClass.AS.getDisplayName() + " löschen");
	}
	
	@Override
	protected void initialize() {
		// The base initialization has to run first, because the code below reads the object list,
		// details grid and selection it sets up.
		super.initialize();
		
		// remove new and delete buttons
		getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());

		// add relation catalog for AS parent AM box
		relationFieldCatalogs.put(SpecAS.REL_PARENT_AM.grvSelf(), new VPlanObjectCatalog(ObjectClass.AM));
		
		// Selection property of the AS list; every nested catalog below derives its parent from it
		// directly or through a chain of selections.
		VPlanObjectProperty selectedAS = getViewModelCatalog().selectedItemProperty();
		DetailsGridPane asDetails = getVbxObjectDetails().getDetailsGrid();
		
		// add parent AM box depending on selected AS
		RefObjectBox parentAMBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecAS.REL_PARENT_AM.grvSelf()), selectedAS, 
				SpecAS.REL_PARENT_AM.grvSelf(), this);
		// The AM catalog was put into relationFieldCatalogs just above; the box fetches it from
		// there, so that put must stay before the box is created.
		asDetails.addRow(new Label(SpecAS.REL_PARENT_AM.getDisplayTitleSelf()), parentAMBox);
		
		/***** add inner sub view for assigned A *****/
		
		AssignedACatalog assignedACat = new AssignedACatalog(selectedAS);
		// Nested view for the A objects of the selected AS; its initialize override builds an AP4
		// sub-view inside its own details pane, which in turn builds an ANP1 sub-view.
		VPlanObjectView assignedAView = new VPlanObjectView(
				assignedACat, 
				ObjectClass.A, 
				"Neue " + ObjectClass.A.getDisplayName(), 
				ObjectClass.A.getDisplayName() + " löschen") {
			// Inside this anonymous subclass, locked and this refer to the A view, so its lock
			// changes are copied up to ASView.this.locked.
			@Override
			protected void initialize() {
				// pass parent locking to this view
				locked.addListener((obs, oldValue, newValue) -> ASView.this.locked.set(newValue));
				
				// external and final property to satisfy lambda requirement
				BooleanProperty aLocked = locked;
				// Captured for the deeper anonymous classes, where this and locked would mean the
				// AP4 or ANP1 view instead of the A view.
				VPlanObjectView aView = this;
				
				// set vertical orientation
				setOrientation(Orientation.VERTICAL);
				
				// set minimum and preferred height of the object table
				getVPOList().getObjectTable().setMinHeight(150d);
				// The object table gets a minimum of 150 and a preferred height of 250 so the list
				// stays usable inside the outer details pane; the AP4 and read-only AP4 views
				// repeat the same sizes.
				getVPOList().getObjectTable().setPrefHeight(250d);
				
				// remove context box
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				// and set minimize enabled
				setVPOListMinimizeEnabled(true);
						
				// get selected assigned A
				VPlanObjectProperty selectedA = getViewModelCatalog().selectedItemProperty();
				
				DetailsGridPane aDetails = getVbxObjectDetails().getDetailsGrid();
				
				// add bindable example text are
				MultiLineTextArea txaExample = new MultiLineTextArea();
				// Two-way binding: edits in the text area go straight into the EXAMPLE field of
				// whichever A is selected.
				txaExample.textProperty().bindBidirectional(selectedA.getProperty(SpecA.EXAMPLE));
				aDetails.addRow(new Label(SpecA.EXAMPLE.getDisplayTitle()), txaExample);
				
				/***** add inner sub view for related SKT to assigned A *****/
				
				InvolvedSKTCatalog involvedSKTCat = new InvolvedSKTCatalog(selectedA);
				// Nested view for the AP4 objects involved in the selected A, showing involvement
				// type, involved SKT, file identifiers and the involved ZP1.
				VPlanObjectView involvedSKTView = new VPlanObjectView(
						involvedSKTCat, 
						ObjectClass.AP4, 
						"Neuer " + ObjectClass.AP4.getDisplayName(), 
						ObjectClass.AP4.getDisplayName() + " löschen") {
					// Lock changes of the AP4 view go to aLocked, the A view's property, which
					// passes them on to ASView in turn.
					@Override
					protected void initialize() {
						// pass parent locking to this view
						locked.addListener((obs, oldValue, newValue) -> aLocked.set(newValue));
						
						// external and final property to satisfy lambda requirement
						BooleanProperty ap4Locked = locked;
						// Kept for the ANP1 view below, which adds context buttons to this AP4
						// view.
						VPlanObjectView ap4View = this;
						
						// set vertical orientation
						setOrientation(Orientation.VERTICAL);
						
						// set minimum and preferred height of the object table
						getVPOList().getObjectTable().setMinHeight(150d);
						getVPOList().getObjectTable().setPrefHeight(250d);
						
						// remove context box and search bar
						getVPOList().getChildren().remove(getVPOList().getContextBox());
						// The static columns are cleared below, so the table shows only the
						// columns added here.
						getVPOList().getChildren().remove(getVPOList().getSearchBar());
						
						// and remove all static columns of the object table
						getVPOList().getObjectTable().getColumns().clear();
						
						// and set minimize enabled
						setVPOListMinimizeEnabled(true);
						
						// The cell text comes from DataUtils applied to the row's AP4 property,
						// and the minimum width follows the header text width.
						TreeTableColumn<VPlanObjectProperty, String> tclInvolvementType = new TreeTableColumn<VPlanObjectProperty, String>("Beteiligungsart");
						ComponentUtils.setColumnMinWidthByTextWidth(tclInvolvementType);
						tclInvolvementType.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(DataUtils.getAP4InvolvementTypeDisplayTitle(cellData.getValue().getValue())));
						getVPOList().getObjectTable().getColumns().add(tclInvolvementType);
						// Column for the involved SKT relation, placed between the involvement
						// type and file columns.
						getVPOList().getObjectTable().addColumn(SpecAP4.REL_INVOLVED_SKT.grvSelf());	
			
						TreeTableColumn<VPlanObjectProperty, String> tclFile = new TreeTableColumn<VPlanObjectProperty, String>("Akte");
						tclFile.setMinWidth(100);
						// File column text also comes from DataUtils on the whole AP4 row.
						tclFile.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(DataUtils.getAP4FileDisplayTitle(cellData.getValue().getValue())));
						getVPOList().getObjectTable().getColumns().add(tclFile);
						
						// Column group for the involved ZP1: jurisdiction type read through
						// REL_INVOLVED_ZP1 and display title read through REL_BASED_ON_FR.
						TreeTableColumn<VPlanObjectProperty, ?> tclInvolvedZP1 = new TreeTableColumn<VPlanObjectProperty, Object>(SpecAP4.REL_INVOLVED_ZP1.getDisplayTitleSelf());
						tclInvolvedZP1.getColumns().add(new MetaDataFieldColumn(SpecZP1.JURISDICTION_TYPE, SpecAP4.REL_INVOLVED_ZP1));
						tclInvolvedZP1.getColumns().add(new MetaDataFieldColumn(DataUtils.DISPLAY_TITLE, SpecZP1.REL_BASED_ON_FR));
						getVPOList().getObjectTable().getColumns().add(tclInvolvedZP1);
							
						// remove tabs from details box
						getVbxObjectDetails().setReduced();
						
						// get selected AP4
						VPlanObjectProperty selectedAP4 = getViewModelCatalog().selectedItemProperty();
						// bind details about involvement of SKT to selected AP4 
						ObjectProperty<SpecAP4.InvolvementType> selectedAP4InvolvementType = selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE);
						
						// add relation catalogs for involved SKT and involved ZP1 box
						relationFieldCatalogs.put(SpecAP4.REL_INVOLVED_SKT.grvSelf(), new VPlanObjectCatalog(ObjectClass.SKT));
						// Separate InvolvedZP1Catalog instances serve the details box and the
						// new-object dialog, both offering the ZP1 objects reachable from the
						// selected A.
						relationFieldCatalogs.put(SpecAP4.REL_INVOLVED_ZP1.grvSelf(), new InvolvedZP1Catalog(selectedA));
						// This catalog is read only inside the new-AP4 dialog initializer, which
						// runs after this put.
						newObjectRelationFieldCatalogs.put(SpecAP4.REL_INVOLVED_ZP1.grvSelf(), new InvolvedZP1Catalog(selectedA));
						
						DetailsGridPane ap4Details = getVbxObjectDetails().getDetailsGrid();
						// add involved SKT box depending on selected AP4
						RefObjectBox involvedSKTBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecAP4.REL_INVOLVED_SKT.grvSelf()), selectedAP4, 
								SpecAP4.REL_INVOLVED_SKT.grvSelf());
						// The involved SKT box edits REL_INVOLVED_SKT of the selected AP4 using
						// the SKT catalog put above.
						ap4Details.addRow(new Label(SpecAP4.REL_INVOLVED_SKT.getDisplayTitleSelf()), involvedSKTBox);
						
						// add context buttons for involved SKT
						aView.addContextRelationForSource(ContextInfo.CONTEXTS.get(
								Arrays.asList(SpecAP4.REL_INVOLVED_IN_A.grvOther(), SpecAP4.REL_INVOLVED_SKT.grvSelf())),
								getContextButtons(SpecAP4.REL_INVOLVED_SKT));
						
						// add involvement type choice box according to selected AP4
						ChoiceBox<SpecAP4.InvolvementType> chbInvolvementType = new ChoiceBox<>(FXCollections.observableArrayList(SpecAP4.InvolvementType.values()));
						// The choice box writes the involvement type straight into the selected
						// AP4 and follows it when the selection changes.
						chbInvolvementType.valueProperty().bindBidirectional(selectedAP4InvolvementType);						
						Label lblInvolvementType = new Label(SpecAP4.INVOLVEMENT_TYPE.getDisplayTitle());
						// The label greys out together with the choice box, which is disabled
						// while possible N entries exist.
						lblInvolvementType.disableProperty().bind(chbInvolvementType.disableProperty());
						
						// add order number of involvement for support service and SKT that receives
						IntegerTextField itxInvolvementTypeOrderNumber = new IntegerTextField();
						// CustomBindings converts between the text field's string and the AP4's
						// Integer order number in both directions.
						CustomBindings.bindBidirectionalStringInteger(itxInvolvementTypeOrderNumber.textProperty(), selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER));						
						HBox hbxInvolvementTypeOrderNumber = new HBox(20, new Label(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER.getDisplayTitle()), itxInvolvementTypeOrderNumber);
						hbxInvolvementTypeOrderNumber.setAlignment(Pos.CENTER_LEFT);
						// Order number is editable only for SupportService and SKTReceives; any
						// other value, including null, disables it.
						hbxInvolvementTypeOrderNumber.disableProperty().bind(chbInvolvementType.valueProperty().isNotEqualTo(SpecAP4.InvolvementType.SupportService)
								.and(chbInvolvementType.valueProperty().isNotEqualTo(SpecAP4.InvolvementType.SKTReceives)));
						
						// add request and generated file(-identifier) of involved SKT
						// add request file
						ap4Details.addRow(
				        		lblInvolvementType, 
				        		new HBox(30, chbInvolvementType, hbxInvolvementTypeOrderNumber)
						);
						// Used file identifier: its text field sits in hbxFileIdentifiers, whose
						// disable state the label copies.
						Label lblUsedFileIdentifier = new Label(SpecAP4.USED_FILE_IDENTIFIER.getDisplayTitle());
						TextField txfUsedFileIdentifier = new TextField();
						txfUsedFileIdentifier.textProperty().bindBidirectional(selectedAP4.getProperty(SpecAP4.USED_FILE_IDENTIFIER));
						// add generated file
						Label lblGeneratedFileIdentifier = new Label(SpecAP4.GENERATED_FILE_IDENTIFIER.getDisplayTitle());
						TextField txfGeneratedFileIdentifier = new TextField();
						txfGeneratedFileIdentifier.textProperty().bindBidirectional(selectedAP4.getProperty(SpecAP4.GENERATED_FILE_IDENTIFIER));
						HBox hbxGeneratedFileIdentifier = new HBox(20, lblGeneratedFileIdentifier, txfGeneratedFileIdentifier);
						hbxGeneratedFileIdentifier.setAlignment(Pos.CENTER_LEFT);
						// The generated file identifier is enabled only for SupportService.
						hbxGeneratedFileIdentifier.disableProperty().bind(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SupportService));
						
						// assemble request and generated file(-identifier) elements
						HBox hbxFileIdentifiers = new HBox(30, txfUsedFileIdentifier, hbxGeneratedFileIdentifier);
						// Label follows the container box, which is enabled only for SKTReceives
						// or SupportService.
						lblUsedFileIdentifier.disableProperty().bind(hbxFileIdentifiers.disableProperty());
						hbxFileIdentifiers.disableProperty().bind(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SKTReceives)
								.and(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SupportService)));
						ap4Details.addRow(
								lblUsedFileIdentifier,
								hbxFileIdentifiers				
						);
						
						// reset order number and request file identifier on changing involvement type
						// and reset generated file identifier on changing to non-support service
						selectedAP4InvolvementType.addListener((obs, oldValue, newValue) -> {
							// Clears fields that no longer apply once the type changes: to
							// SupportService nothing is cleared; to SKTReceives only the generated
							// identifier; to any other type, or null, the order number and both
							// identifiers. Example: SupportService to SKTReceives clears just
							// GENERATED_FILE_IDENTIFIER.
							if (newValue != SpecAP4.InvolvementType.SupportService)
							{
								if (newValue != SpecAP4.InvolvementType.SKTReceives) {
									selectedAP4.setField(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER, null);
									selectedAP4.setField(SpecAP4.USED_FILE_IDENTIFIER, null);
								}
								selectedAP4.setField(SpecAP4.GENERATED_FILE_IDENTIFIER, null);
							}
						});
						
						// add involved ZP1 box depending on selected AP4
						RefObjectBox involvedZP1Box = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecAP4.REL_INVOLVED_ZP1.grvSelf()), selectedAP4, SpecAP4.REL_INVOLVED_ZP1.grvSelf());
						// customize involved ZP1-object prompt text
						involvedZP1Box.getObjectDisplay().setTextFactory(obj -> {
							VPlanObjectProperty zp1 = obj;
							// Shows an empty text when the AP4 has no ZP1; otherwise the
							// jurisdiction type abbreviation, a dash, and the default text of the
							// FR copied onto the ZP1 by InvolvedSKTCatalog.
							return zp1.containsNullProperty().get() ? "" : 
								zp1.getField(SpecZP1.JURISDICTION_TYPE).getAbbreviation() + 
								" - " + VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(zp1.getProperty(SpecZP1.REL_BASED_ON_FR));   
						});
						// customize involved ZP1 choice dialog table columns
						involvedZP1Box.getDialog().getObjectTable().getColumns().clear();
						// The choice dialog table is rebuilt with jurisdiction type, then the FR's
						// VPLAN id and display title read through REL_BASED_ON_FR.
						involvedZP1Box.getDialog().getObjectTable().addColumn(SpecZP1.JURISDICTION_TYPE);
						involvedZP1Box.getDialog().getObjectTable().getColumns().add(new MetaDataFieldColumn(SpecVPlanObject.VPLAN_ID, SpecZP1.REL_BASED_ON_FR));
						involvedZP1Box.getDialog().getObjectTable().getColumns().add(new MetaDataFieldColumn(DataUtils.DISPLAY_TITLE, SpecZP1.REL_BASED_ON_FR));
						// add it to details
						ap4Details.addRow(new Label(SpecAP4.REL_INVOLVED_ZP1.getDisplayTitleSelf()), involvedZP1Box);
						
						/***** add inner sub view for possible N, depending on assigned AP4 *****/
						
						PossibleNCatalog possibleNCat = new PossibleNCatalog(selectedAP4);
						// bind involvement type choice-box disabled property to possible N list emptiness
						chbInvolvementType.disableProperty().bind(Bindings.isNotEmpty(possibleNCat.getData()));
						
						// Nested view for the ANP1 objects of the selected AP4; the involvement
						// type choice box above is bound disabled while this catalog's data list
						// is not empty, which keeps the ANP1 message types consistent with the
						// involvement type.
						VPlanObjectView possibleNView = new VPlanObjectView(
								possibleNCat, 
								ObjectClass.ANP1, 
								"Neue mögliche Nachricht", 
								"Mögliche Nachricht löschen") {
							// Lock changes of the ANP1 view go to ap4Locked and from there up
							// through the A view to ASView.
							@Override
							protected void initialize() {								
								// pass parent locking to this view
								locked.addListener((obs, oldValue, newValue) -> ap4Locked.set(newValue));
								
								// get selected possible N
								VPlanObjectProperty selectedANP1 = getViewModelCatalog().selectedItemProperty();
								// Property of the selected ANP1's message type; several disable
								// bindings and listeners below depend on it.
								ObjectProperty<SpecANP1.MessageType> selectedANP1MessageType = selectedANP1.getProperty(SpecANP1.MESSAGE_TYPE);
								// set contained N null if message type is not sub
								selectedANP1MessageType.addListener((obs, oldValue, newValue) -> {
									// Leaving Sub, by choice or because the type becomes null,
									// drops the container relation.
									if (newValue != SpecANP1.MessageType.Sub)
										selectedANP1.setField(SpecANP1.REL_CONTAINED_ANP1, null);
								});
								// Message type of the selected ANP1's container, as filled by
								// PossibleNCatalog.sendFillDetailsQuery; it enables the file
								// options for Sub messages.
								ObjectProperty<SpecANP1.MessageType> selectedANP1ContainedANP1MessageType = selectedANP1
										.getProperty(SpecANP1.REL_CONTAINED_ANP1)
										.getProperty(SpecANP1.MESSAGE_TYPE);
								
								// set vertical orientation
								setOrientation(Orientation.VERTICAL);
								
								// remove context box and search bar
								getVPOList().getChildren().remove(getVPOList().getContextBox());
								getVPOList().getChildren().remove(getVPOList().getSearchBar());
								
								// get delete ANP1 button and bind deletion to contained value
								Button btnDeleteANP1 = (Button)getVPOList().getNewDeleteBox().getChildren().get(1);
								// Assumes the delete button is the second child of the new/delete
								// box; its original handler is kept and wrapped below.
								EventHandler<ActionEvent> deleteANP1Action = btnDeleteANP1.getOnAction();
								// The replacement handler first checks CONTAINED_BY_ANP1, which is
								// set by PossibleNCatalog.sendFillDetailsQuery when other ANP1
								// objects use this one as container.
								btnDeleteANP1.setOnAction(event -> {
									// A contained ANP1 is not deleted; an information dialog is
									// shown instead, and otherwise the original delete action
									// runs.
									if (selectedANP1.getField(PossibleNCatalog.CONTAINED_BY_ANP1)) {
										DialogHelper.dialog(Alert.AlertType.INFORMATION, "Hinweis", "Die mögliche Nachricht kann nicht gelöscht werden, da sie Unternachrichten hat.", getScene().getWindow());
									} else
										deleteANP1Action.handle(event);
								});
								// and remove tabs from details box
								getVbxObjectDetails().setReduced();
								
								// and remove all static columns of the object table
								getVPOList().getObjectTable().getColumns().clear();
																				
								// customize object table
								TreeTableColumn<VPlanObjectProperty, String> tclMessageType = new TreeTableColumn<VPlanObjectProperty, String>("Nachrichtenart");
								ComponentUtils.setColumnMinWidthByTextWidth(tclMessageType);
								// The message type cell passes the row and
								// CONTAINED_ANP1_MESSAGE_TYPE to DataUtils, so sub rows can show
								// their container's type as filled by sendFillListQuery.
								tclMessageType.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(DataUtils.getANP1MessageTypeDisplayTitle(cellData.getValue().getValue(), PossibleNCatalog.CONTAINED_ANP1_MESSAGE_TYPE)));
								getVPOList().getObjectTable().getColumns().add(tclMessageType);
								getVPOList().getObjectTable().addColumn(SpecANP1.REL_POSSIBLE_N.grvSelf(), "Mögliche Nachricht");
								getVPOList().getObjectTable().addColumn(SpecANP1.RULE_DETERMINATION_BY_CHANNEL, "Kanal\n2Regel");
								getVPOList().getObjectTable().addColumn(SpecANP1.INPUT_MESSAGE_IS_FILE, "In2Akte");
								getVPOList().getObjectTable().addColumn(SpecANP1.FILE_IS_OUTPUT_MESSAGE, "Akte\n2Out");
								getVPOList().getObjectTable().addColumn(SpecANP1.CHECK_INPUT_CHANNEL, "Check\nKanal");
								getVPOList().getObjectTable().addColumn(SpecANP1.CHECK_MESSAGE, "Check\nNachricht");
								// Sorting by header click is switched off for every column; the
								// table sorts only through the policy set next.
								getVPOList().getObjectTable().getColumns().forEach(col -> col.setSortable(false));
								// DataUtils.ANP1_SORTING_POLICY decides the row order.
								getVPOList().getObjectTable().setSortPolicy(DataUtils.ANP1_SORTING_POLICY);
								
								// add catalogs for possible N relation
								relationFieldCatalogs.put(SpecANP1.REL_POSSIBLE_N.grvSelf(), new VPlanObjectCatalog(ObjectClass.N));
								// Separate N catalogs back the details box and the new-ANP1
								// dialog.
								newObjectRelationFieldCatalogs.put(SpecANP1.REL_POSSIBLE_N.grvSelf(), new VPlanObjectCatalog(ObjectClass.N));
								// add catalogs for contained N relation
								relationFieldCatalogs.put(SpecANP1.REL_CONTAINED_ANP1.grvSelf(), new ANP1ContainedANP1Catalog(selectedAP4));
								// Container candidates for both the details box and the dialog are
								// ANP1 objects of the same AP4 with message types that match its
								// involvement type.
								newObjectRelationFieldCatalogs.put(SpecANP1.REL_CONTAINED_ANP1.grvSelf(), new ANP1ContainedANP1Catalog(selectedAP4));							
								
								// disable save button if message type is sub and no contained v plan object in possible N is set
								DetailsGridPane anp1Details = getVbxObjectDetails().getDetailsGrid();
								// Saving is blocked while the selected ANP1 is Sub and its
								// container relation is empty, so a sub message can't be stored
								// without a container.
								getVbxObjectDetails().btnSaveDisable().bind(selectedANP1MessageType.isEqualTo(SpecANP1.MessageType.Sub)
										.and(selectedANP1.getProperty(SpecANP1.REL_CONTAINED_ANP1).containsNullProperty()));
								
								// add message type choice-box filtered by selected involvement type
								FilteredList<SpecANP1.MessageType> messageTypes = new FilteredList<>(FXCollections.observableArrayList(SpecANP1.MessageType.values()));
								// The message types offered follow the AP4's involvement type
								// through
								// DataUtils.AP4_INVOLVEMENT_TYPE_TO_POSSIBLE_ANP1_MESSAGE_TYPES; a
								// null type empties the list. The predicate is only set on a
								// change, and until then the FilteredList has no predicate and
								// shows every MessageType.
								selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE).addListener((ChangeListener<SpecAP4.InvolvementType>)(obs, oldValue, newValue) -> 
										messageTypes.setPredicate(mt -> newValue != null && DataUtils.AP4_INVOLVEMENT_TYPE_TO_POSSIBLE_ANP1_MESSAGE_TYPES.get(newValue).contains(mt)));
								// The choice box shows the filtered list, so its items shrink and
								// grow with the involvement type.
								ChoiceBox<SpecANP1.MessageType> chbMessageType = new ChoiceBox<SpecANP1.MessageType>(messageTypes);
								Label lblMessageType = new Label(SpecANP1.MESSAGE_TYPE.getDisplayTitle());
								lblMessageType.disableProperty().bind(chbMessageType.disableProperty());
								// Disabled when no type is offered or when the ANP1 is used as
								// container by others, since changing its type would break those
								// subs.
								chbMessageType.disableProperty().bind(Bindings.isEmpty(chbMessageType.getItems())
										.or(BooleanProperty.booleanProperty(selectedANP1.getProperty(PossibleNCatalog.CONTAINED_BY_ANP1))));
								// Two-way: choosing a type writes MESSAGE_TYPE of the selected
								// ANP1 and fires the listeners that clear dependent fields.
								chbMessageType.valueProperty().bindBidirectional(selectedANP1MessageType);
								anp1Details.addRow(lblMessageType, chbMessageType);							
								
								// add possible N box
								RefObjectBox possibleNBox = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecANP1.REL_POSSIBLE_N.grvSelf()), selectedANP1, 
										SpecANP1.REL_POSSIBLE_N,
										"Mögliche Nachricht wählen",
										"Verfügbare Nachrichten",
										this);
								// The possible N box edits REL_POSSIBLE_N of the selected ANP1,
								// with custom dialog captions and this view passed as owner.
								anp1Details.addRow(new Label("Mögliche Nachricht"), possibleNBox);
								
								// add context buttons for possible N relation
								ap4View.addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(
								SpecANP1.REL_BELONGS_TO_AP4.grvOther(), SpecANP1.REL_POSSIBLE_N.grvSelf())),
								getContextButtons(SpecANP1.REL_POSSIBLE_N));
								
								// add contained N box depending on selected ANP1
								RefObjectBox containedANP1Box = RefObjectBox.createRefObjBox(relationFieldCatalogs.get(SpecANP1.REL_CONTAINED_ANP1.grvSelf()), selectedANP1, 
										SpecANP1.REL_CONTAINED_ANP1,
										"Containernachricht wählen",
										"Verfügbare mögliche Nachrichten");
								// Shows an empty text when the container has no message type,
								// otherwise "abbreviation - possible N", using the fields put on
								// the container by sendFillDetailsQuery.
								containedANP1Box.getObjectDisplay().setTextFactory(obj -> {
									VPlanObjectProperty containedANP1 = obj;
									return containedANP1.getField(SpecANP1.MESSAGE_TYPE) == null ? "" : String.format("%s - %s",
											containedANP1.getField(SpecANP1.MESSAGE_TYPE).getAbbreviation(),
											VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(containedANP1.getProperty(SpecANP1.REL_POSSIBLE_N)));
								});
								// disable choose contained ANP1 button depending on message type
								containedANP1Box.disableProperty().bind(chbMessageType.valueProperty().isNotEqualTo(SpecANP1.MessageType.Sub));
								// Whenever the box becomes disabled, that is the message type is
								// no longer Sub, the container relation is cleared.
								containedANP1Box.disableProperty().addListener((obs, oldValue, newValue) -> {
									if (newValue)
										selectedANP1.setField(SpecANP1.REL_CONTAINED_ANP1, null);
								});
								// customize in selection dialog
								VPlanObjectTreeTableView containedANP1Table = (VPlanObjectTreeTableView)containedANP1Box
										.getDialog()
										.getViewModelCatalog()
										.getControl();
								// The container selection table is rebuilt with the message type
								// column and the possible N relation column.
								containedANP1Table.getColumns().clear();
								TreeTableColumn<VPlanObjectProperty, String> tclContainedMessageType = new TreeTableColumn<VPlanObjectProperty, String>("Nachrichtenart");
								ComponentUtils.setColumnMinWidthByTextWidth(tclContainedMessageType);
								tclContainedMessageType.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(DataUtils.getANP1MessageTypeDisplayTitle(cellData.getValue().getValue(), PossibleNCatalog.CONTAINED_ANP1_MESSAGE_TYPE)));
								containedANP1Table.getColumns().add(tclContainedMessageType);
								containedANP1Table.addColumn(SpecANP1.REL_POSSIBLE_N.grvSelf());							
								// bind label disable state to contained ANP1 box
								Label lblContainedANP1 = new Label("Containernachricht");
								lblContainedANP1.disableProperty().bind(containedANP1Box.disableProperty());
								anp1Details.addRow(lblContainedANP1, containedANP1Box);
								
								// add xpath to contained ANP1 text area 
								MultiLineTextArea txaXPathInSourceContainerANP1 = new MultiLineTextArea();
								// XPath text for the contained ANP1, editable only while the
								// message type is Sub.
								txaXPathInSourceContainerANP1.textProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.XPATH_TO_CONTAINED_ANP1));
								// enable only for sub ANP1
								txaXPathInSourceContainerANP1.disableProperty().bind(selectedANP1.getProperty(SpecANP1.MESSAGE_TYPE).isNotEqualTo(SpecANP1.MessageType.Sub));
								Label lblXPathInSourceContainerANP1 = new Label(SpecANP1.XPATH_TO_CONTAINED_ANP1.getDisplayTitle());
								lblXPathInSourceContainerANP1.disableProperty().bind(txaXPathInSourceContainerANP1.disableProperty());
								anp1Details.addRow(lblXPathInSourceContainerANP1, txaXPathInSourceContainerANP1);
								
								// add subject configuration fields to possible N
								TextArea txaSubjectConfigurationFields = new MultiLineTextArea();
								txaSubjectConfigurationFields.textProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.SUBJECT_CONFIGURATION_FIELDS));
								anp1Details.addRow(new Label(SpecANP1.SUBJECT_CONFIGURATION_FIELDS.getDisplayTitle()), txaSubjectConfigurationFields);
								
								// add options
								CheckBox cbxRuleDeterminationByChannel = new CheckBox(SpecANP1.RULE_DETERMINATION_BY_CHANNEL.getDisplayTitle());
								cbxRuleDeterminationByChannel.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.RULE_DETERMINATION_BY_CHANNEL));
								// Rule determination by channel applies only to In and UdIn.
								cbxRuleDeterminationByChannel.disableProperty().bind(selectedANP1MessageType.isNotEqualTo(SpecANP1.MessageType.In)
										.and(selectedANP1MessageType.isNotEqualTo(SpecANP1.MessageType.UdIn)));
																
								CheckBox cbxInputMessageIsFile = new CheckBox(SpecANP1.INPUT_MESSAGE_IS_FILE.getDisplayTitle());
								cbxInputMessageIsFile.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.INPUT_MESSAGE_IS_FILE));
								// Input-is-file applies to In and UdIn, and to Sub when the
								// container's type is In or UdIn; for example a Sub whose
								// container is UdIn enables it, while one whose container is Out
								// does not.
								cbxInputMessageIsFile.disableProperty().bind(Bindings.not(selectedANP1MessageType.isEqualTo(SpecANP1.MessageType.In)
										.or(selectedANP1MessageType.isEqualTo(SpecANP1.MessageType.UdIn))
										.or(selectedANP1MessageType.isEqualTo(SpecANP1.MessageType.Sub)
												.and(selectedANP1ContainedANP1MessageType.isEqualTo(SpecANP1.MessageType.In)
												.or(selectedANP1ContainedANP1MessageType.isEqualTo(SpecANP1.MessageType.UdIn))))));
								
								CheckBox cbxFileIsOutputMessage = new CheckBox(SpecANP1.FILE_IS_OUTPUT_MESSAGE.getDisplayTitle());
								cbxFileIsOutputMessage.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.FILE_IS_OUTPUT_MESSAGE));
								// File-is-output mirrors the input rule: Out and UdOut, or Sub
								// with an Out or UdOut container.
								cbxFileIsOutputMessage.disableProperty().bind(Bindings.not(selectedANP1MessageType.isEqualTo(SpecANP1.MessageType.Out)
										.or(selectedANP1MessageType.isEqualTo(SpecANP1.MessageType.UdOut))
										.or(selectedANP1MessageType.isEqualTo(SpecANP1.MessageType.Sub)
												.and(selectedANP1ContainedANP1MessageType.isEqualTo(SpecANP1.MessageType.Out)
												.or(selectedANP1ContainedANP1MessageType.isEqualTo(SpecANP1.MessageType.UdOut))))));
																
								// NO_TRANSFORMATION and CHECK_MESSAGE have no disable binding and
								// stay enabled for every message type.
								CheckBox cbxNoTransformation = new CheckBox(SpecANP1.NO_TRANSFORMATION.getDisplayTitle());
								cbxNoTransformation.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.NO_TRANSFORMATION));
								CheckBox cbxCheckInputChannel = new CheckBox(SpecANP1.CHECK_INPUT_CHANNEL.getDisplayTitle());
								cbxCheckInputChannel.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.CHECK_INPUT_CHANNEL));
								cbxCheckInputChannel.disableProperty().bind(selectedANP1MessageType.isNotEqualTo(SpecANP1.MessageType.In)
										.and(selectedANP1MessageType.isNotEqualTo(SpecANP1.MessageType.UdIn)));
								CheckBox cbxCheckMessage = new CheckBox(SpecANP1.CHECK_MESSAGE.getDisplayTitle());
								cbxCheckMessage.selectedProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.CHECK_MESSAGE));
								
								FlowPane flpOptions = new FlowPane(cbxRuleDeterminationByChannel, cbxInputMessageIsFile, cbxNoTransformation, cbxFileIsOutputMessage, cbxCheckInputChannel, cbxCheckMessage);
								// Right-to-left orientation places each check box after its text.
								flpOptions.getChildren().forEach(node -> node.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT));
								flpOptions.setHgap(20);
								flpOptions.setVgap(ap4Details.getVgap());
								flpOptions.setPadding(new Insets(15,0,15,0));
								anp1Details.addRow(new Label("Optionen"), flpOptions); 
								// reset options depending on message type
								selectedANP1MessageType.addListener((obs, oldValue, newValue) -> {
									// Any type other than In or UdIn clears the three input
									// options; for example switching from In to Sub clears them,
									// even though input-is-file stays enabled for a Sub with an In
									// container.
									if (newValue != SpecANP1.MessageType.In && newValue != SpecANP1.MessageType.UdIn) {
										selectedANP1.setField(SpecANP1.RULE_DETERMINATION_BY_CHANNEL, null);
										selectedANP1.setField(SpecANP1.INPUT_MESSAGE_IS_FILE, null);
										selectedANP1.setField(SpecANP1.CHECK_INPUT_CHANNEL, null);
									}
									// Any type other than Out or UdOut clears
									// FILE_IS_OUTPUT_MESSAGE.
									if (newValue != SpecANP1.MessageType.Out && newValue != SpecANP1.MessageType.UdOut)
										selectedANP1.setField(SpecANP1.FILE_IS_OUTPUT_MESSAGE, null);
								});
								
								TextField txfPathToCheckFiles = new TextField();
								txfPathToCheckFiles.textProperty().bindBidirectional(selectedANP1.getProperty(SpecANP1.PATH_TO_CHECK_FILES));
								anp1Details.addRow(new Label(SpecANP1.PATH_TO_CHECK_FILES.getDisplayTitle()), txfPathToCheckFiles);							
								
								// The initializer discards the dialog it receives and builds a new
								// ANP1 dialog with possible N, message type and container inputs.
								getVPOList().setNewVPODialogInitializer(dialog -> {
									// add new possible N relation
									dialog = new NewVPlanObjectDialog(ObjectClass.ANP1);
									dialog.addVPlanObjectChoice("Mögliche Nachricht", SpecANP1.REL_POSSIBLE_N, newObjectRelationFieldCatalogs.get(SpecANP1.REL_POSSIBLE_N.grvSelf()));
									
									// add message type choice-box
									ChoiceBox<SpecANP1.MessageType> chbMessagType = new ChoiceBox<>();
									// The dialog's own choice box is disabled when no message type
									// is offered.
									chbMessagType.disableProperty().bind(Bindings.isEmpty(chbMessagType.getItems()));
									// Its items mirror the filtered list of the details choice
									// box, so the dialog offers the same types allowed by the
									// AP4's involvement type.
									Bindings.bindContent(chbMessagType.getItems(), chbMessageType.getItems());
									dialog.addInputNode(SpecANP1.MESSAGE_TYPE.getDisplayTitle(), chbMessagType);
									// OK is blocked while types are offered but none is chosen.
									dialog.addOKDisableCondition(Bindings.isNotEmpty(chbMessagType.getItems())
											.and(chbMessagType.valueProperty().isNull())
									);
									// Cancel clears the chosen type so the next opening of the
									// dialog starts empty.
									dialog.addCancelEventHandler(event -> chbMessagType.getSelectionModel().clearSelection());
									dialog.addResultModifier(vpop -> vpop.setField(SpecANP1.MESSAGE_TYPE, chbMessagType.getValue()));
									
									// add input choice dialog for contained ANP1
									RefObjectBox containerANP1Box = RefObjectBox.createRefObjBox(newObjectRelationFieldCatalogs.get(SpecANP1.REL_CONTAINED_ANP1.grvSelf()), 
											new VPlanObjectProperty(), SpecANP1.REL_CONTAINED_ANP1.grvSelf());
									// The container input is enabled only for Sub, matching the
									// details pane.
									containerANP1Box.disableProperty().bind(chbMessagType.valueProperty().isNotEqualTo(SpecANP1.MessageType.Sub));
									// customize container ANP1 prompt text
									containerANP1Box.getObjectDisplay().setTextFactory(obj -> {
										VPlanObjectProperty containerANP1 = obj;
										return containerANP1.getField(SpecANP1.MESSAGE_TYPE) == null ? "" : String.format("%s - %s",
												containerANP1.getField(SpecANP1.MESSAGE_TYPE).getAbbreviation(),
												VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(containerANP1.getProperty(SpecANP1.REL_POSSIBLE_N)));
									});
									// customize in selection dialog
									VPlanObjectTreeTableView containerANP1Table = (VPlanObjectTreeTableView)containerANP1Box
											.getDialog()
											.getViewModelCatalog()
											.getControl();
									containerANP1Table.getColumns().clear();
									TreeTableColumn<VPlanObjectProperty, String> tclContainerMessageType = new TreeTableColumn<VPlanObjectProperty, String>("Nachrichtenart");
									ComponentUtils.setColumnMinWidthByTextWidth(tclContainerMessageType);
									tclContainerMessageType.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(DataUtils.getANP1MessageTypeDisplayTitle(cellData.getValue().getValue(), PossibleNCatalog.CONTAINED_ANP1_MESSAGE_TYPE)));
									containerANP1Table.getColumns().add(tclContainerMessageType);
									containerANP1Table.addColumn(SpecANP1.REL_POSSIBLE_N.grvSelf());
									dialog.addInputNode(SpecANP1.REL_CONTAINED_ANP1.getDisplayTitleSelf(), containerANP1Box);
									// Cancel also clears the chosen container.
									dialog.addCancelEventHandler(event -> containerANP1Box.refObjectProperty().set(null));
									// OK is blocked while Sub is chosen and no container is set.
									dialog.addOKDisableCondition(Bindings.and(
											chbMessagType.valueProperty().isEqualTo(SpecANP1.MessageType.Sub),
											containerANP1Box.refObjectProperty().containsNullProperty()) 
									);
									
									// The container is written only while its box is enabled, that
									// is for Sub; otherwise the relation is left unset.
									dialog.addResultModifier(vpop -> { 
										if (!containerANP1Box.isDisable())
											vpop.setField(SpecANP1.REL_CONTAINED_ANP1, containerANP1Box.refObjectProperty().get());
									});
									// Every new ANP1 belongs to the selected AP4.
									dialog.addResultModifier(vpop -> vpop.setField(SpecANP1.REL_BELONGS_TO_AP4, selectedAP4.get()));
									// Title built by DataUtils from the AP4's VPLAN id and the
									// chosen possible N's VPLAN id.
									dialog.addResultModifier(vpop -> vpop.setTitle(DataUtils.getANP1Title(selectedAP4.getVPlanID(), vpop.getField(SpecANP1.REL_POSSIBLE_N).getVplanID())));
									return dialog;
								});
							}
						};
						
						// Adds the ANP1 view to the AP4 details with the context buttons of the
						// possible N relation.
						addDetailsBox("Mögliche Nachrichten", getContextButtons(SpecANP1.REL_POSSIBLE_N), possibleNView, true);
						
						// add context buttons for possible messages which belong to AP4
						addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(
								SpecANP1.REL_BELONGS_TO_AP4.grvOther(), SpecANP1.REL_POSSIBLE_N.grvSelf())
						));
						/***** add inner sub view for supporting software components, depending on assigned AP4 *****/
						
						addVPOTable(
								SpecAP4I.REL_SUPPORTING_SK.grvSelf(), 
								new ReferentialVPlanObjectCatalog(Arrays.asList(
										SpecAP4I.REL_BELONGS_TO_AP4.grvOther(),
										SpecAP4I.REL_SUPPORTING_SK.grvSelf())
								), "Unterstützende Softwarekomponenten");
						
						// add context buttons for supporting software components
						addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvOther(), SpecAP4I.REL_SUPPORTING_SK.grvSelf())));

						
						// New-AP4 dialog: involved SKT choice, involvement type field and involved
						// ZP1 box; the result is linked to the selected A.
						getVPOList().setNewVPODialogInitializer(dialog -> {
							// add new choice dialog for involved SKT
							dialog = new NewVPlanObjectDialog(ObjectClass.AP4);
							// The SKT choice is set up from the relation alone.
							dialog.addVPlanObjectChoice(SpecAP4.REL_INVOLVED_SKT);
							dialog.addField(SpecAP4.INVOLVEMENT_TYPE.getDisplayTitle(), SpecAP4.INVOLVEMENT_TYPE);
							// add new choice dialog for involved ZP1
							RefObjectBox involvedZP1BoxNew = RefObjectBox.createRefObjBox(newObjectRelationFieldCatalogs.get(SpecAP4.REL_INVOLVED_ZP1.grvSelf()), 
									new VPlanObjectProperty(), SpecAP4.REL_INVOLVED_ZP1.grvSelf());
							// customize involved ZP1 prompt text
							involvedZP1BoxNew.getObjectDisplay().setTextFactory(obj -> {
								VPlanObjectProperty zp1 = obj;
								return zp1.containsNullProperty().get() ? "" : 
									zp1.getField(SpecZP1.JURISDICTION_TYPE).getAbbreviation() + 
									" - " + VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(zp1.getProperty(SpecZP1.REL_BASED_ON_FR));   
							});
							involvedZP1BoxNew.getDialog().getObjectTable().getColumns().clear();
							involvedZP1BoxNew.getDialog().getObjectTable().addColumn(SpecZP1.JURISDICTION_TYPE);
							involvedZP1BoxNew.getDialog().getObjectTable().getColumns().add(new MetaDataFieldColumn(SpecVPlanObject.VPLAN_ID, SpecZP1.REL_BASED_ON_FR));
							involvedZP1BoxNew.getDialog().getObjectTable().getColumns().add(new MetaDataFieldColumn(DataUtils.DISPLAY_TITLE, SpecZP1.REL_BASED_ON_FR));
							dialog.addInputNode(SpecAP4.REL_INVOLVED_ZP1.getDisplayTitleSelf(), involvedZP1BoxNew);
							// Cancel clears the chosen ZP1 so the next dialog starts empty.
							dialog.addCancelEventHandler(event -> involvedZP1BoxNew.refObjectProperty().set(null));
							dialog.addResultModifier(vpop -> vpop.setField(SpecAP4.REL_INVOLVED_ZP1, involvedZP1BoxNew.refObjectProperty().get()));
							// The new AP4 is always involved in the A selected when the dialog
							// closes.
							dialog.addResultModifier(vpop -> vpop.setField(SpecAP4.REL_INVOLVED_IN_A, selectedA.get()));
							// The title combines the chosen SKT's VPLAN id with the selected A's
							// VPLAN id through DataUtils.
							dialog.addResultModifier(vpop -> vpop.setTitle(DataUtils.getAP4Title(vpop.getField(SpecAP4.REL_INVOLVED_SKT).getVplanID(), selectedA.getVPlanID())));
							return dialog;
						});
					}
				};
				
				// Adds the AP4 view to the A details with the involved SKT context buttons.
				addDetailsBox("Beteiligte Softwarekomponententypen", getContextButtons(SpecAP4.REL_INVOLVED_SKT), involvedSKTView, true);	
				// add context buttons for Involved SKT for involved A relations
				addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecAP4.REL_INVOLVED_IN_A.grvOther(), SpecAP4.REL_INVOLVED_SKT.grvSelf())));

				// New-A dialog: the regular dialog for the class plus an example text area.
				getVPOList().setNewVPODialogInitializer(dialog -> {
					// add new choice dialog for assigned A-objects
					dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog(getObjectClass());
					dialog.addFieldStringTextArea(SpecA.EXAMPLE, true);
					// Each new A gets the currently selected AS as parent.
					dialog.addResultModifier(vpop -> vpop.setField(SpecA.REL_PARENT_AS, selectedAS.get()));
					return dialog;
				});			
			}
		};
		// Adds the A view to the AS details under the display title of the AS side of
		// REL_PARENT_AS.
		addDetailsBox(SpecA.REL_PARENT_AS.getDisplayTitleOther(), assignedAView, true);
		
		/***** add inner sub view for AS involved SKT *****/
		
		ASInvolvedSKTCatalog asInvolvedSKTCat = new ASInvolvedSKTCatalog(selectedAS);
		// Read-only view of every AP4 below the AS; null captions are passed since its new and
		// delete buttons are removed below.
		VPlanObjectView asInvolvedSKTView = new VPlanObjectView(
				asInvolvedSKTCat, 
				ObjectClass.AP4, 
				null, 
				null) {
			@Override
			protected void initialize() {
				// Laid out like the AP4 view but with no editing: no new/delete box, immutable
				// details and non-editable fields.
				setOrientation(Orientation.VERTICAL);
				
				// set minimum and preferred height of the object table
				getVPOList().getObjectTable().setMinHeight(150d);
				getVPOList().getObjectTable().setPrefHeight(250d);				
				// remove context box and search bar
				getVPOList().getChildren().remove(getVPOList().getContextBox());
				getVPOList().getChildren().remove(getVPOList().getSearchBar());
				// remove new delete button
				getVPOList().getChildren().remove(getVPOList().getNewDeleteBox());				
				// and set minimize enabled
				setVPOListMinimizeEnabled(true);
				// and set immutable
				getVbxObjectDetails().setImmutable();
				// Details are both immutable and reduced to the grid pane.
				getVbxObjectDetails().setReduced();
				
				// and remove all static columns of the object table
				getVPOList().getObjectTable().getColumns().clear();
				
				TreeTableColumn<VPlanObjectProperty, String> tclInvolvementType = new TreeTableColumn<VPlanObjectProperty, String>("Beteiligungsart");
				ComponentUtils.setColumnMinWidthByTextWidth(tclInvolvementType);
				// Shows the involvement type abbreviation, or an empty text when the AP4 has none.
				tclInvolvementType.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(Optional.ofNullable(cellData.getValue().getValue().<SpecAP4.InvolvementType>getField(SpecAP4.INVOLVEMENT_TYPE))
						.map(SpecAP4.InvolvementType::getAbbreviation).orElse("")));
				getVPOList().getObjectTable().getColumns().add(tclInvolvementType);
				getVPOList().getObjectTable().addColumn(SpecAP4.REL_INVOLVED_SKT.grvSelf());			
	
				// get selected AP4
				VPlanObjectProperty selectedAP4 = getViewModelCatalog().selectedItemProperty();
				
				DetailsGridPane ap4Details = getVbxObjectDetails().getDetailsGrid();
	
				// Plain displays instead of RefObjectBox, so the involved SKT and involved A can
				// be seen but not changed.
				VPlanObjectDisplay involvedSKTBox = new VPlanObjectDisplay(selectedAP4.getProperty(SpecAP4.REL_INVOLVED_SKT));
				ap4Details.addRow(new Label(SpecAP4.REL_INVOLVED_SKT.getDisplayTitleSelf()), involvedSKTBox);
	
				VPlanObjectDisplay involvedInABox = new VPlanObjectDisplay(selectedAP4.getProperty(SpecAP4.REL_INVOLVED_IN_A));
				ap4Details.addRow(new Label(SpecAP4.REL_INVOLVED_IN_A.getDisplayTitleSelf()), involvedInABox);
				
				// add involvement type label according to selected AP4
				ObjectProperty<SpecAP4.InvolvementType> selectedAP4InvolvementType = selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE);
				Label lblInvolvementType = new Label();
				// The label shows the involvement type as a string and follows the selection.
				lblInvolvementType.textProperty().bind(selectedAP4InvolvementType.asString());			
				Label lblInvolvementTypeTitle = new Label(SpecAP4.INVOLVEMENT_TYPE.getDisplayTitle());
				
				// add order number of involvement for support service and SKT that receives
				IntegerTextField itxInvolvementTypeOrderNumber = new IntegerTextField();
				// Bound both ways, but setEditable(false) keeps the user from typing; the same
				// holds for the two file identifier fields below.
				itxInvolvementTypeOrderNumber.setEditable(false);
				CustomBindings.bindBidirectionalStringInteger(itxInvolvementTypeOrderNumber.textProperty(), selectedAP4.getProperty(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER));
				HBox hbxInvolvementTypeOrderNumber = new HBox(20, new Label(SpecAP4.INVOLVEMENT_TYPE_ORDER_NUMBER.getDisplayTitle()), itxInvolvementTypeOrderNumber);
				hbxInvolvementTypeOrderNumber.setAlignment(Pos.CENTER_LEFT);
				hbxInvolvementTypeOrderNumber.disableProperty().bind(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SupportService)
						.and(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SKTReceives)));
				
				HBox hbxInvolvementType = new HBox(30, lblInvolvementType, hbxInvolvementTypeOrderNumber);
				hbxInvolvementType.setAlignment(Pos.CENTER_LEFT);
				ap4Details.addRow(lblInvolvementTypeTitle, hbxInvolvementType);
				
				// add request and generated file(-identifier) of involved SKT
				// add request file
				Label lblUsedFileIdentifier = new Label(SpecAP4.USED_FILE_IDENTIFIER.getDisplayTitle());
				TextField txfUsedFileIdentifier = new TextField();
				txfUsedFileIdentifier.setEditable(false);
				txfUsedFileIdentifier.textProperty().bindBidirectional(selectedAP4.getProperty(SpecAP4.USED_FILE_IDENTIFIER));
				// add generated file
				Label lblGeneratedFileIdentifier = new Label(SpecAP4.GENERATED_FILE_IDENTIFIER.getDisplayTitle());
				TextField txfGeneratedFileIdentifier = new TextField();
				txfGeneratedFileIdentifier.setEditable(false);
				txfGeneratedFileIdentifier.textProperty().bindBidirectional(selectedAP4.getProperty(SpecAP4.GENERATED_FILE_IDENTIFIER));
				HBox hbxGeneratedFileIdentifier = new HBox(20, lblGeneratedFileIdentifier, txfGeneratedFileIdentifier);
				hbxGeneratedFileIdentifier.setAlignment(Pos.CENTER_LEFT);
				hbxGeneratedFileIdentifier.disableProperty().bind(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SupportService));
				
				// assemble request and generated file(-identifier) elements
				HBox hbxFileIdentifiers = new HBox(30, txfUsedFileIdentifier, hbxGeneratedFileIdentifier);
				lblUsedFileIdentifier.disableProperty().bind(hbxFileIdentifiers.disableProperty());
				hbxFileIdentifiers.disableProperty().bind(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SKTReceives)
						.and(selectedAP4InvolvementType.isNotEqualTo(SpecAP4.InvolvementType.SupportService)));
				ap4Details.addRow(
						lblUsedFileIdentifier,
						hbxFileIdentifiers				
				);
				
				// The display is given the whole AP4; its text factory ignores its argument and
				// reads the captured ZP1 property and the AP4's own REL_BASED_ON_FR field, where
				// ASInvolvedSKTCatalog's extra detail queries are read from.
				VPlanObjectDisplay involvedZP1Box = new VPlanObjectDisplay(selectedAP4);
				VPlanObjectProperty involvedZP1 = selectedAP4.getProperty(SpecAP4.REL_INVOLVED_ZP1);
				// Empty text when the AP4 has no ZP1, otherwise "jurisdiction abbreviation - FR
				// text".
				involvedZP1Box.setTextFactory(obj -> involvedZP1.containsNullProperty().get() ? "" : 
					involvedZP1.getField(SpecZP1.JURISDICTION_TYPE).getAbbreviation() + 
					" - " + VPlanObjectDisplay.DEFAULT_TEXT_FACTORY.call(selectedAP4.getProperty(SpecZP1.REL_BASED_ON_FR)));  
				ap4Details.addRow(new Label(SpecAP4.REL_INVOLVED_ZP1.getDisplayTitleSelf()), involvedZP1Box);
				
				/**** add inner sub view for supporting SK ****/
				
				ASSupportingSKCatalog asSupportingSKCat = new ASSupportingSKCatalog();
				// Supporting SK objects of the selected AP4 shown as a table through AP4I, with
				// the matching context buttons.
				addVPOTable(SpecAP4I.REL_SUPPORTING_SK.grvSelf(), asSupportingSKCat, "Unterstützende Softwarekomponenten");
				
				// add context buttons for supporting software components
				addContextRelationForSource(ContextInfo.CONTEXTS.get(Arrays.asList(SpecAP4I.REL_BELONGS_TO_AP4.grvOther(), SpecAP4I.REL_SUPPORTING_SK.grvSelf())));
			}
		};
		
		// Adds the read-only AP4 view to the AS details.
		addDetailsBox("Beteiligte Softwarekomponententypen", getContextButtons(SpecAP4.REL_INVOLVED_SKT), asInvolvedSKTView, true);
		
		/***** add supported L as tree table *****/
		
		VPlanObjectAssignmentTreeTable supportedLTable = addVPOAssignmentTable(SpecAS.REL_SUPPORTED_L.grvSelf());
		// Assignment tables for supported L and involved FR come from the base view; the search
		// bar of each is removed.
		supportedLTable.getChildren().remove(supportedLTable.getSearchBar());
		
		/***** add involved FR as tree table *****/
		
		VPlanObjectAssignmentTreeTable involvedFRTable = addVPOAssignmentTable(SpecAS.REL_INVOLVED_FR.grvSelf());
		involvedFRTable.getChildren().remove(involvedFRTable.getSearchBar());
		
		// The AS list keeps the dialog it is given and only adds the parent AM choice.
		getVPOList().setNewVPODialogInitializer(dialog -> {
			// add new choice dialog for parent AM
			dialog.addVPlanObjectChoice(SpecAS.REL_PARENT_AM);
			return dialog;
		});
	}
}
