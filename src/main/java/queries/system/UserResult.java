/*
 * Groups the result types for user operations as nested classes of an interface, which makes them
 * implicitly public and static. Each type carries a single field with a getter and a setter.
 */
package queries.system;

import java.util.Set;

import queries.base.Result;
import queries.data.permission.AdminRight;

public interface UserResult {

class Login extends Result {
	private static final long serialVersionUID = 1L;
	private String authenticationToken;

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(final String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}
}

class Create extends Result {
	private static final long serialVersionUID = 1L;
	/**
	 * Being an Integer, it is null while no id has been set.
	 */
	private Integer userId;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(final Integer userId) {
		this.userId = userId;
	}
}

class ResetPassword extends Result {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until it is set.
	 */
	private String newPassword;

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(final String newPassword) {
		this.newPassword = newPassword;
	}
}

class GetAdminRights extends Result {
	private static final long serialVersionUID = 1L;
	/**
	 * The set is stored and returned as passed, without a copy.
	 */
	private Set<AdminRight> adminRights;

	public Set<AdminRight> getAdminRights() {
		return adminRights;
	}

	public void setAdminRights(final Set<AdminRight> adminRights) {
		this.adminRights = adminRights;
	}
}

}
