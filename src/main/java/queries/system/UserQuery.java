/*
 * Defines the request objects for user accounts and sessions. They cover login, logout, token
 * authentication, account creation, password change and reset, and reading the current user. They
 * also cover setting and reading a list of am ids, admin rights, and switching to and from another
 * user. Each class holds only its constructor arguments, and its OVal annotations state
 * constraints for validation, while the constructors themselves check nothing.
 */
package queries.system;

import java.util.ArrayList;
import java.util.List;

import net.sf.oval.constraint.AssertValid;
import net.sf.oval.constraint.Email;
import net.sf.oval.constraint.Min;
import net.sf.oval.constraint.NotBlank;
import net.sf.oval.constraint.NotNull;

import queries.base.ListObjectResult;
import queries.base.ObjectResult;
import queries.base.OptionalObjectResult;
import queries.base.Query;
import queries.base.Result;

public interface UserQuery {

class Login extends Query<UserResult.Login> {
	private static final long serialVersionUID = 1L;

	/**
	 * OVal's NotBlank lets null pass, so NotNull is added to reject null. Empty or whitespace-only
	 * names fail validation.
	 */
	@NotNull
	@NotBlank
	private String name;
	@NotNull
	@NotBlank
	private String password;

	public Login(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}

/**
 * This query has no fields and carries nothing beyond the Query base.
 */
class Logout extends Query<Result> {
	private static final long serialVersionUID = 1L;
}

class Authenticate extends Query<Result> {
	private static final long serialVersionUID = 1L;

	@NotNull
	@NotBlank
	private String token;

	public Authenticate(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}

class Create extends Query<UserResult.Create> {
	private static final long serialVersionUID = 1L;

	@NotNull
	@NotBlank
	private String name;
	@NotNull
	@NotBlank
	private String password;
	/**
	 * The first name and last name have no constraints, so null is accepted.
	 */
	private String firstname;
	private String lastname;
	/**
	 * In OVal, Email is checked only when a value is present, so the null that the two-argument
	 * constructor supplies passes.
	 */
	@Email
	private String email;

	public Create(String name, String password) {
		// This constructor delegates with null first name, last name and email.
		this(name, password, null, null, null);
	}
	public Create(String name, String password, String firstname, String lastname, String email) {
		this.name = name;
		this.password = password;
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEmail() {
		return email;
	}
}

class ChangePassword extends Query<Result> {
	private static final long serialVersionUID = 1L;

	@NotNull
	@NotBlank
	private String oldPassword;
	@NotNull
	@NotBlank
	private String newPassword;

	public ChangePassword(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

}

class ResetPassword extends Query<UserResult.ResetPassword> {
	private static final long serialVersionUID = 1L;

	/**
	 * The id must be at least 1 under validation, so 0 and negative ids fail.
	 */
	@Min(1)
	private int userID;

	public ResetPassword(int userID) {
		this.userID = userID;
	}

	public int getUserID() {
		return userID;
	}
}

/**
 * The request carries no data; its answer type ObjectResult alone sets what comes back.
 */
class GetCurrent extends Query<ObjectResult> {
	private static final long serialVersionUID = 1L;
}

class SetAmContext extends Query<Result> {
	private static final long serialVersionUID = 1L;

	@NotNull
	@Min(1)
	@AssertValid
	private List<Integer> ams;

	public SetAmContext(List<Integer> ams) {
		// The list is copied into a new ArrayList so the caller's list is not shared; a null
		// argument throws here, before NotNull validation could run.
		this.ams = new ArrayList<>(ams);
	}

	public List<Integer> getAms() {
		return ams;
	}
}

/**
 * This query is parameterless, like GetPossibleAmContext below, and both are answered with a
 * ListObjectResult.
 */
class GetAmContext extends Query<ListObjectResult> {
	private static final long serialVersionUID = 1L;
}

class GetPossibleAmContext extends Query<ListObjectResult> {
	private static final long serialVersionUID = 1L;
}
		
class GetAdminRights extends Query<UserResult.GetAdminRights> {
	private static final long serialVersionUID = 1L;
}

class ActivateUserSubstitution extends Query<Result> {
	private static final long serialVersionUID = 1L;

	/**
	 * This is the id of the other user, and values below 1 fail validation.
	 */
	@Min(1)
	private int substitutedUser;

	public ActivateUserSubstitution(int substitutedUser) {
		this.substitutedUser = substitutedUser;
	}

	public int getSubstitutedUser() {
		return substitutedUser;
	}
}

/**
 * This query is field-less and is the counterpart of ActivateUserSubstitution.
 */
class DeactivateUserSubstitution extends Query<Result> {
	private static final long serialVersionUID = 1L;
}

class GetSubstitutedUser extends Query<OptionalObjectResult> {
	private static final long serialVersionUID = 1L;
}

}
