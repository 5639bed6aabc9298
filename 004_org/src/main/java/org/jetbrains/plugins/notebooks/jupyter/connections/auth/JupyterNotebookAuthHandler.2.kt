package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.credentialStore.OneTimeString
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.io.readCharSequence

import java.io.ByteArrayInputStream
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.http.client.utils.URIBuilder
import org.apache.http.client.utils.URLEncodedUtils
import org.apache.http.entity.ContentType
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterLoginException
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Request
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Response
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getRedirectLocation

const val LOGIN_FORM_URI_PATH = "/login"
private const val LOGIN_FORM_PASSWORD_FIELD_NAME = "password"
private const val XSRF_COOKIE_NAME = "_xsrf"

private val LOG = logger<JupyterNotebookAuthHandler>()

private const val LOGIN_ATTEMPTS = 3

internal suspend fun HttpSession.executeResolvingRedirects(request: Request, limit: Int = 10): Response {
  var request = request
  var limit = limit
  while (true) {
    val response = execute(request)
    // Redirects are only followed for GET requests while the limit lasts.
    val redirectLocation = response
      .takeIf { limit > 0 && request.method == Method.GET }
      ?.getRedirectLocation()
      ?: return response
    // A relative Location header is resolved against the URI just requested, not the base URI.
    val redirectURI = request.uri.resolve(redirectLocation)
    // Each followed hop is a body-less GET. Once the limit is spent, the redirect response itself
    // is returned.
    request = request.copy(method = Method.GET, uri = redirectURI, body = null)
    limit--
  }
}

/**
 * Only the first 0x10000 (65536) characters are scanned, so a marker further down is missed.
 */
internal fun Response.looksLikeJupyterNotebookLoginPage() : Boolean =
  body.reader().use { it.readCharSequence(0x10000) }.contains("Jupyter Notebook requires JavaScript.")

/**
 * The name is matched case-insensitively and the first match wins. Null when there is no query or
 * no token parameter.
 */
internal fun URI.getToken() : String? = query
  ?.trimStart('?')
  ?.let { URLEncodedUtils.parse(it, StandardCharsets.UTF_8) }
  ?.firstOrNull { it.name.lowercase() == "token" }
  ?.value

internal suspend fun logInToJupyterServer(httpSession: HttpSession, baseURI: URI, xsrfCookie: () -> String?, passwordOrToken: OneTimeString) {
  val loginURL = URIBuilder(baseURI).setPath(LOGIN_FORM_URI_PATH).build()
  val loginPageRequest = Request(method = Method.GET, uri = loginURL)
  val loginPageResponse =
    withContext(Dispatchers.IO) {
      httpSession.executeResolvingRedirects(loginPageRequest)
    }
  // Any status other than 200 or 302 aborts before the password is sent.
  when (loginPageResponse.statusCode) {
    200, 302 -> Unit
    else -> {
      throw JupyterLoginException(loginURL.toASCIIString(), false)
    }
  }

  val body = buildString {
    append(LOGIN_FORM_PASSWORD_FIELD_NAME).append("=")
    append(URLEncoder.encode(passwordOrToken.toString(true), StandardCharsets.UTF_8.name()))
    // Read only after the login page request, so a cookie set by that response can be sent. The
    // field is left out when null.
    xsrfCookie()?.let { xsrfCookie ->
      append("&")
      append(XSRF_COOKIE_NAME).append("=")
      append(URLEncoder.encode(xsrfCookie, StandardCharsets.UTF_8.name()))
    }
  }.toByteArray()

  val loginRequest = Request(
    method = Method.POST,
    uri = loginURL,
    headers = listOf(
      "Content-Type" to ContentType.APPLICATION_FORM_URLENCODED.mimeType
    ),
    body = ByteArrayInputStream(body),
  )

  // A POST is never redirected, so a 302 after login comes back unchanged and counts as success.
  val loginResponse =
    withContext(Dispatchers.IO) {
      httpSession.executeResolvingRedirects(loginRequest)
    }
  when (loginResponse.statusCode) {
    200, 302 -> Unit
    401, 403 -> throw JupyterLoginException(loginURL.toASCIIString(), false)
    else -> throw JupyterLoginException(loginURL.toASCIIString(), false)
  }
}

internal fun Response.isForbiddenOrNotAuthorized(): Boolean = statusCode.let { it == 403 || it == 401 }
