// Stand-in for the ktor HTTP client library: a received response (its body is read whole)
package io.ktor.client.statement

import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.http.Headers
import io.ktor.http.HttpStatusCode

class HttpResponse(
    val call: HttpClientCall,
    val status: HttpStatusCode,
    val headers: Headers,
    internal val bytes: ByteArray,
) {
    override fun toString(): String = "HttpResponse[$status]"
}

/**
 * Always decodes as UTF-8, ignoring any charset in Content-Type, which ktor honours.
 */
suspend fun HttpResponse.bodyAsText(): String = bytes.decodeToString()

suspend fun HttpResponse.bodyAsBytes(): ByteArray = bytes

class HttpStatement(private val builder: HttpRequestBuilder, private val client: HttpClient) {
    suspend fun execute(): HttpResponse = client.request(builder)

    suspend fun <T> execute(block: suspend (response: HttpResponse) -> T): T = block(execute())
}
