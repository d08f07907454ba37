/*
 * Sets up the L planning mode: a tab pane with one tab for each of eight object classes. Each tab
 * gets a factory that builds its view, registers the view's contexts and attaches handlers that
 * link it to the other tabs. Events fired on the tab pane, such as context changes, view switches,
 * refreshes and details requests, are forwarded to the view of their target object class. The pane
 * is built on the first start and reused until the logged-in user becomes null. Every start hands
 * the pane to the node consumer and fires a refresh. The mode is disabled while either of two
 * access rights is NoAccess.
 */
package lpt.modes;

import static lpt.modes.VPlanModeTransition.AANPlan_L;
import static lpt.modes.VPlanModeTransition.AANPlan_P;
import static lpt.modes.VPlanModeTransition.DPlan_L;
import static lpt.modes.VPlanModeTransition.MFNIPlan_L;
import static lpt.modes.VPlanModeTransition.ZPlan_L;
import static lpt.modes.VPlanModeTransition.ZPlan_P;
import static queries.data.ObjectClass.L;
import static queries.data.ObjectClass.LA;
import static queries.data.ObjectClass.LR;
import static queries.data.ObjectClass.LRI;
import static queries.data.ObjectClass.P;
import static queries.data.ObjectClass.PF;
import static queries.data.ObjectClass.VR;
import static queries.data.ObjectClass.VRI;
import static queries.spec.SpecVN.ACCESS_TO_AP;
import static queries.spec.SpecVN.ACCESS_TO_MV;
import static util.ComponentUtils.ON_REFRESH_CONTENT;
import static util.DataUtils.getObjectClassPlural;
import static util.EventUtils.SWITCH_TO_VPLANOBJECT_VIEW;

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
import java.util.Map.Entry;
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

import lpt.ModeSelection.Mode;
import lpt.ModeSelection.ModeAccess;

import queries.data.ObjectClass;
import queries.spec.MetaDataField;
import queries.spec.SpecVN;

import sender.QuerySender;

import util.ComponentUtils;
import util.ConfigFile;
import util.Context;
import util.ContextInfo;
import util.ControlEvent;
import util.DataUtils.Section;
import util.EventUtils;
import util.EventUtils.ChangeVPlanObjectViewData;
import util.EventUtils.VPlanObjectDetailsEvent;
import util.VisibilityHBox;

import valmero.lplan.LAView;
import valmero.lplan.LRIView;
import valmero.lplan.LRView;
import valmero.lplan.LView;
import valmero.lplan.PFView;
import valmero.lplan.PView;
import valmero.lplan.VRIView;
import valmero.lplan.VRView;

public class LPlanMode extends Mode
{
  /**
   * Title shared by all instances, taken from the L section.
   */
  private static final String TITLE = Section.L.getTitle();

  /**
   * Receives the tab pane on every start.
   */
  private Consumer<Node> nodeConsumer;
  private VPlanObjectProperty loggedInUser;
  /**
   * L and P tabs put their transition button boxes here when their views are built, and take them
   * out again when the user becomes null.
   */
  private VisibilityHBox modeButtonPane;
  private ConfigFile config;
  /**
   * Cached tab pane; a null value makes the next start rebuild every tab, view and handler.
   */
  private TabPane tpnMode;
  /**
   * One details window shared by all tabs; tab selection and SHOW events change its content.
   */
  private VPlanObjectDetailsWindow vpoDetails;

  public LPlanMode(Consumer<Node> nodeConsumer, VisibilityHBox modeButtonPane, VPlanObjectProperty loggedInUser, ConfigFile config)
  {
    // Missing arguments fail here with a NullPointerException instead of later inside listeners.
    this.nodeConsumer = Objects.requireNonNull(nodeConsumer);
    this.modeButtonPane = Objects.requireNonNull(modeButtonPane);
    this.loggedInUser = Objects.requireNonNull(loggedInUser);
    this.config = Objects.requireNonNull(config);

    // Once the user property holds null, the cached pane is dropped, so the next start builds new
    // views bound to the next user's rights.
    this.loggedInUser.containsNullProperty().addListener((obs, o, n) ->
    {
      if (n)
        tpnMode = null;
    });

    this.vpoDetails = new VPlanObjectDetailsWindow();
    // Disabled as soon as either ACCESS_TO_MV or ACCESS_TO_AP equals NoAccess, and enabled again
    // when both differ from it.
    this.disableProperty().bind(BooleanExpression.booleanExpression(loggedInUser.getProperty(ACCESS_TO_MV).isEqualTo(SpecVN.AccessRight.NoAccess)
        .or(loggedInUser.getProperty(ACCESS_TO_AP).isEqualTo(SpecVN.AccessRight.NoAccess))));
    // Recomputed whenever either access property changes, since both are listed as dependencies.
    this.accessProperty().bind(Bindings.createObjectBinding(() -> ModeAccess.fromAccessRights(loggedInUser.getField(ACCESS_TO_MV), loggedInUser.getField(ACCESS_TO_AP)), loggedInUser.getProperty(ACCESS_TO_MV), loggedInUser.getProperty(ACCESS_TO_AP)));
  }

  @Override
  public String getModeTitle()
  {
    return TITLE;
  }

  @Override
  protected boolean start()
  {
    // Runs only on the first start after construction or after the user became null.
    if (tpnMode == null)
    {
      // The insertion order here fixes the tab order: L, LR, LRI, VR, VRI, PF, LA, P.
      LinkedHashMap<ObjectClass, Supplier<VPlanObjectView>> vpoViewConstructors = new LinkedHashMap<>();
      vpoViewConstructors.put(L, () -> new LView());
      vpoViewConstructors.put(LR, () -> new LRView(config));
      vpoViewConstructors.put(LRI, () -> new LRIView(config));
      vpoViewConstructors.put(VR, () -> new VRView());
      vpoViewConstructors.put(VRI, () -> new VRIView());
      vpoViewConstructors.put(PF, () -> new PFView());
      vpoViewConstructors.put(LA, () -> new LAView());
      vpoViewConstructors.put(P, () -> new PView());

      /*
       * Group all contexts by their target and source object classes
       */
      Map<ObjectClass, List<ContextInfo>> targetContexts = ContextInfo.CONTEXTS.values().stream().collect(Collectors.groupingBy(ContextInfo::getTargetObjectClass));
      // Each context lands once in each map, under its target class and under its source class;
      // groupingBy throws if either class is null.
      Map<ObjectClass, List<ContextInfo>> sourceContexts = ContextInfo.CONTEXTS.values().stream().collect(Collectors.groupingBy(ContextInfo::getSourceObjectClass));

      // LinkedHashMap keeps the constructor order, so the tabs added at the end appear in that
      // same order.
      Map<ObjectClass, VPlanObjectViewTab> vpoViewTabs = new LinkedHashMap<>();
      HashMap<ObjectClass, Node> additionalModeButtons = new HashMap<>();

      // The lookup runs when a button calls it, not now, so the tabs that are added to vpoViewTabs
      // later are found.
      Function<ObjectClass, VPlanObjectView> viewMapper = oc -> vpoViewTabs.get(oc).getVPOView();
      /*
       * Plan transition buttons for L and P
       */
      additionalModeButtons.put(L, new HBox(5d, VPlanModeTransition.createButtons(viewMapper, L, ZPlan_L, DPlan_L, MFNIPlan_L, AANPlan_L)));
      // L gets four transition buttons, P gets two; the other classes have no entry here and get
      // no extra buttons.
      additionalModeButtons.put(P, new HBox(5d, VPlanModeTransition.createButtons(viewMapper, P, ZPlan_P, AANPlan_P)));

      Function<ObjectClass, VPlanObjectView> createVPOView = oc ->
      {
        // Only called with keys of vpoViewConstructors, so the supplier lookup always finds an
        // entry.
        VPlanObjectView view = vpoViewConstructors.get(oc).get();
        targetContexts.getOrDefault(oc, Collections.emptyList()).forEach(view::addContextRelationForTarget);
        /* Only contexts whose target has a tab in this mode: the handlers below look the target tab up */
        sourceContexts.getOrDefault(oc, Collections.emptyList()).stream().filter(c -> vpoViewConstructors.containsKey(c.getTargetObjectClass())).forEach(view::addContextRelationForSource);

        /*
         * Catch events of other modes
         */
        view.addEventHandler(ControlEvent.CHANGE_CONTEXT, (ControlEvent event) ->
        {
          // A CHANGE_CONTEXT event carries a Context as user data; a view ignores contexts aimed
          // at other classes, and those events keep propagating.
          Context ctx = (Context) event.getUserData();
          /* Only react to context changes targeting this view's object class */
          if (ctx.getTargetObjectClass() == oc)
          {
            // The context box is set first so that the row selected after it comes from the new
            // context.
            view.getVPOList().getContextBox().setContextObject(ctx);
            view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
            event.consume();
          }
        });
        view.addEventHandler(EventUtils.CHANGE_SEARCH, (ControlEvent event) ->
        {
          if (((ChangeVPlanObjectViewData) event.getUserData()).getTargetObjectClass() == oc)
          {
            // A search change without a source view clears this view's search bar; with a source
            // view it is only consumed.
            if (((ChangeVPlanObjectViewData) event.getUserData()).getSourceView() == null)
              view.getVPOList().getSearchBar().reset();

            event.consume();
          }
        });

        view.addEventHandler(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW, (ControlEvent event) ->
        {
          if (((ChangeVPlanObjectViewData) event.getUserData()).getTargetObjectClass() == oc)
          {
            // For a switch, the source view must be set, since its list is read at once.
            VPlanObjectList sourceList = ((ChangeVPlanObjectViewData) event.getUserData()).getSourceView().getVPOList();

            /* Adapt search bar search */
            view.getVPOList().getSearchBar().reset();
            view.getVPOList().getSearchBar().setSearchTerm(sourceList.getSearchBar().getSearchTerm());
            for (MetaDataField<?> mdf : sourceList.getSearchBar().getSearchKeyTermMap().keySet())
              view.getVPOList().getSearchBar().selectSearchKey(mdf);

            /* Change context, fire content refresh and select first element of table */
            view.getVPOList().getContextBox().setContextObject(sourceList.getContextBox().getContext());
            // The refresh is fired after the context is set, so the reloaded content uses the
            // source's context.
            view.fireEvent(new Event(ON_REFRESH_CONTENT));
            view.getVPOList().getObjectTable().getSelectionModel().selectFirst();

            event.consume();
          }
        });

        // Locking one view disables every other tab, and unlocking enables them again; the tab map
        // is read when the event fires, so all tabs are present by then.
        view.lockedProperty().addListener((obs, o, n) ->
        {
          vpoViewTabs.entrySet().stream().filter(e -> e.getKey() != oc).map(Entry::getValue).forEach(vpoViewTab -> vpoViewTab.setDisable(n));
        });

        // Each build of an L or P view adds its button box to the mode pane; the listener below
        // removes it when the user becomes null.
        Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::add);
        loggedInUser.containsNullProperty().addListener((obs, o, n) ->
        {
          if (n)
            Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::remove);
        });

        // set admin rights
        view.adminRightsProperty().bind(loggedInUser.getProperty(QuerySender.USER_ADMIN_RIGHTS));

        return view;
      };

      // adapt tabs
      vpoViewConstructors.entrySet().forEach(e ->
      {
        // The tab receives a supplier; each call to it runs createVPOView and builds a new view
        // with all its handlers.
        VPlanObjectViewTab tab = new VPlanObjectViewTab(getObjectClassPlural(e.getKey()), () -> createVPOView.apply(e.getKey()));
        // Selecting a tab refreshes its view, and switching back to a tab refreshes it again.
        tab.selectedProperty().addListener((obs, o, n) ->
        {
          if (n)
            tab.getVPOView().fireEvent(new Event(ON_REFRESH_CONTENT));
        });
        vpoViewTabs.put(e.getKey(), tab);

        // A transition button box is visible only while its own tab is selected, e.g. the L
        // buttons hide when LR is chosen.
        Optional.ofNullable(additionalModeButtons.get(e.getKey())).ifPresent(box -> box.visibleProperty().bind(tab.selectedProperty()));
      });

      tpnMode = new TabPane();
      tpnMode.addEventHandler(ON_REFRESH_CONTENT, event ->
      {
        // The cast holds because only VPlanObjectViewTab instances are ever added to this pane.
        VPlanObjectViewTab selectedTab = (VPlanObjectViewTab) tpnMode.getSelectionModel().getSelectedItem();
        selectedTab.getVPOView().fireEvent(new Event(ON_REFRESH_CONTENT));
        event.consume();
      });

      /*
       * Switch to corresponding view tab
       */
      tpnMode.addEventHandler(ControlEvent.CHANGE_VIEW_BY_OBJECTCLASS, (ControlEvent event) ->
      {
        // The user data must be one of the eight classes mapped here, otherwise the tab lookup
        // returns null.
        ObjectClass targetOC = (ObjectClass) event.getUserData();

        // The tab is selected before the explicit refresh, which fires in addition to the refresh
        // from the selection listener.
        tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
        VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
        view.fireEvent(new Event(ON_REFRESH_CONTENT));
        event.consume();
      });

      /*
       * Context change
       */
      tpnMode.addEventHandler(ControlEvent.CHANGE_CONTEXT, (ControlEvent event) ->
      {
        ObjectClass targetOC = ((Context) event.getUserData()).getTargetObjectClass();

        VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
        // copyFor retargets the event at the view, where the CHANGE_CONTEXT handler registered in
        // createVPOView handles it.
        view.fireEvent(event.copyFor(tpnMode, view));
        event.consume();
      });

      /*
       * Forward view changes to the target view
       */
      tpnMode.addEventHandler(EventUtils.CHANGE_VPLANOBJECT_VIEW, (ControlEvent event) ->
      {
        ObjectClass targetOC = ((ChangeVPlanObjectViewData) event.getUserData()).getTargetObjectClass();

        // Only the switch subtype changes the selected tab; other view changes such as searches
        // reach the target view without making its tab visible.
        if (event.getEventType().equals(SWITCH_TO_VPLANOBJECT_VIEW))
          tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC)); // switch view before sending the event

        VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
        view.fireEvent(event.copyFor(tpnMode, view));
        event.consume();
      });

      /*
       * Switch details box
       */

      tpnMode.addEventHandler(VPlanObjectDetailsEvent.SHOW, (VPlanObjectDetailsEvent event) ->
      {
        // The owner is set before show so that the window opens tied to this pane.
        ComponentUtils.initDialogOwner(vpoDetails, tpnMode);
        vpoDetails.setVPODetails(event.getVPODetails());

        // toFront after show raises a window that was already open behind others.
        vpoDetails.show();
        vpoDetails.toFront();
      });

      tpnMode.addEventHandler(VPlanObjectDetailsEvent.HIDE, (VPlanObjectDetailsEvent event) ->
      {
        vpoDetails.close();
      });

      vpoViewTabs.values().forEach(tab ->
      {
        // Selecting a tab replaces the shared window's content with that tab's details box.
        tab.selectedProperty().addListener((obs, o, n) ->
        {
          if (n)
            vpoDetails.setVPODetails(tab.getVPOView().getVbxObjectDetails());
        });
      });

      tpnMode.getTabs().addAll(vpoViewTabs.values());
    }

    // The pane is handed over again on every start, even when it was reused, and the refresh goes
    // to the selected tab through the handler above.
    nodeConsumer.accept(tpnMode);
    tpnMode.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));

    return true;
  }

  @Override
  protected void stop() throws Exception
  {
    // Only the details window is closed; the pane and its views are kept for the next start.
    vpoDetails.close();
  }
}
