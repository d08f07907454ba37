package dialog;

import adapter.VPlanObjectProperty;

import component.vplanobject.MetaDataFieldTreeColumn;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

import javafx.beans.binding.When;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.util.Callback;

import model.data.ClientMetaDataField;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.ConcreteRelationView;
import queries.spec.MetaRelation;
import queries.spec.SpecVN;
import queries.spec.SpecVPlanObject;
import queries.system.RelationResult;

import util.ComponentUtils;
import util.DataUtils;

/**
 * Dialog, welches alle Objekte anzeigt, die das angegeben Objekt verwenden.
 */
public class ObjectUsageDialog extends Dialog<Boolean> {
	/**
	 * MetaDataField für den Metarelationstitel.
	 */
	public static final ClientMetaDataField<String> PARENT_RELATION_TITLE = new ClientMetaDataField<String>() {
		@Override
		public String getDisplayTitle() {
			return "Beziehung";
		}
		@Override
		public Class<String> getType() {
			return String.class;
		}
	};
	/**
	 * MetaDataField für die Kardinalität zur Beziehung.
	 */
	public static final ClientMetaDataField<Boolean> PARENT_RELATION_MANDATORY = new ClientMetaDataField<Boolean>() {
		@Override
		public String getDisplayTitle() {
			return "Pflichtbez.";
		}
		@Override
		public Class<Boolean> getType() {
			return Boolean.class;
		}
	};
	public static final String OBJECT_USED_IN_TEXT = "Das Objekt \"%s\" wird von den folgenden Objekten"
			+ " in den jeweils angegebenen Beziehungen verwendet:";

	private TreeTableView<VPlanObjectProperty> ttvIncomingRelations;
	private Label lblContentText;
	private Label lblHeaderText;
	private CheckBox cbxObjectsToDeleteOnly;

	public ObjectUsageDialog() {
		ttvIncomingRelations = new TreeTableView<>();
		// Spalte für die VPlanID.
		TreeTableColumn<VPlanObjectProperty, String> ttcVPlanID
				= new MetaDataFieldTreeColumn<>(SpecVPlanObject.VPLAN_ID);
		ttcVPlanID.setMinWidth(200d);
		ttvIncomingRelations.getColumns().add(ttcVPlanID);
		ttvIncomingRelations.getSortOrder().add(ttcVPlanID);
		// Spalte für den Titel des Objektes muss manuell überschrieben werden. VNs haben keinen Titel. Für VNs wird der Username verwendet
		TreeTableColumn<VPlanObjectProperty, String> ttcDisplayTitle
				= new MetaDataFieldTreeColumn<>(DataUtils.DISPLAY_TITLE);
		// The default factory is kept before it is replaced so that non-VN rows can delegate to
		// it.
		Callback<TreeTableColumn.CellDataFeatures<VPlanObjectProperty, String>, ObservableValue<String>> displayTitleCellValueFactory
				= ttcDisplayTitle.getCellValueFactory();
		// orElse evaluates the default factory for every row, VN rows included. For VN rows that
		// result is dropped and the username is shown, or an empty string if there is none.
		ttcDisplayTitle.setCellValueFactory((TreeTableColumn.CellDataFeatures<VPlanObjectProperty, String> cellDataFeatures) ->
				Optional.ofNullable(cellDataFeatures.getValue().getValue())
				// Filter für VN-Objekte.
				.filter((VPlanObjectProperty vpop) -> vpop.getField(SpecVPlanObject.OBJECTCLASS) == ObjectClass.VN)
				// Überlagerung der normalen Titel-Spalten-Berechnung.
				.map((VPlanObjectProperty vpop) -> (ObservableValue<String>) new ReadOnlyStringWrapper(Optional.ofNullable(vpop.getField(SpecVN.USERNAME)).orElse("")))
				// Wenn der Filter nicht passt, wird die normale Verarbeitung übernommen.
				.orElse(displayTitleCellValueFactory.call(cellDataFeatures))
		);
		ttvIncomingRelations.getColumns().add(ttcDisplayTitle);
		// Spalte für die UserDefinedID.
		ttvIncomingRelations.getColumns().add(new MetaDataFieldTreeColumn(SpecVPlanObject.USERDEF_ID));
		// Spalte für die Beziehung, mit dessen Hilfe das Objekt die Referenz erreicht.
		TreeTableColumn<VPlanObjectProperty, String> ttcParentRelationTitle
				= new MetaDataFieldTreeColumn<>(PARENT_RELATION_TITLE);
		ttcParentRelationTitle.setMinWidth(250d);
		ttvIncomingRelations.getColumns().add(ttcParentRelationTitle);
		// Spalte, ob die Beziehung Pflicht für die Referenz ist.
		TreeTableColumn<VPlanObjectProperty, Boolean> ttcParentRelationMandatory
				= new MetaDataFieldTreeColumn<>(PARENT_RELATION_MANDATORY);
		ttvIncomingRelations.getColumns().add(ttcParentRelationMandatory);
		// Sortieren nach den Kardinalitäten und Beziehungstitel. Damit die 1er Beziehungen nach oben kommen. (Nur wenn es mindestens ein Element gibt.)
		ttvIncomingRelations.rootProperty().addListener((obs, oldItem, newItem) -> {
			if (newItem != null) {
				// Descending on the Boolean column puts mandatory relations (true) before optional
				// ones.
				ttcParentRelationMandatory.setSortType(TreeTableColumn.SortType.DESCENDING);
				ttcParentRelationTitle.setSortType(TreeTableColumn.SortType.ASCENDING);
				ttcVPlanID.setSortType(TreeTableColumn.SortType.ASCENDING);
				ttvIncomingRelations.getSortOrder().addAll(ttcParentRelationMandatory, ttcParentRelationTitle, ttcVPlanID);
			}
		});
		// Kontextmenüeinträge für den Baum, um den ausgewählten Teilbaum auf- und zuzuklappen.
		MenuItem mitExpandAll = new MenuItem("Alle erweitern");
		mitExpandAll.setOnAction((ActionEvent event) -> {
			ComponentUtils.treeItemSetExpandedRecursively(
					ttvIncomingRelations.getSelectionModel().getSelectedItem(), true);
		});
		MenuItem mitCollapseAll = new MenuItem("Alle reduzieren");
		mitCollapseAll.setOnAction((ActionEvent event) -> {
			ComponentUtils.treeItemSetExpandedRecursively(
					ttvIncomingRelations.getSelectionModel().getSelectedItem(), false);
		});
		// All rows share one context menu. Its actions work on the current selection, not on the
		// row that was clicked.
		ContextMenu cmuRow = new ContextMenu(mitExpandAll, mitCollapseAll);
		// KontextMenü als RowFactory bei Zeilenauswahl.
		ttvIncomingRelations.setRowFactory((TreeTableView<VPlanObjectProperty> ttv) -> {
			TreeTableRow<VPlanObjectProperty> row = new TreeTableRow<>();
			row.setContextMenu(cmuRow);
			return row;
		});
		// Dialog-Inhalt
		lblHeaderText = new Label();
		lblHeaderText.setFont(new Font("System Bold", 14d));
		headerTextProperty().addListener((obs, oldText, newText) -> {
			// Der Kopftext wird im eigenen fetten Label statt im Standard-Header angezeigt.
			if (newText != null) {
				lblHeaderText.setText(newText);
			}
			// Clearing the header text fires this listener again with null. The null check keeps
			// the label's text from being erased.
			setHeaderText(null);
		});
		lblContentText = new Label();
		lblContentText.setWrapText(true);
		// The pane shows custom content, so the content text reaches the user only through this
		// label.
		lblContentText.textProperty().bind(contentTextProperty());
		cbxObjectsToDeleteOnly = new CheckBox("Nur zu löschende Objekte");
		VBox content = new VBox(10d, lblHeaderText, lblContentText, cbxObjectsToDeleteOnly, ttvIncomingRelations);
		VBox.setVgrow(ttvIncomingRelations, Priority.ALWAYS);
		getDialogPane().setContent(content);
		// Eigenschaften des Dialoges.
		this.initModality(Modality.APPLICATION_MODAL);
		setTitle("Eingehende Beziehungen des Objekts");
		setResizable(true);
		// OK maps to true and CANCEL to false. Any other button type gives null.
		setResultConverter((ButtonType bt) -> bt == ButtonType.OK ? true : (bt == ButtonType.CANCEL ? false : null));
		// Schaltflächen des Dialoges.
		getDialogPane().getButtonTypes().clear();
		getDialogPane().getButtonTypes().addAll(ButtonType.CANCEL, ButtonType.OK);
	}

	/**
	 * Setzt das Ergebnis der IncomingRelations vom Objekt und konstruiert
	 * mit den zurückgegebenen Elementen den Baum, welcher im Dialog angezeigt wird.
	 *
	 * @param incomingRelations Incoming-Relations des Objektes.
	 *
	 * @throws NullPointerException wenn die Incoming-Relations null sind.
	 */
	@SuppressWarnings("unchecked")
	public void setUsingObjects(RelationResult.ListIncomingRelations incomingRelations) {
		Objects.requireNonNull(incomingRelations);
		Integer rootTID = incomingRelations.getRootTid();
		Map<Integer, RelationResult.ObjectWithIncomingRelations> objects = incomingRelations.getObjects();
		// rootTID must be a key in objects, otherwise root is null and the next line throws.
		RelationResult.ObjectWithIncomingRelations root = objects.get(rootTID);
		VPlanObject rootObject = root.getObject();
		setContentText(String.format(OBJECT_USED_IN_TEXT, rootObject.getDisplayTitle()));
		// Erstellen der Baumstruktur im Baum.
		TreeItem<VPlanObjectProperty> rootItem = createToDeleteTree(objects, rootTID, false);
		// Both trees are built up front, so the checkbox switches between them without rebuilding.
		// Calling this again rebinds the root to new trees.
		TreeItem<VPlanObjectProperty> rootItemObjectsToDeleteOnly = createToDeleteTree(objects, rootTID, true);
		// Once bound, the root can no longer be set directly.
		ttvIncomingRelations.rootProperty().bind(new When(cbxObjectsToDeleteOnly.selectedProperty())
				.then(rootItemObjectsToDeleteOnly)
				.otherwise(rootItem)
		);
	}

	/**
	 * Erstellt den Baum mit allen Objekten und optional Relationen auf Objekte hin, die auch gelöscht werden müssen wegen eingehenden Pflichtbeziehungen.
	 *
	 * @param objects Mögliche Objekte des Baumes.
	 * @param rootTID Root Primärschlüssel des Anfangsobjektes.
	 * @param deletionCandidatesOnly Ob nur zu löschende Objekte ausgewählt werden sollen.
	 *
	 * @return TreeItem Wurzel des erstellten Baumes.
	 */
	private static TreeItem<VPlanObjectProperty> createToDeleteTree(Map<Integer, RelationResult.ObjectWithIncomingRelations> objects,
	                                                                Integer rootTID, boolean deletionCandidatesOnly) {
		// BFS um den Baum zu erstellen.
		// Anfangswerte belegen.
		Queue<TreeItem<VPlanObjectProperty>> queue = new ArrayDeque<>();
		// TIDs whose incoming relations have already been added. This lets mandatory relation
		// cycles finish. An object reached twice still appears twice, but only its first
		// occurrence, which is the shallowest one because of the breadth-first order, gets
		// children.
		Set<Integer> expandedTIDs = new HashSet<>();
		RelationResult.ObjectWithIncomingRelations currentRelations = objects.get(rootTID);
		// The root carries no PARENT_RELATION_MANDATORY, so the loop checks for it by identity to
		// resolve it anyway.
		VPlanObjectProperty currentVPOP = new VPlanObjectProperty(currentRelations.getObject());
		TreeItem<VPlanObjectProperty> root = new TreeItem<>(currentVPOP);
		queue.add(root);
		while (!queue.isEmpty()) {
			TreeItem<VPlanObjectProperty> current = queue.poll();
			current.setExpanded(true);
			// Anmerkung: Nur die Wurzel und Objekte mit Pflichtbeziehung auf das vorherige Objekt werden weiter aufgelöst.
			if (((boolean) Optional.ofNullable(current.getValue().getField(PARENT_RELATION_MANDATORY)).orElse(false) || (current == root))
					&& expandedTIDs.add(current.getValue().getTID())) {
				// Hole alle Child-Objekte dieses Baumknotens.
				for (ConcreteRelationView crv : objects.get(current.getValue().getTID()).getIncomingRelations()) {
					// Only ONEMANDATORY and MANYMANDATORY count as mandatory.
					boolean isMandatory = DataUtils.CARDINALITY_ONEMANDATORY.or(DataUtils.CARDINALITY_MANYMANDATORY).test(crv);
					// With the filter on, optional relations are left out completely. With it off
					// they appear but are not resolved further, because their node carries
					// PARENT_RELATION_MANDATORY false.
					if (deletionCandidatesOnly && !isMandatory) {
						continue;
					}
					// Erstelle neuen Knoten und füge diesen im Baum an.
					VPlanObjectProperty newValue = new VPlanObjectProperty(objects.get(crv.getTid()).getObject());
					// This flag decides whether the node's own users are resolved in the loop
					// above. It also drives the mandatory column and its sort.
					newValue.setField(PARENT_RELATION_MANDATORY, isMandatory);
					MetaRelation relation = crv.getMetaRelation();
					MetaRelation.Position position = crv.getPosition();
					// Falls dieser Metarelationstitel nicht gesetzt wurde oder "?" ist, wird er aus den Objektklassen gebildet.
					String relationTitle = relation.getDisplayTitle(position);
					if ((relationTitle == null) || relationTitle.equals("?")) {
						// Fallback title built from the two object classes, as
						// PartnerClass<<OwnClass for many-cardinalities and PartnerClass<OwnClass
						// otherwise.
						relationTitle = relation.getObjectClass(position.getPartner()).name()
								+ (DataUtils.CARDINALITY_MANY_OR_MANYMANDATORY.test(crv) ? "<<" : "<")
								+ relation.getObjectClass(position).name();
					}
					newValue.setField(PARENT_RELATION_TITLE, relationTitle);
					TreeItem<VPlanObjectProperty> newNode = new TreeItem<>(newValue);
					current.getChildren().add(newNode);
					queue.add(newNode);
				}
			}
		}
		return root;
	}
}
