/*
 * Builds Apache HttpClient requests for a Datalore endpoint: an unauthenticated token request
 * keyed by email, and, through AuthorizedRequest holding a token, workbook creation (multipart
 * POST) and sync (PATCH). Every URL is rebuilt on each call from the configured endpoint, so
 * endpoint changes apply to the next request. Authorized requests append the token as a query
 * parameter last.
 */
package com.jetbrains.intellij.datalore.api

import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig
import com.jetbrains.intellij.datalore.models.DataloreCreateWorkbookContext
import com.jetbrains.intellij.datalore.models.DataloreSyncWorkbookContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.apache.http.client.methods.HttpPatch
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.utils.URIBuilder
import java.net.URI

object DataloreRequests : AbstractRequests() {
  private const val CREATE_WORKBOOK_API_PATH = "/create_workbook"
  private const val SYNC_WORKBOOK_API_PATH = "/pycharm"
  private const val GET_WORKBOOK_API_PATH = "/workbook"
  private const val TOKEN_API_PATH = "/auth_token"
  private const val CREATE_WORKBOOK_MIME_PART_NAME = "workbook"

  private fun getCreateWorkbookUrl(): URI = URI(buildBaseUrl() + CREATE_WORKBOOK_API_PATH)

  private fun getSyncWorkbookUrl(): URI = URI(buildBaseUrl() + SYNC_WORKBOOK_API_PATH)

  private fun getWorkbookBaseUrl(): URI = URI(buildBaseUrl() + GET_WORKBOOK_API_PATH)

  private fun getTokenUrl(): URI = URI(buildBaseUrl() + TOKEN_API_PATH)

  /**
   * Reads the endpoint configuration on every call rather than caching it.
   */
  private fun buildBaseUrl() = buildUrl(DataloreEndpointConfig.getInstance().dataloreEndpoint)

  /**
   * For rootId "r1" and fileId "f2" this yields base + "/workbook/r1/f2"; the ids are interpolated
   * as given.
   */
  fun getWorkbookUrl(rootId: String, fileId: String) = "${getWorkbookBaseUrl()}/$rootId/$fileId"

  fun tokenRequest(email: String): HttpPost {
    val postRequest = HttpPost(getTokenUrl())
    // The body is the JSON form of TokenRequest, an object with a single "email" field.
    postRequest.entity = getJsonEntity(Json.encodeToString(TokenRequest.serializer(), TokenRequest(email)))

    return postRequest
  }

  class AuthorizedRequest(private val token: String) {
    fun createWorkbookRequest(context: DataloreCreateWorkbookContext): HttpPost {
      val postRequest = HttpPost(addTokenToURI(getCreateWorkbookUrl()))
      // The generated workbook JSON is sent as a multipart part under the "workbook" name.
      postRequest.entity = getBinaryMultipartEntity(CREATE_WORKBOOK_MIME_PART_NAME, context.generateJson(), context.name)

      return postRequest
    }

    fun syncWorkbookRequest(context: DataloreSyncWorkbookContext): HttpPatch {
      val patchRequest = HttpPatch(addTokenToURI(getSyncUrlWithParameters(context)))
      // Kotlin's toByteArray encodes the patch text as UTF-8.
      patchRequest.entity = getBinaryEntity(context.patch.toByteArray())

      return patchRequest
    }

    /**
     * The sync endpoint identifies the workbook only through these query parameters; addTokenToURI
     * then adds the token after them.
     */
    private fun getSyncUrlWithParameters(context: DataloreSyncWorkbookContext): URI =
      URIBuilder(getSyncWorkbookUrl())
        .addParameter("rootId", context.rootId)
        .addParameter("fileId", context.fileId)
        .build()

    private fun addTokenToURI(uri: URI): URI = URIBuilder(uri).addParameter("token", token).build()
  }

  @Serializable
  private data class TokenRequest(val email: String)
}
