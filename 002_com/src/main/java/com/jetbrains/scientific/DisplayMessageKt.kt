/*
 * Turns raw JSON text into a DisplayMessage, and a JSON object into a MatplotlibDisplayObject,
 * reading fixed keys through Gson.
 */
@file:JvmName("DisplayMessageKt")

package com.jetbrains.scientific

import com.google.gson.JsonObject
import com.google.gson.JsonParser

fun parse(raw: String): DisplayMessage {
  val jsonElement = JsonParser().parse(raw)
  val jsonObject = jsonElement.asJsonObject
  // The root must be a JSON object with a primitive type and an object body, or the accessors
  // throw.
  val msgType = jsonObject.getAsJsonPrimitive("type").asString
  val bodyJsonObject = jsonObject.get("body").asJsonObject
  val displayMessage = DisplayMessage(msgType, bodyJsonObject)
  return displayMessage
}

fun getDisplayObjectFromMap(jsonObject: JsonObject): MatplotlibDisplayObject {
  val plotIndex = jsonObject.get("plot_index").asInt
  val imageWidth = jsonObject.get("image_width").asInt
  val base64Image = jsonObject.get("image_base64").asString

  return MatplotlibDisplayObject(plotIndex, imageWidth, base64Image)
}
