/*
 * Runs an Apache HttpClient request and checks its response with a status predicate. Wrong
 * statuses, I/O errors and IllegalStateException all end up as a null result, logged to the
 * subclass's logger, so callers only need to check for null.
 */
package com.jetbrains.intellij.datalore.api

import com.intellij.openapi.diagnostic.Logger
import org.apache.http.HttpResponse
import org.apache.http.HttpStatus
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpUriRequest
import org.apache.http.util.EntityUtils
import java.io.IOException
import java.nio.charset.Charset

abstract class AbstractController {

    /**
     * Each subclass supplies its own logger, so warnings are attributed to the concrete
     * controller.
     */
    abstract val logger: Logger

    /**
     * Function that executes HTTP requests and provides error handling
     */
    fun requestWithStatus(
        request: HttpUriRequest,
        client: HttpClient = DataloreHttpClient.GLOBAL_HTTP_CLIENT,
        expectedStatus: (HttpResponse) -> Boolean,
        errorHandler: ((HttpResponse) -> Unit)? = null
    ): HttpResponse? {
        val response: HttpResponse
        try {
            response = client.execute(request)
            if (!expectedStatus(response)) {
                // The caller's errorHandler sees the response before logError reads the body into
                // the warning.
                errorHandler?.invoke(response)
                logError(response)
                return null
            }
            return response
        } catch (e: IOException) { // network
            logger.warn(
                "Error when executing HTTP request: ${e.message}"
            )
        } catch (e: IllegalStateException) {
            logger.warn(
                "Error when executing HTTP request: ${e.message}"
            )
        }
        return null
    }

    fun requestWithStatus(
        request: HttpUriRequest,
        client: HttpClient = DataloreHttpClient.GLOBAL_HTTP_CLIENT,
        expectedStatus: Int = HttpStatus.SC_OK,
        errorHandler: ((HttpResponse) -> Unit)? = null
    ): HttpResponse? {
        // This overload needs an exact status match. With the default of 200, a 201 response gives
        // null.
        return requestWithStatus(request, client, {
            return@requestWithStatus it.statusLine.statusCode == expectedStatus
        }, errorHandler)
    }

    /**
     * The charset comes from the entity's Content-Type when one is declared; otherwise the JVM
     * default charset is used.
     */
    fun HttpResponse.getStringFromRequest(): String =
        EntityUtils.toString(entity, Charset.defaultCharset())

    private fun logError(response: HttpResponse) =
        logger.warn(
            "Not expected status received: ${response.statusLine.statusCode}. " +
                    "Response body: ${response.getStringFromRequest()}"
        )

}
