/*
 * Builds the working area for one mode as a tab pane with one tab each for the object classes O,
 * SK, SKT and AM, and keeps the pane across starts. The pane is rebuilt only after the logged-in
 * user becomes null. The pane is the hub for events: context changes, view switches and refresh
 * requests fired at it are copied to the view of the event's target object class. Each view's own
 * handlers then act only on events whose target class matches its own. All tabs share one details
 * window, which shows the details of whichever tab is selected.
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

import valmero.kplan.AMView;
import valmero.kplan.OView;
import valmero.kplan.SKTView;
import valmero.kplan.SKView;

public class KPlanMode extends ModeSelection.Mode {

    private static final String TITLE = "FIM+ Betriebsebene (ID-Bereich 4 bei Produktivsystem, 3 bei Testsystem)";

    /**
     * Receives the tab pane on every start; this class never places the node in a scene itself.
     */
    private Consumer<Node> nodeConsumer;

    private VPlanObjectProperty loggedInUser;
    private VisibilityHBox modeButtonPane;

    private ConfigFile config;

    /**
     * Null means "not built yet", and start() builds the pane only in that case; the logout
     * listener resets it to null.
     */
    private TabPane tpnMode;

    /**
     * A single window shared by all tabs; its content is swapped when the selected tab changes,
     * and it is closed by stop().
     */
    private VPlanObjectDetailsWindow vpoDetails;

    public KPlanMode(Consumer<Node> nodeConsumer, VisibilityHBox modeButtonPane,
                     VPlanObjectProperty loggedInUser, ConfigFile config) {

        this.nodeConsumer = Objects.requireNonNull(nodeConsumer);
        this.modeButtonPane = Objects.requireNonNull(modeButtonPane);
        this.loggedInUser = Objects.requireNonNull(loggedInUser);
        this.config = Objects.requireNonNull(config);

        // When the user property becomes empty, the pane is dropped so that the next start()
        // builds fresh views and buttons.
        this.loggedInUser.containsNullProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) tpnMode = null;
        });

        vpoDetails = new VPlanObjectDetailsWindow();

        // Both bindings follow the user's ACCESS_TO_KP field, so a change of rights disables or
        // re-enables the mode immediately.
        disableProperty().bind(BooleanExpression.booleanExpression(loggedInUser.getProperty(SpecVN.ACCESS_TO_KP).isEqualTo(SpecVN.AccessRight.NoAccess)));
        accessProperty().bind(Bindings.createObjectBinding(
                () -> ModeSelection.ModeAccess.fromAccessRights(loggedInUser.getField(SpecVN.ACCESS_TO_KP)),
                loggedInUser.getProperty(SpecVN.ACCESS_TO_KP)));
    }

    @Override
    public String getModeTitle() {
        return TITLE;
    }

    @Override
    protected boolean start() {
        if (tpnMode == null) {
            // Insertion order fixes the tab order (O, SK, SKT, AM), because the tabs and
            // vpoViewTabs are filled by iterating this map. Its keys are also the only classes for
            // which source relations are kept.
            LinkedHashMap<ObjectClass, Supplier<VPlanObjectView>> vpoViewConstructors = new LinkedHashMap<>();
            vpoViewConstructors.put(ObjectClass.O, () -> new OView(config));
            vpoViewConstructors.put(ObjectClass.SK, () -> new SKView());
            vpoViewConstructors.put(ObjectClass.SKT, () -> new SKTView());
            vpoViewConstructors.put(ObjectClass.AM, () -> new AMView());

            // groupingBy leaves out classes without any context, which is why lookups below use
            // getOrDefault with an empty list.
            Map<ObjectClass, List<ContextInfo>> targetContexts = ContextInfo.CONTEXTS.values().stream()
                    .collect(Collectors.groupingBy(ContextInfo::getTargetObjectClass));
            Map<ObjectClass, List<ContextInfo>> sourceContexts = ContextInfo.CONTEXTS.values().stream()
                    .collect(Collectors.groupingBy(ContextInfo::getSourceObjectClass));

            // Filled by the loop further down; the lambdas that read it run later, at event time,
            // after every tab has been put in.
            Map<ObjectClass, VPlanObjectViewTab> vpoViewTabs = new LinkedHashMap<>();

            HashMap<ObjectClass, Node> additionalModeButtons = new HashMap<>();
            // Looks the tab up at call time, so the buttons can be created before any tab exists.
            Function<ObjectClass, VPlanObjectView> viewMapper = oc -> vpoViewTabs.get(oc).getVPOView();
            additionalModeButtons.put(ObjectClass.O, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.O, VPlanModeTransition.ZPlan_O)));
            additionalModeButtons.put(ObjectClass.SK, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.SK, VPlanModeTransition.MFNIPlan_SK)));
            additionalModeButtons.put(ObjectClass.SKT, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.SK, VPlanModeTransition.MFNIPlan_SKT)));
            additionalModeButtons.put(ObjectClass.AM, new HBox(5, VPlanModeTransition.createButtons(viewMapper, ObjectClass.SK, VPlanModeTransition.AANPlan_AM)));

            // Builds one view for a class. Relations where the class is the target are all added.
            // Relations where it is the source are kept only when their target class also has a
            // tab here, so no relation leads to a class without a view.
            Function<ObjectClass, VPlanObjectView> createVPOView = oc -> {
                VPlanObjectView view = vpoViewConstructors.get(oc).get();
                targetContexts.getOrDefault(oc, Collections.emptyList()).forEach(view::addContextRelationForTarget);
                sourceContexts.getOrDefault(oc, Collections.emptyList()).stream()
                        .filter(ctxInfo -> vpoViewConstructors.containsKey(ctxInfo.getTargetObjectClass()))
                        .forEach(view::addContextRelationForSource);

                // Matching events are consumed so that they stop here; events for other classes
                // pass on unchanged.
                view.addEventHandler(ControlEvent.CHANGE_CONTEXT, event -> {
                    Context ctx = event.getUserData();
                    if (ctx.getTargetObjectClass() == oc) {
                        view.getVPOList().getContextBox().setContextObject(ctx);
                        view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
                        event.consume();
                    }
                });
                view.addEventHandler(EventUtils.CHANGE_SEARCH, event -> {
                    if (event.getUserData().getTargetObjectClass() == oc) {
                        // A null source view means the change did not come from another list, so
                        // the search bar is cleared. A matching event is consumed either way.
                        if (event.getUserData().getSourceView() == null) {
                            view.getVPOList().getSearchBar().reset();
                        }
                        event.consume();
                    }
                });
                // Copies the search term, the selected search keys and the context from the source
                // list. The refresh comes before selectFirst so that the first row is picked from
                // the new result. For example, switching from SK to SKT carries SK's search over
                // to SKT.
                view.addEventHandler(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW, event -> {
                    if (event.getUserData().getTargetObjectClass() == oc) {
                        VPlanObjectList sourceList = event.getUserData().getSourceView().getVPOList();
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

                // Locking one view disables every other tab, and unlocking enables them again, so
                // only the locked view stays reachable.
                view.lockedProperty().addListener((observable, oldValue, newValue) -> {
                    vpoViewTabs.entrySet().stream()
                            .filter(e -> e.getKey() != oc)
                            .map(Map.Entry::getValue)
                            .forEach(vpoViewTab -> vpoViewTab.setDisable(newValue));
                });

                // The class's extra buttons join the shared button pane when its view is created,
                // and they are removed again on logout.
                Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::add);
                loggedInUser.containsNullProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue) {
                        Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::remove);
                    }
                });

                return view;
            };

            vpoViewConstructors.entrySet().forEach(e -> {
                // Tab title is the plural of the class name; every time the tab is selected, its
                // view is asked to refresh.
                VPlanObjectViewTab tab = new VPlanObjectViewTab(DataUtils.getObjectClassPlural(e.getKey()), () -> createVPOView.apply(e.getKey()));
                tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
                    if (newValue)
                        tab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
                });
                vpoViewTabs.put(e.getKey(), tab);
                // Binding visibility to selection shows only the buttons of the selected class.
                Optional.ofNullable(additionalModeButtons.get(e.getKey()))
                        .ifPresent(box -> box.visibleProperty().bind(tab.selectedProperty()));
            });

            tpnMode = new TabPane();
            tpnMode.addEventHandler(ComponentUtils.ON_REFRESH_CONTENT, event -> {
                // The cast holds because only VPlanObjectViewTab instances are added to this pane.
                VPlanObjectViewTab selectedTab = (VPlanObjectViewTab) tpnMode.getSelectionModel().getSelectedItem();
                selectedTab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
                event.consume();
            });
            // Selects the tab of the requested class, then refreshes its view.
            tpnMode.addEventHandler(ControlEvent.CHANGE_VIEW_BY_OBJECTCLASS, event -> {
                ObjectClass targetOC = event.getUserData();
                tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));

                VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
                view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
                event.consume();
            });
            tpnMode.addEventHandler(ControlEvent.CHANGE_CONTEXT, event -> {
                ObjectClass targetOC = event.getUserData().getTargetObjectClass();

                VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
                // The copy is retargeted at the view, where the view's own CHANGE_CONTEXT handler
                // applies it.
                view.fireEvent(event.copyFor(tpnMode, view));
                event.consume();
            });
            tpnMode.addEventHandler(EventUtils.CHANGE_VPLANOBJECT_VIEW, event -> {
                ObjectClass targetOC = event.getUserData().getTargetObjectClass();
                // Only the SWITCH subtype changes the selected tab; other events of this type are
                // just forwarded to the target view.
                if (event.getEventType().equals(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW)) {
                    tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
                }

                VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
                view.fireEvent(event.copyFor(tpnMode, view));
                event.consume();
            });

            tpnMode.addEventHandler(EventUtils.VPlanObjectDetailsEvent.SHOW, event -> {
                // The owner is set before showing, so the window is tied to the pane's window.
                ComponentUtils.initDialogOwner(vpoDetails, tpnMode);
                vpoDetails.setVPODetails(event.getVPODetails());
                vpoDetails.show();
                vpoDetails.toFront();
            });
            tpnMode.addEventHandler(EventUtils.VPlanObjectDetailsEvent.HIDE, event -> {
                vpoDetails.close();
            });

            // Keeps the shared details window in step with the selected tab.
            vpoViewTabs.values().forEach(tab -> tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    vpoDetails.setVPODetails(tab.getVPOView().getVbxObjectDetails());
                }
            }));


            tpnMode.getTabs().addAll(vpoViewTabs.values());
        }
        // Runs for a reused pane as well, so every start hands over the pane and refreshes the
        // selected view.
        nodeConsumer.accept(tpnMode);
        tpnMode.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
        return true;
    }

    @Override
    protected void stop() throws Exception {
        // Only the details window is closed; the pane and its views stay for the next start.
        vpoDetails.close();
    }
}
