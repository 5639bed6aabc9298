/*
 * Authenticates HTTP traffic to a Jupyter Notebook server. The handler wraps an HttpSession so
 * that each request carries the held token in an Authorization header. On a 401 or 403 response,
 * the wrapper runs a login loop that posts a password or token to the server's /login form and
 * then retries the request once. The loop takes credentials first from the IDE password store,
 * then from the held token, then from a dialog, and a dialog answer may be saved back to the token
 * or the store. The top-level helpers follow GET redirects, read a token from a query string and
 * detect the notebook login page.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.OneTimeString
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.AppUIExecutor
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.impl.coroutineDispatchingContext
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.Url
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
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterLoginException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Request
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Response
import org.jetbrains.plugins.notebooks.jupyter.connections.http.redirectLocation

const val LOGIN_FORM_URI_PATH = "/login"
private const val LOGIN_FORM_PASSWORD_FIELD_NAME = "password"
private const val XSRF_COOKIE_NAME = "_xsrf"

private val LOG = logger<JupyterNotebookAuthHandler>()

private const val LOGIN_ATTEMPTS = 3

/**
 * Each hop is re-sent as a body-less GET whose URI is resolved against the previous request's URI.
 * With the default limit of 10, at most 11 requests go out, and the last response is returned even
 * if it is still a redirect. A first request that is not a GET is never redirected.
 */
internal suspend fun HttpSession.executeResolvingRedirects(request: Request, limit: Int = 10): Response {
  var request = request
  var limit = limit
  while (true) {
    val response = execute(request)
    // Redirects are only followed for GET requests while the limit lasts.
    val redirectLocation = response
      .takeIf { limit > 0 && request.method == Method.GET }
      ?.redirectLocation
      ?: return response
    val redirectURI = request.uri.resolve(redirectLocation)
    request = request.copy(method = Method.GET, uri = redirectURI, body = null)
    limit--
  }
}

/**
 * Reads at most 0x10000 characters of the body and closes its reader, so the body cannot be read
 * again afterwards.
 */
internal fun Response.looksLikeJupyterNotebookLoginPage() : Boolean =
  body.reader().use { it.readCharSequence(0x10000) }.contains("Jupyter Notebook requires JavaScript.")

/**
 * Matches the parameter name case-insensitively and returns the first match; for example,
 * "a=1&Token=abc" yields "abc". Returns null when there is no query or no such parameter.
 */
internal fun URI.getToken() : String? = query
  ?.trimStart('?')
  ?.let { URLEncodedUtils.parse(it, StandardCharsets.UTF_8) }
  ?.firstOrNull { it.name.lowercase() == "token" }
  ?.value

/**
 * The login page is fetched before the form is posted, and xsrfCookie is called only after that
 * fetch, so it can see a value the session picked up from the login page. Any status other than
 * 200 or 302 on either step raises JupyterLoginException.
 */
internal suspend fun logInToJupyterServer(httpSession: HttpSession, baseURI: URI, xsrfCookie: () -> String?, passwordOrToken: OneTimeString) {
  val loginURL = URIBuilder(baseURI).setPath(LOGIN_FORM_URI_PATH).build()
  val loginPageRequest = Request(method = Method.GET, uri = loginURL)
  val loginPageResponse =
    withContext(Dispatchers.IO) {
      httpSession.executeResolvingRedirects(loginPageRequest)
    }
  when (loginPageResponse.statusCode) {
    200, 302 -> Unit
    else -> {
      throw JupyterLoginException(loginURL.toASCIIString(), false)
    }
  }

  // Builds the form body with URL encoding; for example, the password "a b&c" becomes
  // "password=a+b%26c". The _xsrf field is added only when xsrfCookie returns non-null.
  val body = buildString {
    append(LOGIN_FORM_PASSWORD_FIELD_NAME).append("=")
    append(URLEncoder.encode(passwordOrToken.toString(true), StandardCharsets.UTF_8.name()))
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

  val loginResponse =
    withContext(Dispatchers.IO) {
      httpSession.executeResolvingRedirects(loginRequest)
    }
  when (loginResponse.statusCode) {
    // A POST redirect is not followed by executeResolvingRedirects, so a 302 returned after the
    // form post counts as success.
    200, 302 -> Unit
    401, 403 -> throw JupyterLoginException(loginURL.toASCIIString(), false)
    else -> throw JupyterLoginException(loginURL.toASCIIString(), false)
  }
}

internal fun Response.isForbiddenOrNotAuthorized(): Boolean = statusCode.let { it == 403 || it == 401 }

/**
 * Holds an optional token, which is the only state that takes part in equality, hashing and
 * persistence.
 */
class JupyterNotebookAuthHandler(
        token: String?,
) : JupyterAuthHandler {
    /**
     * The token may be replaced on the UI thread by rememberPasswordOrToken while request
     * coroutines read it in repairToken.
     */
    @Volatile
    var token = token
        private set

    override fun getType(): String = AUTH_TYPE

    /**
     * Drops every existing parameter and then adds the token parameter when a token is held.
     */
    override fun shareableUrl(url: Url): Url =
            url.trimParameters().let { newUrl ->
                token?.let { newUrl.addParameters(mapOf("token" to it)) } ?: newUrl
            }

    override fun save(): Map<String, String> = token?.let { mapOf("token" to it) } ?: emptyMap()

    /**
     * The returned session delegates to the original one and reads baseURI and xsrfToken from it
     * on every access.
     */
    override fun httpSessionWrapper(connectionParameters: JupyterConnectionParameters, originalHttpSession: HttpSession) = object : HttpSession {
        override val baseURI get() = originalHttpSession.baseURI
        override val xsrfToken get() = originalHttpSession.xsrfToken

        override suspend fun execute(request: HttpSession.Request): HttpSession.Response {
            val response = withContext(Dispatchers.IO) {
                originalHttpSession.executeResolvingRedirects(request.repairToken())
            }

            // Only 401 and 403 trigger a login. Every other status, including server errors, is
            // returned unchanged.
            if (!response.isForbiddenOrNotAuthorized()) {
                return response
            }

            // authLoop throws when no credential succeeds, so the retry below runs only after a
            // login that the server accepted.
            authLoop(
                    connectionParameters,
                    originalHttpSession,
                    getXsrfCookie = { xsrfToken.orEmpty() },
                    request.context.mayInteractUi,
            )

            // repairToken is applied again because the login may have replaced the token through
            // the dialog.
            val responseRetry = withContext(Dispatchers.IO) {
                originalHttpSession.executeResolvingRedirects(request.repairToken())
            }

            if (responseRetry.isForbiddenOrNotAuthorized()) {
                // The preview is capped at 1024 characters. A failure while reading it becomes the
                // exception text, so the error log is still written.
                val responseBodyPreview = try {
                    responseRetry.body.bufferedReader(Charsets.UTF_8).use { it.readCharSequence(1024) }
                }
                catch (err: Throwable) {
                    err.toString()
                }
                LOG.error("Bug. Successfully authenticated and then immediately got authentication failure. HTTP response:\n $responseRetry\n$responseBodyPreview")
            }

            return responseRetry
        }

        override fun createWebSocketClient(
                wsUri: URI,
                onMessage: (WebSocketMessage) -> Unit,
        ) = originalHttpSession.createWebSocketClient(wsUri, onMessage)
    }

    private fun HttpSession.Request.repairToken(): HttpSession.Request =
            copy(
                    uri = with(uri) { URI(scheme, authority, path, null, null) },
                    headers = headers.filterNot { (header, _) -> header == "Authorization" }.let {
                        if (token != null)
                            it + ("Authorization" to "Token $token")
                        else
                            it
                    }
            )

    /**
     * Allows 3 attempts when the UI may be shown and 1 otherwise. For example, on an interactive
     * call with no stored password and token "t", attempt 0 tries "t" and attempts 1 and 2 ask
     * through the dialog.
     */
    private suspend fun authLoop(
            connectionParameters: JupyterConnectionParameters,
            httpSession: HttpSession,
            getXsrfCookie: () -> String,
            mayInteractUI: Boolean,
    ) {
        val url = connectionParameters.urlString
        // This initial exception is thrown only when no login was tried, such as when the first
        // dialog is cancelled; otherwise the last login failure replaces it.
        var loginError = JupyterLoginException(url, true)

        val loginAttemptsCount = if (!mayInteractUI) 1 else 3

        for (attempt in 0 until loginAttemptsCount) {
            var password: OneTimeString? = null
            // Stored credentials are tried only on the first attempt, so a rejected value is not
            // sent again and later attempts fall through to the dialog.
            if (attempt == 0) {
                val rememberedPassword = getRememberedPassword(connectionParameters)
                if (rememberedPassword != null) {
                    LOG.debug("Logging into $url using password or token from password storage.")
                    password = rememberedPassword
                }
            }

            if (password == null) {
                val rememberedToken = token
                if (rememberedToken != null && attempt == 0) {
                    LOG.debug("Logging into $url using token from application state.")
                    password = OneTimeString(rememberedToken)
                }
            }

            if (password == null && mayInteractUI) {
                password = askLogin(connectionParameters)
                if (password != null) {
                    LOG.debug("Logging into $url using password or token provided via dialog window.")
                }
            }

            // A null password here means there is no stored credential and the dialog was either
            // not allowed or cancelled.
            if (password == null) {
                LOG.debug("User refused to provide token or password for connecting to $url")
                break
            }

            try {
                // The login targets the connection URL rather than the session's baseURI.
                val effectiveUri = connectionParameters.url.toURI()
                logInToJupyterServer(httpSession, effectiveUri, getXsrfCookie, password)
                return
            }
            catch (e: JupyterLoginException) {
                loginError = e
            }
        }

        throw loginError
    }

    /**
     * Shows the dialog on the UI thread with ModalityState.any(), so it can appear while another
     * modal dialog is open. A chosen value is remembered before the server has accepted it.
     */
    private suspend fun askLogin(connectionParameters: JupyterConnectionParameters): OneTimeString? =
            withContext(AppUIExecutor.onUiThread(ModalityState.any()).coroutineDispatchingContext()) {
                val (passwordOrToken, rememberPassword) = JupyterNotebookAuthUserInteraction.getInstance().notebookLoginDialog(null, connectionParameters)
                                                          ?: return@withContext null

                if (rememberPassword) {
                    rememberPasswordOrToken(connectionParameters, passwordOrToken)
                }

                passwordOrToken
            }

    /**
     * When a token is held, the new value replaces it, which changes later Authorization headers
     * and save(). Otherwise the value goes to the password store under this connection's key.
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

    /**
     * Returns null when the password store has no entry or the entry has no password.
     */
    private fun getRememberedPassword(connectionParameters: JupyterConnectionParameters): OneTimeString? {
        val credentialAttributes = getCredentialsAttributes(connectionParameters)
        val credentials = PasswordSafe.instance.get(credentialAttributes)
        return credentials?.password
    }

    /**
     * Two handlers are equal when their tokens match, including when both tokens are null.
     */
    override fun equals(other: Any?) = other is JupyterNotebookAuthHandler && token == other.token

    override fun hashCode() = token.hashCode()

    override fun toString() = "JupyterNotebookAuthHandler(token=$token)"

    companion object {
        const val AUTH_TYPE = "notebook"

        /**
         * Every managed server shares a single password-store entry, while other servers each get
         * their own entry keyed by URL string.
         */
        internal fun getCredentialsAttributes(connectionParameters: JupyterConnectionParameters): CredentialAttributes {
            val key =
                    if (connectionParameters.managed)
                        "Managed Jupyter Server"
                    else
                        connectionParameters.urlString
            return CredentialAttributes(generateServiceName("Jupyter Password or Token", key), null, javaClass, false)
        }
    }
}
