package com.jetbrains.firefox

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFuture
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.io.JsonReaderEx
import org.jetbrains.rpc.MessageProcessor
import java.util.ArrayDeque
import java.util.HashMap

/**
 * Sends requests to Firefox actors and settles each with the reply from that actor: an actor answers its requests in the
 * order they were sent, so each actor has a queue of waiting requests.
 */
class FirefoxCommandProcessor(private val vm: FirefoxVm) : MessageProcessor {
  private val waiting = HashMap<String, ArrayDeque<Pair<FirefoxRequest<*>, AsyncPromise<*>>>>()

  fun <RESULT> send(request: FirefoxRequest<RESULT>): Promise<RESULT> {
    val promise = AsyncPromise<RESULT>()
    synchronized(waiting) {
      waiting.getOrPut(request.to) { ArrayDeque() }.add(Pair(request, promise))
    }
    if (!vm.writeMessage(encode(request.toJson()))) {
      synchronized(waiting) { waiting[request.to]?.removeIf { it.second === promise } }
      promise.setError("Cannot send ${request.methodName} to ${request.to}")
    }
    return promise
  }

  @Suppress("UNCHECKED_CAST")
  fun processIncomingJson(reader: JsonReaderEx) {
    val packet = JsonParser.parseReader(reader) as? JsonObject ?: return
    val from = packet.get("from")?.asString ?: return
    val entry = synchronized(waiting) { waiting[from]?.poll() } ?: return
    val promise = entry.second as AsyncPromise<Any?>
    val error = packet.get("error")
    if (error != null) {
      promise.setError(error.asString + (packet.get("message")?.let { ": " + it.asString } ?: ""))
    }
    else {
      promise.setResult(entry.first.parse(packet))
    }
  }

  override fun closed() {
    val all = synchronized(waiting) {
      val list = waiting.values.flatten()
      waiting.clear()
      list
    }
    for ((_, promise) in all) promise.setError("Connection closed")
  }

  companion object {
    /** A packet on the wire is its length in bytes, a colon and the JSON text. */
    fun encode(json: String): ByteBuf {
      val bytes = json.toByteArray(Charsets.UTF_8)
      return Unpooled.wrappedBuffer("${bytes.size}:".toByteArray(Charsets.US_ASCII), bytes)
    }

    fun write(content: ByteBuf, channel: Channel): ChannelFuture = channel.writeAndFlush(content)
  }
}
