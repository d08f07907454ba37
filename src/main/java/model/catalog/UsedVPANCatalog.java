package model.catalog;

import adapter.VPlanObjectProperty;

import catalog.ReferentialVPlanObjectCatalog;
import catalog.filter.MetaDataFieldFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ChangeListener;

import queries.base.BatchQuery;
import queries.base.OptionalObjectResult;
import queries.base.Result;
import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.MetaRelation;
import queries.spec.SpecVA;
import queries.spec.SpecVP;
import queries.spec.SpecVPAN;
import queries.spec.SpecVPN;
import queries.spec.SpecVPlanObject;
import queries.system.RelationQuery;
import queries.system.VPlanObjectQuery;
import queries.system.VPlanObjectResult;

import sender.QuerySenderException;

import util.QueryUtils;

/**
 * A catalog of the VAs included in the VP of a reference VPN, each linked with its VPAN for that VPN.
 * VAs without a VPAN get a temporary, not yet stored VPAN. Depending on the changed VPAN types,
 * {@link #commitChanges(VPlanObjectProperty)} creates, deletes or updates VPANs.
 * Adding and removing elements is not supported.
 */
public class UsedVPANCatalog extends ReferentialVPlanObjectCatalog {

	/**
	 * The parent relation is the VP-includes-VA relation seen from the VP side. The type filter's
	 * supplier reads the reference VPN each time it runs: MH or MN gives MOA, and AE or AN gives
	 * AOA.
	 */
	public UsedVPANCatalog() {
		super(SpecVP.REL_INCLUDES_VA.grvSelf());
		addAdditionalListFields(SpecVPlanObject.VPLAN_ID);
		addAdditionalListFields(SpecVA.TYPE);
		addFilter(new MetaDataFieldFilter<>(SpecVA.TYPE, () -> {
			SpecVPN.Type vpnType = getVPNRef().getField(SpecVPN.TYPE);
			// Auszugstyp hängt vom Typ der V(P)N ab, die den Auszug beinhaltet
			if(vpnType == SpecVPN.Type.MH || vpnType == SpecVPN.Type.MN)
				return SpecVA.Type.MOA;
			else if(vpnType == SpecVPN.Type.AE || vpnType == SpecVPN.Type.AN)
				return SpecVA.Type.AOA;
			else // This cannot occur!
				throw new IllegalStateException("Referenz-VPN muss von einer der folgenden VPN-Arten sein: " + 
						Arrays.asList(SpecVPN.Type.MH, SpecVPN.Type.MN, SpecVPN.Type.AE, SpecVPN.Type.AN).
								stream().map(t -> t.name()).collect(Collectors.joining(", ")) + ".");
		}));
	}
	
	/** The reference VPN. */
	private VPlanObjectProperty vpnRef = new VPlanObjectProperty() {
		{
			// The checks run only once every part of the VPN is set. A VPN without a positive TID,
			// a non-empty VPLAN_ID or a VP with a positive TID throws IllegalArgumentException
			// inside the listener.
			addListener((ChangeListener<Object>) (obs, o, n) -> {
				if(!containsNullProperty().get()) {
					Optional.ofNullable(getField(SpecVPlanObject.TABLE_ID)).filter(i -> i > 0).orElseThrow(
							() -> new IllegalArgumentException("TID muss gültig sein!"));
					Optional.ofNullable(getField(SpecVPlanObject.VPLAN_ID)).filter(s -> !s.isEmpty()).orElseThrow(
							() -> new IllegalArgumentException("FIM+ ID muss vorliegen!"));
					Integer vpTID = Optional.ofNullable(getField(SpecVPN.REL_BELONGS_TO_VP)).
							map(v -> v.getField(SpecVPlanObject.TABLE_ID)).filter(i -> i > 0)
							.orElseThrow(() -> new IllegalArgumentException("Zugehöriges VP muss angegeben sein " +
									"und eine gültige TID beinhalten!"));
					// When the VP stays the same, the parent ref does not change, so the list is
					// refilled directly. Otherwise the new VP TID becomes the parent ref.
					if(Objects.equals(getParentRef(), vpTID))
						fillList();
					else
						setParentRef(vpTID);
				}
			});
		}
	};
	
	public VPlanObjectProperty vpnRefProperty() {
		return vpnRef;
	}
	
	public VPlanObject getVPNRef() {
		return vpnRef.get();
	}
	
	public void setVPNRef(VPlanObject value) {
		vpnRef.set(value);
	}

	@Override
	public boolean commitChanges(VPlanObjectProperty element) {
		// The element argument is not used; every VA row is examined. On neither success nor
		// failure are rows or backups reset here.
		int vpnTID = Optional.ofNullable(getVPNRef().getTid()).orElseThrow(() -> new IllegalStateException(
				"Kann Änderungen nicht abschicken, wenn vpnRef() keine gültige TID enthält!"));
		
		BatchQuery<VPlanObjectQuery.Create,VPlanObjectResult.Create> creationQueries = new BatchQuery<>();
		BatchQuery<VPlanObjectQuery.Delete,VPlanObjectResult.Delete> deletionQueries = new BatchQuery<>();
		BatchQuery<VPlanObjectQuery.SetDetails,Result> updateQueries = new BatchQuery<>();
		
		// Je nach Änderung des VPAN-Typs wird der VPAN angelegt, gelöscht oder aktualisiert
		for(VPlanObjectProperty va : super.data) {
			VPlanObjectProperty vpan = va.getProperty(SpecVPAN.REL_REFERS_TO_VA);
			// The backup holds the type as loaded. A null old type means the VPAN is the temporary
			// one from fillList and is not stored yet.
			SpecVPAN.Type oldType = vpan.backupPropertyAsVPOP().getField(SpecVPAN.TYPE);
			SpecVPAN.Type newType = vpan.getField(SpecVPAN.TYPE);
			
			// Null to non-null creates the VPAN, non-null to null force-deletes it, and a change
			// between two types only updates the type.
			if(oldType != newType) {
				if(oldType == null && newType != null) // VPAN soll eingefügt werden
					creationQueries.addQuery(new VPlanObjectQuery.Create(new VPlanObject(ObjectClass.VPAN)
							.setField(SpecVPlanObject.TITLE, vpan.getTitle())
							.setField(SpecVPAN.TYPE, newType))
							.addRelation(SpecVPAN.REL_BELONGS_TO_VPN, vpnTID)
							.addRelation(SpecVPAN.REL_REFERS_TO_VA, va.getTID()));
				else if(oldType != null && newType == null) // VPAN soll entfernt werden
					deletionQueries.addQuery(new VPlanObjectQuery.Delete(ObjectClass.VPAN, vpan.getTID()).setForce(true));
				else if(oldType != null && newType != null) // VPAN-Typ muss geändert werden.
					updateQueries.addQuery(new VPlanObjectQuery.SetDetails(ObjectClass.VPAN, vpan.getTID(), 
							new VPlanObject().setField(SpecVPAN.TYPE, newType)));
			}
		}
		
		// Non-empty batches are combined in the order create, delete, update. With no changes
		// nothing is sent and true is returned.
		BatchQuery queries = new BatchQuery();
		Stream.of(creationQueries, deletionQueries, updateQueries).filter(q -> !q.getQueries().isEmpty())
			.forEach(queries::addQuery);
		try {
			if(!queries.getQueries().isEmpty())
				sender.sendQuery(queries);
			return true;
		} catch(QuerySenderException qse) {
			// A failed send leaves every pending change in place, so the commit can be retried.
			return false;
		}
	}

	/**
	 * The list needs a positive parent ref and a positive VPN TID. Otherwise the data is cleared
	 * and true is returned.
	 */
	@Override
	public boolean fillList() {
		// Nur wenn vpnRef() sauber gültige Daten beinhaltet, kann die Liste gefüllt werden.
		// Ansonsten kann im Zweifel auch nichts für die Liste gefüllt werden
		if(Optional.ofNullable(getParentRef()).filter(i -> i > 0).isPresent() &&
				Optional.ofNullable(getVPNRef().getTid()).filter(i -> i > 0).isPresent()) {
			List<VPlanObjectProperty> vpans = null;
			try {
				// Alle VPANs, welche zur V(P)N gehören
				List<VPlanObject> vpanVPOs = sender.sendQuery(new RelationQuery.
						List(SpecVPAN.REL_BELONGS_TO_VPN.grvOther().concrete(getVPNRef().getTid())).
						addAdditionalFields(SpecVPAN.TYPE)).getObjects();
				vpans = QueryUtils.convertToVPlanObjectPropertyList(vpanVPOs);
				
				// Zu jedem VPAN wird der referenzierte VA abgefragt und beigefügt
				BatchQuery<RelationQuery.Get,OptionalObjectResult> query = new BatchQuery<>();
				for(VPlanObjectProperty vpan : vpans)
					query.addQuery(new RelationQuery.Get(SpecVPAN.REL_REFERS_TO_VA, MetaRelation.Position.Self, vpan.getTID()));
				List<VPlanObject> referredVAs = Collections.emptyList();
				// With no VPANs nothing is sent and referredVAs stays empty, so the pairing loop
				// never runs.
				if(!query.getQueries().isEmpty())
					referredVAs = sender.sendQuery(query).getResults().
							stream().map(OptionalObjectResult::getObject).map(Optional::get).collect(Collectors.toList());

				// Pairing by index relies on the batch results coming back in query order.
				for(int i = 0 ; i < vpans.size() ; ++i)
					vpans.get(i).setField(SpecVPAN.REL_REFERS_TO_VA, referredVAs.get(i));
				
			} catch(QuerySenderException e) {
				// Only the first query failing returns false. The VA list is not filled, so
				// nothing shows half-loaded.
				data.clear();
				return false;
			}

			// Füllen der VAs
			boolean result = super.fillList();

			// Verbinden der gelesenen VPANs und zugehörigen VAs. Falls VA keine VPANs hat, 
			// wird temporärer leerer VPAN dem VA definiert.
			// HINWEIS: Dieser VPAN ist nicht in der Datenbank vorhanden.
			for(VPlanObjectProperty va : data) {
				// The first VPAN referring to this VA wins. The search is linear for each VA.
				VPlanObjectProperty associatedVPAN = null;
				for(VPlanObjectProperty vpan : vpans) {
					if(vpan.getField(SpecVPAN.REL_REFERS_TO_VA).getTid().equals(va.getTID())) {
						associatedVPAN = vpan;
						break;
					}
				}
				// The temporary VPAN has no TID and no type, so giving it a type later makes
				// commitChanges create it. For example, VA "A1" in VPN "N1" gets the title Auszug
				// "A1" für "N1".
				if(associatedVPAN == null) { // Dies bedeutet, dass es keinen VPAN gibt
					associatedVPAN = new VPlanObjectProperty();
					associatedVPAN.setField(SpecVPlanObject.OBJECTCLASS, ObjectClass.VPAN);						
					associatedVPAN.setField(SpecVPlanObject.TITLE, String.format("Auszug \"%s\" für \"%s\"", 
							va.get().getVplanID(), getVPNRef().getVplanID()));
				}
				
				// Nach dem Setzen wird das Backup zurückgesetzt, sodass der VPAN als unverändert gilt.
				va.setField(SpecVPAN.REL_REFERS_TO_VA, associatedVPAN.get());
				// Without this reset, commitChanges would compare against whatever backup existed
				// before loading.
				va.getProperty(SpecVPAN.REL_REFERS_TO_VA).resetBackup();
			}
			
			return result;
			
		} else {
			getData().clear();
			return true;
		}
	}

	// Folgende Methoden sind für diesen Katalog nicht unterstützt.

	@Override
	public boolean add(VPlanObjectProperty element) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean fillDetails(VPlanObjectProperty element) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(VPlanObjectProperty element) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected VPlanObjectProperty sendFillDetailsQuery(VPlanObjectProperty element) throws QuerySenderException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException {
		// Sollte niemals vorkommen, da add() bereits einen Fehler auslöst
		throw new UnsupportedOperationException();
	}

	@Override
	protected void sendRemoveQuery(VPlanObjectProperty element) throws QuerySenderException {
		// Sollte niemals vorkommen, da remove() bereits einen Fehler auslöst
		throw new UnsupportedOperationException();
	}

	@Override
	protected void sendCommitChangesQuery(VPlanObjectProperty element) throws QuerySenderException {
		// commitChanges() ist selbst implementiert und verwendet diese Methode nicht
		throw new UnsupportedOperationException();
	}

}
