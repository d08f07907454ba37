/*
 * Keeps an ordered master list of nodes and puts into the HBox's real children only the visible
 * ones, in master-list order. Each node gets its own visibility listener, which inserts or removes
 * it. Adding a node to the master list registers its listener and applies its current state;
 * removing it detaches the listener and the node.
 */
package util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.DefaultProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

/**
 * Diese {@link HBox} richtet ihre Reihenfolge nach der Hinzufügung in {@link #allChildren} aus, wobei die
 * Sichtbarkeit ihrer Node die Hinzufügung oder Entfernung in ihre eigentliche {@link ObservableList} der
 * Kinder auslöst.
 *
 */
@DefaultProperty("allChildren")
public class VisibilityHBox extends HBox
{
    /**
     * Listeners are kept per node so that the same instance can be removed later.
     */
    private Map<Object, ChangeListener<Boolean>> visibleChangeListeners;

    /**
     * Through the DefaultProperty annotation, children declared in FXML land in this list, not
     * directly in the HBox.
     */
    private ObservableList<Node> allChildren;

    private final Function<Node, ChangeListener<Boolean>> visibleChange = (final Node node) -> (
            final ObservableValue<? extends Boolean> obs, final Boolean oldValue, final Boolean newValue) -> {
        if (newValue)
        {
            // Counts the shown nodes in allChildren up to the node that became visible to find its
            // position. For example, with allChildren [a, b, c], children [a, c] and b becoming
            // visible, the index is 1 and the children become [a, b, c].
            int insertionIndex = 0;
            for (int i = 0; i < VisibilityHBox.this.allChildren.size(); ++i)
            {
                final Node child = VisibilityHBox.this.allChildren.get(i);
                if (VisibilityHBox.this.getChildren().contains(child))
                    ++insertionIndex;

                if (child == node)
                    break;
            }
            VisibilityHBox.this.getChildren().add(insertionIndex, node);
        } else
            VisibilityHBox.this.getChildren().remove(node);
    };

    public VisibilityHBox()
    {
        this.visibleChangeListeners = new HashMap<>();
        this.allChildren = FXCollections.observableArrayList();
        this.allChildren.addListener((final ListChangeListener.Change<? extends Node> c) -> {
            while (c.next())
            {
                if (c.wasAdded())
                    c.getAddedSubList().forEach((final Node node) -> {
                        final ChangeListener<Boolean> visibleListener = this.visibleChange.apply(node);
                        this.visibleChangeListeners.put(node, visibleListener);

                        node.visibleProperty().addListener(visibleListener);

                        // A change listener fires only on later changes, so a node that is already
                        // visible is placed at once.
                        if (node.isVisible())
                            visibleListener.changed(node.visibleProperty(), false, true);
                    });

                if (c.wasRemoved())
                    c.getRemoved().forEach((final Node node) -> {
                        node.visibleProperty().removeListener(this.visibleChangeListeners.get(node));
                        this.getChildren().remove(node);
                    });
            }
        });
    }

    public ObservableList<Node> getAllChildren()
    {
        return this.allChildren;
    }
}
