/*
 * Offers an object-class picker for object management: the user first picks a partition in a
 * choice box, then a plan and an object class from the superclass controls, which stay disabled
 * until a partition is set. The offered classes are all ObjectClass values minus a fixed exclusion
 * set, grouped by partition and then by plan.
 */
package lpt;

import static queries.data.ObjectClass.*;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import component.PlanObjectClassSelection;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

import queries.data.ObjectClass;
import queries.data.ObjectPartition;
import queries.data.Plan;

import util.ComponentUtils;

public class ObjectManagementOCSelection extends PlanObjectClassSelection<ObjectPartition> {

	/**
	 * Classes listed here are never offered; the constructor subtracts this set from all
	 * ObjectClass values.
	 */
	public static final ImmutableSet<ObjectClass> OBJECTCLASS_BLACKLIST = ImmutableSet.of(
			AP4I, ANP1I, ANP1, AP4, L,	LA, LR, LRI, VR, VRI, PF, TLA, TLT, TL, LRE, LRIE, VRE, VRIE,
			O, FR, GA, FB, ZP1, ZP1O, ZP2, DT, DA, DP1, DP5, DTRE, DTRIE, SKT, SK, SKA, SMA, KT, N, OT,
			OA, SMT, SM, K, DO, DOA, WB, WBO, OTI, OTIW, AM, AS, A);

	private HBox hbxPartition;
	private ChoiceBox<ObjectPartition> chbPartition;

	public ObjectManagementOCSelection() {
		super(true);

		// Maps each of the two partitions to the short label the converter shows in the choice
		// box.
		ImmutableMap<ObjectPartition, String> chbPartitionValueMapping = ImmutableMap.of(ObjectPartition.Muster, "MO", ObjectPartition.Indiv, "AO");
		chbPartition = new ChoiceBox<>(FXCollections.observableArrayList(chbPartitionValueMapping.keySet()));
		chbPartition.setConverter(ComponentUtils.createStringConverter(chbPartitionValueMapping));
		hbxPartition = new HBox(10, new Label("Art:"), chbPartition);
		hbxPartition.setAlignment(Pos.CENTER_LEFT);

		// HBox für Plan und Objektklasse
		HBox hbxPlanOCWrapper = new HBox();
		// Adding the superclass's existing children here moves them out of this box, since a node
		// has only one parent.
		hbxPlanOCWrapper.getChildren().addAll(getChildren());
		// Plan and class selection stay disabled while no partition is chosen.
		hbxPlanOCWrapper.disableProperty().bind(chbPartition.valueProperty().isNull());
		hbxPlanOCWrapper.setSpacing(getSpacing());
		hbxPlanOCWrapper.setAlignment(Pos.CENTER_LEFT);

		// Final Control Settings
		Label ocSelectionPrompt = new Label("Wählen Sie eine Objektklasse aus:");
		ocSelectionPrompt.setFont(new Font("System Bold", 14));
		setSpacing(20);
		getChildren().addAll(ocSelectionPrompt, hbxPartition, hbxPlanOCWrapper);

		// The set difference leaves every ObjectClass not in the exclusion set.
		Set<ObjectClass> availableObjectClasses = Sets.difference(Sets.newHashSet(ObjectClass.values()), OBJECTCLASS_BLACKLIST);
		// Groups the remaining classes by partition and then by plan, so each partition maps to
		// its plans and each plan to its classes.
		Map<ObjectPartition, Map<Plan, List<ObjectClass>>> choices = availableObjectClasses.stream().collect(Collectors.groupingBy(ObjectClass::getPartition, Collectors.groupingBy(ObjectClass::getPlan)));
		initializeChoices(
				choices,
				null,
				chbPartition.valueProperty(),
				partition -> partition,
				null
		);
	}

	@Override
	public void setObjectClass(ObjectPartition t, ObjectClass objectClass) {
		// The partition is set before the superclass call, so the choice box already holds it when
		// the class is selected.
		partitionProperty().set(t);
		super.setObjectClass(t, objectClass);
	}

	public ObjectProperty<ObjectPartition> partitionProperty() {
		return chbPartition.valueProperty();
	}

}
