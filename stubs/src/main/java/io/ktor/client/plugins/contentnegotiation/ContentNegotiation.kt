// Stand-in for the ktor HTTP client library: content negotiation (body objects to and from the registered formats)
package io.ktor.client.plugins.contentnegotiation

import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.http.ContentType
import io.ktor.serialization.Configuration
import io.ktor.serialization.ContentConverter

class ContentNegotiationConfig : Configuration {
    internal val registrations = mutableListOf<Pair<ContentType, ContentConverter>>()

    override fun <T : ContentConverter> register(contentType: ContentType, converter: T, configuration: T.() -> Unit) {
        registrations.add(contentType to converter.apply(configuration))
    }
}

class ContentNegotiation internal constructor(private val registrations: List<Pair<ContentType, ContentConverter>>) {
    /** The converter registered for [type], else the first one registered. */
    fun converterFor(type: ContentType?): ContentConverter? =
        registrations.firstOrNull { it.first == type }?.second ?: registrations.firstOrNull()?.second

    companion object Plugin : HttpClientPlugin<ContentNegotiationConfig, ContentNegotiation> {
        override fun prepare(block: ContentNegotiationConfig.() -> Unit): ContentNegotiation =
            ContentNegotiation(ContentNegotiationConfig().apply(block).registrations)
    }
}
