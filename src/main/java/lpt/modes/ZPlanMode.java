/*
 * Builds and shows a tab pane with one tab per object class, each given a supplier that creates
 * its view, and wires those views together. On first start it registers context relations from
 * ContextInfo.CONTEXTS and routes context, search and view-switch events from the pane to the view
 * of the target class. It also disables the other tabs while one view is locked, and adds extra
 * mode buttons that are visible only while their tab is selected. The pane is cached in tpnMode
 * and rebuilt on the next start after the logged-in user becomes null. Every start hands the pane
 * to the node consumer and fires a refresh.
 */
package lpt.modes;

import adapter.VPlanObjectProperty;

import component.vplanobject.VPlanObjectDetailsWindow;
import component.vplanobject.VPlanObjectList;
import component.vplanobject.VPlanObjectView;
import component.vplanobject.VPlanObjectViewTab;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;

import lpt.ModeSelection;

import queries.data.ObjectClass;
import queries.spec.MetaDataField;
import queries.spec.SpecVN;

import util.ComponentUtils;
import util.ConfigFile;
import util.Context;
import util.ContextInfo;
import util.ControlEvent;
import util.DataUtils;
import util.EventUtils;
import util.VisibilityHBox;

import valmero.zplan.FBView;
import valmero.zplan.FRView;
import valmero.zplan.GAView;
import valmero.zplan.GView;
import valmero.zplan.LView;
import valmero.zplan.OView;
import valmero.zplan.PView;

public class ZPlanMode extends ModeSelection.Mode {
	private final static String TITLE = DataUtils.Section.Z.getTitle();
	private Consumer<Node> nodeConsumer;
	private VPlanObjectProperty loggedInUser;
	private VisibilityHBox modeButtonPane;
	private ConfigFile config;
	/**
	 * Cached tab pane; null means the next start builds it again.
	 */
	private TabPane tpnMode;
	/**
	 * One details window shared by all tabs; its content is replaced on tab selection and on SHOW
	 * events.
	 */
	private VPlanObjectDetailsWindow vpoDetails;
	
	public ZPlanMode(Consumer<Node> nodeConsumer, VisibilityHBox modeButtonPane, 
			VPlanObjectProperty loggedInUser, ConfigFile config) {
		this.nodeConsumer = Objects.requireNonNull(nodeConsumer);
		this.modeButtonPane = Objects.requireNonNull(modeButtonPane);
		this.loggedInUser = Objects.requireNonNull(loggedInUser);
		this.config = Objects.requireNonNull(config);
		// Once the user becomes null, dropping the pane makes the next start build fresh views
		// rather than reuse the previous user's state.
		this.loggedInUser.containsNullProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) tpnMode = null;
		});
		this.vpoDetails = new VPlanObjectDetailsWindow();
		// The mode is disabled if either access right is NoAccess, and the binding keeps this in
		// step with later rights changes.
		disableProperty().bind(BooleanExpression.booleanExpression(loggedInUser.getProperty(SpecVN.ACCESS_TO_MV)
				.isEqualTo(SpecVN.AccessRight.NoAccess).or(loggedInUser.getProperty(SpecVN.ACCESS_TO_AP)
				.isEqualTo(SpecVN.AccessRight.NoAccess))));
		// Both access properties are listed as dependencies, so the binding is recomputed when
		// either of them changes.
		accessProperty().bind(Bindings.createObjectBinding(() -> {
			return ModeSelection.ModeAccess.fromAccessRights(loggedInUser.getField(SpecVN.ACCESS_TO_MV),
					loggedInUser.getField(SpecVN.ACCESS_TO_AP));
		}, loggedInUser.getProperty(SpecVN.ACCESS_TO_MV), loggedInUser.getProperty(SpecVN.ACCESS_TO_AP)));
	}

	@Override
	public String getModeTitle() {
		return TITLE;
	}

	@Override
	protected boolean start() {
		// Everything up to the end of this block runs once per cached pane.
		if (tpnMode == null) {			
			// Insertion order here sets the tab order, because vpoViewTabs is also a LinkedHashMap
			// filled from these entries. The key set also decides which classes are views in this
			// mode.
			LinkedHashMap<ObjectClass,Supplier<VPlanObjectView>> vpoViewConstructors = new LinkedHashMap<>();
			vpoViewConstructors.put(ObjectClass.L, () -> new LView());
			vpoViewConstructors.put(ObjectClass.O, () -> new OView(config));
			vpoViewConstructors.put(ObjectClass.FR, () -> new FRView());
			vpoViewConstructors.put(ObjectClass.GA, () -> new GAView());
			vpoViewConstructors.put(ObjectClass.G, () -> new GView(config));
			vpoViewConstructors.put(ObjectClass.FB, () -> new FBView());
			vpoViewConstructors.put(ObjectClass.P, () -> new PView());
			// A class with no contexts gets no key in either map, so later lookups use
			// getOrDefault.
			Map<ObjectClass,List<ContextInfo>> targetContexts = ContextInfo.CONTEXTS.values().stream()
					.collect(Collectors.groupingBy(ContextInfo::getTargetObjectClass));
			Map<ObjectClass,List<ContextInfo>> sourceContexts = ContextInfo.CONTEXTS.values().stream()
					.collect(Collectors.groupingBy(ContextInfo::getSourceObjectClass));
			Map<ObjectClass,VPlanObjectViewTab> vpoViewTabs = new LinkedHashMap<>();
			HashMap<ObjectClass,Node> additionalModeButtons = new HashMap<>();
			// Looks up vpoViewTabs when called, not when defined; the map is filled only further
			// down.
			Function<ObjectClass,VPlanObjectView> viewMapper = oc -> vpoViewTabs.get(oc).getVPOView(); 
			// Only L, O, FR and P get extra buttons, so get returns null for the other classes,
			// and callers wrap it in Optional.
			additionalModeButtons.put(ObjectClass.L, new HBox(5.0, VPlanModeTransition.createButtons(viewMapper, ObjectClass.L,
					VPlanModeTransition.LPlan_L, VPlanModeTransition.DPlan_L, VPlanModeTransition.MFNIPlan_L, VPlanModeTransition.AANPlan_L)));
			additionalModeButtons.put(ObjectClass.O, new HBox(5.0, VPlanModeTransition.createButtons(viewMapper, ObjectClass.O,
					VPlanModeTransition.KPlan_O)));
			additionalModeButtons.put(ObjectClass.FR, new HBox(5.0, VPlanModeTransition.createButtons(viewMapper, ObjectClass.FR,
					VPlanModeTransition.AANPlan_FR)));
			additionalModeButtons.put(ObjectClass.P, new HBox(5.0, VPlanModeTransition.createButtons(viewMapper, ObjectClass.P,
					VPlanModeTransition.LPlan_P, VPlanModeTransition.AANPlan_P)));
			Function<ObjectClass,VPlanObjectView> createVPOView = oc -> {
				VPlanObjectView view = vpoViewConstructors.get(oc).get();
				targetContexts.getOrDefault(oc, Collections.emptyList()).forEach(view::addContextRelationForTarget);
				// A source relation is kept only if its target class has a tab in this mode, so no
				// relation points at a missing view.
				sourceContexts.getOrDefault(oc, Collections.emptyList()).stream()
						.filter(c -> vpoViewConstructors.containsKey(c.getTargetObjectClass()))
						.forEach(view::addContextRelationForSource);
				// Receives the events the pane re-fires at the view, acts only when the context
				// targets this class, and then selects the first row.
				view.addEventHandler(ControlEvent.CHANGE_CONTEXT, eventArg -> {
					Context ctx = (Context) ((ControlEvent) eventArg).getUserData();
					if (ctx.getTargetObjectClass() == oc) {
						view.getVPOList().getContextBox().setContextObject(ctx);
						view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
						((ControlEvent) eventArg).consume();
					}
				});
				// A reset happens only when there is no source view; with a source view the switch
				// handler copies that view's search instead.
				view.addEventHandler(EventUtils.CHANGE_SEARCH, eventArg -> {
					ControlEvent event = (ControlEvent) eventArg;
					if (((EventUtils.ChangeVPlanObjectViewData) event.getUserData()).getTargetObjectClass() == oc) {
						if (((EventUtils.ChangeVPlanObjectViewData) event.getUserData()).getSourceView() == null) {
							view.getVPOList().getSearchBar().reset();
						}
						event.consume();
					}
				});
				// Resetting first clears stale keys before the source's term, keys and context are
				// copied. The refresh then loads with those settings, and the first row is
				// selected after it.
				view.addEventHandler(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW, eventArg -> {
					ControlEvent event = (ControlEvent) eventArg;
					if (((EventUtils.ChangeVPlanObjectViewData) event.getUserData()).getTargetObjectClass() == oc) {
						VPlanObjectList sourceList = ((EventUtils.ChangeVPlanObjectViewData) event.getUserData())
								.getSourceView().getVPOList();
						view.getVPOList().getSearchBar().reset();
						view.getVPOList().getSearchBar().setSearchTerm(sourceList.getSearchBar().getSearchTerm());
						for (MetaDataField<?> mdf : sourceList.getSearchBar().getSearchKeyTermMap().keySet()) {
							view.getVPOList().getSearchBar().selectSearchKey(mdf);
						}
						view.getVPOList().getContextBox().setContextObject(sourceList.getContextBox().getContext());
						view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
						view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
						event.consume();
					}
				});
				// while this view is locked, all other tabs are disabled
				view.lockedProperty().addListener((observable, oldValue, newValue) -> {
					// Unlocking passes false and so re-enables the other tabs.
					vpoViewTabs.entrySet().stream().filter(e -> e.getKey() != oc)
							.map(Map.Entry::getValue).forEach(vpoViewTab -> {
								vpoViewTab.setDisable(newValue);
							});
				});
				// The buttons are added when the view is created and removed again once the user
				// becomes null.
				Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::add);
				loggedInUser.containsNullProperty().addListener((observable, oldValue, newValue) -> {
					if (newValue)
						Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::remove);
				});
				return view;
			};
			// One tab per constructor entry, in insertion order.
			vpoViewConstructors.entrySet().forEach(e -> {
				VPlanObjectViewTab tab = new VPlanObjectViewTab(DataUtils.getObjectClassPlural(e.getKey()),
						() -> createVPOView.apply(e.getKey()));
				// Selecting a tab refreshes its view.
				tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
					if (newValue) {
						tab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
					}
				});
				vpoViewTabs.put(e.getKey(), tab);
				Optional.ofNullable(additionalModeButtons.get(e.getKey())).ifPresent(box -> {
					// The buttons are shown only while their tab is selected.
					box.visibleProperty().bind(tab.selectedProperty());
				});
			});
			tpnMode = new TabPane();
			// A refresh fired at the pane is passed to the selected tab's view and stops there.
			tpnMode.addEventHandler(ComponentUtils.ON_REFRESH_CONTENT, event -> {
				VPlanObjectViewTab selectedTab = (VPlanObjectViewTab) tpnMode.getSelectionModel().getSelectedItem();
				selectedTab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
				event.consume();
			});
			// The user data is the target ObjectClass: its tab is selected and its view refreshed.
			tpnMode.addEventHandler(ControlEvent.CHANGE_VIEW_BY_OBJECTCLASS, eventArg -> {
				ControlEvent event = (ControlEvent) eventArg;
				ObjectClass targetOC = (ObjectClass) event.getUserData();
				tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
				VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
				view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
				event.consume();
			});
			// copyFor retargets the event at the target view so that view's own CHANGE_CONTEXT
			// handler sees it; the original is consumed.
			tpnMode.addEventHandler(ControlEvent.CHANGE_CONTEXT, eventArg -> {
				ControlEvent event = (ControlEvent) eventArg;
				ObjectClass targetOC = ((Context)event.getUserData()).getTargetObjectClass();
				VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
				view.fireEvent(event.copyFor(tpnMode, view));
				event.consume();
			});
			tpnMode.addEventHandler(EventUtils.CHANGE_VPLANOBJECT_VIEW, eventArg -> {
				ControlEvent event = (ControlEvent) eventArg;
				ObjectClass targetOC = ((EventUtils.ChangeVPlanObjectViewData) event.getUserData())
						.getTargetObjectClass();
				// Only a switch event changes the selected tab; other event types caught here are
				// just forwarded to the target view.
				if (event.getEventType().equals(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW)) 
					tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
				VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
				view.fireEvent(event.copyFor(tpnMode, view));
				event.consume();
			});
			tpnMode.addEventHandler(EventUtils.VPlanObjectDetailsEvent.SHOW, eventArg -> {
				EventUtils.VPlanObjectDetailsEvent event = eventArg;
				// The window's owner is set to the pane before the content is replaced and the
				// window shown and brought to front.
				ComponentUtils.initDialogOwner(vpoDetails, tpnMode);
				vpoDetails.setVPODetails(event.getVPODetails());
				vpoDetails.show();
				vpoDetails.toFront();
			});
			tpnMode.addEventHandler(EventUtils.VPlanObjectDetailsEvent.HIDE, eventArg -> {
				vpoDetails.close();
			});
			// On tab selection the details window shows that view's details box.
			vpoViewTabs.values().forEach(tab -> {
				tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
					if (newValue) 
						vpoDetails.setVPODetails(tab.getVPOView().getVbxObjectDetails());
				});
			});
			// Tabs are added only after every listener and binding is in place.
			tpnMode.getTabs().addAll(vpoViewTabs.values());
		}	
		// The same pane is handed over on each start until it is reset.
		nodeConsumer.accept(tpnMode);
		// The pane's refresh handler passes this on to the selected tab's view.
		tpnMode.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
		return true;
	}

	@Override
	protected void stop() throws Exception {	
		// Only the details window is closed; the pane and its views stay cached for the next
		// start.
		vpoDetails.close();
	}

}
