/*
 * Contract for a blocking client connection: set host, port, timeouts and TLS through the setters,
 * call connect, send queries that each return their typed result, then close.
 */
package queries;

import queries.base.Query;
import queries.base.Result;

public interface ServerConnector {
	void connect() throws ConnectException;

	<Q extends Query<R>, R extends Result> R sendQuery(Q query) throws ConnectionLostException,
			ReceivedUnexcpectedResultException;

	void close();

	boolean isConnected();
	
	void setHost(String host);
	
	String getHost();
	
	void setPort(int port);
	
	int getPort();
	
	void setConnectTimeout(int connectTimeout);
	
	int getConnectTimeout();
	
	void setTimeout(int timeout);
	
	int getTimeout();
	
	void setUseSsl(boolean useSsl);
	
	boolean isUseSsl();
}
