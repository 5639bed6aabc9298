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
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * A local replacement of the endpoints of the desktop helper daemon that the tests call, on loopback:
 * its status, the echo socket, the IDE registry (what is registered and linked is kept and listed)
 * and the health-report upload (every POST body is kept in [posted]).
 */
class LocalDaemon(private val version: String) : AutoCloseable {
  private val boss = NioEventLoopGroup(1)
  private val workers = NioEventLoopGroup(2)
  private val ides = ConcurrentHashMap<Long, JsonObject>()
  val posted = ConcurrentLinkedQueue<Pair<String, String>>()
  private val channel: Channel = ServerBootstrap()
    .group(boss, workers)
    .channel(NioServerSocketChannel::class.java)
    .childHandler(object : ChannelInitializer<SocketChannel>() {
      override fun initChannel(ch: SocketChannel) {
        ch.pipeline().addLast(HttpServerCodec(), HttpObjectAggregator(1 shl 20), Handler())
      }
    })
    .bind(InetAddress.getLoopbackAddress(), 0).sync().channel()

  val url: String = "http://127.0.0.1:" + (channel.localAddress() as InetSocketAddress).port

  private inner class Handler : SimpleChannelInboundHandler<Any>() {
    private var handshaker: WebSocketServerHandshaker? = null
    private var socketPath: String? = null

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
      val factory = WebSocketServerHandshakerFactory("ws://" + request.headers()[HttpHeaderNames.HOST] + request.uri(), null, false)
      handshaker = factory.newHandshaker(request)
      handshaker!!.handshake(ctx.channel(), request)
    }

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
          val ide = ides.computeIfPresent(link.getValue("pid").jsonPrimitive.long) { _, ide ->
            JsonObject(ide + ("remoteDevJoinLink" to JsonPrimitive(link.getValue("link").jsonPrimitive.content)))
          }
          (if (ide == null) 404 else 200) to ""
        }
        "GET /intellij/runningIdes" -> 200 to JsonArray(ides.values.toList()).toString()
        "POST /userland/api/v1/daemon_health" -> 200 to ""
        else -> 404 to ""
      }
      val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status), Unpooled.copiedBuffer(text, Charsets.UTF_8))
      response.headers()[HttpHeaderNames.CONTENT_TYPE] = "application/json"
      response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes())
      ctx.writeAndFlush(response)
    }
  }

  override fun close() {
    channel.close().sync()
    workers.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS).sync()
    boss.shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.SECONDS).sync()
  }
}
