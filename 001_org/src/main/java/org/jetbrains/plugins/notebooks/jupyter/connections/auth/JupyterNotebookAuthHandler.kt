package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.credentialStore.OneTimeString
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.Url
import com.intellij.util.io.readCharSequence
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.http.HttpResponse
import org.apache.http.client.fluent.Executor
import org.apache.http.client.fluent.Form
import org.apache.http.client.fluent.Request
import org.apache.http.client.utils.URIBuilder
import org.apache.http.client.utils.URLEncodedUtils
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterLoginException
import java.net.URI
import java.nio.charset.StandardCharsets

const val LOGIN_FORM_URI_PATH = "/login"
private const val LOGIN_FORM_PASSWORD_FIELD_NAME = "password"
private const val XSRF_COOKIE_NAME = "_xsrf"
private const val LOGIN_ATTEMPTS = 3

private val LOG = logger<JupyterNotebookAuthHandler>()

internal fun looksLikeJupyterNotebookLoginPage(response: HttpResponse): Boolean {
  val entity = response.entity
  // Only a repeatable entity is read, so the body can still be consumed later; anything else is
  // never treated as a login page.
  if (entity.isRepeatable)
    return entity.content.reader().use { reader ->
      val partOfThePage = reader.readCharSequence(65536)
      partOfThePage.contains("Jupyter Notebook requires JavaScript.")  // not good, looks like hardcode, may become outdated
    }
  return false
}

/**
 * Null parameters give null; a leading '?' is dropped before parsing, the name matches
 * case-insensitively, and the first token wins.
 */
internal fun getToken(url: Url) : String? =
  url.parameters?.trimStart('?')
      ?.let { URLEncodedUtils.parse(it, StandardCharsets.UTF_8) }.orEmpty()
      .firstOrNull { it.name.toLowerCase() == "token" }
      ?.value

/**
 * @throws JupyterLoginException
 */
internal suspend fun logInToJupyterServer(httpRequestsExecutor: Executor,
                                         baseURI: URI,
                                         xsrfCookieGetter: () -> String?,
                                         /**Passed by value. Zeroed after use.*/ passwordOrToken: OneTimeString) {
  val loginUri = URIBuilder(baseURI).setPath(LOGIN_FORM_URI_PATH).build()

  val loginGetRequest = Request.Get(loginUri)
  val getResponse = withContext(Dispatchers.IO) { httpRequestsExecutor.execute(loginGetRequest).returnResponse() }
  // Any status but 200 or 302 aborts before credentials are sent.
  when (getResponse.statusLine.statusCode) {
    200, 302 -> { // 302 looks like we've already logged in, 200 wants to "show the login page again". That's normal
    }
    else -> {
      throw JupyterLoginException(loginUri.toASCIIString(), false)
    }
  }

  // Read only after the GET, since that response can set the cookie the form must send back.
  val xsrfCookieValue = xsrfCookieGetter()

  val loginForm = Form.form()
          .add(XSRF_COOKIE_NAME, xsrfCookieValue)
          .add(LOGIN_FORM_PASSWORD_FIELD_NAME, passwordOrToken.toString(true))
          .build()

  val loginRequest = Request.Post(loginUri).bodyForm(loginForm)
  val response = withContext(Dispatchers.IO) { httpRequestsExecutor.execute(loginRequest).returnResponse() }
  // Only 200 and 302 return normally; every other status throws the same exception.
  when (response.statusLine.statusCode) {
    200, 302 -> { // 302 looks like we've already logged in, 200 wants to "show the login page again". That's abnormal here after sending credentials
    }
    401, 403 -> {
      throw JupyterLoginException(loginUri.toASCIIString(), false)
    }
    else -> {
      throw JupyterLoginException(loginUri.toASCIIString(), false)
    }
  }
}
