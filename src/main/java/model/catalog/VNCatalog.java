package model.catalog;

import adapter.VPlanObjectProperty;

import catalog.VPlanObjectCatalog;

import java.util.Optional;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.SpecVN;
import queries.system.UserQuery;
import queries.system.UserResult;
import queries.system.VPlanObjectQuery;

import sender.QuerySenderException;

/**
 * A catalog of {@linkplain VPlanObject VPOs} of the object class {@link ObjectClass#VN VN}.
 */
public class VNCatalog extends VPlanObjectCatalog {

	public VNCatalog() {
		super(ObjectClass.VN);
	}
	
	/**
	 * Sends a query to change the password of the currently logged in user.
	 * @param oldPassword the old password
	 * @param newPassword the new password
	 * @return Returns {@code true} if the request was successfully finished and {@code false} else.
	 */
	public boolean changePassword(String oldPassword, String newPassword) {
		try {
			// False covers both a failed send and a server-reported failure, so callers cannot
			// tell them apart.
			return sender.sendQuery(new UserQuery.ChangePassword(oldPassword, newPassword)).wasSuccessful();
		} catch(QuerySenderException e) {
			return false;
		}
	}
	
	/**
	 * Sends a query to reset the password of the given user and returns the new one.
	 * @param user the user whose password should be reset
	 * @return Returns the new password or an empty optional if the request could not be sent.
	 */
	public Optional<String> resetPassword(VPlanObjectProperty user) {
		try {
			// Optional.of throws NullPointerException if no new password is returned.
			return Optional.of(sender.
					sendQuery(new UserQuery.ResetPassword(user.getTID())).getNewPassword());
		} catch(QuerySenderException e) {
			return Optional.empty();
		}
	}
	
	/**
	 * The user account is created first, and its user id is used as the VN's TID. If creation
	 * fails, no details are sent and no exception is raised.
	 */
	@Override
	protected void sendAddQuery(VPlanObjectProperty element) throws QuerySenderException {
		// Registrierung des Benutzerkontos für das Zugriffskonzept
		UserResult.Create creationResult = sender.sendQuery(new UserQuery.Create(
				element.getField(SpecVN.USERNAME), element.getField(SpecVN.PASSWORD)));
		// Jenachdem, ob erfolgreich, folgt Erzeugung des VPO
		if(creationResult.wasSuccessful()) {
			// Der Primaerschluessel der Registrierung ist dann auch der fuer das Objekt!
			Integer tid = creationResult.getUserId();
			// The credentials are cleared on a copy, not on element, so they reach the server only
			// through the user query.
			VPlanObject details = element.get().clone();
			// Zugangsdaten werden nicht mit den Objektdetails übertragen
			details.setField(SpecVN.USERNAME, null);
			details.setField(SpecVN.PASSWORD, null);
			sender.sendQuery(new VPlanObjectQuery.SetDetails(ObjectClass.VN, tid, details));
		}
	}
	
}
