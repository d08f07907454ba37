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
import util.Context;
import util.ContextInfo;
import util.ControlEvent;
import util.DataUtils;
import util.EventUtils;
import util.VisibilityHBox;

import valmero.aplan.AMView;
import valmero.aplan.ASView;
import valmero.aplan.FRView;
import valmero.aplan.LView;
import valmero.aplan.NView;
import valmero.aplan.OTView;
import valmero.aplan.PView;
import valmero.aplan.SKTView;
import valmero.aplan.SKView;

/**
 * GUI-Mode to select & edit Aan- und Ablaufplanung objects.<br />
 * <br />
 * This mode contains a TabPane with a Tab for each planning object which is
 * selectable via a list, allows to filter and sort this list and detailed
 * information about a selected planning object.
 *
 */
public class AANPlanMode extends ModeSelection.Mode
{
  /** The title of this GUI-Mode */
  private static final String TITLE = DataUtils.Section.AM.getTitle();
  /** {@link Consumer} which gets called to "activate" (show) this mode */
  private Consumer<Node> nodeConsumer;
  /** The {@link VPlanObjectProperty} for the logged in user */
  private VPlanObjectProperty loggedInUser;
  /** {@link VisibilityHBox} which holds the mode buttons */
  private VisibilityHBox modeButtonPane;
  /** {@link TabPane} to contain {@link VPlanObjectViewTab}s */
  private TabPane tpnMode;
  /** {@link VPlanObjectDetailsWindow} to show additional details for selected
   * planning objects */
  private VPlanObjectDetailsWindow vpoDetails;

  /**
   * Constructor
   * @param nodeConsumer The {@link Consumer}&lt;{@link Node}&gt; which gets
   *                     called to "activate" this mode
   * @param modeButtonPane The {@link VisibilityHBox} which holds the mode
   *                       buttons
   * @param loggedInUser The {@link VPlanObjectProperty} for the logged in user
   */
  public AANPlanMode(Consumer<Node> nodeConsumer,
                     VisibilityHBox modeButtonPane,
                     VPlanObjectProperty loggedInUser)
  {
    this.nodeConsumer = Objects.requireNonNull(nodeConsumer);
    this.modeButtonPane = Objects.requireNonNull(modeButtonPane);
    this.loggedInUser = Objects.requireNonNull(loggedInUser);
    // On logout, reset view
    this.loggedInUser.containsNullProperty().addListener(
      (obs, oldVal, newVal) ->
      {
        if (newVal)
        {
          // Dropping the tab pane makes the next start() rebuild every view, tab and mode button
          // for the newly logged-in user instead of reusing the previous user's content.
          this.tpnMode = null;
        }
      });
    this.vpoDetails = new VPlanObjectDetailsWindow();
    // Access only to AdminKalender OR AnAblaufPlanung - view & edit
    // -> no access to planning data
    this.disableProperty()
        .bind(BooleanExpression.booleanExpression(
          loggedInUser
            .getProperty(SpecVN.ACCESS_TO_MV).isEqualTo(SpecVN.AccessRight.NoAccess)
            .or(
        loggedInUser
          .getProperty(SpecVN.ACCESS_TO_AP).isEqualTo(SpecVN.AccessRight.NoAccess))));
    // The mode is disabled as soon as either right is NoAccess, and its access level is recomputed
    // from both rights whenever either one changes.
    this.accessProperty().bind(
      Bindings.createObjectBinding(
        () -> ModeSelection.ModeAccess.fromAccessRights(
            this.loggedInUser.getField(SpecVN.ACCESS_TO_MV),
            this.loggedInUser.getField(SpecVN.ACCESS_TO_AP)),
        loggedInUser.getProperty(SpecVN.ACCESS_TO_MV),
        loggedInUser.getProperty(SpecVN.ACCESS_TO_AP)));
  }

  /**
   * The title of this Mode
   * @return The String {@link AANPlanMode#TITLE}
   */
  @Override
  public String getModeTitle()
  {
    return TITLE;
  }

  /**
   * Creates all components for this mode and hands them to the controlling
   * {@link ModeSelection} via the {@link Consumer} {@link AANPlanMode#nodeConsumer}.
   * {@link VPlanObjectView}s designed to handle one objectclass are created
   * on demand.
   * @return true
   */
  @Override
  protected boolean start()
  {
    // Everything is built only once per login; later starts reuse the existing tab pane and only
    // hand it over and refresh it.
    if (this.tpnMode == null)
    {
      // Build planning part views map, which are contained in this mode + additional
      // buttons (for mode specific actions)
      // + lists of "Query" relations between planning objects
      LinkedHashMap<ObjectClass, Supplier<VPlanObjectView>> vpoViewConstructors
        = new LinkedHashMap<>();
      // Insertion order matters: vpoViewTabs is filled by iterating this map, and its values
      // become the tabs, so this order is the tab order.
      vpoViewConstructors.put(
        ObjectClass.L, () -> new LView());
      vpoViewConstructors.put(
        ObjectClass.AM, () -> new AMView());
      vpoViewConstructors.put(
        ObjectClass.AS, () -> new ASView());
      vpoViewConstructors.put(
        ObjectClass.SKT, () -> new SKTView());
      vpoViewConstructors.put(
        ObjectClass.SK, () -> new SKView());
      vpoViewConstructors.put(
        ObjectClass.FR, () -> new FRView());
      vpoViewConstructors.put(
        ObjectClass.N, () -> new NView());
      vpoViewConstructors.put(
        ObjectClass.OT, () -> new OTView());
      vpoViewConstructors.put(
        ObjectClass.P, () -> new PView());
      // Group Context relations by target / source object classes
      Map<ObjectClass, List<ContextInfo>> targetContexts
        = ContextInfo.CONTEXTS.values().stream().collect(
          Collectors.groupingBy(ContextInfo::getTargetObjectClass));
      // Both groupings cover every known context, including ones whose classes have no view in
      // this mode; the filter in createVPOView decides what is used.
      Map<ObjectClass, List<ContextInfo>> sourceContexts
        = ContextInfo.CONTEXTS.values().stream().collect(
          Collectors.groupingBy(ContextInfo::getSourceObjectClass));
      // Create all views (with empty content) to switch between them via
      // the created objectclass tabpanes and via additional mode buttons
      Map<ObjectClass, VPlanObjectViewTab> vpoViewTabs = new LinkedHashMap<>();
      // The mode buttons can be created at mode start and hidden, ...
      HashMap<ObjectClass, Node> additionalModeButtons = new HashMap<>();
      // UnWTRL <-> Plan_L, Zuordnung & DPlan & MFNIPlan_L
      Function<ObjectClass, VPlanObjectView> viewMapper =
        oc -> (vpoViewTabs.get(oc).getVPOView());
      // The buttons only reach views through viewMapper, which looks up vpoViewTabs at call time.
      // That map is still empty here, so a view lookup succeeds only after the tab loop below has
      // run.
      additionalModeButtons.put(
        ObjectClass.L,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.L,
          VPlanModeTransition.LPlan_L, VPlanModeTransition.ZPlan_L,
          VPlanModeTransition.DPlan_L, VPlanModeTransition.MFNIPlan_L)));
      additionalModeButtons.put(
        ObjectClass.AM,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.AM, VPlanModeTransition.KPlan_AM)));
      additionalModeButtons.put(
        ObjectClass.AS,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.AS)));
      additionalModeButtons.put(
        ObjectClass.SKT,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.SKT, VPlanModeTransition.MFNIPlan_SKT,
          VPlanModeTransition.KPlan_SKT)));
      additionalModeButtons.put(
        ObjectClass.SK,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.SK, VPlanModeTransition.MFNIPlan_SK,
          VPlanModeTransition.KPlan_SK)));
      additionalModeButtons.put(
        ObjectClass.FR,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.FR, VPlanModeTransition.ZPlan_FR)));
      additionalModeButtons.put(
        ObjectClass.N,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.N, VPlanModeTransition.MFNIPlan_N)));
      additionalModeButtons.put(
        ObjectClass.OT,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.OT, VPlanModeTransition.MFNIPlan_OT)));
      additionalModeButtons.put(
        ObjectClass.P,
        new HBox(5, VPlanModeTransition.createButtons(
          viewMapper, ObjectClass.P, VPlanModeTransition.LPlan_P, VPlanModeTransition.ZPlan_P)));

      // spawns Views with empty content, but fully initialized
      Function<ObjectClass, VPlanObjectView> createVPOView =
        (oc) ->
        {
          // This runs through the supplier given to each VPlanObjectViewTab. Every call builds a
          // new view and registers its handlers, mode buttons and logout listener again.
          VPlanObjectView view =
            vpoViewConstructors.get(oc).get();
          // Setup "Query" Contexts
          targetContexts.getOrDefault(oc, Collections.emptyList())
            .forEach(view::addContextRelationForTarget);
          // Only source relations whose target class has a view in this mode are added, so a
          // relation never points to a view that does not exist. Target relations are added
          // without this filter.
          sourceContexts.getOrDefault(oc, Collections.emptyList()).stream()
            .filter(c -> vpoViewConstructors.containsKey(c.getTargetObjectClass()))
            .forEach(view::addContextRelationForSource);
          // Setup Event-Links
          view.addEventHandler(
            ControlEvent.CHANGE_CONTEXT,
            (ControlEvent event) ->
            {
              Context ctx = (Context)event.getUserData();
              // Every view gets these events. Only the view whose class matches handles and
              // consumes them; the rest let them pass unchanged.
              if(ctx.getTargetObjectClass() == oc)
              {
                view.getVPOList().getContextBox().setContextObject(ctx);
                // Set selection to first object, if there is one...
                view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
                event.consume();
              }
            });
          view.addEventHandler(
            EventUtils.CHANGE_SEARCH,
            (ControlEvent event)->
            {
              EventUtils.ChangeVPlanObjectViewData data =
                (EventUtils.ChangeVPlanObjectViewData)event.getUserData();
              if (data.getTargetObjectClass() == oc)
              {
                // A null source view means the change did not come from syncing with another view,
                // so the user's search is reset.
                if (data.getSourceView() == null)
                {
                  // Filter was not "set" by another view sync -> reset search
                  view.getVPOList().getSearchBar().reset();
                }
                event.consume();
              }
            });
          view.addEventHandler(
            EventUtils.SWITCH_TO_VPLANOBJECT_VIEW,
            (ControlEvent event) ->
            {
              EventUtils.ChangeVPlanObjectViewData data =
                (EventUtils.ChangeVPlanObjectViewData)event.getUserData();
              if(data.getTargetObjectClass() == oc)
              {
                // A switch requires a source view. Its search term, selected search keys and
                // context are copied after a reset, so keys the source did not select are cleared
                // rather than kept.
                VPlanObjectList sourceList
                  = data.getSourceView().getVPOList();
                // filter / search transition / sync
                view.getVPOList().getSearchBar().reset();
                view.getVPOList().getSearchBar().setSearchTerm(
                  sourceList.getSearchBar().getSearchTerm());
                for (MetaDataField<?> mdf
                  : sourceList.getSearchBar().getSearchKeyTermMap().keySet())
                {
                  view.getVPOList().getSearchBar().selectSearchKey(mdf);
                }
                // Context transition / sync
                view.getVPOList().getContextBox().setContextObject(
                  sourceList.getContextBox().getContext());
                // Refresh view data
                view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
                // Set selection to first object in view, if there is one...
                view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
                event.consume();
              }
            });
          // Sync "disable" property between views (-> only "active" view (tab) can be
          // changed)
          view.lockedProperty().addListener((obs, oldVal, newVal) ->
            vpoViewTabs.entrySet().stream()
              .filter(e -> e.getKey() != oc)
              .map(Map.Entry::getValue)
              .forEach(vpoViewTab -> vpoViewTab.setDisable(newVal)));
          // Remove mode button for a view, if this view becomes inactive -> done via
          // tab selection & visibility property binding
          // Add additional mode buttons:
          Optional.ofNullable(additionalModeButtons.get(oc))
            .ifPresent(modeButtonPane.getAllChildren()::add);
          // Remove disabled mode buttons on logout
          this.loggedInUser.containsNullProperty().addListener((obs, oldVal, newVal) ->
          {
            // The buttons added for this view are taken out of the shared pane on logout. The
            // rebuild after the next login adds new ones.
            if (newVal)
            {
              Optional.ofNullable(additionalModeButtons.get(oc))
                .ifPresent(modeButtonPane.getAllChildren()::remove);
            }
          });
          return view;
        };
      // Create all views (with empty content), but fully initialize them,
      // to switch between them via buttons
      vpoViewConstructors.entrySet().forEach(
        (Map.Entry<ObjectClass, Supplier<VPlanObjectView>> e) ->
        {
          // create
          VPlanObjectViewTab tab =
            new VPlanObjectViewTab(
              DataUtils.getObjectClassPlural(e.getKey()),
              () -> (createVPOView.apply(e.getKey())));
          // on tab select, signal to view
          tab.selectedProperty().addListener((obs, oldVal, newVal) ->
          {
            // Each time a tab is selected, its view reloads its data.
            if (newVal)
            {
              tab.getVPOView()
                .fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
            }
          });
          // The tab must be registered before anything uses viewMapper or the lock listener for
          // this class, because both look views up only through vpoViewTabs.
          vpoViewTabs.put(e.getKey(), tab);
          // link additional mode buttons for this objectclass, if there are...
          Optional.ofNullable(additionalModeButtons.get(e.getKey()))
            .ifPresent(box ->
              box.visibleProperty().bind(tab.selectedProperty()));
        });

      // create content when the mode is started initially
      this.tpnMode = new TabPane();
      // Handle refresh events sent to this tab pane...
      this.tpnMode.addEventHandler(
        ComponentUtils.ON_REFRESH_CONTENT,
        (Event event) ->
        {
          // -> forward event to corresponding view
          VPlanObjectViewTab selectedTab =
            (VPlanObjectViewTab)this.tpnMode
              .getSelectionModel().getSelectedItem();
          // This assumes a tab is selected. The refresh in start() is fired only after all tabs
          // have been added.
          selectedTab.getVPOView()
            .fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
          event.consume();
        });
      // handle switch view request by using the targetObjectClass in the event data
      this.tpnMode.addEventHandler(
        ControlEvent.CHANGE_VIEW_BY_OBJECTCLASS,
        (ControlEvent event) ->
        {
          // -> display corresponding tab
          ObjectClass targetOC = (ObjectClass)event.getUserData();
          // The target class must be one of the nine classes put into vpoViewConstructors.
          // Otherwise vpoViewTabs has no entry for it.
          this.tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
          // -> forward event to corresponding view
          VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
          view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
          event.consume();
        });
      // handle context change request by using the target objectClass in the
      // event data
      this.tpnMode.addEventHandler(
        ControlEvent.CHANGE_CONTEXT,
        (ControlEvent event) ->
        {
          // -> forward event to corresponding view
          ObjectClass targetOC =
            ((Context)event.getUserData()).getTargetObjectClass();
          VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
          // The event is re-targeted to the view so the view's own CHANGE_CONTEXT handler handles
          // it. Consuming the original event stops it from travelling further.
          view.fireEvent(event.copyFor(this.tpnMode, view));
          event.consume();
        });
      // handle view change request by using the target objectClass in the
      // event data
      this.tpnMode.addEventHandler(
        EventUtils.CHANGE_VPLANOBJECT_VIEW,
        (ControlEvent event) ->
        {
          ObjectClass targetOC =
            ((EventUtils.ChangeVPlanObjectViewData)event.getUserData()).getTargetObjectClass();
          // This handler also gets subtypes of CHANGE_VPLANOBJECT_VIEW. Only
          // SWITCH_TO_VPLANOBJECT_VIEW changes the selected tab; the others go to the target view
          // while the current tab stays.
          if(event.getEventType()
            .equals(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW))
          {
            // -> display corresponding tab
            this.tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
          }
          // -> forward event to corresponding view
          VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
          view.fireEvent(event.copyFor(this.tpnMode, view));
          event.consume();
        });
      // handle details view from any view ...
      this.tpnMode.addEventHandler(
        EventUtils.VPlanObjectDetailsEvent.SHOW,
        (EventUtils.VPlanObjectDetailsEvent event) ->
        {
          // The owner is set before each show so the window belongs to the tab pane's window.
          ComponentUtils.initDialogOwner(this.vpoDetails,
            this.tpnMode);
          this.vpoDetails.setVPODetails(event.getVPODetails());
          this.vpoDetails.show();
          // If the window is already open, show() alone may leave it behind the main window, so it
          // is also brought to the front.
          this.vpoDetails.toFront();
        });
      // close details view, if this event is fired...
      this.tpnMode.addEventHandler(
        EventUtils.VPlanObjectDetailsEvent.HIDE,
        (EventUtils.VPlanObjectDetailsEvent event) ->
        {
          this.vpoDetails.close();
        });
      // sync details view on view-tab switch...
      vpoViewTabs.values().forEach(
        tab -> tab.selectedProperty().addListener(
          (obs, oldV, newV) ->
          {
            if (newV)
            {
              // The details window always shows the details pane of the view on the selected tab.
              this.vpoDetails.setVPODetails(tab.getVPOView().getVbxObjectDetails());
            }
          }));
      // Build view 'menu'...
      this.tpnMode.getTabs().addAll(vpoViewTabs.values());
    }
    // Hand content over to mode-runner
    this.nodeConsumer.accept(this.tpnMode);
    // This refresh runs on every start, including when existing content is reused. The tab pane
    // handler passes it on to the selected view.
    this.tpnMode.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
    return true;
  }

  /**
   * Closes details window.
   */
  @Override
  protected void stop() throws Exception
  {
    // Only the details window is closed; tabs and views stay in place for the next start.
    this.vpoDetails.close();
  }
}
