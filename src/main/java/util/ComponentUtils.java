/*
 * Static JavaFX helpers for sizing regions and columns, measuring text, binding visibility,
 * building string converters, raising custom events and setting dialog owners. Text is measured
 * with a shared Text node that lives in a throwaway Scene, so applyCss resolves the fonts from the
 * stylesheet. getStringSize and getStringHeight both overwrite that node's text, so calls to them
 * must not interleave across threads. DetailsDialogButtonCell opens a details dialog from a "..."
 * button and offers hooks that run before the dialog opens and after it returns a result. The tree
 * and column helpers walk their structures recursively.
 */
package util;

import static java.util.Objects.requireNonNull;

import adapter.VPlanObjectProperty;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import dialog.DetailsGridPaneDialog;
import dialog.DialogHelper;

import java.time.LocalDate;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Dialog;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.StringConverter;

import queries.data.VPlanObject;

public class ComponentUtils {
	
	public static final int EMPTY_BUTTON_WIDTH = 16;

	/**
	 * Uses ISO dates (yyyy-MM-dd), because LocalDate.toString and LocalDate.parse both use that
	 * form. null becomes "", and null or "" becomes null. A malformed string makes parse throw
	 * DateTimeParseException.
	 */
	public static final StringConverter<LocalDate> LOCALDATE_CONV = new StringConverter<LocalDate>() {
		@Override
		public String toString(LocalDate object) {
			return object == null ? "" : object.toString();
		}
		
		@Override
		public LocalDate fromString(String string) {
			return Strings.isNullOrEmpty(string) ? null : LocalDate.parse(string);
		}
	};

	/**
	 * Empfohlene maximale Länge einer Kurzbezeichnung
	 */
	public static final int SHORT_TITLE_RECOMMENDED_MAX_LENGTH = 40;
	
	/**
	 * Shared by getStringSize and getStringHeight, which each set its text before reading its
	 * bounds.
	 */
	private static final Text text = new Text("");
	static {
		new Scene(new Group(text)); // Aufs Text-Objekt soll css angewandt werden
	}

	/**
	 * Setzt die Breite einer Spalte (min, pref und max) auf einen festen Wert
	 * 
	 * @param col
	 * @param value
	 */
	public static final void setColumnConstraintsSize(ColumnConstraints col, double value) {
		// With min, pref and max all equal, the grid can neither stretch nor shrink the column.
		col.setMinWidth(value);
		col.setPrefWidth(value);
		col.setMaxWidth(value);
	}
	
	/**
	 * Gibt die Breite einer String in einem Node zurück
	 * 
	 * @param s
	 * @return
	 */
	public static final double getStringSize(String s) {
		// applyCss must run before reading the layout bounds, or the width reflects the default
		// font instead of the styled one.
		text.setText(s);
		text.applyCss();
		return text.getLayoutBounds().getWidth();
	}

	/**
	 * Gibt die Höhe einer String in einem Node zurück
	 * 
	 * @param s
	 * @return
	 */
	public static final double getStringHeight(String s) {
		// Text renders line breaks, so the height grows with the number of lines in s.
		text.setText(s);
		text.applyCss();
		return text.getLayoutBounds().getHeight();
	}

	/**
	 * Setzt die Hoehe eines Regions auf einen festen Wert
	 * 
	 * @param region
	 * @param value
	 */
	public static final <T extends Region> T setFixedHeight(T region, double value) {
		// Returns the region itself, so the call can be used inline or chained.
		region.setMinHeight(value);
		region.setPrefHeight(value);
		region.setMaxHeight(value);
		return region;
	}

	/**
	 * Setzt die Breite eines Regions auf einen festen Wert
	 * 
	 * @param region
	 * @param value
	 */
	public static final <T extends Region> T setFixedWidth(T region, double value) {
		region.setMinWidth(value);
		region.setPrefWidth(value);
		region.setMaxWidth(value);
		return region;
	}

	/**
	 * Sizes the column from its header text measured in bold; see setMinWidthByTextWidth.
	 */
	public static final void setColumnMinWidthByTextWidth(TableColumn<?, ?> col) {
		setMinWidthByTextWidth(col::setMinWidth, col.getText());
	}
	
	public static final void setColumnMinWidthByTextWidth(TreeTableColumn<?, ?> col) {
		setMinWidthByTextWidth(col::setMinWidth, col.getText());
	}
	
	/**
	 * Minimum width = 10 + bold text width + 15. For example, a header that measures 60 px gives
	 * 85. A new Text in its own Scene is used here so that the bold font does not change the
	 * shared measuring node.
	 */
	private static final void setMinWidthByTextWidth(Consumer<Double> widthAdjustment, String text) {
		double padding = 10.;
		double sortNodePadding = 15.;
		Text t  = new Text(text);
		new Scene(new Group(t));
		
		t.setFont(getBoldFont(t.getFont())); // fett, weil wenn diese Spaltenueberschrift das breiteste Element sein sollte, die Spalte verzerren wuerde
		t.applyCss();
		widthAdjustment.accept(padding + t.getLayoutBounds().getWidth() + sortNodePadding);
	}
	
	/**
	 * Empty pane that grows in any HBox or VBox it is added to, which pushes later siblings to the
	 * far end.
	 */
	public static final Pane getPaddingNode() {
		Pane pane = new Pane();
		HBox.setHgrow(pane, Priority.ALWAYS);
		VBox.setVgrow(pane, Priority.ALWAYS);
		return pane;
	}
	
	/**
	 * Fired on the ChoiceBox itself when its value changes after a showing/hidden popup sequence,
	 * to tell that change apart from other value changes.
	 */
	public static final EventType<Event> ON_VALUE_CHANGED_BY_SELF = new EventType<>("CHOICE_BOX_VALUE_CHANGED_BY_SELF");
	/**
	 * Records whether ON_SHOWING or ON_HIDDEN came last. A value change fires
	 * ON_VALUE_CHANGED_BY_SELF only when ON_HIDDEN was the last popup event. A change while the
	 * popup is still showing fires nothing.
	 */
	public static final void armChoiceBoxWithUserChangeEvent(ChoiceBox<?> chb) {
		requireNonNull(chb);
		ObjectProperty<EventType<Event>> lastShowingEvent = new SimpleObjectProperty<>(null);
		chb.addEventHandler(ChoiceBox.ON_SHOWING, (Event l) -> lastShowingEvent.set(ChoiceBox.ON_SHOWING));
		chb.addEventHandler(ChoiceBox.ON_HIDDEN, (Event l) -> lastShowingEvent.set(ChoiceBox.ON_HIDDEN));
		chb.valueProperty().addListener((obs, old, nw) -> {
			if (lastShowingEvent.get() == ChoiceBox.ON_HIDDEN){ // Eine Showing-Hidden-Sequenz hatte Auswirkungen auf den Wert
				// Resetting the state means only the first value change after a hide is reported.
				// Later changes with no new popup sequence are not reported.
				lastShowingEvent.set(null);
				chb.fireEvent(new Event(null, chb, ON_VALUE_CHANGED_BY_SELF));
			}
		});
	}
	
	public static final EventType<Event> ON_REFRESH_CONTENT = new EventType<>("COMPONENT_ON_REFRESH_CONTENT");
	
	/**
	 * Stacks both nodes so that exactly one is visible: trueNode when state is true,
	 * falseOrNullNode otherwise, with a null state counting as false. Both visible properties stay
	 * bound, so callers cannot set them afterwards.
	 */
	public static final Pane createBooleanDependentPane(ObservableValue<Boolean> state, Node falseOrNullNode, Node trueNode){
		requireNonNull(state);
		requireNonNull(falseOrNullNode);
		requireNonNull(trueNode);

		StackPane stackPane = new StackPane(falseOrNullNode, trueNode);
		trueNode.visibleProperty().bind(state);
		// Binding to the negation of trueNode's visibility, rather than to state, keeps the two
		// nodes complementary even when state holds null.
		falseOrNullNode.visibleProperty().bind(trueNode.visibleProperty().not());
		return stackPane;
	}
	
	/**
	 * Returns true if the title has at most 40 characters, or if the user confirms with YES. A
	 * null title counts as length 0. For example, a 45-character title shows the warning, and NO
	 * returns false.
	 */
	public static boolean confirmShortTitleLength(String shortTitle, Window owner) {
		int shortTitleLength = shortTitle == null ? 0 : shortTitle.length();
		if (shortTitleLength > SHORT_TITLE_RECOMMENDED_MAX_LENGTH) {
			Optional<ButtonType> warnDialogResult = DialogHelper.dialog(
					Alert.AlertType.WARNING,
					"Warnung",
					"Die eingegebene Kurzbezeichnung ist " + shortTitleLength + " Zeichen lang.\n\n" 
							+ "Es wird empfohlen, eine maximale Länge von " + SHORT_TITLE_RECOMMENDED_MAX_LENGTH + " Zeichen einzuhalten.\n\n"
							+ "Soll trotzdem fortgefahren werden?"
					, 
					owner, ButtonType.YES, ButtonType.NO);
			// A dismissed dialog gives an empty Optional, which is treated like NO.
			if (!warnDialogResult.filter(bt -> bt == ButtonType.YES).isPresent()) {
				// Nicht fortfahren
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Blendet das Menü aus, solange es keine Einträge enthält
	 * 
	 * @param menu
	 * @return
	 */
	public static <T extends Menu> T autoHideMenu(T menu) {
		// A second bind would silently replace an existing binding, so an already bound property
		// is rejected instead.
		if (menu.visibleProperty().isBound()) {
			throw new IllegalArgumentException("visibleProperty() darf nicht gebunden sein!");
		}
		// The emptyProperty of this wrapper follows additions to and removals from the menu's
		// items. The menu therefore appears with its first item and hides again when the last item
		// is removed.
		ListProperty<MenuItem> listProp = new SimpleListProperty<>(menu.getItems());
		menu.visibleProperty().bind(listProp.emptyProperty().not());
		return menu;
	}
	
	/**
	 * Builds a two-way converter from a copy of the map. HashBiMap.create throws
	 * IllegalArgumentException if two keys map to the same string, because fromString needs unique
	 * display texts. Unmapped values or strings convert to null.
	 */
	public static final <T> StringConverter<T> createStringConverter(Map<T, String> valueMapping) {
		return new StringConverter<T>() {
			final BiMap<T, String> valueBiMapping = HashBiMap.create(valueMapping);
			
			@Override
			public String toString(T object) {
				return valueBiMapping.get(object);
			}
			
			@Override
			public T fromString(String string) {
				return valueBiMapping.inverse().get(string);
			}
		};
	}
	
	/**
	 * Table cell that shows a small "..." button in non-empty rows. On a click it calls
	 * beforeShowing, shows the dialog owned by the cell's window, and passes a present result to
	 * afterShowingWithResult. Subclasses override both hooks.
	 */
	public static class DetailsDialogButtonCell extends TableCell<VPlanObjectProperty, Void> {
		private final Button btn;
		
		/**
		 * The default dialog starts from an empty VPlanObject. The constructor's prompt text is
		 * applied only to this default instance, not to one passed in later through setDialog.
		 */
		private DetailsGridPaneDialog<VPlanObject> dialog = new DetailsGridPaneDialog<VPlanObject>() {

			@Override
			protected VPlanObject createEmptyResultObject() {
				return new VPlanObject();
			}
		};
		
		public DetailsDialogButtonCell(String dialogPrompt, String dialogTitle) {

			dialog.setPromptText(dialogPrompt);

			btn = new Button("...");
			btn.setFont(Font.font(8));

			btn.setOnAction((event) -> {
				beforeShowing();
				// The dialog field is read at click time, so a dialog set through setDialog is
				// used on the next click.
				Optional<VPlanObject> result = DialogHelper.customDialog(dialog, dialogTitle, getScene().getWindow());
				
				if (result.isPresent()) {
					afterShowingWithResult(result.get());
				}
			});
		}
		
		public DetailsGridPaneDialog<VPlanObject> getDialog() {
			return dialog;
		}
		
		public void setDialog(DetailsGridPaneDialog<VPlanObject> dialog) {
			this.dialog = requireNonNull(dialog);
		}
		
		protected void beforeShowing() {
			
		}
		
		protected void afterShowingWithResult(VPlanObject result) {

		}
		
		@Override
		protected void updateItem(Void item, boolean empty) {
			if (empty) {
				setGraphic(null);
			} else {
				setGraphic(btn);
			}
		}
	}
	
	/**
	 * When collapsing, each item is set before its descendants. When expanding, all descendants
	 * are set first and the item itself last, so a parent opens only after its subtree is already
	 * expanded.
	 */
	public static <T> void treeItemSetExpandedRecursively(TreeItem<T> treeItem, boolean expanded) {
		if (!expanded) {
			treeItem.setExpanded(expanded);
		}
		for (TreeItem<T> childTreeItem : treeItem.getChildren()) {
			treeItemSetExpandedRecursively(childTreeItem, expanded);
		}
		if (expanded) {
			treeItem.setExpanded(expanded);
		}
	}
	
	/**
	 * Applies the value to the column and to every nested column at any depth, so group headers
	 * and their leaf columns match.
	 */
	public static void setTreeTableColumnSortableRecursively(TreeTableColumn<?,?> col, boolean value) {
		requireNonNull(col).setSortable(value);
		for (TreeTableColumn<?, ?> innerCol : col.getColumns()) {
			setTreeTableColumnSortableRecursively(innerCol, value);
		}
	}
	
	public static void setTableColumnSortableRecursively(TreeTableView<?> tbl, boolean value) {
		for (TreeTableColumn<?, ?> col : requireNonNull(tbl).getColumns()) {
			setTreeTableColumnSortableRecursively(col, value);
		}
	}
	
	/**
	 * Bold is detected by a case-insensitive search for "bold" in the style name. Otherwise the
	 * method builds a bold font of the same family and size, and keeps italic only if the style
	 * names it.
	 */
	public static Font getBoldFont(Font font) {
		String style = font.getStyle().toLowerCase();
		if (style.contains(FontWeight.BOLD.toString().toLowerCase())) {
			return font;
		} else {
			return Font.font(font.getFamily(), FontWeight.BOLD, style.contains(FontPosture.ITALIC.toString().toLowerCase()) ? FontPosture.ITALIC : FontPosture.REGULAR, font.getSize());
		}
	}
	
	/**
	 * Initialisiert einen Dialog falls noch nicht geschehen mit einem Besitzer
	 * 
	 * @param dialog Der Dialog
	 * @param ownerReference Die Referenz zum Besitzer
	 */
	public static void initDialogOwner(Dialog<?> dialog, Node ownerReference) {
		// An owner that is already set is kept. ownerReference must already be in a Scene, or
		// getScene() returns null and the call throws NullPointerException.
		if (dialog.getOwner() == null) {
			dialog.initOwner(ownerReference.getScene().getWindow());
		}
	}
	
	/**
	 * Initialisiert einen Stage falls noch nicht geschehen mit einem Besitzer
	 * 
	 * @param stage Der anzupassende Stage
	 * @param ownerReference Referenz zum Besitzer des Stage
	 */
	public static void initDialogOwner(Stage stage, Node ownerReference) {
		if (stage.getOwner() == null) {
			Window owner = ownerReference.getScene().getWindow();
			stage.initOwner(owner);
			if (owner instanceof Stage) {
				// Binds the stage's icon list to the owner's, so the stage shows the same icons
				// and follows later changes to them.
				Bindings.bindContent(stage.getIcons(), ((Stage) owner).getIcons());
			}
		}
	}
}
