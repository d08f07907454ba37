/*
 * Provides a JavaFX mode that shows five object-class views (L, DT, DA, DTR, DTRI) as tabs,
 * enabled according to two access rights of the logged-in user. The tab pane is built lazily on
 * the first start and reused until the user property becomes null, which drops it so the next
 * start rebuilds it. Events fired inside the tab pane are routed to the tab for their target
 * object class. Each view filters events by its own class and consumes only those meant for it. A
 * single details window is shared by all tabs.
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
import util.Context;
import util.ContextInfo;
import util.ControlEvent;
import util.DataUtils;
import util.EventUtils;
import util.VisibilityHBox;

import valmero.dplan.DAView;
import valmero.dplan.DTRIView;
import valmero.dplan.DTRView;
import valmero.dplan.DTView;
import valmero.dplan.LView;

public class DPlanMode extends ModeSelection.Mode {

	private static final String	TITLE	= DataUtils.Section.D.getTitle();

	private Consumer<Node>								nodeConsumer;
	private VPlanObjectProperty							loggedInUser;
	private VisibilityHBox 								modeButtonPane;
	private TabPane										tpnMode;
	/**
	 * Created once in the constructor and kept across rebuilds of the tab pane, unlike tpnMode.
	 */
	private VPlanObjectDetailsWindow					vpoDetails;

	public DPlanMode(final Consumer<Node> nodeConsumer, final VisibilityHBox modeButtonPane,
			final VPlanObjectProperty loggedInUser) {
		this.nodeConsumer = Objects.requireNonNull(nodeConsumer);
		this.modeButtonPane = Objects.requireNonNull(modeButtonPane);
		this.loggedInUser = Objects.requireNonNull(loggedInUser);

		// Discard the cached views once the user is cleared, so they are rebuilt on the next start
		this.loggedInUser.containsNullProperty().addListener((o, ov, nv) -> {
			if (nv) {
				tpnMode = null;
			}
		});

		vpoDetails = new VPlanObjectDetailsWindow();

		// The mode is disabled when either the MV or the AP right equals NoAccess, so both rights
		// must grant some access to enable it.
		disableProperty().bind(BooleanExpression.booleanExpression(
				loggedInUser.getProperty(SpecVN.ACCESS_TO_MV).isEqualTo(SpecVN.AccessRight.NoAccess)
						.or(loggedInUser.getProperty(SpecVN.ACCESS_TO_AP).isEqualTo(SpecVN.AccessRight.NoAccess))));
		// The access level is recomputed whenever either right property changes, since both are
		// listed as binding dependencies.
		accessProperty().bind(Bindings.createObjectBinding(
				() -> ModeSelection.ModeAccess.fromAccessRights(loggedInUser.getField(SpecVN.ACCESS_TO_MV),
						loggedInUser.getField(SpecVN.ACCESS_TO_AP)),
				loggedInUser.getProperty(SpecVN.ACCESS_TO_MV), loggedInUser.getProperty(SpecVN.ACCESS_TO_AP)));
	}

	@Override
	public String getModeTitle() {
		return TITLE;
	}

	@Override
	protected boolean start() {
		// Null on the first start and after logout, so this branch builds everything; otherwise
		// the cached pane is reused as is.
		if (tpnMode == null) {
			// Insertion order here fixes the tab order and the set of classes this mode handles;
			// membership in this map also decides which source context relations get wired.
			final LinkedHashMap<ObjectClass, Supplier<VPlanObjectView>> vpoViewConstructors = new LinkedHashMap<>();
			vpoViewConstructors.put(ObjectClass.L, () -> new LView());
			vpoViewConstructors.put(ObjectClass.DT, () -> new DTView());
			vpoViewConstructors.put(ObjectClass.DA, () -> new DAView());
			vpoViewConstructors.put(ObjectClass.DTR, () -> new DTRView());
			vpoViewConstructors.put(ObjectClass.DTRI, () -> new DTRIView());

			// Groups every known context by target class and, below, by source class, so each view
			// can be given the relations that end or start at its class.
			final Map<ObjectClass, List<ContextInfo>> targetContexts = ContextInfo.CONTEXTS.values().stream()
					.collect(Collectors.groupingBy(ContextInfo::getTargetObjectClass));
			final Map<ObjectClass, List<ContextInfo>> sourceContexts = ContextInfo.CONTEXTS.values().stream()
					.collect(Collectors.groupingBy(ContextInfo::getSourceObjectClass));

			final Map<ObjectClass, VPlanObjectViewTab> vpoViewTabs = new LinkedHashMap<>();
			final HashMap<ObjectClass, Node> additionalModeButtons = new HashMap<>();
			// Looks up the tab at call time, so it only yields a view once the loop below has
			// filled vpoViewTabs.
			final Function<ObjectClass, VPlanObjectView> viewMapper = oc -> vpoViewTabs.get(oc).getVPOView();

			// Region additionalModeButtons initialization
			additionalModeButtons.put(ObjectClass.L, new HBox(5,
					VPlanModeTransition.createButtons(viewMapper,
							ObjectClass.L,
							VPlanModeTransition.LPlan_L,
							VPlanModeTransition.ZPlan_L,
							VPlanModeTransition.MFNIPlan_L,
							VPlanModeTransition.AANPlan_L)));
			additionalModeButtons.put(ObjectClass.DT, new HBox(5,
					VPlanModeTransition.createButtons(viewMapper,
							ObjectClass.DT,
							VPlanModeTransition.MFNIPlan_DT)));
			// End region
			final Function<ObjectClass, VPlanObjectView> createVPOView = oc -> {
				final VPlanObjectView view = vpoViewConstructors.get(oc).get();
				targetContexts.getOrDefault(oc, Collections.emptyList()).forEach(c -> view.addContextRelationForTarget(c));
				// Source relations are kept only when their target class is also shown in this
				// mode; a context from DT to a class outside the five is skipped.
				sourceContexts.getOrDefault(oc, Collections.emptyList()).stream()
						.filter(c -> vpoViewConstructors.containsKey(c.getTargetObjectClass()))
						.forEach(c -> view.addContextRelationForSource(c));
				view.addEventHandler(ControlEvent.CHANGE_CONTEXT, e -> {
					final Context ctx = e.getUserData();
					// Events for other classes are left unconsumed, so they keep propagating.
					if (ctx.getTargetObjectClass() == oc) {
						view.getVPOList().getContextBox().setContextObject(ctx);
						view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
						e.consume();
					}
				});
				view.addEventHandler(EventUtils.CHANGE_SEARCH, e -> {
					if (e.getUserData().getTargetObjectClass() == oc) {
						// With no source view the search bar is reset; with one, the event is only
						// consumed.
						if (e.getUserData().getSourceView() == null) {
							view.getVPOList().getSearchBar().reset();
						}
						e.consume();
					}
				});
				view.addEventHandler(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW, e -> {
					if (e.getUserData().getTargetObjectClass() == oc) {
						// Expects a source view to be present; its search state and context are
						// copied onto this view.
						final VPlanObjectList sourceList = e.getUserData()
								.getSourceView().getVPOList();
						// Resets first so keys left from an earlier search do not survive, then
						// copies the term and each selected key.
						view.getVPOList().getSearchBar().reset();
						view.getVPOList().getSearchBar().setSearchTerm(sourceList.getSearchBar().getSearchTerm());
						for (final MetaDataField<?> mdf : sourceList.getSearchBar().getSearchKeyTermMap().keySet()) {
							view.getVPOList().getSearchBar().selectSearchKey(mdf);
						}
						view.getVPOList().getContextBox().setContextObject(sourceList.getContextBox().getContext());
						// Refresh runs after the search and context are set, so the reloaded
						// content reflects them; the first row is selected afterwards.
						view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
						view.getVPOList().getObjectTable().getSelectionModel().selectFirst();
						e.consume();
					}
				});
				// Locking a view disables every other tab and unlocking re-enables them, which
				// keeps the user on the locked view.
				view.lockedProperty().addListener((o, ov, nv) -> {
					vpoViewTabs.entrySet().stream()
							.filter(e -> e.getKey() != oc)
							.map(Map.Entry::getValue)
							.forEach(t -> t.setDisable(nv));
				});
				// Region additionalModeButtons handling
				Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::add);
				loggedInUser.containsNullProperty().addListener((o, ov, nv) -> {
					if (nv) {
						Optional.ofNullable(additionalModeButtons.get(oc)).ifPresent(modeButtonPane.getAllChildren()::remove);
					}
				});
				// End region
				return view;
			};

			// Creates one tab per class, in the map's insertion order, and gives each tab a
			// supplier that builds the view for that class.
			vpoViewConstructors.entrySet().forEach(e -> {
				final VPlanObjectViewTab tab = new VPlanObjectViewTab(
						DataUtils.getObjectClassPlural(e.getKey()),
						() -> createVPOView.apply(e.getKey()));
				tab.selectedProperty().addListener((o, ov, nv) -> {
					if (nv) {
						// Each time a tab becomes selected, its view is told to refresh.
						tab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
					}
				});
				vpoViewTabs.put(e.getKey(), tab);
				// Region additionalModeButtons binding
				Optional.ofNullable(additionalModeButtons.get(e.getKey()))
						.ifPresent(n -> n.visibleProperty().bind(tab.selectedProperty()));
				// End region
			});

			tpnMode = new TabPane();
			// Refresh requests that reach the pane are forwarded to the selected tab's view; the
			// cast holds because only VPlanObjectViewTab instances are added to the pane.
			tpnMode.addEventHandler(ComponentUtils.ON_REFRESH_CONTENT, e -> {
				final VPlanObjectViewTab selectedTab = (VPlanObjectViewTab) tpnMode.getSelectionModel().getSelectedItem();
				selectedTab.getVPOView().fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
				e.consume();
			});
			// Selects the tab for the object class carried by the event and refreshes its view.
			tpnMode.addEventHandler(ControlEvent.CHANGE_VIEW_BY_OBJECTCLASS, e -> {
				final ObjectClass targetOC = e.getUserData();
				tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
				final VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
				view.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
				e.consume();
			});
			tpnMode.addEventHandler(ControlEvent.CHANGE_CONTEXT, e -> {
				final ObjectClass targetOC = e.getUserData().getTargetObjectClass();
				final VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
				// Re-fires a copy on the target view so that view's own CHANGE_CONTEXT handler
				// applies it.
				view.fireEvent(e.copyFor(tpnMode, view));
				e.consume();
			});
			tpnMode.addEventHandler(EventUtils.CHANGE_VPLANOBJECT_VIEW, e -> {
				final ObjectClass targetOC = e.getUserData().getTargetObjectClass();
				// Only the switch subtype changes the selected tab; other view-change events are
				// delivered to the target view without selecting its tab.
				if (e.getEventType().equals(EventUtils.SWITCH_TO_VPLANOBJECT_VIEW)) {
					tpnMode.getSelectionModel().select(vpoViewTabs.get(targetOC));
				}
				final VPlanObjectView view = vpoViewTabs.get(targetOC).getVPOView();
				view.fireEvent(e.copyFor(tpnMode, view));
				e.consume();
			});
			tpnMode.addEventHandler(EventUtils.VPlanObjectDetailsEvent.SHOW, e -> {
				// Sets the window's owner from the pane before showing it; toFront brings an
				// already open window forward.
				ComponentUtils.initDialogOwner(vpoDetails, tpnMode);
				vpoDetails.setVPODetails(e.getVPODetails());
				vpoDetails.show();
				vpoDetails.toFront();
			});
			tpnMode.addEventHandler(EventUtils.VPlanObjectDetailsEvent.HIDE, e -> {
				vpoDetails.close();
			});

			vpoViewTabs.values().forEach(t -> t.selectedProperty().addListener((o, ov, nv) -> {
				if (nv) {
					// On a tab change, the shared details window takes the details box of the
					// newly selected view.
					vpoDetails.setVPODetails(t.getVPOView().getVbxObjectDetails());
				}
			}));

			tpnMode.getTabs().addAll(vpoViewTabs.values());
		}
		// The pane is handed to the consumer on every start, whether cached or new, and is then
		// refreshed.
		nodeConsumer.accept(tpnMode);
		tpnMode.fireEvent(new Event(ComponentUtils.ON_REFRESH_CONTENT));
		return true;
	}

	@Override
	protected void stop() throws Exception {
		// Only the details window is closed; the tab pane and its views stay cached for the next
		// start.
		vpoDetails.close();
	}

}
