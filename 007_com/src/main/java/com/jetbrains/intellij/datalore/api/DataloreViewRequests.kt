/*
 * Builds Apache HTTP request objects and URIs for the notebook publishing service: issuing,
 * checking, confirming and revoking tokens, uploading and updating notebooks, reading notebook
 * metadata and changing sharing. Every URL is rebuilt from the configured publishing endpoint each
 * time it is read, so a changed endpoint applies to the next request built. The object only builds
 * requests and never sends them.
 */
package com.jetbrains.intellij.datalore.api

import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig
import com.jetbrains.intellij.datalore.models.DatalorePublishingContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePrivacyContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePublishingContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.utils.URIBuilder
import java.net.URI

internal object DataloreViewRequests : AbstractRequests() {
  private const val TOKEN_PATH = "/api/token"
  private const val CONFIRM_TOKEN_PATH = "/confirm_token"
  private const val NOTEBOOKS_API_PATH = "/api/notebooks"
  private const val PUBLISHING_MIME_PART_NAME = "file"
  private const val GET_NOTEBOOK_PATH = "/notebook"
  private const val TERMS_PATH = "/terms"
  private const val META_PATH = "meta"
  private const val SHARE_PATH = "share"

  /**
   * The config instance is fetched on every call rather than cached, which is why the URL
   * properties below are getters and not stored values.
   */
  private fun buildBasePublishingUrl() = DataloreRequests.buildUrl(DataloreEndpointConfig.getInstance().publishingEndpoint)

  private val notebooksApi: URI
    get() = URI("${buildBasePublishingUrl()}${NOTEBOOKS_API_PATH}")
  private val getPublishedUrl
    get() = URI("${buildBasePublishingUrl()}${GET_NOTEBOOK_PATH}")
  private val tokenUrl
    get() = URI("${buildBasePublishingUrl()}$TOKEN_PATH")
  private val confirmTokenUrl
    get() = URI("${buildBasePublishingUrl()}$CONFIRM_TOKEN_PATH")
  val termsUrl
    get() = URI("${buildBasePublishingUrl()}$TERMS_PATH")

  /**
   * Plain string joining, so an id of abc yields the base URL followed by /notebook/abc.
   */
  fun getPublishedNotebookUrl(notebookId: String) : String = "${getPublishedUrl}/${notebookId}"

  fun getTokenRequest() : HttpGet = HttpGet(tokenUrl)

  /**
   * Returns a bare URI instead of a request, with the token added as the confirmationToken query
   * parameter, which URIBuilder encodes.
   */
  fun getConfirmTokenUrl(confirmationToken: String): URI {
    val uri = URIBuilder(confirmTokenUrl).addParameter("confirmationToken", confirmationToken).build()
    return uri
  }

  fun getTokenStatusRequest(token: String) : HttpGet = HttpGet(
    URIBuilder(tokenUrl)
      .addParameter("token", token)
      .build()
  )

  /**
   * Sends the token and the share flag as query parameters, the flag written as "true" or "false"
   * by Boolean.toString, and the notebook bytes as a multipart part named "file".
   */
  fun uploadRequest(context: DatalorePublishingContext) : HttpPut {
    val url = URIBuilder(notebooksApi)
      .addParameter("token", context.token)
      .addParameter("share", context.public.toString())
      .build()
    val putRequest = HttpPut(url)
    putRequest.entity = getBinaryMultipartEntity(PUBLISHING_MIME_PART_NAME, context.content, context.filename)
    return putRequest
  }

  /**
   * The id is joined into the path as given, and the body is the same multipart part as the
   * upload. No share parameter is sent, so within this object only updatePrivacy changes
   * visibility.
   */
  fun updateRequest(context: DataloreUpdatePublishingContext) : HttpPost {
    val url = URIBuilder("${notebooksApi}/${context.id}")
      .addParameter("token", context.token)
      .build()
    val postRequest = HttpPost(url)
    postRequest.entity = getBinaryMultipartEntity(PUBLISHING_MIME_PART_NAME, context.content, context.filename)
    return postRequest
  }

  fun getNotebookMeta(notebookId: String, token: String) = HttpGet(
    URIBuilder("${notebooksApi}/${notebookId}/${META_PATH}")
      .addParameter("token", token)
      .build()
  )

  /**
   * The new visibility goes in a JSON body such as {"public":true}, not in the query string.
   */
  fun updatePrivacy(context: DataloreUpdatePrivacyContext) : HttpPost {
    val url = URIBuilder("${notebooksApi}/${context.notebookId}/${SHARE_PATH}")
      .addParameter("token", context.token)
      .build()
    val postRequest = HttpPost(url)
    postRequest.entity = getJsonEntity(Json.encodeToString(PrivacyRequest.serializer(), PrivacyRequest(context.public)))
    return postRequest
  }

  /**
   * Uses the same token URL as getTokenRequest and getTokenStatusRequest, so only the HTTP method
   * tells the three apart.
   */
  fun revokeTokenRequest(token: String): HttpDelete = HttpDelete(
    URIBuilder(tokenUrl)
      .addParameter("token", token)
      .build()
  )

  /**
   * The annotation generates the serializer that updatePrivacy passes to Json.encodeToString.
   */
  @Serializable
  private data class PrivacyRequest(val public: Boolean)
}
