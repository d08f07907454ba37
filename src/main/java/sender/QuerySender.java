package sender;

import com.google.common.base.Strings;

import java.util.Objects;
import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import model.data.ClientMetaDataField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import queries.ConnectException;
import queries.ConnectionLostException;
import queries.ReceivedUnexcpectedResultException;
import queries.ServerConnector;
import queries.ServerConnectorFactory;
import queries.base.Query;
import queries.base.Result;
import queries.data.VPlanObject;
import queries.data.permission.AdminRights;
import queries.handshake.HandshakeFailedException;
import queries.system.ServerQuery;
import queries.system.ServerResult;
import queries.system.UserQuery;
import queries.system.UserResult;

import util.DataUtils;

/**
 * Sendet die Queries an den Server.
 */
public class QuerySender {

	private static final Logger logger = LoggerFactory.getLogger(QuerySender.class);


	public static final String UNKNOWN_ERROR = "Ein unbekannter Fehler ist aufgetreten.";


	/**
	 * Client meta data field holding the admin rights of the user.
	 */
	public static final ClientMetaDataField<AdminRights> USER_ADMIN_RIGHTS = () -> AdminRights.class;


	/**
	 * Created on the first call to getInstance and kept for the life of the process.
	 */
	private static QuerySender instance;

	/**
	 * This shared console view is used until setView replaces it.
	 */
	private static final QuerySenderView stdView = new StdQuerySenderView();

	/**
	 * null means disconnected. cleanup resets it, and sendQuery refuses to run while it is null.
	 */
	private ServerConnector server;
	private ObjectProperty<ServerResult.Info> serverInfo;
	private QuerySenderView view;
	/**
	 * This is read only when connect opens a connector, so changes affect the next connect.
	 */
	private boolean useSSL = true;

	/**
	 * Set by login and resent by reconnect. cleanup clears it, so a reconnect after disconnect has
	 * no token.
	 */
	private String authenticationToken;
	private Supplier<Boolean> connectionLostHandler;
	private String lastHostname;

	/**
	 * Retrieve the currently logged in user.
	 *
	 * @return  the VPlanObject that holds the user.
	 * @throws QuerySenderException
	 */
	public VPlanObject getUser() throws QuerySenderException {
		// Two round trips are made. If either fails, the exception propagates and no user is
		// returned.
		final VPlanObject user = sendQuery(new UserQuery.GetCurrent()).getObject();
		// Create meta data from the result of the GetAdminRights query.
		user.setField(USER_ADMIN_RIGHTS, new AdminRights(sendQuery(new UserQuery.GetAdminRights()).getAdminRights()));
		return user;
	}

	/** Standard constructor. */
	private QuerySender() {
		this.serverInfo = new SimpleObjectProperty<>();
		setView(stdView);
	}

	/**
	 * The caller must ensure server is non-null. Setting serverInfo to null notifies observers of
	 * the disconnect.
	 */
	private void cleanup() {
		this.server.close();
		this.server = null;
		this.serverInfo.set(null);
		this.authenticationToken = null;
	}

	private void updateServerInfo() throws QuerySenderException {
		this.serverInfo.set(sendQuery(new ServerQuery.Info()));
	}

	/**
	 * Returns the single instance of this querySender.<br>
	 * Creates a new instance if necessary.
	 * @return The instance of QuerySender.
	 */
	public static QuerySender getInstance() {
		if (instance == null) {
			instance = new QuerySender();
		}
		return instance;
	}

	/**
	 * Defines the exit location of return messages.
	 * @param view The given exit point. <code>null</code> will result in an NullPointerException.
	 */
	public void setView(final QuerySenderView view) {
		Objects.requireNonNull(view);
		this.view = view;
	}

	/**
	 * Establishes a connection to the given server. (a timeout of 0 means that it won't time out.)
	 * @param hostname 	Ip-Adress or hostname of the server.
	 * @throws QuerySenderException Thrown iff something went wrong while sending the query.
	 */
	public void connect(final String hostname) throws QuerySenderException {
		connect(hostname, 0);
	}

	/**
	 * Establishes a connection to the given server.
	 * @param hostname 	Ip-Adress or hostname of the server.
	 * @param timeoutMillis The maximum amount of millis to wait for the server to respond.
	 * 	<i>(0 means no timeout.)</i>
	 * @throws QuerySenderException Thrown iff something went wrong while sending the query.
	 */
	public void connect(final String hostname, final int timeoutMillis) throws QuerySenderException {
		Objects.requireNonNull(hostname);
		if (timeoutMillis < 0) {
			throw new IllegalArgumentException("Argument 'timeoutMillis' muss nichtnegativ sein!");
		}

		// An existing connection is logged out and closed first. disconnect always runs cleanup,
		// so server is null again afterwards.
		if (this.server != null) {
			disconnect();
		}

		if (this.server == null) {
			this.lastHostname = hostname;
			this.server = ServerConnectorFactory.openConnection(hostname);
			this.server.setUseSsl(this.useSSL);

			try {
				server.connect();
				logger.debug("Verbindungsaufbau mit dem Server {} und Timeout {} ms erfolgreich.", hostname, timeoutMillis);
			} catch (final HandshakeFailedException hfe) {
				logger.warn("Handshake mit dem Server {} fehlgeschlagen.", hostname, timeoutMillis, hfe);
				// cleanup runs before the message and the exception, so the instance is back in
				// the disconnected state.
				cleanup();
				final String msg = "Versionsüberprüfung mit dem Server fehlgeschlagen: " + hfe.getState().getName();
				this.view.displayMessage(msg, QuerySenderView.MessageType.error);
				throw new QuerySenderException(msg, hfe);
			} catch (final ConnectException e) {
				logger.warn("Verbindungsaufbau mit dem Server {} und Timeout {} ms fehlgeschlagen.", hostname, timeoutMillis, e);
				cleanup();
				final String msg = e.getMessage();
				this.view.displayMessage(msg, QuerySenderView.MessageType.error);
				throw new QuerySenderException(msg, e);
			}
		}

		// The timeout is set only after the connection is made, starting with the server-info
		// request below.
		this.server.setTimeout(timeoutMillis);
		// If this request fails, the exception propagates but the connection stays open.
		updateServerInfo();
	}

	/**
	 * Logs in the user to the server.
	 * <p>
	 * Returns a view to the {@link VPlanObject} representing the user iff login was successful.<br>
	 * Username and password must not be empty.
	 *
	 *
	 * @param username the user's username
	 * @param password the user's password
	 * @return view to the <code>VPlanObject</code> representing the user.
	 * @throws QuerySenderException if the login was not successful.
	 */
	public VPlanObject login(final String username, final String password) throws QuerySenderException {
		DataUtils.requireNonEmpty(username);
		DataUtils.requireNonEmpty(password);

		final UserResult.Login result = sendQuery(new UserQuery.Login(username, password));
		// The token is stored before getUser so that reconnect can authenticate again even if
		// getUser then fails.
		this.authenticationToken = result.getAuthenticationToken();

		return getUser();
	}

	/**
	 * Disconnects from the server.<br>
	 * If already disconnected, nothing happens.<br>
	 * Represents a user logout.
	 */
	public void disconnect() {
		if (this.server == null) {
			return;  // Is already disconnected, nothing to do.
		}

		/*
		 * Sends a last logout.
		 */
		try {
			// The one-second limit keeps a dead server from holding up disconnect.
			this.server.setTimeout(1000);
			if (this.server.isConnected()) {
				sendQuery(new UserQuery.Logout());
			}
		} catch (final Exception e) {
			// The exception is dropped on purpose. The finally block still runs cleanup.
			return;  // Logout failed; the connection is cleaned up anyway.
		} finally {
			cleanup();
		}
	}

	/**
	 * Reconnects to the server and authenticates the user by re-sending the authentication token.
	 *
	 * @throws QuerySenderException    iff an error occured; the exception can contain a result as it was an error answer from the server
	 * @throws IllegalStateException   iff no connection with the server was established before (one must have connected with QuerySender.connect() once)
	 */
	public void reconnect() throws QuerySenderException {
		// After disconnect or a failed connect, server is null, so reconnect requires a fresh
		// connect.
		if (this.server == null) {
			throw new IllegalStateException("Es liegt keine Serververbindung, die wiederhergestellt werden kann, vor!");
		}

		/*
		 * Versuche eine TCP-Verbindung zum Server herzustellen.
		 */
		try {
			server.connect();
			logger.debug("Verbindungsaufbau mit dem Server {} und Timeout {} ms erfolgreich.", this.lastHostname, this.server.getConnectTimeout());
		} catch (final HandshakeFailedException hfe) {
			logger.warn("Handshake mit dem Server {} fehlgeschlagen.", this.lastHostname, this.server.getConnectTimeout(), hfe);
			// Unlike connect, the connector is closed but kept, so server stays non-null and
			// reconnect can be called again.
			this.server.close();
			final String msg = "Versionsüberprüfung mit dem Server fehlgeschlagen: " + hfe.getState().getName();
			this.view.displayMessage(msg, QuerySenderView.MessageType.error);
			throw new QuerySenderException(msg, hfe);
		} catch (final ConnectException e) {
			logger.warn("Verbindungsaufbau mit dem Server {} und Timeout {} ms fehlgeschlagen.", this.lastHostname, this.server.getConnectTimeout(), e);
			final String msg = e.getMessage();
			this.view.displayMessage(msg, QuerySenderView.MessageType.error);
			throw new QuerySenderException(msg, e);
		}

		/*
		 * Authentifiziere zum alten Benutzer, indem das alte Authentifizierungs-Token erneut gesendet wird.
		 */
		sendQuery(new UserQuery.Authenticate(authenticationToken));

		// The token is sent before the server info is refreshed. A rejected token throws and skips
		// the refresh.
		updateServerInfo();
	}

	/**
	 * Sends the given query to the server.
	 *
	 * @param query  the Query to be sent and that has to be answered accordingly.
	 * @param <Q>    the type of the query
	 * @param <R>    the type of the result
	 * @return the corresponding result from the server.
	 * @throws QuerySenderException if the query was not successful (e.g. connection problems) and displays an error message.
	 * @throws NullPointerException if the given query is null.
	 */
	public <Q extends Query<R>, R extends Result> R sendQuery(final Q query) throws QuerySenderException {
		Objects.requireNonNull(query);
		if (this.server == null) {
			// This is unchecked, unlike the QuerySenderException thrown for a failed send.
			throw new IllegalStateException("Es wurde keine Verbindung zum Server hergestellt!");
		}

		R res = null;

		/*
		 * Try handling connection loss by retrying sending the query (if there is a retry handler set).
		 */
		boolean retry;
		// There is no retry limit. Each lost connection shows a message and asks the handler
		// again.
		do {
			retry = false;

			// Send the query and handle possible exceptions
			try {
				res = this.server.sendQuery(query);
			} catch (final ConnectionLostException cle) {
				logger.warn("Verbindung zum Server verloren, beim Senden von {}.", query.getClass().getSimpleName(), cle);
				final String msg = cle.getMessage();
				this.view.displayMessage(msg, QuerySenderView.MessageType.error);
				// A missing handler, or one that returns false, ends the loop with an exception.
				if (this.connectionLostHandler == null || !this.connectionLostHandler.get()) {
					throw new QuerySenderException(msg, cle);
				}
				// Retry sending the query after connection restore.
				retry = true;
			} catch (final ReceivedUnexcpectedResultException rure) {
				logger.warn("Unerwartetes Result erhalten, beim Senden von {}.", query.getClass().getSimpleName(), rure);
				final String msg = rure.getMessage();
				this.view.displayMessage(msg, QuerySenderView.MessageType.error);
				// The view shows the detailed message, while the exception carries only the
				// generic text.
				throw new QuerySenderException(UNKNOWN_ERROR, rure);
			}
		} while (retry);

		// Handle unsuccessful results (from the server)
		if (!res.wasSuccessful()) {
			// A missing message is filled in so that the view and the exception always carry text.
			// Denied results get a permissions message.
			if (Strings.isNullOrEmpty(res.getMessage())) {
				if (res.getStatus() == Result.Status.Denied) {
					res.setMessage("Aktion wegen fehlender Berechtigungen nicht durchführbar!");
				} else {
					res.setMessage(UNKNOWN_ERROR);
				}
			}
			this.view.displayMessage(res.getMessage(), QuerySenderView.MessageType.error);
			// The Result is attached so callers can inspect it through getResult.
			throw new QuerySenderException(res.getMessage(), res);
		}

		return res;
	}

	/**
	 * Sends the given query to the server and waits with a timeout.
	 * <p>
	 * The timeout is applied temporarily to this connection.
	 *
	 * @param query   the Query to be sent and that has to be answered accordingly.
	 * @param timeout the timeout of the connection, or {@code 0} for no timeout.
	 * @param <Q>     the type of the query
	 * @param <R>     the type of the result
	 * @return the corresponding result from the server.
	 * @throws QuerySenderException if the query was not successful (e.g. connection problems) and displays an error message.
	 * @throws NullPointerException if the given query is null.
	 */
	public <Q extends Query<R>, R extends Result> R sendQuery(final Q query, final int timeout) throws QuerySenderException {
		final int prevTimeout = this.server.getTimeout();
		logger.debug("Ändere Timeout für die Ausführung dieser Query temporär von {} ms auf {} ms.", prevTimeout, timeout);
		this.server.setTimeout(timeout);
		try {
			return sendQuery(query);
		} finally {
			// finally restores the old timeout even when the query throws. Retries inside
			// sendQuery all use the temporary value.
			this.server.setTimeout(prevTimeout);  // Restore previous timeout.
		}
	}

	/**
	 * Enables or disables the SSL connection.
	 * Has only effect if SSL connection was not yet established.
	 * <p>
	 * By default, SSL is activated.
	 *
	 * @param value Whether to use SSL or not.
	 */
	public void setUseSSL(final boolean value) {
		this.useSSL = value;
	}

	/**
	 * Sets the connection lost handler.
	 * <p>
	 * If a {@code ConnectionLostException} is thrown while sending a Query, this handler is asked whether to retry sending the Query or not.
	 * <p>
	 * When there is no handler or it returns false, a {@code QuerySenderException} is thrown to the caller. When the answer is true, a retry is attempted.
	 *
	 * @param value  the handler function, or null
	 */
	public void setConnectionLostHandler(final Supplier<Boolean> value) {
		// Returning true resends on the same connector, so the handler should have restored the
		// connection, for example through reconnect.
		this.connectionLostHandler = value;
	}

	/**
	 * Returns an observable view of the {@link ServerResult.Info} of the connected server.
	 *
	 * @return observable view of the connected server's {@link ServerResult.Info}.
	 */
	public ReadOnlyObjectProperty<ServerResult.Info> serverInfoProperty() {
		// The value is null while no connection is established.
		return this.serverInfo;
	}

}
