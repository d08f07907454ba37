/*
 * Control for reading a file from disk into a FileContainer property and saving that container's
 * content back to disk. The read-only text field shows the container's name, the save button is
 * disabled while the property is null, and both file choosers use the shared extension filter list
 * that callers fill through getExtensionFilters. Read or write failures show an error dialog
 * instead of propagating.
 */
package component;

import dialog.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;

import org.apache.commons.io.FileUtils;

import queries.data.FileContainer;

public class FileUpDownload extends HBox {
	
	private TextField txfFileName;
	private Button btnChooseFile, btnDownloadFile;

	private List<FileChooser.ExtensionFilter> extensionFilters;
	
	private ObjectProperty<FileContainer> file = new SimpleObjectProperty<>();
	
	public FileUpDownload() {
		this.extensionFilters = new ArrayList<>();
		
		// TextField
		this.txfFileName = new TextField();
		txfFileName.setEditable(false);
		// Shows an empty text when no file is set; passing file as dependency makes the text
		// re-evaluate on each change.
		txfFileName.textProperty().bind(Bindings.createStringBinding(() -> Optional.ofNullable(file.get()).map(FileContainer::getName).orElse(""), file));
		
		// Button "Auswählen"
		this.btnChooseFile = new Button("Auswählen");
		
		// Button "Speichern"
		this.btnDownloadFile = new Button("Speichern");
		btnDownloadFile.disableProperty().bind(file.isNull());
		
		// FileUpLoad (GUI)
		setSpacing(10);
		getChildren().addAll(txfFileName, btnChooseFile, btnDownloadFile);
		HBox.setHgrow(txfFileName, Priority.ALWAYS);
		
		// onAuswählen
		btnChooseFile.setOnAction(e -> {		
			FileChooser openDialog = new FileChooser();
			openDialog.setTitle("Datei öffnen");
			// Filters are copied in each time the dialog opens, so changes to the list take effect
			// on the next click.
			openDialog.getExtensionFilters().addAll(extensionFilters);
			
			File openFile = openDialog.showOpenDialog(getScene().getWindow());
			// Cancelling the dialog leaves the current file unchanged.
			if (openFile == null)
				return;
		    
		    try {
		    	// The whole file is read into memory; the property is replaced only when reading
		    	// succeeds.
		    	byte[] content = FileUtils.readFileToByteArray(openFile);
		    	file.set(new FileContainer(openFile.getName(), content));
			} catch (IOException e1) {
				DialogHelper.dialog(Alert.AlertType.ERROR, "Fehler", "Laden der Datei fehlgeschlagen!", getScene().getWindow());
			}
		});
		
		// onSpeichern
		btnDownloadFile.setOnAction(e -> {		
			FileChooser saveDialog = new FileChooser();
			saveDialog.setTitle("Datei speichern");
			saveDialog.getExtensionFilters().addAll(extensionFilters);
			
			File saveFile = saveDialog.showSaveDialog(getScene().getWindow());
			if (saveFile == null)
				return;
	        
	        try {
				// file.get() is not null here because the button is disabled while the property is
				// null.
				FileUtils.writeByteArrayToFile(saveFile, file.get().getContent());
			} catch (IOException exp) {
				DialogHelper.dialog(Alert.AlertType.ERROR, "Fehler", "Speichern der Datei fehlgeschlagen!", getScene().getWindow());
			}
		});
	}
	
	public Button getBtnChooseFile() {
		return btnChooseFile;
	}
	
	public Button getBtnDownloadFile() {
		return btnDownloadFile;
	}

	/**
	 * Returns the live list, which both choosers read when opened.
	 */
	public List<FileChooser.ExtensionFilter> getExtensionFilters() {
		return extensionFilters;
	}
	 
	public ObjectProperty<FileContainer> fileProperty() {
		return file;
	}
}
