package component.vplanobject;

import adapter.VPlanObjectProperty;

import dialog.DialogHelper;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Class displaying a window with the VPlanObjectDetails element
 *
 *
 */
public class VPlanObjectDetailsWindow extends Stage
{
    public static final String DEFAULT_TITLE = "FIM+ Informationen";
    private Pane root;
    private VPlanObjectDetails vpoDetails;

    /**
     * sets up the window with the standard title and standard window size, closing is blocked while there are unsaved changes
     */
    public VPlanObjectDetailsWindow()
    {
        root = new VBox();
        root.setPadding(new Insets(5));
        setScene(new Scene(root));
        setWidth(1100);
        setHeight(720);
        setTitle(DEFAULT_TITLE);
        setOnCloseRequest(event ->
        {
            // Until setVPODetails has been called, closing is never blocked.
            if (vpoDetails != null)
            {
                VPlanObjectProperty vpo = vpoDetails.vPlanObjectProperty();
                // Closing is refused while the values differ from the backup. Consuming the event
                // keeps the window open, and the notice is owned by this window.
                if (!vpo.hasSameFieldValuesAs(vpo.backupPropertyAsVPOP()))
                {
                    DialogHelper.dialog(Alert.AlertType.INFORMATION, "Hinweis",
                                    "Das Fenster kann erst geschlossen werden, wenn keine ungespeicherten Änderungen mehr vorliegen!", this);
                    event.consume();
                }
            }
        });
    }

    /**
     * sets the given VPlanObjectDetails as content, which is disabled while the vplanobject contains null
     *
     * @param vpoDetails the new VPlanObjectDetails element
     */
    public void setVPODetails(VPlanObjectDetails vpoDetails)
    {
        this.vpoDetails = Objects.requireNonNull(vpoDetails);
        VBox.setVgrow(this.vpoDetails, Priority.ALWAYS);
        root.getChildren().setAll(this.vpoDetails);

        // The content stays disabled while the object contains null. A later call replaces this
        // binding with one on the new details element.
        root.disableProperty().bind(vpoDetails.vPlanObjectProperty().containsNullProperty());
    }

    /**
     * returns the VPlanObjectDetails element
     *
     * @return the VPlanObjectDetails element
     */
    public VPlanObjectDetails getVPODetails()
    {
        return vpoDetails;
    }
}
