/*
 * Blocking client for a single Netty TCP connection. connect builds a pipeline of optional TLS, a
 * handshake stage, LZ4 framing and Kryo object encoding, then exchanges a version handshake before
 * any query. sendQuery writes one query and parks the calling thread on resultReceived until an
 * inbound handler stores a reply, an error or a lost-connection signal through setReceivedResult;
 * these handlers run on the event loop thread. receivedResult and cause are the data shared
 * between the two threads, and both are read and written under resultLock. Host and port must be
 * set before connect, and connect must succeed before sendQuery; close releases the channel and
 * its event loop so connect may run again.
 */
package queries;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.compression.Lz4FrameDecoder;
import io.netty.handler.codec.compression.Lz4FrameEncoder;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import queries.base.Query;
import queries.base.Result;
import queries.handshake.ApiVersion;
import queries.handshake.HandshakeFailedException;
import queries.handshake.HandshakeMessage;
import queries.handshake.HandshakeMessageContainer;
import queries.handshake.HandshakeMessageEncoder;
import queries.handshake.HandshakeRequestV1;
import queries.handshake.HandshakeResponseDecoder;
import queries.handshake.HandshakeResponseV1;
import queries.kryo.KryoDecoder;
import queries.kryo.KryoEncoder;

public class NettyServerConnector implements ServerConnector {
	private static final Logger logger = LoggerFactory.getLogger(NettyServerConnector.class);

	/**
	 * Single-threaded event loop created anew on each connect; shut down by close or after a
	 * failed connect.
	 */
	private EventLoopGroup workerGroup;
	/**
	 * Non-null exactly while a connection is held; set only after the TCP connect succeeded and
	 * cleared by close.
	 */
	private Channel channel;
	/**
	 * Built in connect only when useSsl is set; initChannel uses it to make the SslHandler.
	 */
	private SslContext sslCtxt;

	/**
	 * Hands replies from the event loop thread to the caller blocked in doHandshake or sendQuery.
	 */
	private final Lock resultLock = new ReentrantLock();
	private final Condition resultReceived = resultLock.newCondition();
	/**
	 * Outcome of the last exchange, overwritten by each setReceivedResult: a decoded object, or
	 * null with cause holding the error, or null and null for a finished handshake or a dropped
	 * channel.
	 */
	private Object receivedResult;
	private Throwable cause;

	/** IPv4-Adresse oder Name des Servers. */
	private String host;
	/**
	 * No default here: it stays 0 unless set, and it is read only when connect runs.
	 */
	private int port;
	/** Zeitüberschreitung für den Verbindungsaufbau in Millisekunden. */
	private int connectTimeout = 10 * 1000;
	/** Zeitüberschreitung für die Antwort des Servers in Millisekunden. */
	private int timeout = 10 * 1000;
	private boolean useSsl = true;

	@Override
	public void connect() throws ConnectException, HandshakeFailedException {
		// A second connect without close is refused, so the existing channel and event loop are
		// not replaced.
		if (this.channel != null) {
			logger.error("Es besteht bereits eine Verbindung.");
			throw new IllegalStateException("Es besteht bereits eine Verbindung.");
		}
		this.workerGroup = new NioEventLoopGroup(1);

		if (this.useSsl) {
			try {
				// Inside this branch startTls receives false, so TLS starts as soon as the channel
				// is active rather than after a first plaintext write.
				this.sslCtxt = SslContextBuilder.forClient().startTls(!this.useSsl).build();
			} catch (SSLException e) {
				throw new ConnectException("Fehler beim Erstellen des SSL-Kontexts.", e);
			}
		}
		Bootstrap b = new Bootstrap();
		b.group(this.workerGroup);
		b.channel(NioSocketChannel.class);
		b.option(ChannelOption.SO_KEEPALIVE, true);
		// connectTimeout also bounds the handshake wait: with the default 10 000 ms, a server that
		// accepts the socket but never answers the handshake makes connect fail after about ten
		// more seconds.
		b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, this.connectTimeout);

		b.handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				if (NettyServerConnector.this.useSsl) {
					// Passing host and port tells the engine its peer; with the HTTPS
					// identification algorithm set below, the server certificate must match host
					// or the TLS handshake fails.
					SslHandler sslHandler = NettyServerConnector.this.sslCtxt.newHandler(ch.alloc(),
							NettyServerConnector.this.host, NettyServerConnector.this.port);
					SSLEngine engine = sslHandler.engine();
					SSLParameters params = engine.getSSLParameters();
					params.setEndpointIdentificationAlgorithm("HTTPS");
					engine.setSSLParameters(params);
					ch.pipeline().addLast(sslHandler);
				}

				// Order matters: the handshake stage sits before the LZ4 and Kryo stages, so
				// inbound data reaches the handshake decoder before any LZ4 decoding.
				ch.pipeline().addLast(new HandshakeMessageEncoder(), new HandshakeResponseDecoder(),
						new HandshakeResponseHandler());
				ch.pipeline().addLast(new Lz4FrameEncoder(), new Lz4FrameDecoder());
				ch.pipeline().addLast(new KryoEncoder(), new KryoDecoder(), new QueryClientHandler());
			}
		});

		// Verbindungsaufbau vollziehen.
		ChannelFuture f = b.connect(this.host, this.port);
		// Blocks the caller, ignoring interrupts, until the connect succeeds, fails or reaches
		// CONNECT_TIMEOUT_MILLIS.
		f.awaitUninterruptibly();
		if (f.isSuccess()) {
			this.channel = f.channel();
			try {
				// Handshake mit dem Server durchführen.
				doHandshake();
			} catch (HandshakeFailedException e) {
				// close shuts the event loop down and clears channel, leaving the object ready for
				// another connect.
				close();
				throw e;
			}
		} else {
			// channel stays null here, so connect can be called again.
			this.workerGroup.shutdownGracefully();
			throw new ConnectException("Verbindungsaufbau zum Server fehlgeschlagen.", f.cause());
		}
	}

	/**
	 * Sends the version handshake and waits up to connectTimeout for HandshakeResponseHandler to
	 * report back; a timeout, an interrupt or any error other than HandshakeFailedException
	 * becomes HandshakeFailedException with State Unknown.
	 */
	private void doHandshake() throws HandshakeFailedException {
		HandshakeMessageContainer handshakeRequest = new HandshakeMessageContainer(1, new HandshakeRequestV1(ApiVersion.API_VERSION));
		try {
			// Handshake-Anfrage senden und auf Antwort warten.
			this.resultLock.lock();
			// Writing from this handler's context sends the request outbound only through the
			// handlers before it, skipping the LZ4 and Kryo encoders.
			this.channel.pipeline().context(HandshakeResponseHandler.class).writeAndFlush(handshakeRequest);
			if (!this.resultReceived.await(this.connectTimeout, TimeUnit.MILLISECONDS)) {
				logger.warn("Zeitüberschreitung beim Handshake.");
				throw new HandshakeFailedException(HandshakeResponseV1.State.Unknown);
			} else if (this.cause != null) {
				// A failure thrown by the handler for a non-Fine response arrives here through
				// exceptionCaught and is rethrown as is, keeping the server's state.
				if (this.cause instanceof HandshakeFailedException) {
					throw (HandshakeFailedException) this.cause;
				} else {
					throw new HandshakeFailedException(HandshakeResponseV1.State.Unknown, this.cause);
				}
			}
		} catch (InterruptedException e) {
			logger.warn("Zeitüberschreitung beim Handshake.");
			throw new HandshakeFailedException(HandshakeResponseV1.State.Unknown);
		} finally {
			this.resultLock.unlock();
		}
	}

	/**
	 * Sends query and blocks up to timeout ms for the reply. A timeout or a dropped channel closes
	 * the connection and throws ConnectionLostException; a handler error throws
	 * ReceivedUnexcpectedResultException but keeps the connection; a Result with status Unknown
	 * means the server does not know the query.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <Q extends Query<R>, R extends Result> R sendQuery(Q query) throws ConnectionLostException,
			ReceivedUnexcpectedResultException {
		logger.debug("Sende {}.", query.getClass().getSimpleName());
		try {
			if (this.channel == null) {
				logger.error("Es wurde noch keine Verbindung zum Server aufgebaut.");
				throw new IllegalStateException("Es wurde noch keine Verbindung zum Server aufgebaut.");
			}
			// Locked before the write so a fast reply cannot signal before await begins.
			this.resultLock.lock();
			try {
				// Query senden und auf Antwort warten.
				this.channel.writeAndFlush(query);
				if (!this.resultReceived.await(this.timeout, TimeUnit.MILLISECONDS)) {
					// Wenn beim Warten etwas schief geht, wird die
					// Verbindung geschlossen.
					close();
					throw new ConnectionLostException("Zeitüberschreitung der Verbindung mit dem Server.");
				} else if (this.receivedResult == null) {
					// null with a cause comes from exceptionCaught; null without one comes from
					// channelInactive.
					if (this.cause != null) {
						throw new ReceivedUnexcpectedResultException(
								"Fehler beim Verarbeiten der Antwort des Servers.", this.cause);
					} else {
						// Wenn beim Warten etwas schief geht, wird die
						// Verbindung geschlossen.
						close();
						throw new ConnectionLostException("Verbindung zum Server verloren.");
					}
				} else {
					// Only this cast is checked at run time, since R is erased; a reply that is
					// not a Result raises the ClassCastException handled below.
					Result result = (Result) this.receivedResult;
					if (result.getStatus() == Result.Status.Unknown) {
						// Server kennt die gesendete Query nicht.
						throw new ReceivedUnexcpectedResultException("Die Query " + query.getClass().getName()
								+ " ist dem Server nicht bekannt.");
					}
					return (R) result;
				}
			} finally {
				this.resultLock.unlock();
			}
		} catch (ClassCastException e) {
			throw new ReceivedUnexcpectedResultException("Nicht zur Query passendes Result vom Server empfangen.", e);
		} catch (InterruptedException e) {
			throw new ConnectionLostException("Thread wurde beim Warten auf die Antwort des Server unterbrochen.");
		}
	}

	/**
	 * Closing twice only logs a warning. A failed channel close is logged, not thrown, and channel
	 * is cleared anyway, so isConnected turns false in every case.
	 */
	@Override
	public void close() {
		if (this.channel != null) {
			ChannelFuture f = this.channel.close().awaitUninterruptibly();
			this.workerGroup.shutdownGracefully();
			this.channel = null;
			if (!f.isSuccess()) {
				logger.warn("Fehler beim Schließen der Verbindung.", f.cause());
			}
		} else {
			logger.warn("Verbindung ist bereits geschlossen.");
		}
	}

	@Override
	public boolean isConnected() {
		// Stays true after the server drops the link, until sendQuery sees the dropped channel and
		// calls close.
		return this.channel != null;
	}

	/**
	 * Speichert die Antwort bzw. den Fehler und weckt den wartenden Thread.
	 */
	private void setReceivedResult(Object receivedResult, Throwable cause) {
		// Both fields are written under the lock, so the woken thread sees the pair together.
		this.resultLock.lock();
		try {
			this.receivedResult = receivedResult;
			this.cause = cause;
			this.resultReceived.signal();
		} finally {
			this.resultLock.unlock();
		}
	}

	/**
	 * Verarbeitet die Handshake-Antwort des Servers.
	 */
	private class HandshakeResponseHandler extends SimpleChannelInboundHandler<HandshakeMessage> {

		/**
		 * Only HandshakeMessage objects reach this method. A non-Fine state or another message
		 * type is thrown, Netty passes it to exceptionCaught, and doHandshake receives it; a Fine
		 * state reports null and null, meaning success.
		 */
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, HandshakeMessage msg) throws Exception {
			if (msg instanceof HandshakeResponseV1) {
				HandshakeResponseV1 res = (HandshakeResponseV1) msg;

				if (res.getState() != HandshakeResponseV1.State.Fine) {
					throw new HandshakeFailedException(res.getState());
				} else {
					// Handler entfernen, da der Handshake abgeschlossen
					// ist.
					NettyServerConnector.this.setReceivedResult(null, null);
					ctx.pipeline().remove(this);
				}
			} else {
				throw new HandshakeFailedException(HandshakeResponseV1.State.Unknown);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			// The exception is stored for doHandshake and not passed further down the pipeline.
			logger.warn("Exception im HandshakeResponseHandler.", cause);
			NettyServerConnector.this.setReceivedResult(null, cause);
		}
	}

	private class QueryClientHandler extends ChannelInboundHandlerAdapter {

		/**
		 * Every object decoded by KryoDecoder ends here and is handed to the waiting caller as is;
		 * the type check happens in sendQuery.
		 */
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			logger.debug("{} empfangen.", msg != null ? msg.getClass().getSimpleName() : "Result");
			NettyServerConnector.this.setReceivedResult(msg, null);
		}

		/**
		 * Reports a closed channel as a null result with no cause, which sendQuery treats as a
		 * lost connection.
		 */
		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			logger.debug("QueryClientHandler ist inaktiv.");
			NettyServerConnector.this.setReceivedResult(null, null);

		}

		/**
		 * Errors after the handshake are reported with a null result, which sendQuery turns into
		 * ReceivedUnexcpectedResultException.
		 */
		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			logger.warn("Exception im QueryClientHandler.", cause);
			NettyServerConnector.this.setReceivedResult(null, cause);
		}
	}

	/**
	 * host, port, connectTimeout and useSsl are read only by connect, so changing them affects the
	 * next connect; timeout is read by every sendQuery.
	 */
	@Override
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public int getConnectTimeout() {
		return connectTimeout;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public boolean isUseSsl() {
		return useSsl;
	}

}
