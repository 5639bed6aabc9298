/*
 * Serves HTTP and WebSocket requests with Netty, keeping all state in memory for the life of one
 * instance. The constructor binds and blocks until listening; each connection gets a pipeline that
 * decodes HTTP, joins each request into one FullHttpRequest and hands it to that connection's own
 * Handler. Handler sends upgrade requests to upgrade, which answers open and download sockets with
 * one message, and plain requests to answer, which routes on method and path. close stops the
 * server channel, then both thread groups.
 */
package com.jetbrains.daemon.client

import io.netty.bootstrap.ServerBootstrap
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpServerCodec
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * A local replacement of the endpoints of the desktop helper daemon that the tests call, on loopback:
 * its status, the echo socket, the IDE registry (what is registered and linked is kept and listed)
 * and the health-report upload (every POST body is kept in [posted]); the workspaces the IDE upserts, listed and
 * marked favourite through the workspaces endpoints and opened over their socket; the internal frontend download,
 * which finds no artifact since this daemon holds none.
 */
class LocalDaemon(private val version: String) : AutoCloseable {
  /**
   * One thread accepts connections and two run their pipelines, so requests on different
   * connections can be handled at once, which is why the stores below are concurrent collections.
   */
  private val boss = NioEventLoopGroup(1)
  private val workers = NioEventLoopGroup(2)
  /**
   * Running IDEs keyed by the pid in each discover body; a later discover with the same pid
   * replaces the entry.
   */
  private val ides = ConcurrentHashMap<Long, JsonObject>()
  private val workspaces = ConcurrentHashMap<String, JsonObject>()
  /**
   * Each POST's path and raw body is added before routing, so posts that end in 404 are kept too.
   */
  val posted = ConcurrentLinkedQueue<Pair<String, String>>()
  /**
   * Port 0 lets the system pick a free port; sync() holds the constructor until the socket is
   * bound, so url is usable once the object exists, and a failed bind throws from the constructor.
   */
  private val channel: Channel = ServerBootstrap()
    .group(boss, workers)
    .channel(NioServerSocketChannel::class.java)
    .childHandler(object : ChannelInitializer<SocketChannel>() {
      override fun initChannel(ch: SocketChannel) {
        // The aggregator joins a request of up to 1 shl 20 = 1,048,576 bytes into one
        // FullHttpRequest, the only HTTP type Handler reacts to; a new Handler per connection
        // keeps each socket's handshaker and path apart.
        ch.pipeline().addLast(HttpServerCodec(), HttpObjectAggregator(1 shl 20), Handler())
      }
    })
    .bind(InetAddress.getLoopbackAddress(), 0).sync().channel()

  val url: String = "http://127.0.0.1:" + (channel.localAddress() as InetSocketAddress).port

  private inner class Handler : SimpleChannelInboundHandler<Any>() {
    private var handshaker: WebSocketServerHandshaker? = null
    private var socketPath: String? = null

    /**
     * SimpleChannelInboundHandler releases msg once this returns, so the close and ping branches
     * retain the content they pass on. The Upgrade header is matched regardless of case; text
     * frames are echoed only on /system/echo, and other message types are dropped.
     */
    override fun channelRead0(ctx: ChannelHandlerContext, msg: Any) {
      when (msg) {
        is FullHttpRequest ->
          if (msg.headers().containsValue(HttpHeaderNames.UPGRADE, HttpHeaderValues.WEBSOCKET, true)) upgrade(ctx, msg) else answer(ctx, msg)
        is TextWebSocketFrame -> if (socketPath == "/system/echo") ctx.writeAndFlush(TextWebSocketFrame(msg.text()))
        is CloseWebSocketFrame -> handshaker?.close(ctx.channel(), msg.retain())
        is PingWebSocketFrame -> ctx.writeAndFlush(PongWebSocketFrame(msg.content().retain()))
      }
    }

    private fun upgrade(ctx: ChannelHandlerContext, request: FullHttpRequest) {
      socketPath = QueryStringDecoder(request.uri()).path()
      // The socket URL is built from the Host header and request URI; null means no subprotocols
      // and false disallows extensions.
      val factory = WebSocketServerHandshakerFactory("ws://" + request.headers()[HttpHeaderNames.HOST] + request.uri(), null, false)
      handshaker = factory.newHandshaker(request)
      val uri = QueryStringDecoder(request.uri())
      // Runs once the handshake completes: open and frontend-download paths get one text message
      // followed by a close frame, while other paths such as the echo socket get nothing and stay
      // open.
      handshaker!!.handshake(ctx.channel(), request).addListener {
        val open = Regex("/workspaces/([^/]+)/open").matchEntire(socketPath!!)
        val download = Regex("/rem-dev/internal/frontend-download/([^/]+)").matchEntire(socketPath!!)
        val message = when {
          open != null -> {
            val methodId = uri.parameters()["methodId"]?.single()
            when {
              // The workspace is looked up before the method, so an unknown id reports
              // workspace-not-found even when a methodId is given.
              !workspaces.containsKey(open.groupValues[1]) -> """{"error":{"type":"workspace-not-found"}}"""
              methodId == null -> """{"error":{"type":"default-method-not-found"}}"""
              else -> JsonObject(mapOf("methodId" to JsonPrimitive(methodId))).toString()
            }
          }
          // The build number is copied from the path, e.g.
          // /rem-dev/internal/frontend-download/243.1 gives buildNumber 243.1.
          download != null -> JsonObject(mapOf(
            "buildNumber" to JsonPrimitive(download.groupValues[1]),
            "error" to JsonObject(mapOf("type" to JsonPrimitive("artifact-not-found"))),
          )).toString()
          else -> return@addListener
        }
        ctx.writeAndFlush(TextWebSocketFrame(message))
        ctx.writeAndFlush(CloseWebSocketFrame())
      }
    }

    /**
     * Routes on the method and the path without its query string, e.g. GET /system/status?x=1
     * matches GET /system/status.
     */
    private fun answer(ctx: ChannelHandlerContext, request: FullHttpRequest) {
      val path = QueryStringDecoder(request.uri()).path()
      val body = request.content().toString(Charsets.UTF_8)
      val method = request.method().name()
      if (method == "POST") posted.add(path to body)
      val (status, text) = when ("$method $path") {
        "GET /system/status" -> 200 to """{"version":"$version","pid":${ProcessHandle.current().pid()}}"""
        "POST /intellij/discover" -> {
          val ide = Json.parseToJsonElement(body).jsonObject
          ides[ide.getValue("pid").jsonPrimitive.long] = ide
          200 to ""
        }
        "POST /intellij/remDev/updateJoinLink" -> {
          val link = Json.parseToJsonElement(body).jsonObject
          // Only an IDE already discovered is changed, gaining or replacing its remoteDevJoinLink;
          // an unknown pid yields null and gets 404.
          val ide = ides.computeIfPresent(link.getValue("pid").jsonPrimitive.long) { _, ide ->
            JsonObject(ide + ("remoteDevJoinLink" to JsonPrimitive(link.getValue("link").jsonPrimitive.content)))
          }
          (if (ide == null) 404 else 200) to ""
        }
        "GET /intellij/runningIdes" -> 200 to JsonArray(ides.values.toList()).toString()
        "POST /intellij/workspaces/batch" -> {
          val ids = Json.parseToJsonElement(body).jsonObject.getValue("workspaces").jsonArray.map { upserted ->
            val fields = upserted.jsonObject
            val location = fields.getValue("path").jsonPrimitive.content
            // A path already stored keeps its id and stored favourite; a new one gets ws- plus
            // store size plus one, e.g. ws-1 then ws-2. Earlier entries of the same batch count,
            // so a path repeated in one batch maps to one id.
            val id = workspaces.values.firstOrNull { it.getValue("location").jsonPrimitive.content == location }
              ?.getValue("id")?.jsonPrimitive?.content ?: "ws-${workspaces.size + 1}"
            workspaces[id] = JsonObject(mapOf(
              "id" to JsonPrimitive(id), "title" to fields.getValue("title"), "location" to JsonPrimitive(location),
              "environmentId" to JsonPrimitive("local"), "favorite" to (workspaces[id]?.get("favorite") ?: JsonPrimitive(false)),
            ))
            JsonPrimitive(id)
          }
          200 to JsonObject(mapOf("ids" to JsonArray(ids))).toString()
        }
        "GET /workspaces" -> 200 to JsonArray(workspaces.values.toList()).toString()
        "POST /userland/api/v1/daemon_health" -> 200 to ""
        else -> {
          // Unmatched routes land here: only a PUT to /workspaces/{id}/favorite for a stored id
          // succeeds, taking favorite from the body; everything else is 404.
          val favorite = Regex("/workspaces/([^/]+)/favorite").matchEntire(path)
          val ws = favorite?.let { workspaces[it.groupValues[1]] }
          if (method == "PUT" && ws != null) {
            workspaces[ws.getValue("id").jsonPrimitive.content] = JsonObject(ws + ("favorite" to Json.parseToJsonElement(body).jsonObject.getValue("favorite")))
            200 to ""
          }
          else 404 to ""
        }
      }
      val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status), Unpooled.copiedBuffer(text, Charsets.UTF_8))
      response.headers()[HttpHeaderNames.CONTENT_TYPE] = "application/json"
      // Content-Length counts the UTF-8 bytes of the copied buffer, not characters, and is 0 for
      // the empty bodies.
      response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes())
      ctx.writeAndFlush(response)
    }
  }

  /**
   * The server channel closes first so no new connection arrives, then workers and boss stop with
   * zero quiet period and timeout; each sync waits for its step to end.
   */
  override fun close() {
    channel.close().sync()
    workers.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS).sync()
    boss.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS).sync()
  }
}
