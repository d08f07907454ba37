/*
 * Stand-in for the FIM+ server (not part of the client): a small in-memory server built on the client's own
 * queries package, so that the client can be run and tested. See README, "Replacement server".
 */
package fimserver;

import com.google.common.reflect.TypeToken;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.compression.Lz4FrameDecoder;
import io.netty.handler.codec.compression.Lz4FrameEncoder;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.oval.ConstraintViolation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import queries.base.BatchQuery;
import queries.base.BatchResult;
import queries.base.Query;
import queries.base.Result;
import queries.handshake.ApiVersion;
import queries.handshake.HandshakeMessageContainer;
import queries.handshake.HandshakeMessageEncoder;
import queries.handshake.HandshakeRequestDecoder;
import queries.handshake.HandshakeRequestV1;
import queries.handshake.HandshakeResponseV1;
import queries.handshake.HandshakeResponseV1.State;
import queries.kryo.KryoDecoder;
import queries.kryo.KryoEncoder;
import queries.validation.ExtValidator;

/**
 * Stand-in for the FIM+ server: TCP without SSL, handshake, LZ4 frames and Kryo, then one {@link Result} per
 * {@link Query}, computed by {@link Store}.
 */
public class FimServer {

	private static final Logger logger = LoggerFactory.getLogger(FimServer.class);
	public static final int DEFAULT_PORT = 2100;

	private final Store store;
	private final ExtValidator validator = new ExtValidator();
	private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
	private EventLoopGroup group;
	private Channel serverChannel;

	public FimServer(Store store) {
		this.store = store;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		FimServer server = new FimServer(Store.seeded());
		server.start(port);
		logger.info("FIM+ Ersatzserver läuft auf Port {}.", server.getPort());
		server.serverChannel.closeFuture().sync();
	}

	/** Starts listening on {@code port} (0: a free port). */
	public void start(int port) throws InterruptedException {
		group = new NioEventLoopGroup();
		serverChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						clients.add(ch);
						ch.pipeline().addLast(new HandshakeRequestDecoder(), new HandshakeMessageEncoder(),
								new HandshakeHandler());
						ch.pipeline().addLast(new Lz4FrameEncoder(), new Lz4FrameDecoder());
						ch.pipeline().addLast(new KryoEncoder(), new KryoDecoder(), new QueryHandler());
					}
				}).bind(port).sync().channel();
	}

	public int getPort() {
		return ((InetSocketAddress) serverChannel.localAddress()).getPort();
	}

	/** Closes the connections of all clients; their sessions can be taken up again with their tokens. */
	public void closeConnections() {
		clients.close().syncUninterruptibly();
	}

	public void stop() {
		serverChannel.close().syncUninterruptibly();
		group.shutdownGracefully().syncUninterruptibly();
	}

	/** Answers the client's handshake request. */
	private static class HandshakeHandler extends SimpleChannelInboundHandler<HandshakeRequestV1> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, HandshakeRequestV1 request) {
			int client = request.getApiVersion();
			State state = ApiVersion.isCompatible(ApiVersion.API_VERSION, client) ? State.Fine
					: client < ApiVersion.API_VERSION ? State.ClientTooOld : State.ClientTooNew;
			var written = ctx.writeAndFlush(new HandshakeMessageContainer(1, new HandshakeResponseV1(state)));
			if (state != State.Fine)
				written.addListener(ChannelFutureListener.CLOSE);
		}
	}

	/** Answers every query with a result of its declared type. */
	private class QueryHandler extends SimpleChannelInboundHandler<Query<?>> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Query<?> query) {
			ctx.writeAndFlush(answer(ctx.channel(), query));
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			store.logout(ctx.channel());
		}
	}

	Result answer(Channel session, Query<?> query) {
		Result result = newResult(query);
		List<ConstraintViolation> violations = validator.validate(query);
		if (!violations.isEmpty()) {
			result.setStatus(Result.Status.Failed).setError(Result.Error.VALIDATION_ERROR).setMessage(violations.stream()
					.map(ConstraintViolation::getMessage).collect(Collectors.joining("\n")));
			return result;
		}
		try {
			if (query instanceof BatchQuery) {
				BatchResult<Result> batch = (BatchResult<Result>) result;
				for (Query<?> part : ((BatchQuery<?, ?>) query).getQueries()) {
					Result partResult = answer(session, part);
					batch.addResult(partResult);
					if (!partResult.wasSuccessful() && batch.getStatus() == Result.Status.Execute)
						batch.setStatus(Result.Status.Failed).setMessage(partResult.getMessage());
				}
				if (batch.getStatus() == Result.Status.Execute)
					batch.setStatus(Result.Status.Successful);
			} else {
				store.execute(session, query, result);
			}
		} catch (RuntimeException e) {
			logger.warn("Fehler beim Ausführen von {}", query.getClass().getName(), e);
			result.setStatus(Result.Status.Failed).setError(Result.Error.INTERNAL_SERVER_ERROR).setMessage(e.getMessage());
		}
		return result;
	}

	/** A new, empty result of the type that the query declares. */
	private static Result newResult(Query<?> query) {
		try {
			Class<?> type = TypeToken.of(query.getClass()).resolveType(Query.class.getTypeParameters()[0]).getRawType();
			return (Result) type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
