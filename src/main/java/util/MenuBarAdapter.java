/*
 * Sets this menu bar as the owner node of every MenuItemAdapter placed directly in its menus. It
 * tracks later additions too. A listener on the menus list attaches an item listener to each added
 * menu and sets owners for the items that menu already holds. Items added later get this bar as
 * owner; items removed get null.
 */
package util;

import java.util.Collection;
import java.util.function.Consumer;

import javafx.collections.ListChangeListener;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;

/**
 * Class {@link MenuBar} as a base class for custom implementations.
 * 
 *
 */
public class MenuBarAdapter extends MenuBar {
	
	public MenuBarAdapter() {
		super();
		// Items that are not MenuItemAdapter are skipped.
		Consumer<Collection<? extends MenuItem>> menuItemSetParentMenuBar = s -> 
			s.stream().filter(mit -> mit instanceof MenuItemAdapter).map(mit -> (MenuItemAdapter)mit)
				.forEach(mit -> mit.setOwnerNode(this));
		final ListChangeListener<MenuItem> menuItemsListener =
			c -> {
				while (c.next()) {
					if (c.wasAdded())
						menuItemSetParentMenuBar.accept(c.getAddedSubList());
					if (c.wasRemoved())
						c.getRemoved().stream().filter(mit -> mit instanceof MenuItemAdapter).map(mit -> (MenuItemAdapter)mit)
							.forEach(mit -> mit.setOwnerNode(null));
				}
			};
		getMenus().addListener((ListChangeListener.Change<? extends Menu> c) -> {
			while (c.next()) {
				if (c.wasAdded())
					c.getAddedSubList().forEach(mnu -> {
						mnu.getItems().addListener(menuItemsListener);
						// Items present before the listener is attached produce no change event,
						// so their owners are set here.
						menuItemSetParentMenuBar.accept(mnu.getItems());
					});
				if (c.wasRemoved())
					c.getRemoved().forEach(mnu -> mnu.getItems().removeListener(menuItemsListener));
			}
		});
		
		
	}

}
