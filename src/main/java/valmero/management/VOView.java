package valmero.management;

import adapter.VPlanObjectProperty;

import catalog.ChildVPlanObjectCatalog;
import catalog.ReferentialVPlanObjectCatalog;
import catalog.VPlanObjectCatalog;
import catalog.viewmodel.ViewModelTreeTableView;

import component.mangos.AmRightDefinitionColumn;
import component.vplanobject.MetaDataFieldColumn;
import component.vplanobject.VPlanObjectCheckBoxAssignmentTable;
import component.vplanobject.VPlanObjectTreeTableView;
import component.vplanobject.VPlanObjectView;

import dialog.DialogHelper;
import dialog.NewVPlanObjectDialog;
import dialog.VPlanObjectSelectionDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import model.catalog.UsedObjectsCatalog;
import model.data.ClientMetaDataField;

import queries.base.ListObjectResult;
import queries.base.Query;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.data.permission.AmRight;
import queries.data.permission.AmRightDefinition;
import queries.data.permission.PerAmRight;
import queries.data.search.ContextClause;
import queries.data.search.ContextCriterion;
import queries.data.search.FieldClause;
import queries.data.search.FieldCriterion;
import queries.spec.MetaDataField;
import queries.spec.SpecVN;
import queries.spec.SpecVPlanObject;
import queries.spec.SpecVRAM;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

import util.ComponentUtils;
import util.ContextInfo;
import util.DataUtils;
import util.QueryUtils;

/**
 * View für den Verantwortungsobjekttyp "Organisation".
 *
 */
public class VOView extends VPlanObjectView
{
    /**
     * Ein Katalog für den Verantwortungsobjekttyp "verantwortungsraum", die von der aktuellen Organisation verwaltet werden.
     */
    public static class VRAMCatalog
        extends ChildVPlanObjectCatalog
    {
        /**
         * Erzeugt einen neuen Verantwortungsraum-Katalog.
         * @param parentVO Die übergeordnete Organisation, deren Verantwortungsräume geladen werden sollen. Darf nicht null sein.
         */
        public VRAMCatalog( VPlanObjectProperty parentVO )
        {
            super( ObjectClass.VRAM );
            
            parentRefProperty().bind( Objects.requireNonNull( parentVO ) );
            contextClauseProperty().bind( Bindings.createObjectBinding(
                () ->
                {
                    // Without a parent organisation the context clause is null. The binding
                    // depends on parentRefProperty, so it is rebuilt on every change of the
                    // parent.
                    if( getParentTID() == null )
                        return null;
                    
                    ContextCriterion relatedToVO = ContextCriterion
                        .builder( SpecVRAM.REL_PARENT_VO.grvSelf() )
                        .relatedTo( getParentTID() )
                        .build();
                    ContextClause ctx = ContextClause.builder()
                        .add( relatedToVO )
                        .build();
                    
                    return ctx;
                },
                parentRefProperty() ) );

            // Changes to the parent relation are tracked in this catalog.
            addTrackedRelations( SpecVRAM.REL_PARENT_VO.grvSelf() );
        }        
    }
    
    /**
     * Ein Katalog für die Rechtelisten der Kommunikationsmodelle eines Verantwortungsraums.
     */
    public static class VRAMRightsCatalog
        extends ChildVPlanObjectCatalog
    {
        /** Metadatenfeld für das Fachmodell-Recht.*/
        public static final MetaDataField<AmRightDefinition> F_AM_RIGHT = new ClientMetaDataField<AmRightDefinition>()
        {
            @Override
            public String getDisplayTitle() { return "Fachmodell"; }
            
            @Override
            public Class<AmRightDefinition> getType() { return AmRightDefinition.class; }
        };
        /** Metadatenfeld für das Kommunikationsmodell-Recht.*/
        public static final MetaDataField<AmRightDefinition> K_AM_RIGHT = new ClientMetaDataField<AmRightDefinition>()
        {
            @Override
            public String getDisplayTitle() { return "Kommunikationsmodell"; }

            @Override
            public Class<AmRightDefinition> getType() { return AmRightDefinition.class; }
        };
        
        /** Metadatenfeld für das Festlegungen-Recht.*/
        public static final MetaDataField<AmRightDefinition> N_AM_RIGHT = new ClientMetaDataField<AmRightDefinition>()
        {
            @Override
            public String getDisplayTitle() { return "Festlegungen"; }

            @Override
            public Class<AmRightDefinition> getType() { return AmRightDefinition.class; }
        };
                
        /** Metadatenfeld für das Regeln-Recht.*/
        public static final MetaDataField<AmRightDefinition> R_AM_RIGHT = new ClientMetaDataField<AmRightDefinition>()
        {
            @Override
            public String getDisplayTitle() { return "Regeln"; }

            @Override
            public Class<AmRightDefinition> getType() { return AmRightDefinition.class; }
        };
        
        /** Liste der Recht-Metadatenfelder.*/
        public static final List<MetaDataField<AmRightDefinition>> AM_RIGHT_FIELDS
            = Arrays.asList( F_AM_RIGHT, K_AM_RIGHT, N_AM_RIGHT, R_AM_RIGHT );
        
        /** Sortiert Objekte ohne VPlanID (Pseudoobjekt der Default-Rechte) zuerst, danach nach Standardreihenfolge.*/
        public static final Comparator<VPlanObject> VPO_COMPARATOR_DEFAULT_FIRST = Comparator
            .comparing( ( VPlanObject v ) -> v.getVplanID() != null, Comparator.naturalOrder() )
            .thenComparing( VPlanObjectProperty.VPLANOBJECT_COMPARATOR );
        
        /**
         * Erzeugt einen neuen Katalog für die Rechtdefinitionen der Kommunikationsmodelle eines Verantwortungsraums.
         * @param selectedVRAM Der übergeordnete Verantwortungsraum, dessen Kommunikationsmodell-Rechte geladen werden sollen. Darf nicht null sein.
         */
        public VRAMRightsCatalog( VPlanObjectProperty selectedVRAM )
        {
            super( ObjectClass.AM );
            parentRefProperty().bind( Objects.requireNonNull( selectedVRAM ) );            
            fieldClauseProperty().bind( Bindings.createObjectBinding( 
                () ->
                {
                    // Without a parent object no clause is built. The binding is recomputed every
                    // time parentRefProperty changes.
                    if( getParentTID() == null )
                        return null;
                    
                    // VPlanIDs der Kommunikationsmodelle laden, die dem Verantwortungsraum berechtigt sind:
                    String[] vPlanIDs = new String[ 0 ];
                    PerAmRight perAmRight = getParentRef().getField( SpecVRAM.PER_AM_RIGHT );
                    if( perAmRight != null )
                    {
                        // Without PerAmRight the array stays empty, and the filter is sent with an
                        // empty list of VPlanIDs.
                        vPlanIDs = perAmRight.getPerAmRight().keySet().toArray( vPlanIDs );
                    }
                    
                    // Nur Kommunikationsmodelle mit einem dieser VPlanIDs laden:
                    FieldCriterion hasVPID = FieldCriterion.builder()                        
                        .in( SpecVPlanObject.VPLAN_ID, vPlanIDs )
                        .build();
                    FieldClause fld = FieldClause.builder()
                        .add( hasVPID )
                        .build();
                    
                    return fld;                        
                }, parentRefProperty() ) );            
        }
        
        @Override
        protected List<VPlanObjectProperty> sendFillListQuery()
            throws QuerySenderException
        {
            // The list returned by super is extended in place. The pseudo object for the default
            // rights is only added after the loop.
            List<VPlanObjectProperty> amList = super.sendFillListQuery();
            
            // If PER_AM_RIGHT is missing on the VRAM, an empty map is used, so that no model
            // receives right fields.
            Map<String, AmRight> perAmRight = Optional
                .ofNullable( getParentRef().<PerAmRight>getField( SpecVRAM.PER_AM_RIGHT ) )
                .map( PerAmRight::getPerAmRight )
                .orElse( Collections.emptyMap() );
            
            for( VPlanObjectProperty am : amList )
            {
                // Models without an entry in the map keep empty right fields. They are shown as
                // "-" in the display table.
                if( perAmRight.containsKey( am.getVPlanID() ) )
                {
                    setAMRightFields( am, perAmRight.get( am.getVPlanID() ) );
                }
            }
                      
            // Default-Recht zusätzlich über Dummy-Objekt anzeigen:
            VPlanObjectProperty defaultRights = new VPlanObjectProperty();
            defaultRights.setTitle( "Default-Rechte" );
            setAMRightFields( defaultRights, getParentRef().getField( SpecVRAM.DEFAULT_RIGHT ) );
            // The pseudo object for the default rights is always inserted at index 0, after the
            // real models have been loaded. getDefaultRight reads index 0, getPerAMRight skips
            // index 0, VRAMRightsUnassignedAMCatalog skips index 0, and the remove button is
            // disabled for index 0. This position must therefore not change.
            amList.add( 0, defaultRights );
            
            return amList;
        }
        
        @Override
        protected void sendAddQuery( VPlanObjectProperty element ) throws QuerySenderException
        {
            // Kein Server-Query: Das neue Element wird nur der internen Liste hinzugefügt.
            data.add( element );
        }

        @Override
        protected void sendRemoveQuery( VPlanObjectProperty element ) throws QuerySenderException
        {
            // Analog zum Hinzufügen wird kein Server-Query abgesendet.

            if( element.getTID() == null )
            {
                // Element ohne TID: Nichts zu tun.
                return;
            }

            // Element nur lokal aus der Liste löschen:      
            for( int i = 0 ; i < data.size() ; i++ )
            {
                if( Objects.equals( data.get( i ).getTID(), element.getTID() ) )
                {
                    data.remove( i );
                    return;
                }
            }
        }
        
        /**
         * Setzt die Rechtefelder eines VPlanObjektproperties anhand einer Rechtedefinition.
         * Für jedes Rechtkategorie wird erst auf Bearbeitungsrecht, dann auf Leserecht geprüft.
         * @param am Das VPlanObjektproperty, das seine Rechtefelder erhalten soll
         * @param amRight Die zugrundeliegende Rechtedefinition.
         */
        public static final void setAMRightFields( VPlanObjectProperty am, AmRight amRight )
        {
            // With a null right the fields keep their previous values. For the pseudo object
            // without DEFAULT_RIGHT, they stay unset.
            if( amRight == null )
            {
                return;
            }
            
            // Each category is checked for the edit right first, then for the read right. If both
            // are present, the edit right wins. For example, a right with FB and FL yields FB. If
            // neither is present, the field becomes null.
            am.setField( F_AM_RIGHT, amRight.contains( AmRightDefinition.FB ) ?
                AmRightDefinition.FB : ( amRight.contains( AmRightDefinition.FL ) ? AmRightDefinition.FL : null ) );
            am.setField( K_AM_RIGHT, amRight.contains( AmRightDefinition.KB ) ?
                AmRightDefinition.KB : ( amRight.contains( AmRightDefinition.KL ) ? AmRightDefinition.KL : null ) );
            am.setField( N_AM_RIGHT, amRight.contains( AmRightDefinition.NB ) ?
                AmRightDefinition.NB : ( amRight.contains( AmRightDefinition.NL ) ? AmRightDefinition.NL : null ) );
            am.setField( R_AM_RIGHT, amRight.contains( AmRightDefinition.RB ) ?
                AmRightDefinition.RB : ( amRight.contains( AmRightDefinition.RL ) ? AmRightDefinition.RL : null ) );           
        }
        /**
         * Extrahiert die Recht-Definition eines VPlanObjekt-Properties.
         * @param am das VPlanObjektproperty, das seine Rechtefelder enthält.
         * @return Eine Rechtedefinition, die aus den Rechtedefinitionen der Rechte-Metadatenfeldern zusammengesetzt ist.
         */
        private static final AmRight getAMRight( VPlanObjectProperty am )
        {
            // Only non-null fields are collected. If all four fields are null, the result is an
            // empty AmRight. This is the reverse of setAMRightFields, with at most one right per
            // category.
            AmRight amRight = new AmRight();
            
            for( MetaDataField<AmRightDefinition> amField : AM_RIGHT_FIELDS )
            {
                AmRightDefinition amFieldValue = am.getField( amField );
                if( amFieldValue != null )
                {
                    amRight.add( amFieldValue );
                }
            }
            
            return amRight;
        }
        
        /**
         * Ruft die Default-Rechte der zugrundeliegenden Verantwortungsraum-Rechtedefinition aus dem Katalog ab.
         * @return Die Default-Rechte des übergeordneten Verantwortungsraums.
         */
        public final AmRight getDefaultRight()
        {
            // This relies on the pseudo object at index 0. If the list is empty, an
            // IndexOutOfBoundsException is thrown. If the pseudo object has no right fields set,
            // an empty AmRight is returned.
            return getAMRight( data.get( 0 ) );
        }
        
        /**
         * Erzeugt aus dem aktuellen Katalog ein PerAmRight-Objekt. Zur Erinnerung: PerAmRight hält eine Map von Kommunikationsmodell-Rechten,
         * indiziert durch VPlanID des betroffenen Kommunikationsmodells.
         * Beachtet wird, dass sich das Default-Recht nicht in diesem Container befindet! 
         * @return Ein PerAmRight-Objekt, das die Rechte der Kommunikationsmodelle enthält.
         */
        public final PerAmRight getPerAMRight()
        {            
            // The keys are the VPlanIDs of the real models. If two entries share a VPlanID,
            // Collectors.toMap throws an IllegalStateException. Values are never null, because
            // getAMRight always returns an object.
            return new PerAmRight(
                data.stream()
                    // Default-Recht überspringen!
                    .skip( 1 ) 
                    .collect(
                             Collectors.toMap( VPlanObjectProperty::getVPlanID, VOView.VRAMRightsCatalog::getAMRight )
                ) );
        }        
    };
    
    /**
     * Ein Katalog für die Kommunikationsmodelle, die aktuell nicht den Rechtekatalog eines Verantwortungsraums berechtigt sind.
     */
    public static class VRAMRightsUnassignedAMCatalog
        extends VPlanObjectCatalog
    {
        /** Der Katalog der Kommunikationsmodelle, die im Rechtekatalog der VRAM vorhanden sind.*/
        private VPlanObjectCatalog assignedAMCat;
        
        /**
         * Erzeugt einen neuen Katalog für Kommunikationsmodelle, die aktuell nicht den Rechtekatalog eines Verantwortungsraums berechtigt sind.
         * @param assignedAMCat Der Katalog der Kommunikationsmodelle, die im Rechtekatalog der VRAM vorhanden sind. Darf nicht null sein.
         */
        public VRAMRightsUnassignedAMCatalog( VPlanObjectCatalog assignedAMCat )
        {
            super( ObjectClass.AM );
            // The catalog is read on every fill. Its first entry must be the default-rights pseudo
            // object.
            this.assignedAMCat = Objects.requireNonNull( assignedAMCat );
        }
        
        @Override
        protected List<VPlanObjectProperty> sendFillListQuery()
            throws QuerySenderException
        {
            // Nur Kommunikationsmodelle laden, die noch nicht im Rechtekatalog zugeordnet sind:
            FieldCriterion doesNotHaveVPID = FieldCriterion.builder()
                .modifier( 1 ) // negiert
                .in( SpecVPlanObject.VPLAN_ID, 
                   assignedAMCat.getData().stream()
                       // Erster Eintrag ist Dummy-Objekt, das das Default-Recht der Ver.-.Räume anzeigt!
                       .skip( 1 )
                       .map( VPlanObjectProperty::getVPlanID )
                       .toArray( String[]::new ) )
                .build();
            FieldClause fld = FieldClause.builder()
                .add( doesNotHaveVPID )
                .build();
            
            // Server-Abfrage mit diesem Feldfilter einschränken: 
            fieldClauseProperty().set( fld );
            
            return super.sendFillListQuery();
        }
    };
    
    /**
     * Ein Katalog für die Verantwortungsnutzer, denen eine Rechtedefinition für den übergeordneten Verantwortungsraum zugeordnet ist.
     */
    public static class AuthorizedVNCatalog
        extends UsedObjectsCatalog
    {
        /**
         * Erzeugt einen neuen Katalog für Verantwortungsnutzer, denen eine Rechtedefinition für den übergeordneten Verantwortungsraum zugeordnet ist.
         * @param selectedVRAM Der übergeordnete Verantwortungsraum. Darf nicht null sein.
         */
        public AuthorizedVNCatalog( VPlanObjectProperty selectedVRAM )
        {
            super( SpecVRAM.REL_AUTHORIZED_USERS.grvSelf() );            
            // The catalog follows the TABLE_ID property of the selected VRAM, so it changes
            // whenever the selection changes.
            parentRefProperty().bind( Objects.requireNonNull( selectedVRAM ).getProperty( SpecVPlanObject.TABLE_ID ) );
        }
        
        /**
         * Only users are offered who belong to the organisation of the selected VRAM and are not
         * yet authorized for it.
         */
        @Override
        protected List<VPlanObjectProperty> sendFillAssignableListQuery()
            throws QuerySenderException
        {            
            // Nur Verantwortungsnutzer der übergeordneten Organisation dürfen für diese Liste gewählt werden:
            ContextCriterion relatedToParentVO = ContextCriterion
                .builder( SpecVN.REL_BELONGS_TO_VO.grvSelf(), SpecVRAM.REL_PARENT_VO.grvOther() )
                .relatedTo( getParentRef() )
                .build();
            
            // Dem ausgewählten Verantwortungsraum bereits zugeordnete Nutzer dürfen nicht nochmals gewählt werden:
            ContextCriterion notAssignedToSelectedVRAM = ContextCriterion
                .builder( SpecVRAM.REL_AUTHORIZED_USERS.grvOther() )
                .relatedTo( getParentRef() )
                .modifier( 1 ) // negiert
                .build();
            
            ContextClause ctx = ContextClause.builder()
                    .add( relatedToParentVO )
                    .add( notAssignedToSelectedVRAM )
                    .build();

            Query<ListObjectResult> query
                    = new VPlanObjectQuery.Search( ObjectClass.VN )
                            .filterByRelatedObjets( ctx )
                            .addAdditionalFields( getAdditionalAssignableListFields() );

            ListObjectResult result = sender.sendQuery( query );
            List<VPlanObject> objects = result.getObjects();
            List<VPlanObjectProperty> vpops = QueryUtils.convertToVPlanObjectPropertyList( objects );

            // Additional relations are loaded on top of the list, so the extra columns of the
            // assignment table have data.
            QueryUtils.sendAdditionalListRelationQueries( vpops, getAdditionalListRelations() );

            return vpops;
        }                
    };
    
    /**
     * Erzeugt eine neue Ansicht für den Verantwortungsobjekttyp "Organisation".
     */
    public VOView()
    {
        this( null );
    }
    
    /**
     * Erzeugt eine neue Ansicht für den Verantwortungsobjekttyp "Organisation".
     * @param catalog Der Organisationskatalog, der die Liste für diese Ansicht liefert.
     */
    public VOView( VPlanObjectCatalog catalog )
    {
        // A null catalog falls back to a new catalog for the VO class.
        super( Optional.ofNullable( catalog ).orElse( new VPlanObjectCatalog( ObjectClass.VO ) ),
                ObjectClass.VO, "Neue Organisation", "Organisation löschen" );
    }

    @Override
    protected void initialize()
    {
        // RAMs:
        VPlanObjectProperty selectedVO = getViewModelCatalog().selectedItemProperty();
        VRAMCatalog vramCatalog = new VRAMCatalog( selectedVO );
        VPlanObjectView vramView = new VPlanObjectView( vramCatalog, ObjectClass.VRAM, "Neue " + ObjectClass.VRAM.getDisplayName(), ObjectClass.VRAM.getDisplayName() + " löschen" )
        {
            @Override
            protected void initialize()
            {
                locked.addListener(
                    (ObservableValue<? extends Boolean> obs, Boolean o, Boolean n ) ->
                    {
                        // The locked state of the VRAM view is passed on to the organisation view.
                        // Locking inside the VRAM view therefore also locks the outer view.
                        VOView.this.locked.set( n );
                    });
                
                setOrientation( Orientation.VERTICAL );

                getVPOList().getObjectTable().setMinHeight( 150.0 );
                getVPOList().getObjectTable().setPrefHeight( 200.0 );
                
                // Suche/Kontext-Box entfernen:
                getVPOList().getChildren().remove( getVPOList().getContextBox() );
                // The list is only fed through the parent organisation, so search and context box
                // are removed.
                getVPOList().getChildren().remove( getVPOList().getSearchBar() );
                setVPOListMinimizeEnabled( true );

                // Tabelle mit den ausgewählten Rechten erzeugen, die ohne Änderungsmöglichkeit das Ergebnis des übergeordneten Dialogs anzeigt:                               
                VPlanObjectProperty selectedVRAM = getViewModelCatalog().selectedItemProperty();
                VRAMRightsCatalog vramRightsCat = new VRAMRightsCatalog( selectedVRAM );
                
                VPlanObjectTreeTableView vramRightsTable = new VPlanObjectTreeTableView();
                vramRightsTable.setMinHeight( 150.0 );
                // The same comparator keeps the pseudo object on the first row in the display
                // table too.
                new ViewModelTreeTableView<>( vramRightsCat, vramRightsTable,
                        new VPlanObjectProperty(), VRAMRightsCatalog.VPO_COMPARATOR_DEFAULT_FIRST ); // erstes Element ist Pseudoobjekt für Default-Rechte

                // The default columns are removed before the custom columns are added.
                vramRightsTable.getColumns().clear();
                vramRightsTable.addColumn( SpecVPlanObject.VPLAN_ID );
                vramRightsTable.addColumn( DataUtils.DISPLAY_TITLE, "Kommunikationsmodell" );                
                
                TreeTableColumn<VPlanObjectProperty, ?> rightsCol = new TreeTableColumn<>( "Rechte" );
                vramRightsTable.getColumns().add( rightsCol );

                // A missing right is shown as "-".
                Function< AmRightDefinition, String > amRightConverter = t -> Optional.ofNullable( t )
                    .map( DataUtils.AM_RIGHT_DEFINITION_TO_STRING::get )
                    .orElse( "-" );
                VRAMRightsCatalog.AM_RIGHT_FIELDS
                    .forEach( ( field ) ->
                    {
                        MetaDataFieldColumn<AmRightDefinition> amRightColumn
                            = new MetaDataFieldColumn<>( field );
                        amRightColumn.setCellConverter( amRightConverter );

                        rightsCol.getColumns().add( amRightColumn );
                    } );
                
                // Applies to the top-level columns, including the "Rechte" group column.
                vramRightsTable.getColumns()
                    .forEach( ( col ) ->
                    {
                        col.setSortable( false );
                        col.setMinWidth( 150.0 );
                    } );
                
                // Katalog und Basistabelle für den Dialog zur Bearbeitung der Rechtedefinitionen erzeugen:
                VRAMRightsCatalog dialogVRAMRightsCat = new VRAMRightsCatalog( new VPlanObjectProperty() );
                // The catalog was created with an empty placeholder property. The binding is
                // dropped so that setParentRef can be called freely when the dialog opens.
                dialogVRAMRightsCat.parentRefProperty().unbind(); // Vaterreferenz wird beim Öffnen des Dialogs manuell gesetzt.
                // Adding and removing only change the local list. Storing happens solely on
                // "Speichern".
                dialogVRAMRightsCat.setAutoUpdateOnOperations( false ); // Überschreibt Verhalten, dass beim Hinzufügen/Entfernen Updates gesendet werden.
                
                VPlanObjectTreeTableView dialogVRAMRightsTable = new VPlanObjectTreeTableView();
                dialogVRAMRightsTable.setMinHeight( 300.0 );
                dialogVRAMRightsTable.setMinWidth( 1200.0 );  
                
                // Adding and removing in the dialog go through this view model, so table and
                // catalog stay in step.
                ViewModelTreeTableView< VPlanObject, VPlanObjectProperty > dialogVRAMRightsViewModel
                    = new ViewModelTreeTableView<>( dialogVRAMRightsCat, dialogVRAMRightsTable,
                        new VPlanObjectProperty(), VRAMRightsCatalog.VPO_COMPARATOR_DEFAULT_FIRST ); // erstes Element ist Pseudoobjekt für Default-Rechte

                dialogVRAMRightsTable.getColumns().clear();
                dialogVRAMRightsTable.addColumn( SpecVPlanObject.VPLAN_ID );
                // Titelspalte mit eigenem Bezeichner:
                dialogVRAMRightsTable.addColumn( DataUtils.DISPLAY_TITLE, "Kommunikationsmodell" );
            
                // Je Rechtekategorie eine Spalte zur Wahl zwischen Bearbeitungs- und Leserecht:
                
                // Spalte "Fachmodell Recht"
                TreeTableColumn<VPlanObjectProperty, ?> fAmRightCol = new AmRightDefinitionColumn( VRAMRightsCatalog.F_AM_RIGHT, AmRightDefinition.FB, AmRightDefinition.FL );
                
                // Spalte "Kommunikationsmodell Recht"
                TreeTableColumn<VPlanObjectProperty, ?> kAmRightCol = new AmRightDefinitionColumn( VRAMRightsCatalog.K_AM_RIGHT, AmRightDefinition.KB, AmRightDefinition.KL );
                
                // Spalte "Festlegungen Recht"                
                TreeTableColumn<VPlanObjectProperty, ?> nAmRightCol = new AmRightDefinitionColumn( VRAMRightsCatalog.N_AM_RIGHT, AmRightDefinition.NB, AmRightDefinition.NL );
                
                // Spalte "Regeln Recht"
                TreeTableColumn<VPlanObjectProperty, ?> rAmRightCol = new AmRightDefinitionColumn( VRAMRightsCatalog.R_AM_RIGHT, AmRightDefinition.RB, AmRightDefinition.RL );
                
                TreeTableColumn<VPlanObjectProperty, ?> dialogRightsCol = new TreeTableColumn<>( "Rechte" );
                dialogRightsCol.getColumns().addAll( fAmRightCol, kAmRightCol, nAmRightCol, rAmRightCol );
                dialogRightsCol.getColumns().forEach( ( col ) ->
                    {
                        col.setSortable( false );
                        col.setMinWidth( 150.0 );
                    } );
                dialogVRAMRightsTable.getColumns().add( dialogRightsCol );
                
                // Button zum Hinzufügen:
                Button btnAddAM = new Button( "Kommunikationsmodell hinzufügen" );
                
                VRAMRightsUnassignedAMCatalog unassignedAMCat = new VRAMRightsUnassignedAMCatalog( dialogVRAMRightsCat );
                
                VPlanObjectSelectionDialog amSelectionDialog
                    = new VPlanObjectSelectionDialog( unassignedAMCat, "Verfügbare Kommunikationsmodelle" );
                btnAddAM.setOnAction(
                    (ActionEvent event) ->
                    {
                        // Fill again before every opening, so that the selection reflects the
                        // current dialog list and not an earlier one.
                        unassignedAMCat.fillList();
                        
                        Optional< VPlanObjectProperty > dialogResult
                            = DialogHelper.customDialog( amSelectionDialog, "Kommunikationsmodell hinzufügen", getScene().getWindow() );
                        if( dialogResult.isPresent() )
                        {
                            // Objekt dem Katalog für VRAM-Rechtliste hinzufügen:
                            dialogVRAMRightsViewModel.add(
                                amSelectionDialog.getObjectTable().getSelectionModel().getSelectedItem().getValue() );
                            
                            // Gespeichert wird erst beim Bestätigen des Bearbeiten-Dialogs (s.u.).
                        }
                    } );
                
                // Button zum Löschen:
                Button btnRemoveAM = new Button( "Kommunikationsmodell löschen" );
                // A live list of the selected indices. The binding below depends on it.
                ObservableList< Integer > selectedAMs = dialogVRAMRightsTable.getSelectionModel().getSelectedIndices();            
                // Disabled when nothing is selected, or when the selection includes row 0, the
                // default-rights pseudo object, which must never be removed.
                btnRemoveAM.disableProperty().bind(
                    Bindings.createObjectBinding( () -> ( selectedAMs.isEmpty() || selectedAMs.contains( 0 ) ),
                                    (Observable) selectedAMs
                    ) );
                btnRemoveAM.setOnAction( (ActionEvent event) ->
                {                    
                    dialogVRAMRightsViewModel.removeSelectedItem();
                }  );

                HBox hbxAddRemoveAM = new HBox( 10.0, btnAddAM, btnRemoveAM );
                hbxAddRemoveAM.setAlignment( Pos.CENTER_RIGHT );
                
                // Dialog zur Bearbeitung der Rechtedefinitionen erzeugen:
                Dialog<ButtonType> dlgEditVRAMRights  = new Dialog<>();
                dlgEditVRAMRights.setResizable( true );
                dlgEditVRAMRights.setTitle( "Rechtedefinition bearbeiten" );
                
                DialogPane dpnEditVRAMRights  = dlgEditVRAMRights.getDialogPane();
                
                // The table and the button row are both placed in the dialog content.
                dpnEditVRAMRights.setContent( new VBox( 10.0, dialogVRAMRightsTable, hbxAddRemoveAM ) );
                
                dpnEditVRAMRights.getButtonTypes().setAll( ButtonType.APPLY, ButtonType.CANCEL );
                ( ( Button ) dpnEditVRAMRights.lookupButton( ButtonType.APPLY ) ).setText( "Speichern" );
                              
                // Button zum Bearbeiten:
                Button btnEdit = new Button( "Bearbeiten" );
                btnEdit.setOnAction(
                    (ActionEvent event) ->
                    {
                        // The owner is set on every opening, because this view can only be placed
                        // in a window after initialize.
                        ComponentUtils.initDialogOwner( dlgEditVRAMRights, this );

                        dialogVRAMRightsCat.setParentRef( null ); // Zurücksetzen, damit auch beim selben Verantwortungsraum neu geladen wird.
                        dialogVRAMRightsCat.setParentRef( selectedVRAM.get() );
                        
                        Optional<ButtonType> dialogResult =  dlgEditVRAMRights.showAndWait();
                        // Only APPLY stores the changes. If the dialog is cancelled, the VRAM
                        // stays unchanged, and the dialog list is loaded fresh when the dialog is
                        // opened again.
                        if( dialogResult.filter( bt -> ( bt == ButtonType.APPLY ) ).isPresent() )
                        {
                            // Beim Speichern die modifizierte Rechtedefinition jetzt explizit in das VRAM (sein Ursprung) speichern:
                            selectedVRAM.setField( SpecVRAM.DEFAULT_RIGHT, dialogVRAMRightsCat.getDefaultRight() );
                            selectedVRAM.setField( SpecVRAM.PER_AM_RIGHT, dialogVRAMRightsCat.getPerAMRight() );
                            
                            // Änderungen am Verantwortungsraum-Katalog übernehmen:
                            getViewModelCatalog().commitChanges();
                        }
                    } );
                
                HBox hbxEdit = new HBox( btnEdit );
                hbxEdit.setAlignment( Pos.BASELINE_RIGHT );

                // The table grows with the dialog when it is resized.
                VBox.setVgrow( dialogVRAMRightsTable, Priority.ALWAYS );
                VBox vbxAMRights = new VBox( 10.0, vramRightsTable, hbxEdit );
                VBox.setVgrow( vramRightsTable, Priority.ALWAYS );

                addDetailsBox( "Rechtedefinition", vbxAMRights, true );
                
                // Verantwortungsnutzer, die für den ausgewählten Verantwortungsraum berechtigt sind:
                addContextRelationForSource( ContextInfo.CONTEXTS.get( Arrays.asList( SpecVRAM.REL_AUTHORIZED_USERS.grvSelf() ) ) );
                
                // The catalog follows the same selected VRAM as the rights table.
                AuthorizedVNCatalog authorizedVNCat = new AuthorizedVNCatalog( selectedVRAM );
                VPlanObjectCheckBoxAssignmentTable authorizedVNTable = addVPOCheckBoxAssignmentTable( authorizedVNCat );                               
                
                // Both the assignment table and the selection table in its dialog get the same
                // columns.
                Arrays.asList( authorizedVNTable.getVpoTable(), authorizedVNTable.getDialogTable() )
                        .forEach( ( tbl ) ->
                        {
                            tbl.removeColumn( DataUtils.DISPLAY_TITLE );
                            tbl.removeColumn( SpecVPlanObject.VPLAN_ID );
                            tbl.removeColumn( SpecVPlanObject.USERDEF_ID );

                            MetaDataFieldColumn<String> usernameCol = tbl.addColumn( SpecVN.USERNAME );
                            usernameCol.setMinWidth( 250.0 );
                            
                            // Sorted by user name.
                            tbl.getSortOrder().add( usernameCol );

                            tbl.addColumn( SpecVN.ACCESS_TO_VO, "VO" );
                            tbl.addColumn( SpecVN.ACCESS_TO_VN, "VN" );
                        } );

                // Without these extra fields the added columns would stay empty.
                authorizedVNCat.addAdditionalListFields( SpecVN.USERNAME, SpecVN.ACCESS_TO_VO, SpecVN.ACCESS_TO_VN );
                
                getVPOList().setNewVPODialogInitializer(
                    ( dialog ) ->
                    {
                        // A new dialog is built on every call, and the passed-in dialog is not
                        // used.
                        dialog = NewVPlanObjectDialog.createRegularVPlanObjectDialog( getObjectClass() );
                        dialog.addResultModifier(
                            ( vpop ) ->
                            {
                                // Für neue Verantwortungsräume Organisationsreferenz des übergeordneten Organisationskatalogs konfigurieren:
                                vpop.setField( SpecVRAM.REL_PARENT_VO, selectedVO.get() );
                            } );

                        return dialog;
                    } );
            }
        }; // VPlanObjectView für VRAMs.
        // The VRAM view, including the rights and users, is shown as a details box of the
        // organisation.
        addDetailsBox( "Rechte Kommunikationsmodelle", vramView, true );
        
        // Verantwortungsnutzer, die der ausgewählten Organisation zugeordnet sind:
        // Der nachfolgende Katalog fragt diese Verantwortungsnutzer direkt ab; sie werden nach Auswahl einer Organisation in einer Tabelle angezeigt.
        ReferentialVPlanObjectCatalog voAssociatedVNCat = new ReferentialVPlanObjectCatalog( SpecVN.REL_BELONGS_TO_VO.grvOther() );
        
        // The users are related to the organisation through the reverse side of REL_BELONGS_TO_VO.
        VPlanObjectTreeTableView voAssociatedVN =  addVPOTable( SpecVN.REL_BELONGS_TO_VO.grvOther(), voAssociatedVNCat, SpecVN.REL_BELONGS_TO_VO.getDisplayTitleOther() );
        
        voAssociatedVN.removeColumn( DataUtils.DISPLAY_TITLE );
        voAssociatedVN.removeColumn( SpecVPlanObject.VPLAN_ID );
        voAssociatedVN.removeColumn( SpecVPlanObject.USERDEF_ID );

        voAssociatedVN.addColumn( SpecVN.USERNAME ).setMinWidth( 250.0 );

        voAssociatedVN.addColumn( SpecVN.ACCESS_TO_VO, "VO" );
        voAssociatedVN.addColumn( SpecVN.ACCESS_TO_VN, "VN" );

        // These fields have to be loaded for the USERNAME, VO and VN columns.
        voAssociatedVNCat.addAdditionalListFields( SpecVN.USERNAME, SpecVN.ACCESS_TO_VO, SpecVN.ACCESS_TO_VN );
    }
    
}
