/*
 * Lets a shift-click on a tree-table row swap a given region for an image snapshot of that row at
 * the same position in a node list. It swaps back when the row is deselected or the image is
 * shift-clicked. Mouse-press and mouse-click filters on the event target track the last pressed
 * row and snapshot it. A boolean property drives the swap. While the mechanism is active, the
 * region's max height is bound to the split pane's height. create wires everything up, and
 * tearDown undoes the filters, listeners and binding once.
 */
package util;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeTableRow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

/**
 * Klasse zum Snapshotten einer ausgewählten {@link TreeTableRow} und Ersetzen eines anderen GUI-Elements
 * durch diesen Snapshot (Klick auf ausgewählte Zeile <tt>= Klick auf einen an gleicher Stelle liegenden
 * Snapshot</tt>).
 *
 */
public class ShowSelectedVPOSnap
{
    /**
     * Holds the latest row snapshot. While snapShown is true, it sits in nodeList at the index
     * rgnToHide had.
     */
    private ImageView imvSnap;
    /**
     * Last pressed row. Changing it moves the deselection listener from the old row to the new
     * one.
     */
    private ObjectProperty<TreeTableRow<?>> selectedTableRow;
    private Node ndeEventTarget;
    private Region rgnToHide;
    private List<Node> nodeList;
    private SplitPane spnParent;
    private ChangeListener<Number> rgnToHideMaxHeightListener;
    /**
     * Max height of rgnToHide from before create bound it; tearDown restores it.
     */
    private double rgnToHideMaxHeightBackup;
    private ChangeListener<Boolean> tableRowSelectedListener;
    private EventHandler<MouseEvent> tableMousePressedHandler;
    private EventHandler<MouseEvent> tableMouseClickedHandler;
    private BooleanProperty snapShown;
    /**
     * Makes tearDown do its work at most once, including when it is called from finalize.
     */
    private boolean tornDown;

    private ShowSelectedVPOSnap()
    {
        this.imvSnap = new ImageView();
        this.selectedTableRow = new SimpleObjectProperty<>();
        this.snapShown = new SimpleBooleanProperty();
        this.tornDown = false;
    }

    /**
     * Erzeugt eine Instanz dieses Mechanismus und registriert die Maus-Filter an {@code ndeEventTarget}.
     * Shift-Klick zeigt den Snapshot der zuletzt angeklickten Zeile anstelle von {@code rgnToHide} an.
     */
    public static ShowSelectedVPOSnap create(final Node ndeEventTarget, final Region rgnToHide,
            final List<Node> nodeList, final SplitPane spnParent)
    {
        // Checked first because the swap finds rgnToHide by its index in nodeList.
        if (!nodeList.contains(rgnToHide))
            throw new IllegalArgumentException("Der zu versteckende Node muss in der gegebenen Node-Liste sein!");

        final ShowSelectedVPOSnap snap = new ShowSelectedVPOSnap();
        snap.ndeEventTarget = Objects.requireNonNull(ndeEventTarget);
        snap.rgnToHide = Objects.requireNonNull(rgnToHide);
        snap.nodeList = Objects.requireNonNull(nodeList);
        snap.spnParent = Objects.requireNonNull(spnParent);
        snap.rgnToHideMaxHeightBackup = Double.NEGATIVE_INFINITY;

        // Any change to the bound max height, such as a resize of the split pane, sets the divider
        // position to 1.0.
        snap.rgnToHideMaxHeightListener = (final ObservableValue<? extends Number> obs, final Number oldValue,
                final Number newValue) -> snap.spnParent.setDividerPositions(1.0);
        snap.rgnToHideMaxHeightBackup = snap.rgnToHide.getMaxHeight();
        snap.rgnToHide.maxHeightProperty().bind(spnParent.heightProperty());
        snap.rgnToHide.maxHeightProperty().addListener(snap.rgnToHideMaxHeightListener);

        // Swaps by index so the image takes exactly the region's place, and back again. A change
        // listener fires only on real changes, so each transition swaps once.
        snap.snapShown.addListener((final ObservableValue<? extends Boolean> obs, final Boolean oldValue,
                final Boolean newValue) -> {
            if (newValue)
                snap.nodeList.set(snap.nodeList.indexOf(snap.rgnToHide), snap.imvSnap);
            else
                snap.nodeList.set(snap.nodeList.indexOf(snap.imvSnap), snap.rgnToHide);
        });

        // Deselecting the tracked row hides the snapshot.
        snap.tableRowSelectedListener = (final ObservableValue<? extends Boolean> obs, final Boolean oldValue,
                final Boolean newValue) -> {
            if (!newValue)
                snap.snapShown.set(false);
        };

        snap.selectedTableRow.addListener(
                (final ObservableValue<? extends TreeTableRow<?>> obs, final TreeTableRow<?> o, final TreeTableRow<?> n)
                        -> {
            if (o != null)
                o.selectedProperty().removeListener(snap.tableRowSelectedListener);
            if (n != null)
            {
                // A new row is snapshotted at once, so an image exists before any shift-click.
                snap.imvSnap.setImage(n.snapshot(null, null));
                n.selectedProperty().addListener(snap.tableRowSelectedListener);
            }
        });

        snap.imvSnap.setOnMouseClicked((final MouseEvent event) -> {
            // Shift-click on the image restores the region and resets the divider. A double click
            // is refired at the tracked row with the row as its target.
            if (event.isShiftDown())
            {
                snap.snapShown.set(false);
                snap.spnParent.setDividerPositions(1);
            } else if (event.getClickCount() == 2)
            {
                // Doppelklick auf den Snapshot an die Zeile weiterreichen
                final TreeTableRow<?> row = snap.selectedTableRow.get();
                row.fireEvent(event.copyFor(event.getSource(), row));
            }
        });

        snap.tableMouseClickedHandler = (final MouseEvent event) -> {
            // Acts only once a snapshot exists; clicks with both Ctrl and Shift held are ignored.
            if (event.isShiftDown() && !event.isControlDown() && snap.imvSnap.getImage() != null)
                snap.snapShown.set(true);
        };

        snap.tableMousePressedHandler = (final MouseEvent event) -> {
            final EventTarget target = event.getTarget();

            // Only single presses update the row, so the second press of a double click keeps the
            // current snapshot.
            if (event.getClickCount() == 1 && target instanceof Node)
            {
                // finde TreeTableRow
                Node targetNode = (Node)target;
                // Walks up from the pressed node to the enclosing row. Presses outside any row, or
                // on a row without an item, are ignored.
                while (!(targetNode instanceof TreeTableRow))
                {
                    if (targetNode.getParent() == null)
                        return;
                    targetNode = targetNode.getParent();
                }
                final TreeTableRow<?> row = (TreeTableRow<?>)targetNode;
                if (row.getItem() == null)
                    return;

                // Setting the same row again would not notify the property's listener, so a press
                // on the tracked row refreshes its image directly.
                if (snap.selectedTableRow.get() == row)
                    snap.imvSnap.setImage(row.snapshot(null, null));
                else
                    snap.selectedTableRow.set(row);
            }
        };

        // Filters see the events before the table's own handlers do.
        ndeEventTarget.addEventFilter(MouseEvent.MOUSE_PRESSED, snap.tableMousePressedHandler);
        ndeEventTarget.addEventFilter(MouseEvent.MOUSE_CLICKED, snap.tableMouseClickedHandler);

        return snap;
    }

    /**
     * Baut die internen Resourcen ab. Zur Sicherheit wird zusätzlich {@link #finalize()} überschrieben.
     */
    public void tearDown()
    {
        if (this.tornDown)
            return;

        this.ndeEventTarget.removeEventFilter(MouseEvent.MOUSE_PRESSED, this.tableMousePressedHandler);
        this.ndeEventTarget.removeEventFilter(MouseEvent.MOUSE_CLICKED, this.tableMouseClickedHandler);

        Optional.ofNullable(this.selectedTableRow.get())
                .ifPresent(r -> r.selectedProperty().removeListener(this.tableRowSelectedListener));

        // Swaps back only if the image is attached to a parent, that is, currently shown.
        if (this.imvSnap.getParent() != null)
            this.snapShown.set(false);

        this.rgnToHide.maxHeightProperty().removeListener(this.rgnToHideMaxHeightListener);
        // The binding is removed before the old value is restored, because a bound property cannot
        // be set.
        this.rgnToHide.maxHeightProperty().unbind();
        this.rgnToHide.setMaxHeight(this.rgnToHideMaxHeightBackup);
        this.rgnToHideMaxHeightBackup = Double.NEGATIVE_INFINITY;

        this.tornDown = true;
    }

    @Override
    protected void finalize() throws Throwable
    {
        this.tearDown();
        super.finalize();
    }

    public ReadOnlyBooleanProperty snapShownProperty()
    {
        return this.snapShown;
    }
}
