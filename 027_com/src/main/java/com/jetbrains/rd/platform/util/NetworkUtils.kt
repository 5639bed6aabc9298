package com.jetbrains.rd.platform.util

import com.intellij.diagnostic.LoadingState
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.net.JdkProxyProvider
import com.intellij.util.net.ProxyCredentialStore
import com.intellij.util.net.ProxySettings
import com.intellij.util.net.ssl.CertificateManager
import io.ktor.http.HttpHeaders
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.nio.charset.StandardCharsets
import java.util.Base64
import javax.net.ssl.SSLContext

object NetworkUtils {
  private val LOG = Logger.getInstance(NetworkUtils::class.java)

  /**
   * Returns the external network addresses of the interfaces of the local device,
   * excluding loopback and link-local addresses.
   */
  fun getSelfExternalAddresses(): List<InetAddress> = try {
      // Deduplication runs after zone ids are stripped, so one address seen on several interfaces
      // appears once. The stable sort puts false first, so IPv4 addresses precede IPv6, each
      // keeping interface order.
      NetworkInterface.getNetworkInterfaces().toList()
        .flatMap { it.inetAddresses.toList() }
        .filter { !it.isLoopbackAddress && !it.isLinkLocalAddress }
        .map(::stripIPv6ZoneId)
        .distinctBy { it.hostAddress }
        .sortedBy { it is Inet6Address }
    }
    catch (t: Throwable) {
      // Any failure, including errors, is logged and yields an empty list instead of propagating.
      LOG.error("Cannot get list of local interfaces", t)
      emptyList()
    }

  /**
   * Returns MAC address of the local device or `null` if cannot obtain it.
   * Only non-loopback interfaces with a 6-byte, not all-zero hardware address are considered.
   */
  @Throws(SocketException::class)
  fun getMacAddress(): ByteArray? {
    // The enumeration may be null. The first qualifying interface in enumeration order wins.
    NetworkInterface.getNetworkInterfaces()?.run {
      while (hasMoreElements()) {
        val networkInterface = nextElement()
        if (!networkInterface.isLoopback) {
          val address = networkInterface.hardwareAddress
          if (isGoodAddress(address)) {
            return address
          }
        }
      }
    }
    return null
  }

  fun createHttpClientWithGoodDefaults(useProxyAuthenticator: Boolean = false, customizer: HttpClient.Builder.() -> Unit = {}): HttpClient {
    val httpClientBuilder = HttpClient.newBuilder()

    if (ApplicationManager.getApplication() != null && LoadingState.COMPONENTS_REGISTERED.isOccurred) {
      httpClientBuilder.sslContext(CertificateManager.getInstance().sslContext)
    }
    else {
      // Before components are registered, use a default TLS context instead of CertificateManager

      val context = SSLContext.getInstance("TLSv1.2")
      // Null key managers, trust managers and random source select the JDK defaults.
      context.init(null, null, null)
      httpClientBuilder.sslContext(context)
    }

    val proxyProvider = JdkProxyProvider.getInstance()
    httpClientBuilder.proxy(proxyProvider.proxySelector)
    if (useProxyAuthenticator) {
      httpClientBuilder.authenticator(proxyProvider.authenticator)
    }

    // The customizer runs last, so it can override the SSL context, proxy and authenticator set
    // above.
    httpClientBuilder.customizer()
    return httpClientBuilder.build()
  }

  fun createWebSocketBuilderWithRequiredHeaders(headers: Map<String, String> = emptyMap()): WebSocket.Builder {
    // When an Authorization header is supplied, the proxy authenticator is not used;
    // proxy credentials are passed via a Proxy-Authorization header instead.
    val authHeaderExists = headers.containsKey(HttpHeaders.Authorization)
    val httpClient = createHttpClientWithGoodDefaults(useProxyAuthenticator = !authHeaderExists)

    val webSocketBuilder = httpClient.newWebSocketBuilder()
    for ((headerName, headerValue) in headers) {
      webSocketBuilder.header(headerName, headerValue)
    }

    if (authHeaderExists) {
      val credentials = ProxyCredentialStore.getInstance().getCredentials(ProxySettings.getInstance().proxyConfiguration)
      // The header is added only when both a login and a password are stored. Otherwise the
      // request goes without proxy credentials.
      if (credentials != null) {
        val login = credentials.userName
        val password = credentials.passwordAsString
        if (login != null && password != null) {
          // The login and password are UTF-8 encoded; the Base64 output is pure ASCII, so
          // ISO-8859-1 decoding is lossless. For example, `user:pw` becomes `dXNlcjpwdw==`.
          val encodedAuthString = getBase64Representation("$login:$password").toString(StandardCharsets.ISO_8859_1)
          webSocketBuilder.header(HttpHeaders.ProxyAuthorization, "Basic $encodedAuthString")
        }
      }
    }
    return webSocketBuilder
  }

  private fun getBase64Representation(input: String): ByteArray {
    return Base64.getEncoder().encode(input.encodeToByteArray())
  }

  private fun stripIPv6ZoneId(addr: InetAddress): InetAddress =
    if (addr is Inet6Address && "%" in addr.hostAddress) {
      LOG.info("Stripping zone id from $addr (scope id ${addr.scopeId})")
      // recreate the address from its raw bytes, which drops the zone id
      Inet6Address.getByAddress(addr.address)
    }
    else {
      addr
    }

  /**
   * Only a 6-byte address counts. Null, other lengths and six zero bytes are rejected.
   */
  private fun isGoodAddress(address: ByteArray?) = address != null && address.size == 6 && !address.all {
    it == 0.toByte()
  }
}
