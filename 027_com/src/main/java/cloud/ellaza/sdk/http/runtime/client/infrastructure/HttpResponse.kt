package cloud.ellaza.sdk.http.runtime.client.infrastructure

import io.ktor.http.Headers
import io.ktor.http.isSuccess

/**
 * Reads the body of a response.
 */
interface BodyProvider<T> {
    suspend fun body(response: io.ktor.client.statement.HttpResponse): T
}

/**
 * The response of an operation, whose body is read as [T] on demand.
 */
class HttpResponse<T>(val response: io.ktor.client.statement.HttpResponse, private val provider: BodyProvider<T?>) {
    val status: Int get() = response.status.value
    val success: Boolean get() = response.status.isSuccess()
    val headers: Headers get() = response.headers

    @Suppress("UNCHECKED_CAST")
    suspend fun body(): T = provider.body(response) as T
}
