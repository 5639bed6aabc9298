/*
 * Splits a slash-separated server reply into a root id and a file id, and returns null when the
 * reply is malformed.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.diagnostic.Logger

class DataloreCreateWorkbookResponse(val rootId: String, val fileId: String) {
  companion object {
    private val LOG: Logger = Logger.getInstance(DataloreCreateWorkbookResponse::class.java)

    fun fromString(response: String): DataloreCreateWorkbookResponse? {
      val fields = response.split("/")
      // The reply must contain exactly one slash: "r/f" parses, while "r" or "r/f/x" is rejected.
      if (fields.size != 2) {
        LOG.error("Error on parsing DataloreCreateWorkbookResponse. Response: $response")
        return null
      }
      return DataloreCreateWorkbookResponse(fields[0], fields[1])
    }
  }
}
