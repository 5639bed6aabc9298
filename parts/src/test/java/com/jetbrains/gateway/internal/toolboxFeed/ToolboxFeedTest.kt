/*
 * Runs ToolboxFeed's listing of available IDEs without a real network. A feed JSON is XZ-packed
 * and wrapped in a CMS signed envelope made with a fresh self-signed RSA key. LocalFeed returns
 * those bytes in place of a download, and a loopback HTTP server stands in for the package URLs by
 * answering with redirects. One byte inside the packed content is then flipped, and the listing
 * must fail.
 */
package com.jetbrains.gateway.internal.toolboxFeed

import com.jetbrains.gateway.ssh.AvailableIde
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.Download
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.ReleaseType
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.security.KeyPairGenerator
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedDataGenerator
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.tukaani.xz.LZMA2Options
import org.tukaani.xz.XZOutputStream

class ToolboxFeedTest {
  /**
   * Builds one feed entry: linux entries get a tar.gz package and the others a zip, and ${'$'}eq
   * puts a literal $eq key into the raw string.
   */
  private fun entry(os: String, arch: String, quality: String, url: String) =
    """{"package":{"os":"$os","type":"${if (os == "linux") "tar.gz" else "zip"}","url":"$url","requirements":{"cpu_arch":{"${'$'}eq":"$arch"}}},
        "quality":{"name":"$quality"},"intellij_platform":{"product_code":"PY"},"build":"253.1","version":"2025.3"}"""

  private fun signedFeed(json: String): ByteArray {
    // The use block closes the XZ stream, so its trailer is written before the bytes are taken.
    val xz = ByteArrayOutputStream().also { out -> XZOutputStream(out, LZMA2Options()).use { it.write(json.toByteArray()) } }.toByteArray()
    val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    val signer = JcaContentSignerBuilder("SHA256withRSA").build(keys.private)
    val name = X500Name("CN=feed")
    // Self-signed: subject and issuer are the same name, and the certificate is valid from now for
    // 86,400,000 ms, one day.
    val certificate = JcaX509v3CertificateBuilder(name, BigInteger.ONE, Date(), Date(System.currentTimeMillis() + 86_400_000), name, keys.public).build(signer)
    val generator = CMSSignedDataGenerator()
    generator.addSignerInfoGenerator(JcaSignerInfoGeneratorBuilder(JcaDigestCalculatorProviderBuilder().build()).build(signer, certificate))
    generator.addCertificate(certificate)
    // Passing true encapsulates the XZ bytes inside the signed data, which is what lets the test
    // find and alter them below.
    return generator.generate(CMSProcessableByteArray(xz), true).encoded
  }

  private class LocalFeed(private val feed: ByteArray) : ToolboxFeed() {
    override val isNightlyFeedEnabled get() = true
    override suspend fun getAuthorizationToken() = "token"
    override fun downloadFeed(uri: URI, token: String?): ByteArray {
      assertEquals("token", token)
      return feed
    }
  }

  /** From a signed, XZ-packed feed, the nightly builds of the target's OS, package type and CPU are listed, each with the
   *  temporary download address the package URL redirects to; a feed whose signed content was altered is refused. */
  @Test
  fun nightlyBuildsOfTheTarget(): Unit = runBlocking {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      val query = exchange.requestURI.query
      exchange.responseHeaders.add("Location", "https://download.example${exchange.requestURI.path}?tempToken=${if (query == "generateTemporaryUrl=true") "1" else "0"}")
      // Without the bearer token the answer is 401 instead of the 307 redirect; -1 sends no body.
      exchange.sendResponseHeaders(if (exchange.requestHeaders.getFirst("Authorization") == "Bearer token") 307 else 401, -1)
      exchange.close()
    }
    server.start()
    try {
      val base = "http://127.0.0.1:${server.address.port}"
      // Of the four entries only the first matches Linux, x64 and Nightly; the others differ in
      // OS, CPU or quality.
      val json = """{"feed_generation_time":"now","entries":[${entry("linux", "x64", "Nightly", "$base/py.tar.gz")},
        ${entry("windows", "x64", "Nightly", "$base/py.zip")},${entry("linux", "arm64", "Nightly", "$base/py-arm.tar.gz")},
        ${entry("linux", "x64", "Release", "$base/py-release.tar.gz")}]}"""
      val feed = signedFeed(json)
      val ides = LocalFeed(feed).getAvailableIdesFromToolboxFeed(DeployTargetOS(DeployTargetOS.OSKind.Linux, DeployTargetOS.OSArch.X86_64))
      assertEquals(listOf(AvailableIde(IntelliJPlatformProduct.PYCHARM, "253.1", Download("https://download.example/py.tar.gz?tempToken=1"),
                                       "2025.3", "NIGHTLY", ReleaseType.NIGHTLY)), ides)

      // Finds the first offset where the six XZ_MAGIC bytes occur, taken as the start of the
      // packed feed inside the envelope; first throws if there is none.
      val xzStart = (0..feed.size - 6).first { i -> (0 until 6).all { feed[i + it] == XZ_MAGIC[it] } }
      // Changes a byte 20 past that start in a copy, so the original feed stays intact.
      val altered = feed.copyOf().also { it[xzStart + 20] = (it[xzStart + 20] + 1).toByte() }
      // Any exception passes, whether it comes from the signature check or from unpacking.
      assertThrows<Exception> { LocalFeed(altered).getAvailableIdesFromToolboxFeed(DeployTargetOS(DeployTargetOS.OSKind.Linux, DeployTargetOS.OSArch.X86_64)) }
    }
    finally {
      server.stop(0)
    }
  }

  private companion object {
    val XZ_MAGIC = byteArrayOf(0xFD.toByte(), 0x37, 0x7A, 0x58, 0x5A, 0x00)
  }
}
