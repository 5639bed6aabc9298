// Stand-in for the ktor HTTP client library: engines (the stand-in's client sends through the JDK's java.net.http)
package io.ktor.client.engine

import java.io.Closeable

interface HttpClientEngine : Closeable

open class HttpClientEngineConfig
