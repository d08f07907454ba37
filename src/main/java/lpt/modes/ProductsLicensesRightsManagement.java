package lpt.modes;

import adapter.VPlanObjectProperty;

import component.vplanobject.VPlanObjectDetailsWindow;
import component.vplanobject.VPlanObjectView;
import component.vplanobject.VPlanObjectViewTab;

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

import lpt.ModeSelection;

import queries.data.ObjectClass;
import queries.spec.SpecVN;

import util.ComponentUtils;
import util.Context;
import util.ContextInfo;
import util.ControlEvent;
import util.DataUtils;
import util.EventUtils;

import valmero.management.VNView;
import valmero.management.VOView;
import valmero.management.VRBKView;

/**
 * Shows one tab per object class (VO, VN, VRBK) and can be used only by users whose
 * CAN_EDIT_ACCESS_RIGHTS flag is set.
 */
public class ProductsLicensesRightsManagement
        extends ModeSelection.Mode {

    private final static String TITLE = "Nutzerverwaltung";

    private Consumer<Node> nodeConsumer;
    private VPlanObjectProperty loggedInUser;
    private VPlanObjectDetailsWindow vpoDetails;

    public ProductsLicensesRightsManagement(Consumer<Node> nodeConsumer, VPlanObjectProperty loggedInUser) {
        this.nodeConsumer = Objects.requireNonNull(nodeConsumer);
        this.loggedInUser = Objects.requireNonNull(loggedInUser);
        this.disableProperty().bind(BooleanExpression.booleanExpression(loggedInUser.getProperty(SpecVN.CAN_EDIT_ACCESS_RIGHTS)).not());
        // A null flag counts as false, so access is Edit only for an explicit true. The binding
        // depends on the same property, so it recomputes when the flag changes.
        this.accessProperty().bind(Bindings.createObjectBinding(() -> Optional.ofNullable(loggedInUser.getField(SpecVN.CAN_EDIT_ACCESS_RIGHTS)).orElse(false) ? ModeSelection.ModeAccess.Edit : ModeSelection.ModeAccess.NoAccess, loggedInUser.getProperty(SpecVN.CAN_EDIT_ACCESS_RIGHTS)));
        // One details window for the mode's whole lifetime; start() reuses it and stop() closes
        // it.
        this.vpoDetails = new VPlanObjectDetailsWindow();
    }

    @Override
    public String getModeTitle() {
        return TITLE;
    }

    @Override
    protected boolean start() {
        
        // maps classes to methods that construct views for the respective object class 
        LinkedHashMap<ObjectClass, Supplier<VPlanObjectView>> vpoViewConstructors = new LinkedHashMap<>();
        // Insertion order of this LinkedHashMap fixes the tab order: VO, VN, VRBK.
        vpoViewConstructors.put(ObjectClass.VO, () -> new VOView());
        vpoViewConstructors.put(ObjectClass.VN, () -> {
                                            VNView vnView = new VNView();
                                            // The user ID is read each time a VN view is
                                            // constructed, not once when start() runs.
                                            vnView.setLoggedInUserID(loggedInUser.get().getTid());
                                            return vnView;
                                        });
        vpoViewConstructors.put(ObjectClass.VRBK, () -> new VRBKView());
        
        
        // build map oc -> List<ContextInfo>
        Map<ObjectClass, List<ContextInfo>> targetContexts = ContextInfo.CONTEXTS.values().stream().collect(Collectors.groupingBy(ContextInfo::getTargetObjectClass));
        Map<ObjectClass, List<ContextInfo>> sourceContexts = ContextInfo.CONTEXTS.values().stream().collect(Collectors.groupingBy(ContextInfo::getSourceObjectClass));
        
        // store views for each tab
        Map<ObjectClass, VPlanObjectViewTab> vpoViewTabs = new LinkedHashMap<>();
        
        // create view for an object class
        Function<ObjectClass, VPlanObjectView> createVPOView = (oc) -> {
            // Only called with keys of vpoViewConstructors. Neither context map lookup below has a
            // fallback, so each of these classes needs at least one context as target and one as
            // source.
            VPlanObjectView view = vpoViewConstructors.get(oc).get();
            // add supported contexts to the view
            targetContexts.get(oc).forEach(view::addContextRelationForTarget);
            // contexts only for classes that have a tab in this mode (licences have none)
            sourceContexts.get(oc).stream().filter(c -> vpoViewConstructors.containsKey(c.getTargetObjectClass())).forEach(view::addContextRelationForSource);
            
            // redirect events for own object class to this view
            view.addEventHandler(ControlEvent.CHANGE_CONTEXT, event -> {
                ControlEvent<Context> controlEvent = event;
                Context ctx = controlEvent.getUserData();
                // Events for another class are left unconsumed so they bubble to the TabPane
                // handler, which redirects them to the matching tab.
                if (ctx.getTargetObjectClass() == oc) {
                    // update shown context box
                    view.getVPOList().getContextBox().setContextObject(ctx);
                    // select first entry in table
                    view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
                    // Must consume. The TabPane handler re-fires this event into this view, and
                    // fireEvent bubbles back up to the TabPane, so an unconsumed event would loop.
                    controlEvent.consume();
                }
            });
            view.addEventHandler(EventUtils.CHANGE_SEARCH, event -> {
                ControlEvent<EventUtils.ChangeVPlanObjectViewData> controlEvent = event;
                if (controlEvent.getUserData().getTargetObjectClass() == oc) {
                    // A search change coming from another view keeps the search bar's content;
                    // only an event without a source view clears it.
                    if (controlEvent.getUserData().getSourceView() == null)
                        // reset search if event did not come from another view
                        view.getVPOList().getSearchBar().reset();
                    controlEvent.consume();
                }
            });
            
            // lock other views if current view is locked
            view.lockedProperty().addListener((observable, oldValue, newValue) -> 
                vpoViewTabs.entrySet().stream()
                    // skip current view
                    .filter(e -> e.getKey() != oc)
                    // disable other views
                    .forEach(e -> e.getValue().setDisable(newValue))
            );
            // The lock listener reads vpoViewTabs when the lock changes, so it also covers tabs
            // added after this view was built.
            return view;
        };
        

        // create views for all object classes specified 
        vpoViewConstructors.entrySet().forEach(e -> {
            // each VPlanObjectViewTab expects a supplier that constructs the corresponding VPlanObjectView; we can use the same function as above
            VPlanObjectViewTab tab = new VPlanObjectViewTab(DataUtils.getObjectClassPlural(e.getKey()), () -> createVPOView.apply(e.getKey()));
            // Refreshes a tab each time it becomes selected; deselection is ignored.
            tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
               if (newValue) {
                   tab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
               }
            });
            vpoViewTabs.put(e.getKey(), tab);
        });

        // create TabPane and add all VPlanObjectViewTabs -> this is the rootnode later on
        TabPane tpnManagement = new TabPane();


        // add generic refresh handler: refresh shown tab content
        tpnManagement.addEventHandler(ComponentUtils.ON_REFRESH_CONTENT, event -> {
            // Every tab is a VPlanObjectViewTab, so the cast holds. A tab must be selected, which
            // is why the first refresh is fired only after the tabs are added.
            VPlanObjectViewTab selectedTab = (VPlanObjectViewTab)tpnManagement.getSelectionModel().getSelectedItem();
            selectedTab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
            event.consume();
        });

        // add view change handler that selects and refreshes the correct tab
        tpnManagement.addEventHandler(ControlEvent.CHANGE_VIEW_BY_OBJECTCLASS, event -> {
            ControlEvent<ObjectClass> controlEvent = event;
            ObjectClass targetOC = controlEvent.getUserData();
            // targetOC must be one of the classes with a tab here; otherwise get returns null.
            tpnManagement.getSelectionModel().select(vpoViewTabs.get(targetOC));
            VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
            view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
            controlEvent.consume();
        });

        // add context change handler that redirects to correct tab
        tpnManagement.addEventHandler(ControlEvent.CHANGE_CONTEXT, event -> {
            ControlEvent<Context> controlEvent = event;
            Context ctx = controlEvent.getUserData();
            ObjectClass targetOC = ctx.getTargetObjectClass();
            VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
            // The copy is retargeted to the view, whose own CHANGE_CONTEXT handler matches the
            // class and consumes it.
            view.fireEvent(controlEvent.copyFor(tpnManagement, view));
            controlEvent.consume();
        });
        
        // add handler for showing additional object details
        tpnManagement.addEventHandler(EventUtils.VPlanObjectDetailsEvent.SHOW, event -> {
            EventUtils.VPlanObjectDetailsEvent detailsEvent = event;
            // The owner is set again on every show, because the TabPane is rebuilt each time
            // start() runs.
            ComponentUtils.initDialogOwner(vpoDetails, tpnManagement);
            vpoDetails.setVPODetails(detailsEvent.getVPODetails());
            vpoDetails.show();
            // Brings the window forward even if it was already open behind the main window.
            vpoDetails.toFront();
        });
        
        tpnManagement.addEventHandler(EventUtils.VPlanObjectDetailsEvent.HIDE, event -> {
            vpoDetails.close();
        });
        
        // update VPlanObjectDetailsWindow window when selecting different view
        vpoViewTabs.values().forEach(tab -> tab.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Keeps the shared details window showing the details of the newly selected tab.
            if (newValue) 
                vpoDetails.setVPODetails(tab.getVPOView().getVbxObjectDetails());
        }));
        
        // now, add all tabs to the TabPane
        tpnManagement.getTabs().addAll(vpoViewTabs.values());
        
        nodeConsumer.accept(tpnManagement);
        // Fired after the node is handed over and the tabs exist, so the refresh handler finds a
        // selected tab.
        tpnManagement.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
        return true;
    }

    @Override
    protected void stop() throws Exception {
        // Only the details window lives beyond a start/stop cycle; the TabPane and its views are
        // rebuilt by the next start().
        vpoDetails.close();
    }

}
