package util;

import javafx.scene.Node;
import javafx.scene.control.MenuItem;

public class MenuItemAdapter extends MenuItem {

	private Node ownerNode;

	/**
	 * Returns the node that this menu-item is part of. Typically, this is a {@link MenuBar}.
	 */
	public Node getOwnerNode() {
		return ownerNode;
	}

	/**
	 * Sets the node that this menu-item is part of. If `value` is `null`
	 * the menu-item will fire to its listeners regardless if the owner-node is set to disabled or not.
	 */
	public void setOwnerNode(Node value) {
		ownerNode = value;
	}
	
	/** {@inheritDoc} */
	@Override public void fire() {
        // isDisabled also counts a disabled parent, so firing is skipped while the owner or any
        // ancestor is disabled. With no owner, firing always proceeds.
        if (ownerNode == null || !ownerNode.isDisabled()) {
            super.fire();
        }
    }
}
