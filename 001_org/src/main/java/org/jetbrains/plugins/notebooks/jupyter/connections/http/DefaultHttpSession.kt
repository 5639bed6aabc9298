/*
 * Keeps an HTTP session with a Jupyter server whose cookies carry over between requests, because
 * one cookie store is bound to the request executor. execute copies the XSRF cookie, if any, into
 * a request header. It then hands the request, the store and the executor to the connection's auth
 * handler, which performs the call. headersWithCookies builds the same headers plus a Cookie
 * header for callers that send requests by other means.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import java.net.URI
import java.util.ArrayList

import kotlin.Pair

import org.apache.http.HttpResponse
import org.apache.http.client.config.CookieSpecs
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.fluent.Executor
import org.apache.http.client.fluent.Request
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.impl.client.HttpClients
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

private const val XSRF_COOKIE_NAME = "_xsrf"

class DefaultHttpSession(private val connectionParameters: JupyterConnectionParameters): HttpSession {
    private val cookieStore = BasicCookieStore()
    /**
     * Responses sent through this executor write their cookies into cookieStore, which the header
     * getters later read.
     */
    private val httpRequestsExecutor = Executor.newInstance(HttpClients.custom().
    setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build()).
    build()).
    use(cookieStore)

    override val baseURI: URI
        get() = connectionParameters.url.toURI()

    /**
     * Cookies are joined as name=value pairs, so cookies a=1 and b=2 give "a=1; b=2".
     */
    override val headersWithCookies: Collection<Pair<String, String>>
        get() = getHeaders() + listOf(
            Pair("Cookie",
                cookieStore.cookies.joinToString(separator = "; ") { cookie ->
                    "${cookie.name}=${cookie.value}"
                }))

    // The XSRF cookie value is sent back as a request header
    private fun getHeaders(): List<Pair<String, String>> = ArrayList<Pair<String, String>>().apply {
        // Only the first cookie named _xsrf is used; without one the list stays empty.
        cookieStore.cookies.firstOrNull { it.name == XSRF_COOKIE_NAME}?.let { xsrfCookie ->
            add(Pair("X-XSRFToken", xsrfCookie.value))
        }
    }

    override suspend fun execute(request: Request): HttpResponse {
        getHeaders().forEach { (name, value) ->
            request.addHeader(name, value)
        }
        return connectionParameters.authHandler(connectionParameters, cookieStore, httpRequestsExecutor, request)
    }
}
