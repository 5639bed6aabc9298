// Stand-in for the ktor HTTP client library: the server-sent events plugin (installed; no caller opens a stream)
package io.ktor.client.plugins.sse

import io.ktor.client.plugins.HttpClientPlugin

class SSEConfig

object SSE : HttpClientPlugin<SSEConfig, SSE> {
    override fun prepare(block: SSEConfig.() -> Unit): SSE = this
}
