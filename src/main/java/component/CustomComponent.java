/*
 * Mixin that loads a component's FXML with the component itself as both root and controller,
 * turning an IOException into a RuntimeException.
 */
package component;

import java.io.IOException;

import javafx.fxml.FXMLLoader;

public interface CustomComponent {
	
	default void loadComponent(Class<? extends CustomComponent> controllerClass, String fxmlFile) {
        FXMLLoader fxmlLoader = new FXMLLoader(controllerClass.getResource(fxmlFile));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
       
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
	}
	
	default void loadComponent(Class<? extends CustomComponent> controllerClass) {
		// Uses the simple class name, so ContextBox loads ContextBox.fxml resolved relative to
		// that class.
		loadComponent(controllerClass, controllerClass.getSimpleName() + ".fxml");
	}
	
}
