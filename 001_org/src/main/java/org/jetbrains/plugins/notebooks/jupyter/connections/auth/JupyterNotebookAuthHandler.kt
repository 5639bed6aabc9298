/*
 * Handles login to a Jupyter notebook server protected by a token or password. A request first
 * goes out with the handler's token, if any, as an Authorization header. A 401 or 403 reply starts
 * authLoop, which gets a secret and posts it to the server's login form through
 * logInToJupyterServer before the request is resent. The XSRF value comes from the cookie store
 * passed in.
 */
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
import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.AppUIExecutor
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.impl.coroutineDispatchingContext
import org.apache.http.HttpStatus
import org.apache.http.client.CookieStore
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterAuthUserInteraction

const val LOGIN_FORM_URI_PATH = "/login"
private const val LOGIN_FORM_PASSWORD_FIELD_NAME = "password"
private const val XSRF_COOKIE_NAME = "_xsrf"
private const val LOGIN_ATTEMPTS = 3

private val LOG = logger<JupyterNotebookAuthHandler>()

internal fun looksLikeJupyterNotebookLoginPage(response: HttpResponse): Boolean {
  val entity = response.entity
  // Only a repeatable entity is read, so the body stays usable afterwards; a non-repeatable one
  // counts as no login page. At most 65536 characters are scanned.
  if (entity.isRepeatable)
    return entity.content.reader().use { reader ->
      val partOfThePage = reader.readCharSequence(65536)
      partOfThePage.contains("Jupyter Notebook requires JavaScript.")  // not good, looks like hardcode, may become outdated
    }
  return false
}

/**
 * Parses the query, minus its leading '?', and returns the first value named "token" in any letter
 * case: "?Token=abc&x=1" gives "abc". Null without a query or such a pair.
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
  // The GET runs before the XSRF cookie is read, so a cookie set by its response is visible to
  // xsrfCookieGetter; only 200 or 302 lets the login go on.
  val getResponse = withContext(Dispatchers.IO) { httpRequestsExecutor.execute(loginGetRequest).returnResponse() }
  when (getResponse.statusLine.statusCode) {
    200, 302 -> { // 302 looks like we've already logged in, 200 wants to "show the login page again". That's normal
    }
    else -> {
      throw JupyterLoginException(loginUri.toASCIIString(), false)
    }
  }

  val xsrfCookieValue = xsrfCookieGetter()

  // toString(true) reads the one-time secret with clearing requested, matching the parameter note.
  val loginForm = Form.form()
          .add(XSRF_COOKIE_NAME, xsrfCookieValue)
          .add(LOGIN_FORM_PASSWORD_FIELD_NAME, passwordOrToken.toString(true))
          .build()

  val loginRequest = Request.Post(loginUri).bodyForm(loginForm)
  val response = withContext(Dispatchers.IO) { httpRequestsExecutor.execute(loginRequest).returnResponse() }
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

/**
 * A null token means the server wants a password or token at login. Volatile so a token replaced
 * by rememberPasswordOrToken is seen on other threads.
 */
class JupyterNotebookAuthHandler(@Volatile private var token: String?) : JupyterAuthHandler {

  fun getToken(): String? {
    return token
  }

  /**
   * Strips query parameters, so a token in the URL is not sent there; invokeAsync sends it as a
   * header instead.
   */
  override fun requestUrl(url: Url): Url {
    return url.trimParameters()
  }

  override fun shareableUrl(url: Url): Url {
    val urlWOParams = requestUrl(url)
    val token = token
    if (token == null) {
      return urlWOParams
    }
    return urlWOParams.addParameters(mapOf("token" to token)) ?: urlWOParams
  }

  override fun getType() = AUTH_TYPE

  override fun save(): Map<String, String> {
    return token?.let { mapOf("token" to it) } ?: emptyMap()
  }

  override suspend fun invokeAsync(connectionParameters: JupyterConnectionParameters,
                                   cookieStore: CookieStore,
                                   executor: Executor,
                                   request: Request): HttpResponse {
    // Any status but 401 or 403, errors included, is returned as is.
    var response = withContext(Dispatchers.IO) {
      setTokenHeader(request)
      executor.execute(request).returnResponse()
    }

    val statusCode = response.statusLine.statusCode

    if (statusCode != HttpStatus.SC_FORBIDDEN && statusCode != HttpStatus.SC_UNAUTHORIZED) {
      return response
    }

    // authLoop throws unless a login is accepted, so the request is resent once, only after
    // success; the header is set again since the login may have replaced the token.
    authLoop(connectionParameters, executor, cookieStore)

    response =  withContext(Dispatchers.IO) {
          setTokenHeader(request)
          executor.execute(request).returnResponse()
        }

    val retryStatusCode = response.statusLine.statusCode

    // A second 401 or 403 is logged with up to 1024 characters of body, or the read failure's
    // text, and the response is still returned.
    if (retryStatusCode == HttpStatus.SC_FORBIDDEN || retryStatusCode == HttpStatus.SC_UNAUTHORIZED) {
      val responsePart = try {
        response.entity.content.bufferedReader().use { it.readCharSequence(1024) }
      } catch (err: Throwable) {
        err.toString()
      }

      LOG.error("Bug. Successfully authenticated and then immediately got authentication failure." +
                " HTTP response:\n ${response}\n$responsePart")
    }

    return response
  }

  /**
   * Equality and hash go by token alone; a null token hashes to 0.
   */
  override fun equals(other: Any?): Boolean {
    return other is JupyterNotebookAuthHandler && token == other.token
  }

  override fun hashCode(): Int {
    return token.hashCode()
  }

  override fun toString(): String {
    return "JupyterNotebookAuthHandler(token=$token)"
  }

  /**
   * The same Request is resent on retry, so with no token an old Authorization header is removed.
   */
  private fun setTokenHeader(request: Request) {
    token?.let { request.setHeader("Authorization", "token $it") }
    ?: request.removeHeaders("Authorization")
  }

  /**
   * Up to three attempts. The first takes its secret from the password safe, else the current
   * token, else the dialog; later ones only from the dialog. A cancelled dialog throws the latest
   * error; the first accepted login returns.
   */
  private suspend fun authLoop(connectionParameters: JupyterConnectionParameters,
                       executor: Executor,
                       cookieStore: CookieStore,
  ) {
    val url = connectionParameters.urlString
    // Thrown on cancel before any failure; afterwards it holds the last failed attempt's
    // exception, thrown once all three fail.
    var loginError = JupyterLoginException(url, true)
    repeat (3) { attemptNumber ->
      var passwordOrToken: OneTimeString? = null

      if (attemptNumber == 0) {
        val rememberedPassword = getRememberedPassword(connectionParameters)
        if (rememberedPassword != null) {
          LOG.debug("Logging into $url using password or token from password storage.")
          passwordOrToken = rememberedPassword
        }
      }

      val token = this.token
      if (passwordOrToken == null && attemptNumber == 0 && token != null) {
        passwordOrToken = OneTimeString(token)
        LOG.debug("Logging into $url using token from application state.")
      }

      if (passwordOrToken == null) {
        passwordOrToken = askLogin(connectionParameters)
        if (passwordOrToken != null) {
          LOG.debug("Logging into $url using password or token provided via dialog window.")
        }
      }

      if (passwordOrToken == null) {
        LOG.debug("User refused to provide token or password for connecting to $url")
        throw loginError
      }

      try {
        logInToJupyterServer(
          executor = executor,
          baseUri = connectionParameters.url.toURI(),
          xsrfTokenGetter = {
            cookieStore.cookies.find { it.name == "_xsrf" }?.value
          },
          passwordOrToken = passwordOrToken
        )

        return
      }
      catch (e: JupyterLoginException) {
        loginError = e
      }
    }

    throw loginError
  }

  /**
   * Runs the dialog on the UI thread under any modality; null when it returns nothing, and a
   * secret marked to remember is stored before returning.
   */
  private suspend fun askLogin(connectionParameters: JupyterConnectionParameters): OneTimeString? {
    return withContext(AppUIExecutor.onUiThread(ModalityState.any()).coroutineDispatchingContext()) {
      val (passwordOrToken, remember) = JupyterAuthUserInteraction.instance.notebookLoginDialog(null, connectionParameters)
                                        ?: return@withContext null

      if (remember) {
        rememberPasswordOrToken(connectionParameters, passwordOrToken)
      }

      return@withContext passwordOrToken
    }
  }

  /**
   * With a token already set, the secret replaces it in memory for setTokenHeader and save;
   * otherwise it goes to the password safe under this connection's attributes.
   */
  private fun rememberPasswordOrToken(connectionParameters: JupyterConnectionParameters, passwordOrToken: OneTimeString) {
    if (token != null) {
      token = passwordOrToken.toString(true)
    }
    else {
      val credentialAttributes = getCredentialsAttributes(connectionParameters)
      val credentials = Credentials(null, passwordOrToken)
      PasswordSafe.instance.set(credentialAttributes, credentials)
    }
  }

  private fun getRememberedPassword(connectionParameters: JupyterConnectionParameters): OneTimeString? {
    val credentialsAttributes = getCredentialsAttributes(connectionParameters)
    val credentials = PasswordSafe.instance.get(credentialsAttributes)
    return credentials?.password
  }

  companion object {
    const val AUTH_TYPE = "notebook"

    /**
     * All managed servers share one entry; any other server is keyed by its URL string, and
     * storing and reading build the same attributes.
     */
    internal fun getCredentialsAttributes(connectionParameters: JupyterConnectionParameters): CredentialAttributes {
      val serviceName = generateServiceName("Jupyter Password or Token",
                                            if (connectionParameters.managed) "Managed Jupyter Server" else connectionParameters.urlString)
      return CredentialAttributes(serviceName, null, javaClass, false)
    }
  }
}
