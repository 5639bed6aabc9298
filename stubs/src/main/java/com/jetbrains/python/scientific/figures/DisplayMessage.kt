// Stand-in for the IDE host (the Python plug-in's scientific view): a message that a Python process sends to show a figure.
package com.jetbrains.python.scientific.figures

import com.google.gson.stream.JsonReader

class DisplayMessage(val type: String, val body: String)

/** Reads a display message: a JSON object with the message's "type" and its "body". */
fun parse(reader: JsonReader): DisplayMessage {
  var type = ""
  var body = ""
  reader.beginObject()
  while (reader.hasNext()) {
    when (reader.nextName()) {
      "type" -> type = reader.nextString()
      "body" -> body = reader.nextString()
      else -> reader.skipValue()
    }
  }
  reader.endObject()
  return DisplayMessage(type, body)
}
