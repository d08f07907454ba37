/*
 * Builds a mode screen with one tab for each of twelve object classes in a TabPane, routes control
 * events between those tabs, and shares one object-details window among them. The constructor ties
 * the mode's disabled state and access level to two access rights of the logged-in user. When that
 * user property reports a null, it drops the built pane so the next start() rebuilds it. start()
 * builds the pane only when none exists, passes it to the node consumer and fires a refresh.
 * Events fired inside a view bubble up to the TabPane handlers, which select the target tab and
 * re-fire a copy at the target view.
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
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;

import lpt.ModeSelection;

import queries.data.ObjectClass;
import queries.spec.MetaDataField;
import queries.spec.SpecVN;

import util.ComponentUtils;
import util.Context;
import util.ContextInfo;
import util.ControlEvent;
import util.DataUtils;
import util.EventUtils;
import util.VisibilityHBox;

import valmero.fplan.KTView;
import valmero.fplan.SKAView;
import valmero.fplan.SKTView;
import valmero.fplan.SKView;
import valmero.iplan.IDView;
import valmero.iplan.OAView;
import valmero.iplan.OTView;
import valmero.mplan.DTView;
import valmero.mplan.LView;
import valmero.mplan.MP3View;
import valmero.nplan.FDView;
import valmero.nplan.NView;

public class MFNIPlanMode extends ModeSelection.Mode {
    /**
     * Resolved once at class load, so every instance reports the same title.
     */
    private static final String TITLE = DataUtils.Section.SD.getTitle();

    private Consumer<Node> nodeConsumer;
    private VPlanObjectProperty loggedInUser;
    private VisibilityHBox modeButtonPane;

    /**
     * A null value means the pane must be built on the next start(); it is set in start() and
     * cleared by the listener in the constructor.
     */
    private TabPane tpnMode;
    /**
     * A single window is created per mode instance and reused for every tab; its content is
     * swapped when tabs change and when SHOW events arrive.
     */
    private VPlanObjectDetailsWindow vpoDetails;

    public MFNIPlanMode(Consumer<Node> nodeConsumer, VisibilityHBox modeButtonPane, VPlanObjectProperty loggedInUser) {
        this.nodeConsumer = Objects.requireNonNull(nodeConsumer);
        this.modeButtonPane = Objects.requireNonNull(modeButtonPane);
        this.loggedInUser = Objects.requireNonNull(loggedInUser);
        // Clearing the pane when the user property reports a null makes the next start() build
        // fresh views, contexts and buttons rather than reusing state from the previous user.
        this.loggedInUser.containsNullProperty().addListener((obs, o, n) -> {
            if (n) {
                tpnMode = null;
            }
        });

        this.vpoDetails = new VPlanObjectDetailsWindow();

        // The mode is disabled as soon as either right equals NoAccess; both must grant some
        // access for it to be enabled.
        this.disableProperty().bind(
                loggedInUser.getProperty(SpecVN.ACCESS_TO_MV)
                        .isEqualTo(SpecVN.AccessRight.NoAccess)
                        .or(loggedInUser.getProperty(SpecVN.ACCESS_TO_AP)
                                .isEqualTo(SpecVN.AccessRight.NoAccess)));
        // The binding lists both properties as dependencies, so the access level is recomputed
        // whenever either right changes.
        this.accessProperty().bind(Bindings.createObjectBinding(() -> ModeSelection.ModeAccess.fromAccessRights(loggedInUser.getField(SpecVN.ACCESS_TO_MV), loggedInUser.getField(SpecVN.ACCESS_TO_AP)),
                loggedInUser.getProperty(SpecVN.ACCESS_TO_MV), loggedInUser.getProperty(SpecVN.ACCESS_TO_AP)));
    }

    @Override
    public String getModeTitle() {
        return TITLE;
    }

    @Override
    protected boolean start() {
        if (tpnMode == null) {
            // Insertion order sets the tab order (L first, OA last). The key set also defines
            // which classes exist in this mode, which the filter in createVPOView relies on.
            LinkedHashMap<ObjectClass, Supplier<VPlanObjectView>> vpoViewConstructors = new LinkedHashMap<>();
            vpoViewConstructors.put(ObjectClass.L, () -> new LView());
            vpoViewConstructors.put(ObjectClass.DT, () -> new DTView());
            vpoViewConstructors.put(ObjectClass.MP3, () -> new MP3View());
            vpoViewConstructors.put(ObjectClass.SKT, () -> new SKTView());
            vpoViewConstructors.put(ObjectClass.SK, () -> new SKView());
            vpoViewConstructors.put(ObjectClass.SKA, () -> new SKAView());
            vpoViewConstructors.put(ObjectClass.KT, () -> new KTView());
            vpoViewConstructors.put(ObjectClass.FD, () -> new FDView());
            vpoViewConstructors.put(ObjectClass.N, () -> new NView());
            vpoViewConstructors.put(ObjectClass.OT, () -> new OTView());
            vpoViewConstructors.put(ObjectClass.ID, () -> new IDView());
            vpoViewConstructors.put(ObjectClass.OA, () -> new OAView());

            // Classes with no contexts get no key at all, which is why the lookups below use
            // getOrDefault with an empty list.
            Map<ObjectClass, List<ContextInfo>> targetContexts = ContextInfo.CONTEXTS.values().stream().collect(Collectors.groupingBy(ContextInfo::getTargetObjectClass));
            Map<ObjectClass, List<ContextInfo>> sourceContexts = ContextInfo.CONTEXTS.values().stream().collect(Collectors.groupingBy(ContextInfo::getSourceObjectClass));

            // This map starts empty and is filled by the loop further down. The lambdas that read
            // it only run later, so they see the completed map.
            Map<ObjectClass, VPlanObjectViewTab> vpoViewTabs = new LinkedHashMap<>();

            HashMap<ObjectClass, Node> additionalModeButtons = new HashMap<>();
            // The tab is looked up when the mapper is called, not when it is created, so the
            // buttons can be built before any tab exists.
            Function<ObjectClass, VPlanObjectView> viewMapper = (oc) -> vpoViewTabs.get(oc).getVPOView();
            // Only six classes get an extra button box; for the other classes the Optional lookups
            // below find nothing and skip them.
            additionalModeButtons.put(ObjectClass.L, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.L,
                    VPlanModeTransition.LPlan_L, VPlanModeTransition.ZPlan_L, VPlanModeTransition.DPlan_L, VPlanModeTransition.AANPlan_L)));
            additionalModeButtons.put(ObjectClass.DT, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.DT,
                    VPlanModeTransition.DPlan_DT)));
            additionalModeButtons.put(ObjectClass.SKT, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.SKT,
                    VPlanModeTransition.AANPlan_SKT, VPlanModeTransition.KPlan_SKT)));
            additionalModeButtons.put(ObjectClass.SK, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.SK,
                    VPlanModeTransition.AANPlan_SK, VPlanModeTransition.KPlan_SK)));
            additionalModeButtons.put(ObjectClass.N, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.N,
                    VPlanModeTransition.AANPlan_N)));
            additionalModeButtons.put(ObjectClass.OT, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.OT,
                    VPlanModeTransition.AANPlan_OT)));

            // Runs when a tab asks its supplier for a view, and wires that view for the class oc
            // it was built for.
            Function<ObjectClass, VPlanObjectView> createVPOView = (oc) -> {
                VPlanObjectView view = vpoViewConstructors.get(oc).get();
                targetContexts.getOrDefault(oc, Collections.emptyList()).forEach(view::addContextRelationForTarget);
                // A source relation is kept only when its target class has a tab in this mode, so
                // no relation can lead to a class this pane cannot show.
                sourceContexts.getOrDefault(oc, Collections.emptyList()).stream().filter(c -> vpoViewConstructors.containsKey(c.getTargetObjectClass())).forEach(view::addContextRelationForSource);
                // If the context targets another class, the event is left unconsumed and bubbles
                // up to the TabPane handler, which re-fires a copy at the target view. That copy
                // then matches here and is consumed.
                view.addEventHandler(ControlEvent.CHANGE_CONTEXT, e -> {
                    ControlEvent event = (ControlEvent) e;
                    Context ctx = (Context) event.getUserData();
                    if (ctx.getTargetObjectClass() == oc) {
                        view.getVPOList().getContextBox().setContextObject(ctx);
                        view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
                        event.consume();
                    }
                });
                view.addEventHandler(EventUtils.CHANGE_SEARCH, e -> {
                    ControlEvent event = (ControlEvent) e;
                    if (((EventUtils.ChangeVPlanObjectViewData) event.getUserData()).getTargetObjectClass() == oc) {
                        // With no source view the search bar is cleared. Either way, a matching
                        // event is consumed so it stops here.
                        if (((EventUtils.ChangeVPlanObjectViewData) event.getUserData()).getSourceView() == null) {
                            view.getVPOList().getSearchBar().reset();
                        }
                        event.consume();
                    }
                });
                view.addEventHandler(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW, e -> {
                    ControlEvent event = (ControlEvent) e;
                    if (((EventUtils.ChangeVPlanObjectViewData) event.getUserData()).getTargetObjectClass() == oc) {
                        VPlanObjectList sourceList = ((EventUtils.ChangeVPlanObjectViewData) event.getUserData()).getSourceView().getVPOList();

                        // The search bar is reset first so keys left over from an earlier search
                        // cannot mix with those copied from the source.
                        view.getVPOList().getSearchBar().reset();
                        view.getVPOList().getSearchBar().setSearchTerm(sourceList.getSearchBar().getSearchTerm());
                        for (MetaDataField<?> mdf : sourceList.getSearchBar().getSearchKeyTermMap().keySet())
                            view.getVPOList().getSearchBar().selectSearchKey(mdf);
                        view.getVPOList().getContextBox().setContextObject(sourceList.getContextBox().getContext());
                        // The refresh comes after the search term, keys and context are copied, so
                        // it loads rows for them. selectFirst then picks the first refreshed row.
                        view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
                        view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
                        event.consume();
                    }
                });
                // While this view is locked, every other tab is disabled so the user cannot leave
                // it; unlocking enables them all again.
                view.lockedProperty().addListener((obs, o, n) ->
                        vpoViewTabs.entrySet().stream()
                                .filter(e -> e.getKey() != oc)
                                .map(Map.Entry::getValue)
                                .forEach(vpoViewTab -> vpoViewTab.setDisable(n)));

                // The button box joins the mode pane when the view is created. Its visibility is
                // bound to the tab's selection in the loop below, so only the selected class's
                // buttons show.
                Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::add);
                // Each created view registers its own listener, so when the user property reports
                // a null the buttons of every created view are taken out of the mode pane.
                loggedInUser.containsNullProperty().addListener((obs, o, n) -> {
                            if (n)
                                Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::remove);
                        }
                );
                return view;
            };

            vpoViewConstructors.entrySet().forEach(e -> {
                // The tab is labelled with the plural of the class name and gets a supplier that
                // builds its view through createVPOView.
                VPlanObjectViewTab tab = new VPlanObjectViewTab(DataUtils.getObjectClassPlural(e.getKey()), () -> createVPOView.apply(e.getKey()));
                // Selecting a tab makes its view refresh, so a tab shows current data each time it
                // is entered.
                tab.selectedProperty().addListener((obs, o, n) -> {
                    if (n) {
                        tab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
                    }
                });
                vpoViewTabs.put(e.getKey(), tab);
                Optional.ofNullable(additionalModeButtons.get(e.getKey()))
                        .ifPresent(box -> box.visibleProperty().bind(tab.selectedProperty()));
            });

            this.tpnMode = new TabPane();
            // A refresh fired at the pane, as start() does, is passed on only to the view of the
            // selected tab.
            tpnMode.addEventHandler(ComponentUtils.ON_REFRESH_CONTENT, event -> {
                VPlanObjectViewTab selectedTab = (VPlanObjectViewTab) tpnMode.getSelectionModel().getSelectedItem();
                // send refresh content event to selected view
                selectedTab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
                event.consume();
            });
            // switch to the view of the objectclass given in the user data and refresh it
            tpnMode.addEventHandler(ControlEvent.CHANGE_VIEW_BY_OBJECTCLASS, e -> {
                ControlEvent event = (ControlEvent) e;
                ObjectClass targetOC = (ObjectClass) event.getUserData();
                // Selecting the tab first means the selection listeners run, refreshing the view
                // and updating the details window, before the explicit refresh below.
                tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
                VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
                // send refresh content event to selected view
                view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
                event.consume();
            });
            // forward event to target view
            tpnMode.addEventHandler(ControlEvent.CHANGE_CONTEXT, e -> {
                // Reached by context changes that a view did not consume because they target
                // another class.
                ControlEvent event = (ControlEvent) e;
                // get target objectclass from the context in the user data
                ObjectClass targetOC = ((Context) event.getUserData()).getTargetObjectClass();
                VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
                // send generic copy of context change event to target view
                view.fireEvent(event.copyFor(tpnMode, view));
                event.consume();
            });
            // forward event to target view, selecting its tab when switching
            tpnMode.addEventHandler(EventUtils.CHANGE_VPLANOBJECT_VIEW, e -> {
                ControlEvent event = (ControlEvent) e;
                // get target objectclass from the user data
                ObjectClass targetOC = ((EventUtils.ChangeVPlanObjectViewData) event.getUserData()).getTargetObjectClass();
                // This handler receives every event of this type and its subtypes. Only a switch
                // changes the selected tab; other events are just forwarded to the target view.
                if (event.getEventType().equals(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW)) {
                    tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
                }
                VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
                // send generic copy of control event to target view
                view.fireEvent(event.copyFor(tpnMode, view));
                event.consume();
            });
            tpnMode.addEventHandler(EventUtils.VPlanObjectDetailsEvent.SHOW, e -> {
                EventUtils.VPlanObjectDetailsEvent event = e;
                // The owner is set before the window is shown so it appears as a dialog of this
                // pane.
                ComponentUtils.initDialogOwner(vpoDetails, tpnMode);
                vpoDetails.setVPODetails(event.getVPODetails());
                vpoDetails.show();
                // Brings the shared window forward when it is already open behind other windows.
                vpoDetails.toFront();
            });
            tpnMode.addEventHandler(EventUtils.VPlanObjectDetailsEvent.HIDE, e -> {
                vpoDetails.close();
            });
            vpoViewTabs.values().forEach(tab ->
                    tab.selectedProperty().addListener((obs, o, n) -> {
                        // The details window follows the tab selection and shows the selected
                        // view's details box.
                        if (n) vpoDetails.setVPODetails(tab.getVPOView().getVbxObjectDetails());
                    }));
            // values() keeps the LinkedHashMap order, so tabs appear in the order they were
            // registered above.
            tpnMode.getTabs().addAll(vpoViewTabs.values());
        }
        // Later calls reuse the same pane until it is cleared, so its tabs and their state are
        // kept across stop and start.
        nodeConsumer.accept(tpnMode);
        tpnMode.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
        // The mode always reports a successful start.
        return true;
    }

    @Override
    protected void stop() throws Exception {
        // Only the details window is closed; the pane and its views stay built for the next
        // start().
        vpoDetails.close();
    }
}
