package cloud.ellaza.sdk.http.runtime.client.infrastructure

import io.ktor.client.call.bodyNullable
import io.ktor.client.statement.HttpResponse
import io.ktor.util.reflect.TypeInfo

/**
 * Deserializes the response body using a statically known [TypeInfo].
 */
class TypedBodyProvider<T>(private val type: TypeInfo) : BodyProvider<T?> {
    /**
     * Returns null when the body deserializes to null.
     */
    override suspend fun body(response: HttpResponse): T? {
        // TypeInfo is not tied to T at compile time, so a mismatch shows up only where the result
        // is used.
        @Suppress("UNCHECKED_CAST")
        return response.call.bodyNullable(type) as T?
    }
}

/**
 * This response as an operation's response whose body is read as [T].
 */
inline fun <reified T> HttpResponse.wrap(): cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse<T> =
    cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse(this, TypedBodyProvider<T>(io.ktor.util.reflect.typeInfo<T>()))
