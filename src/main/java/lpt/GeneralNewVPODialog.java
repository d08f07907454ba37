/*
 * Builds the input dialog for a new object, with an optional FIM+ ID made from separate ID and
 * version fields. A listener on both text fields rebuilds the ID preview label after each edit,
 * and the label's text drives its colour and whether OK is disabled. When the object's partition
 * has no entry in VPID_FORMATS, the ID fields are disabled and the label asks for a generated ID.
 * On cancel, all inputs are cleared. On result, the label and text inputs are copied into the new
 * object, with empty text stored as null.
 */
package lpt;

import com.google.common.collect.ImmutableMap;

import dialog.NewVPlanObjectDialog;

import java.util.Map;

import javafx.beans.binding.When;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

import queries.data.ObjectClass;
import queries.data.ObjectPartition;
import queries.spec.SpecVPlanObject;

import util.MultiLineButton;
import util.MultiLineLabel;
import util.MultiLineTextArea;

public class GeneralNewVPODialog extends NewVPlanObjectDialog {
	
	/* Static fields. */
	
	private static final String VPID_GENERATED = "(wird generiert)";
	private static final String VPID_MUST_GENERATE = "(muss generiert werden)";
	private static final String INVALID_INPUT = "(ungültige Eingabe)";
	/**
	 * Only these three partitions have an ID format: the first %s receives the class name and the
	 * second receives the numeric ID.
	 */
	public static final Map<ObjectPartition, String> VPID_FORMATS = ImmutableMap
			.of(ObjectPartition.Muster, "%s-%s", ObjectPartition.Indiv, "%s-2-%s", ObjectPartition.Config, "%s-4-%s");
	/**
	 * Appended to the ID only when a version was entered.
	 */
	public static final String VPID_VERSION_FORMAT = "-%s";
	
	/* Constructors. */
	
	public GeneralNewVPODialog(ObjectClass oc) {
		
		super(oc);
		
		/* FIM+ ID */
		
		Label lblVPlanID = new MultiLineLabel(VPID_GENERATED);
		// The text is red only while it shows one of the two problem messages, so this colour
		// follows every setText below.
		lblVPlanID.textFillProperty().bind(
				new When(
						lblVPlanID.textProperty().isEqualTo(INVALID_INPUT)
								.or(lblVPlanID.textProperty().isEqualTo(VPID_MUST_GENERATE))).then(Color.RED)
										.otherwise(Color.BLACK));
		// Only invalid input blocks OK; an empty or must-generate ID still lets the dialog finish.
		addOKDisableCondition(lblVPlanID.textProperty().isEqualTo(INVALID_INPUT));
		
		TextField txfVPlanID_ID = new TextField();
		TextField txfVPlanID_Version = new TextField();
		// The same listener serves both fields, so the preview is rebuilt whichever one changes.
		ChangeListener<Object> vpidChange = (obs, o, n) -> {
			
			String id = txfVPlanID_ID.getText();
			String version = txfVPlanID_Version.getText();
			
			/* Labelinhalt. */
			
			if (id.isEmpty() && version.isEmpty()) {
				
				lblVPlanID.setText(VPID_GENERATED);
				return;
				
			} else if (!id.matches("\\d*[1-9]\\d*")
					|| !(version.isEmpty() || version.matches("\\d*[1-9]\\d*"))) {
				
				lblVPlanID.setText(INVALID_INPUT);
				return;
				
			} else {
				
				// Integer.valueOf drops leading zeros: for an Indiv object, ID "007" and version
				// "03" give name-2-7-3.
				String vpid = String.format(VPID_FORMATS.get(oc.getPartition()), oc.name(), Integer.valueOf(id));
				if (!version.isEmpty()) {
					
					vpid += String.format(VPID_VERSION_FORMAT, Integer.valueOf(version));
					
				}
				
				lblVPlanID.setText(vpid);
				return;
				
			}
			
		};
		txfVPlanID_ID.textProperty().addListener(vpidChange);
		txfVPlanID_Version.textProperty().addListener(vpidChange);
		
		Button btnResetVPIDTextFields = new MultiLineButton("Zurücksetzen");
		btnResetVPIDTextFields.setOnAction(event -> {
			
			txfVPlanID_ID.clear();
			txfVPlanID_Version.clear();
			
		});
		
		HBox hbxVPIDTextFields = new HBox(10, new MultiLineLabel("ID"), txfVPlanID_ID,
				new MultiLineLabel("Version"), txfVPlanID_Version, btnResetVPIDTextFields);
		// The listener never runs here, because the fields stay empty and disabled, so the
		// must-generate text persists.
		if (!VPID_FORMATS.containsKey(oc.getPartition())) {
			
			/* Dialog kann nur ohne FIM+ ID geöffnet werden. */
			
			hbxVPIDTextFields.setDisable(true);
			lblVPlanID.setText(VPID_MUST_GENERATE);
			
		}
		HBox.setHgrow(txfVPlanID_ID, Priority.ALWAYS);
		HBox.setHgrow(txfVPlanID_Version, Priority.ALWAYS);
		hbxVPIDTextFields.setAlignment(Pos.CENTER_LEFT);
		
		addInputNode("FIM+ ID", lblVPlanID);
		addInputNode("FIM+ ID festlegen", hbxVPIDTextFields);
		
		/* Kennung. */
		
		TextField txfUserdefID = new TextField();
		addInputNode("Kennung", txfUserdefID);
		
		/* Kurzbezeichnung. */
		
		TextField txfShortTitle = new TextField();
		addInputNode("Kurzbezeichnung", txfShortTitle);
		
		/* Bezeichnung. */
		
		addField("Bezeichnung\n(Pflichtfeld)", SpecVPlanObject.TITLE);
		
		/* Beschreibung. */
		
		TextArea txaDescription = new MultiLineTextArea();
		addInputNode("Beschreibung", txaDescription);
		
		/* Standardfunktionalität für Abbruch. */
		
		addCancelEventHandler(event -> {
			
			// Clearing the fields through the reset button makes the listener restore the
			// generated-ID placeholder.
			btnResetVPIDTextFields.fire();
			txfUserdefID.clear();
			txfShortTitle.clear();
			txaDescription.clear();
			
		});
		
		/* Standardfunktionalität für Ergebniserzeugung. */
		
		addResultModifier(vpop -> {
			
			// The label text is compared by reference with the placeholder constants, which are
			// the same objects set on the label above; either placeholder stores null.
			vpop.setField(SpecVPlanObject.VPLAN_ID,
					lblVPlanID.getText() != VPID_GENERATED && lblVPlanID.getText() != VPID_MUST_GENERATE
							? lblVPlanID.getText() : null);
			vpop.setField(SpecVPlanObject.USERDEF_ID,
					txfUserdefID.getText().isEmpty() ? null : txfUserdefID.getText());
			vpop.setField(SpecVPlanObject.SHORT_TITLE,
					txfShortTitle.getText().isEmpty() ? null : txfShortTitle.getText());
			vpop.setField(SpecVPlanObject.DESCRIPTION,
					txaDescription.getText().isEmpty() ? null : txaDescription.getText());
			
		});
		
	}
	
}
