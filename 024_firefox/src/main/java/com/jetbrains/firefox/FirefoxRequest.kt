package com.jetbrains.firefox

import com.google.gson.JsonObject
import org.jetbrains.jsonProtocol.Request

/** A packet sent to a Firefox actor: {"to": actor, "type": type}; the reply is turned into a result by parse. */
class FirefoxRequest<RESULT>(val to: String, private val type: String, val parse: (JsonObject) -> RESULT?) : Request<RESULT> {
  override fun getMethodName() = type

  fun toJson(): String {
    val packet = JsonObject()
    packet.addProperty("to", to)
    packet.addProperty("type", type)
    return packet.toString()
  }

  class ScriptSource(val text: String)

  companion object {
    fun getScriptSource(actor: String) = FirefoxRequest(actor, "source") { reply ->
      val source = reply.get("source")
      ScriptSource(if (source != null && source.isJsonPrimitive) source.asString else "")
    }

    fun detach(tabActor: String) = FirefoxRequest<Void>(tabActor, "detach") { null }
  }
}
