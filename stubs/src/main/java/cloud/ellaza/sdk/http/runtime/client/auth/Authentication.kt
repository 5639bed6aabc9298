// Stand-in for the ellaza HTTP SDK (an outside library): the client's authentication by scheme
package cloud.ellaza.sdk.http.runtime.client.auth

import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.HttpRequestHook
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.AttributeKey

/** One authentication scheme: puts its credentials on a request. */
fun interface Authentication {
    suspend fun apply(request: HttpRequestBuilder)
}

typealias RequiredAuthKey = AttributeKey<List<String>>

/** The schemes an operation requires, attached to its request. */
val requiredAuthKey: RequiredAuthKey = AttributeKey("RequiredAuth")

class ClientAuthConfig {
    var authenticators: Map<String, Authentication> = emptyMap()
}

class ClientAuth internal constructor(private val authenticators: Map<String, Authentication>) : HttpRequestHook {
    /** Applies the authenticator of each scheme the request requires that has one. */
    override suspend fun onRequest(request: HttpRequestBuilder) {
        request.attributes.getOrNull(requiredAuthKey)?.forEach { scheme -> authenticators[scheme]?.apply(request) }
    }
}

val clientAuthPlugin: HttpClientPlugin<ClientAuthConfig, ClientAuth> = object : HttpClientPlugin<ClientAuthConfig, ClientAuth> {
    override fun prepare(block: ClientAuthConfig.() -> Unit): ClientAuth = ClientAuth(ClientAuthConfig().apply(block).authenticators)
}
