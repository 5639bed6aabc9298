package com.jetbrains.jcp.agent.spawner.sessions.mpp

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientConfig
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.buildRequestUrlUnsafe
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url

/**
 * A client for the sessions endpoints. It holds the prepared base URL, the API path prefix, and
 * the HttpClient used to send requests. managesClient records whether that HttpClient was created
 * for this instance or handed in.
 */
public class SessionsApi(
  public val baseUrl: String,
  public val apiPathPrefix: String,
  override val httpClient: HttpClient,
  override val managesClient: Boolean,
) : ApiClientMarker {
  /**
   * Each of these URL helpers replaces the request URL with one built from baseUrl, path and
   * query. The baseUrl is read from the api argument, not from the SessionsApi that declares the
   * helper, so passing a different instance targets that instance's server. Every helper in this
   * class has the same body and differs only in its name.
   */
  private fun HttpRequestBuilder.createDraftSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.createDraftSessionV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.createSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.createSessionV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.createSessionWithIdUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.deleteSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.deleteSessionAttachmentUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.downloadSessionArtifactUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.fetchSessionsRpcsUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionArtifactsUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionHistoryUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionPortUrlUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionProjectSharingUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionRpcUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionStatusUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionUserSharingUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionsUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionsV1Url(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.getSessionsV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.launchDraftSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.launchDraftSessionV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.renameSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.resumeSessionUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.searchSessionsByNameV1Url(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.searchSessionsByNameV2Url(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.setSessionOwnerEntityUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.updateSessionProjectSharingUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.updateSessionUserSharingUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  private fun HttpRequestBuilder.warmupSnapshotUrl(
    api: SessionsApi,
    path: String,
    query: Map<String, String?>,
  ) {
    url {
      buildRequestUrlUnsafe(api.baseUrl, path, query)
    }
  }

  /**
   * Collects the server URL and client settings, then produces a SessionsApi. Only build() inside
   * this module can turn it into a client.
   */
  public class Builder(
    override val serverUrl: String,
    private val gatewayPrefix: String,
    private val appendGatewayPrefix: Boolean,
  ) : ApiClientBuilder {
    /**
     * The credentials, engine and config stay null unless the configuring block assigns them.
     */
    override var credentials: Map<String, Authentication>? = null

    override var httpClientEngine: HttpClientEngine? = null

    override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

    internal fun build(): SessionsApi {
      // The gateway prefix is passed to prepareUrl only when appendGatewayPrefix is true, and an
      // empty string is passed otherwise. The returned pair supplies both baseUrl and
      // apiPathPrefix, so the two always come from the same serverUrl.
      val (baseUrl, apiPathPrefix) = prepareUrl(serverUrl, if (appendGatewayPrefix) gatewayPrefix else "")
      // managesClient is always true here, because the HttpClient is created inside build() rather
      // than supplied by the caller. A SessionsApi made through the public constructor carries
      // whatever flag the caller chose for its own client.
      return SessionsApi(baseUrl, apiPathPrefix, createHttpClient(this), managesClient = true)
    }
  }

  /**
   * Entry point used through ApiClientConfig. It fixes the audience and the gateway prefix that
   * every builder it creates receives.
   */
  public companion object : ApiClientConfig<SessionsApi> {
    override val audience: String = "commons"

    override val gatewayPrefix: String = ""

    override fun build(
      serverUrl: String,
      appendGatewayPrefix: Boolean,
      block: ApiClientBuilder.() -> Unit,
    ): SessionsApi {
      val builder = Builder(serverUrl, gatewayPrefix, appendGatewayPrefix)
      // The block must run before build(), because build() hands this builder to createHttpClient,
      // which is where the credentials, engine and client config set by the block take effect.
      // Anything the block changes after build() would not reach the returned client.
      builder.block()
      return builder.build()
    }
  }
}
