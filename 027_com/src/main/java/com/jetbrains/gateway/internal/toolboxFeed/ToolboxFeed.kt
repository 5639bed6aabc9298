/*
 * Finds nightly and dev IDE builds for a deploy target by reading a signed, XZ-compressed JSON
 * feed and turning the matching entries into AvailableIde values. The target's OS and CPU arch are
 * first mapped to the feed's own strings, then a bearer token is taken from the registered
 * providers. The feed is downloaded, its signature checked and unwrapped, then decompressed and
 * parsed, and the entries are filtered. Each kept entry gets its temporary download URL resolved
 * concurrently. Every unmet precondition yields an empty list, and the open members let subclasses
 * replace the registry flag, the token lookup, the download and the URL resolution.
 */
package com.jetbrains.gateway.internal.toolboxFeed

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.orNull
import com.intellij.util.net.PlatformHttpClient
import com.intellij.util.withQuery
import com.jetbrains.gateway.internal.GatewayCoreRegistry
import com.jetbrains.gateway.ssh.AvailableIde
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.Download
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.gateway.ssh.ReleaseType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import org.tukaani.xz.XZInputStream
import tools.jackson.databind.json.JsonMapper
import tools.jackson.databind.node.ArrayNode
import tools.jackson.databind.node.JsonNodeFactory
import tools.jackson.databind.node.ObjectNode
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpResponse

open class ToolboxFeed {

    /**
     * Reads the signed nightly feed and returns the nightly/dev IDE builds matching the target OS, package type and CPU arch.
     */
    suspend fun getAvailableIdesFromToolboxFeed(deployTargetOs: DeployTargetOS): List<AvailableIde> {
        // All work runs on the IO dispatcher because the HTTP calls and decompression block; the
        // labelled return@withContext exits are what make each early failure produce an empty
        // list.
        return withContext(Dispatchers.IO) {
            if (!isNightlyFeedEnabled) {
                LOG.debug("Fetching nightly feeds from toolbox is disabled in registry")
                return@withContext emptyList()
            }

            // The pair gives the feed's package os and package type; a null pair marks an
            // unsupported target. Windows always maps to zip even when the registry enables it,
            // and macOS maps to dmg only when mac deploy is enabled.
            val (requiredOs, requiredPackageType) = when (deployTargetOs.osKind) {
                DeployTargetOS.OSKind.Windows -> {
                    if (GatewayCoreRegistry.isWindowsDeployEnabled) {
                        LOG.info("Windows deployment enabled, but feed most likely only has NSIS installers while we only support ZIP ones.")
                    }
                    "windows" to "zip"
                }
                DeployTargetOS.OSKind.Linux -> "linux" to "tar.gz"
                DeployTargetOS.OSKind.MacOs -> if (GatewayCoreRegistry.isMacDeployEnabled) ("mac" to "dmg") else (null to null)
                DeployTargetOS.OSKind.Unknown -> {
                    null to null
                }
            }
            // Only requiredOs is checked, because every branch sets both values of the pair to
            // null together.
            if (requiredOs == null) {
                LOG.info("Unsupported deploy target os '" + deployTargetOs.osKind + "', will not try toolbox nightly feed.")
                return@withContext emptyList()
            }

            // Any other arch ends the lookup with an empty list, so no token is requested and no
            // download is made.
            val requiredCpuArch = when (deployTargetOs.osArch) {
                DeployTargetOS.OSArch.X86_64 -> "x64"
                DeployTargetOS.OSArch.ARM_64 -> "arm64"
                else -> {
                    LOG.info("Unknown target arch: " + deployTargetOs.osArch)
                    return@withContext emptyList()
                }
            }

            val authToken = getAuthorizationToken()
            if (authToken == null) {
                LOG.info("Auth token for toolbox feed is not available, skipping toolbox nightly feed")
                return@withContext emptyList()
            }

            // Only macOS on arm64 reads the separate arm feed; Linux arm64 reads the main feed and
            // relies on the cpu_arch filter below.
            val isMacOsArm = deployTargetOs.osKind == DeployTargetOS.OSKind.MacOs && deployTargetOs.osArch == DeployTargetOS.OSArch.ARM_64
            val uri = if (isMacOsArm) secureNightlyArmFeedUri else secureNightlyFeedUri
            val feed = downloadAndParseFeed(uri, authToken)
            val feedGenerationTime = feed.get("feed_generation_time")?.asString()
            LOG.info("Loaded Toolbox Feed from $uri feed_generation_time=$feedGenerationTime")

            // A missing or non-array entries field becomes an empty array, so the call returns an
            // empty list instead of failing.
            val entries = feed.get("entries") as? ArrayNode ?: JsonNodeFactory.instance.arrayNode()

            // An entry is skipped by returning null; each kept entry becomes a Deferred that
            // starts at once. For example, a Linux x86_64 target keeps an entry with package os
            // "linux", type "tar.gz", quality "Nightly" and cpu_arch $eq "x64".
            val ideDeferred = entries.mapNotNull { node ->
                when {
                    node["package"]?.get("os")?.asString() != requiredOs -> return@mapNotNull null
                    node["package"]?.get("type")?.asString() != requiredPackageType -> return@mapNotNull null
                    node["quality"]?.get("name")?.asString() !in listOf("Nightly", "Dev") -> return@mapNotNull null
                    // The arch is read from the "$eq" key under requirements.cpu_arch, so entries
                    // that state their arch any other way are dropped.
                    node["package"]?.get("requirements")?.get("cpu_arch")?.get("\$eq")?.asString() != requiredCpuArch -> return@mapNotNull null
                    node["package"]?.get("url")?.asString() == null -> return@mapNotNull null
                    node["intellij_platform"]?.get("product_code")?.asString() == null -> return@mapNotNull null
                }

                // Plain indexing is safe here because the last filter already proved product_code
                // is present.
                val productCode = node["intellij_platform"]["product_code"].asString()
                // Unknown product codes and products hidden from Gateway are dropped, not
                // reported.
                val product = IntelliJPlatformProduct.fromProductCode(productCode) ?: return@mapNotNull null //not detected
                if (!product.showInGateway) return@mapNotNull null

                // Unlike the filters, a missing build or version, or a failed URL resolution,
                // throws inside the Deferred, and awaitAll then fails the whole call.
                async(Dispatchers.IO) {
                    val build = node["build"]?.asString() ?: error("Missing build in $node")
                    val url = fetchTemporaryDownloadUrl(node["package"]["url"].asString(), authToken)
                    val download = Download(url.toString())
                    val version = node["version"]?.asString() ?: error("Missing version in $node")
                    AvailableIde(product, build, download, version, "NIGHTLY", ReleaseType.NIGHTLY)
                }
            }

            // Results keep the order of the feed entries, whatever order the downloads finish in.
            ideDeferred.awaitAll()
        }
    }

    /**
     * Requests [url] with query parameter 'generateTemporaryUrl' set to true and returns the signed temporary URL
     * from the Location header of the 307 response.
     */
    protected open suspend fun fetchTemporaryDownloadUrl(url: String, token: String): String {
        return withContext(Dispatchers.IO) {
            val inputUri = URI(url)
            // The request asks the server for a temporary signed URL instead of the file itself.
            val generateTemporaryUrl = inputUri.withQuery("generateTemporaryUrl=true")
            LOG.info("Generating temporary url for $generateTemporaryUrl")

            PlatformHttpClient.clientBuilder()
                .followRedirects(HttpClient.Redirect.NEVER) // the Location header of the redirect is read instead
                .build().use { client ->
                    val request = PlatformHttpClient.requestBuilder(generateTemporaryUrl)
                        .header("Authorization", "Bearer $token")
                        .build()

                    // The body is discarded, since only the status code and the Location header
                    // are needed.
                    val response = client.send(request, HttpResponse.BodyHandlers.discarding())
                    check(response.statusCode() == 307) { "Generating temporary url should return response code 307, but got ${response.statusCode()} for $generateTemporaryUrl" }
                    val location = response.headers().firstValue("Location").orNull() ?: error("Location header is null in response $generateTemporaryUrl")
                    val tempUrl = URI(location)
                    // The redirect target must be https and carry a tempToken in its query;
                    // otherwise an IllegalStateException reaches the caller through awaitAll.
                    check(tempUrl.scheme == "https") { "Expected https scheme in location response for $generateTemporaryUrl, but got: $tempUrl" }
                    check(tempUrl.query.contains("tempToken")) { "Expected 'tempToken' in location response for $generateTemporaryUrl, but got: $tempUrl" }
                    // Returns the raw header value, not the parsed URI.
                    location
                }
        }
    }

    /**
     * Overridable so a subclass can turn the feed on or off without the registry.
     */
    protected open val isNightlyFeedEnabled: Boolean
        get() = GatewayCoreRegistry.isNightlyFeedEnabled

    /**
     * @param token if not null, will add auth header: `Authorization: Bearer $token`
     */
    protected open fun downloadFeed(uri: URI, token: String?): ByteArray {
        return PlatformHttpClient.client().use {
            val builder = PlatformHttpClient.requestBuilder(uri)

            if (token != null) {
                builder.header("Authorization", "Bearer $token")
            }
            // The feed is read fully into memory as bytes, and the body is asserted non-null.
            PlatformHttpClient.send<ByteArray?>(it, builder.build(), HttpResponse.BodyHandlers.ofByteArray())!!
        }
    }

    /**
     * The order matters: the signature is verified on the downloaded bytes before anything is
     * decompressed or parsed.
     */
    private fun downloadAndParseFeed(uri: URI, authenticationToken: String): ObjectNode {
        val cmsData = downloadFeed(uri, authenticationToken)
        val xzData = ToolboxFeedSignatureManager.unpackAndVerify(cmsData)
        val jsonFeedData = unpackXz(xzData)
        return readTree(jsonFeedData)
    }

    /**
     * @return token of the first registered provider that has one, or null if none of them does.
     */
    protected open suspend fun getAuthorizationToken(): String? {
        // Providers are iterated lazily in extension order, so the ones after the first non-null
        // token are never queried.
        for (provider in GatewayToolboxFeedTokenProvider.EP.lazySequence()) {
            val token = provider.getToken()
            if (token == null) {
                LOG.info("Provider ${provider.javaClass} returned null toolbox feed token (token is not available at this time)")
                continue
            }
            LOG.info("Provider ${provider.javaClass} provided a token for toolbox feed")
            return token
        }
        LOG.info("None of toolbox feed auth token providers returned a token")
        return null
    }

    /**
     * The feed's top level must be a JSON object; an array or scalar throws.
     */
    private fun readTree(rawData: ByteArray): ObjectNode {
        val jsonData = JsonMapper.builder()
            .build()
            .readTree(rawData)
        return jsonData as? ObjectNode ?: error("Unexpected JSON data")
    }

    private fun unpackXz(data: ByteArray): ByteArray {
        // Decompresses the whole stream into memory, closing both streams afterwards.
        return data.inputStream().use { stream -> XZInputStream(stream).use { it.readBytes() } }
    }

    /**
     * The default feed, used for every supported target except macOS arm64, which reads the next
     * one.
     */
    protected val secureNightlyFeedUri: URI = URI("https://secure.feed.example/feeds/v1/nightly.feed.xz.signed")
    protected val secureNightlyArmFeedUri: URI = URI("https://secure.feed.example/feeds/v1/nightly-arm.feed.xz.signed")

    companion object {
        private val LOG = Logger.getInstance(ToolboxFeed::class.java)
    }
}
