package component;

import adapter.VPlanObjectProperty;

import catalog.ViewModelCatalog;
import catalog.filter.CatalogFilter;
import catalog.filter.CompositeCatalogFilter;
import catalog.filter.ConditionalFilterWrapper;
import catalog.filter.InclusiveCatalogFilter;
import catalog.filter.MetaDataFieldFilter;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import queries.data.VPlanObject;
import queries.spec.MetaDataField;
import queries.spec.SpecVPlanObject;

import util.DataUtils;

/**
 * A search bar for MetaDataFields of objects in a ViewModelCatalog.
 * It also provides the method setUpVPlanObjectSearchBar that sets
 * up a SearchBar for virtual plan objects.
 */
public class MetaDataFieldSearchBar extends SearchBar<MetaDataField<?>>{
    
    /**
     * The map of filters applied to VPlanObjects.
     */
    private ObservableMap<MetaDataField<?>, CatalogFilter<VPlanObjectProperty>> searchFilters;
    
    
    /**
     * Creates a MetaDataFieldSearchBar that searches for VPlanObjects.
     */
    public MetaDataFieldSearchBar() {
        // Observable so that the search event handler can listen to it and copy every added,
        // replaced or removed filter into the catalog filter it registers.
        searchFilters = FXCollections.observableHashMap();
    }
    
    
    /**
     * Sets up a search bar that can search for virtual plan objects.
     * @param catalog The catalog that should be filtered by the search bar.
     * @param searchBar The search bar to be set up.
     * @return Returns the same search bar with the configured actions.
     */
    public static MetaDataFieldSearchBar setUpVPlanObjectSearchBar(ViewModelCatalog<?, VPlanObject, VPlanObjectProperty> catalog, MetaDataFieldSearchBar searchBar) {
        MetaDataField<?>[] fields = new MetaDataField<?>[] {SpecVPlanObject.SHORT_TITLE, SpecVPlanObject.TITLE, SpecVPlanObject.VPLAN_ID, SpecVPlanObject.USERDEF_ID, SpecVPlanObject.DESCRIPTION, SpecVPlanObject.QUALITY};
        return setUpMetaDataFields(catalog, searchBar, DataUtils.DISPLAY_TITLE, fields);
    }
    
    /**
     * Creates a search bar for MetaDataFields that provides a default key for the display title of objects.
     * @param  catalog The catalog that should be filtered by the search bar.
     * @return Returns the search bar with the filter activated and the event handler.
     */
    public static MetaDataFieldSearchBar createDisplayTitleSearchBar(ViewModelCatalog<?, VPlanObject, VPlanObjectProperty> catalog) {
        return setUpDisplayTitleSearchBar(catalog, new MetaDataFieldSearchBar());
    }
    
    /**
     * Sets up a search bar for MetaDataFields that provides a default key for the display title of objects.
     * @param  catalog The catalog that should be searched with the search bar.
     * @param  searchBar The search bar to use as base.
     * @return Returns the search bar with the filter activated and the event handler.
     */
    public static MetaDataFieldSearchBar setUpDisplayTitleSearchBar(ViewModelCatalog<?, VPlanObject, VPlanObjectProperty> catalog, MetaDataFieldSearchBar searchBar) {
        return setUpMetaDataFields(catalog, searchBar, DataUtils.DISPLAY_TITLE);
    }
    
    /**
     * Sets up a search bar for MetaDataFields.
     * @param  catalog The catalog that should be searched with the search bar.
     * @param  searchBar The search bar to use as base.
     * @param  defaultField The works as the default key considered for searching.
     * @param  otherFields All other fields that should be available to search.
     * @return Returns the search bar with the filters activated and the event handler.
     */
    public static MetaDataFieldSearchBar setUpMetaDataFields(ViewModelCatalog<?, VPlanObject, VPlanObjectProperty> catalog, MetaDataFieldSearchBar searchBar, MetaDataField<?> defaultField, MetaDataField<?>... otherFields) {
        // All three are required. otherFields may be empty, in which case only the default field
        // is searchable and no extra search keys are added.
        Objects.requireNonNull(catalog);
        Objects.requireNonNull(searchBar);
        Objects.requireNonNull(defaultField);
        
        //Hinzufügen des EventHandlers für die Suche
        if(!(searchBar.getSearchAction() instanceof MetaDataFieldSearchEventHandler))
            searchBar.setSearchAction(new MetaDataFieldSearchEventHandler(catalog, searchBar.getSearchFilters(), searchBar));
        
        // The handler must exist before the filters are put below, because only map changes made
        // after its listener is registered reach the catalog filter. The type check above keeps
        // repeated setup calls on the same bar from installing a second handler, which would
        // register a second composite filter on the catalog model.
        Map<MetaDataField<?>, CatalogFilter<VPlanObjectProperty>> searchFilters = getFilterMap(searchBar, otherFields);
        searchBar.getSearchFilters().putAll(searchFilters);
        // The default field is put after the other fields. If it is also listed among them, its
        // filter replaces theirs, and the map listener swaps the old filter for the new one in the
        // catalog filter.
        searchBar.getSearchFilters().putAll(getFilterMap(searchBar, defaultField));
        searchBar.setDefaultSearchCriteria(defaultField);
        searchBar.setDefaultKey(defaultField.getDisplayTitle());
        
        // Only the other fields become selectable search keys; the default field is reached
        // through the default key set above. Fields whose type gets no filter are missing from the
        // map and are therefore never offered.
        for(MetaDataField<?> searchKey : searchFilters.keySet())
            searchBar.addSearchKey(searchKey, searchKey.getDisplayTitle());
        
        return searchBar;
    }
    
    /**
     * Creates a map of filters for the given MetaDataFields.
     * @param searchBar The searchBar that handles the user input.
     * @param fields to create the filters for.
     * @return Returns a map of filters.
     */
    private static Map<MetaDataField<?>, CatalogFilter<VPlanObjectProperty>> getFilterMap(MetaDataFieldSearchBar searchBar, MetaDataField<?>... fields) {
        Objects.requireNonNull(searchBar);
        // Insertion order is kept so the search keys appear in the order the fields were passed.
        Map<MetaDataField<?>, CatalogFilter<VPlanObjectProperty>> searchFilters = new LinkedHashMap<>();
        for(MetaDataField<?> f : fields) {
            CatalogFilter<VPlanObjectProperty> filter = null;
            
            //Create filter for display title
            if(f == DataUtils.DISPLAY_TITLE) {
                filter = (testObject) -> {
                    if(testObject == null)
                        return false;
                    
                    String fieldValue = Optional.ofNullable(testObject.toString()).filter(s -> !s.isEmpty()).orElse(null);
                    String compareValue = Optional.ofNullable(searchBar.getSearchKeyTermMap().get(DataUtils.DISPLAY_TITLE)).filter(s -> !s.isEmpty()).orElse(null);
                    
                    // Empty strings count as absent. An object without a display title only passes
                    // when no term is entered, and no term lets every other object pass. Otherwise
                    // the match is a case-insensitive substring: "Alpha" matches the term "PH".
                    return fieldValue == null ? compareValue == null : (compareValue == null ? true : fieldValue.toLowerCase().contains(compareValue.toLowerCase()));
                };
            
            //Create filter for all other fields
            } else if(String.class.isAssignableFrom(f.getType())) {
                final MetaDataField<String> f_string = (MetaDataField<String>) f;
                filter = new MetaDataFieldFilter<String>(f_string, () -> searchBar.getSearchKeyTermMap().get(f_string)) {
                    @Override
                    protected boolean testInternal(String fieldValue, String compareValue) {
                        // Same rule as the display title filter.
                        fieldValue = Optional.ofNullable(fieldValue).filter(s -> !s.isEmpty()).orElse(null);
                        compareValue = Optional.ofNullable(compareValue).filter(s -> !s.isEmpty()).orElse(null);
                        
                        return fieldValue == null ? compareValue == null : (compareValue == null ? true : fieldValue.toLowerCase().contains(compareValue.toLowerCase()));
                    }
                };
            } else if(Integer.class.isAssignableFrom(f.getType())) {
                final MetaDataField<Integer> f_integer = (MetaDataField<Integer>) f;
                filter = new MetaDataFieldFilter<Integer>(f_integer, () -> {
                    try {
                        // A missing or non-numeric term makes Integer.valueOf throw
                        // NumberFormatException and is treated as no term, so every object with a
                        // value passes. Surrounding spaces also fail to parse.
                        return Integer.valueOf(searchBar.getSearchKeyTermMap().get(f_integer));
                    } catch(NumberFormatException e) {
                        return null;
                    }
                }) {
                    @Override
                    protected boolean testInternal(Integer fieldValue, Integer compareValue) {
                        // Matches on the decimal digits: a field value of 1234 passes for the term
                        // 23 but not for 24.
                        return fieldValue == null ? compareValue == null : (compareValue == null ? true : String.valueOf(fieldValue).contains(String.valueOf(compareValue)));
                    }
                };
            } else if(Boolean.class.isAssignableFrom(f.getType())) {
                final MetaDataField<Boolean> f_bool = (MetaDataField<Boolean>) f;
                final Supplier<Boolean> comparisonValue = () -> {
                    // The term is trimmed and lower-cased, so " JA " counts as yes; any other word
                    // yields null.
                    String key = Optional.ofNullable(searchBar.getSearchKeyTermMap().get(f_bool)).map(String::trim).map(String::toLowerCase).orElse(null);
                    return "n".equals(key) || "nein".equals(key) ? Boolean.FALSE : ("j".equals(key) || "ja".equals(key) ? Boolean.TRUE : null);
                };
                
                // The inner filter only applies while the term is one of the four recognised
                // words.
                filter = new ConditionalFilterWrapper<>(
                        new MetaDataFieldFilter<Boolean>(f_bool, () -> comparisonValue.get()) {
                            @Override
                            protected boolean testInternal(Boolean fieldValue, Boolean compareValue) {
                                // A missing field value counts as false, so the term "n" also
                                // matches objects without a value.
                                return Objects.equals(Optional.ofNullable(fieldValue).orElse(Boolean.FALSE), compareValue);
                            }
                        }, () -> comparisonValue.get() != null);
            } else if(Enum.class.isAssignableFrom(f.getType())) {
                final MetaDataField<Enum<?>> f_enum = (MetaDataField<Enum<?>>) f;
                filter = (testObject) -> {
                    if(testObject == null)
                        return false;
                    
                    // Enum values are compared by their toString() text, using the same rule as
                    // the string fields.
                    String fieldValue = Optional.ofNullable(testObject.getField(f_enum)).map(e -> e.toString()).filter(s -> !s.isEmpty()).orElse(null);
                    String compareValue = Optional.ofNullable(searchBar.getSearchKeyTermMap().get(f_enum)).filter(s -> !s.isEmpty()).orElse(null);
                    
                    return fieldValue == null ? compareValue == null : (compareValue == null ? true : fieldValue.toLowerCase().contains(compareValue.toLowerCase()));
                };
            }
            
            // Each filter also depends on its field being a selected search key, so unselected
            // fields take no part in the search.
            if(filter != null)
                searchFilters.put(f, new ConditionalFilterWrapper<>(filter, () -> searchBar.getSelectedSearchKeys().contains(f), true));
        }
        return searchFilters;
    }
    
    private ObservableMap<MetaDataField<?>, CatalogFilter<VPlanObjectProperty>> getSearchFilters() {
        return searchFilters;
    }
    
    
    /**
     * Makes the catalog display object columns, if the corresponding filter is active.
     */
    private static class MetaDataFieldSearchEventHandler implements EventHandler<ActionEvent> {
        
        /**
         * The searched catalog.
         */
        private ViewModelCatalog<?, VPlanObject, VPlanObjectProperty> catalog;
        
        /**
         * The filters applied to the catalog.
         */
        private ObservableMap<MetaDataField<?>, CatalogFilter<VPlanObjectProperty>> searchFilters;
        
        /**
         * The corresponding search bar.
         */
        private MetaDataFieldSearchBar searchBar;
        
        /**
         * The filter for the catalog.
         */
        private CompositeCatalogFilter<VPlanObjectProperty> filter;
        
        /**
         * The object columns to remove.
         */
        private Collection<MetaDataField<?>> toRemove;
        
        
        /**
         * Creates a new event handler for the given catalog and filters.
         * @param catalog The catalog to adjust the list fields, if needed.
         * @param searchFilters The searchFilters applied to the catalog.
         * @param searchBar The search bar where the columns can be selected.
         */
        public MetaDataFieldSearchEventHandler(ViewModelCatalog<?, VPlanObject, VPlanObjectProperty> catalog, ObservableMap<MetaDataField<?>, CatalogFilter<VPlanObjectProperty>> searchFilters, MetaDataFieldSearchBar searchBar) {
            Objects.requireNonNull(catalog);
            Objects.requireNonNull(searchFilters);
            Objects.requireNonNull(searchBar);
            
            this.catalog = catalog;
            this.searchFilters = searchFilters;
            this.searchBar = searchBar;
            this.toRemove = new ArrayList<>();
            
            // Each handler registers one composite filter on the catalog model, and the listener
            // below keeps it equal to the values of the search filter map. A replaced entry
            // reports both a removal and an addition, so the old filter is removed before the new
            // one is added.
            this.filter = new InclusiveCatalogFilter<>();
            catalog.getModel().getFilter().add(filter);
            
            searchFilters.addListener((MapChangeListener.Change<? extends MetaDataField<?>, ? extends CatalogFilter<VPlanObjectProperty>> c) -> {
                if(c.wasRemoved())
                    filter.remove(c.getValueRemoved());
                if(c.wasAdded())
                    filter.add(c.getValueAdded());
            });
        }
        
        /**
         * Is called, when the handler becomes active.
         * Adds all selected columns that are handled by this handler and removes all unselected columns left unchanged by other handlers.
         */
        @Override
        public void handle(ActionEvent event) {
            // Only selected keys that this bar holds a filter for are candidates for extra
            // columns.
            Collection<MetaDataField<?>> newFields = searchBar.getSelectedSearchKeys().stream().filter((f) -> searchFilters.containsKey(f)).collect(Collectors.toList());
            
            //Wenn kein Suchbegriff eingegeben wurde, sollen keine Felder angezeigt werden.
            if (Strings.isNullOrEmpty(searchBar.getSearchTerm())) {
                newFields.clear();
            }
            
            // Order matters: columns this handler added last time are removed first, then fields
            // already listed by others and the display title column are skipped, and only the
            // remaining fields are added and remembered. Example: with X listed by another handler
            // and X, Y selected, only Y is added and recorded, so a later run removes Y but leaves
            // X.
            Collection<MetaDataField<?>> listedFields = catalog.getModel().getAdditionalListFields();
            //Entfernen von Spalten, die mit dem Eventhandler gesetzt wurden, aber nicht mehr angezeigt werden sollen.
            listedFields.removeAll(toRemove);
            //Entfernen aller MetaDataFields, die bereits angezeigt werden.
            newFields.removeAll(listedFields);
            //Entfernen der Standardzusammenfassungsspalte
            newFields.remove(DataUtils.DISPLAY_TITLE);
            //Hinzufügen aller neu ausgewählten Spalten.
            listedFields.addAll(newFields);
            catalog.getModel().setAdditionalListFields(listedFields.toArray(new MetaDataField[listedFields.size()]));
            
            //Speichern aller Spalten, welche dieser Eventhandler unabhängig von anderen angezeigt hat.
            toRemove.clear();
            toRemove.addAll(newFields);
            
            // Refreshes the catalog after the column list and the search terms changed.
            catalog.update();
        }
        
    }
}
