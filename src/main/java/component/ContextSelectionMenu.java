/*
 * Menu that groups context relations into one submenu per target object class, with one item per
 * relation, created as relations are added. Items are indexed by their last context relation so
 * callers can look them up and attach actions.
 */
package component;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import queries.data.ObjectClass;
import queries.spec.GeneralRelationView;

import util.ComponentUtils;
import util.ContextInfo;

public class ContextSelectionMenu extends Menu {
	
	public static final String TEXT = "Kontextobjekt für";
	
	private Map<ObjectClass, Menu> objectClassSubmenus;
	private Map<GeneralRelationView, MenuItem> contextRelationItems;
	
	public ContextSelectionMenu() {
		setText(TEXT);
		ComponentUtils.autoHideMenu(this);
		
		this.objectClassSubmenus = new HashMap<>();
		this.contextRelationItems = new HashMap<>();
	}
	
	public void addContextRelation(ContextInfo ctxInfo) {
		Objects.requireNonNull(ctxInfo);
		
		// A relation already added is skipped, so adding it twice still leaves one item.
		if (contextRelationItems.containsKey(ctxInfo.getLastContextRelation()))
			return;
		
		ObjectClass targetOC = ctxInfo.getTargetObjectClass();
		
		// The first relation for a class creates and appends its submenu, titled with that
		// relation's target title; later relations for the class reuse it.
		Menu submenu = objectClassSubmenus.get(targetOC);
		if (submenu == null) {
			submenu = new Menu(ctxInfo.getTargetTitle());
			objectClassSubmenus.put(targetOC, submenu);
			getItems().add(submenu);
		}
		
		MenuItem item = new MenuItem(ctxInfo.getRelationTitle());
		contextRelationItems.put(ctxInfo.getLastContextRelation(), item);
		
		objectClassSubmenus.get(targetOC).getItems().add(item);
	}
	
	/**
	 * Returns null for a relation that was never added.
	 */
	public MenuItem getContextItem(GeneralRelationView rel) {
		return contextRelationItems.get(rel);
	}
	
}
