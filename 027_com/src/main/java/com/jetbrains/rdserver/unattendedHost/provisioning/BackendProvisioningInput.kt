/*
 * Reads the backend provisioning settings from JVM system properties and checks them into one
 * immutable record. Any bad value stops the process by throwing through invalid().
 * fromSystemProperties fetches each property, requires paths to be absolute and normalized, and
 * requires the system and plugins directories to exist without being symbolic links. The server
 * URL is reduced to its scheme, host, port and path.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import com.intellij.openapi.application.PathManager
import java.net.URI
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path

internal data class BackendProvisioningInput(
  val serverUrl: URI,
  val credentialsFile: Path,
  val runId: String,
  val resultFile: Path,
  val appType: String,
  val managedVmOptionsConfigPath: Path,
  val systemPath: Path,
  val pluginsPath: Path,
) {
  companion object {
    private const val PROPERTY_PREFIX = "jetbrains.tbe.backendProvisioning."

    /**
     * Checks run in source order, so the first failing property decides the message; a missing
     * serverUrl is reported before a bad credentialsFile.
     */
    fun fromSystemProperties(): BackendProvisioningInput {
      val serverUrl = parseServerUrl(requiredProperty(PROPERTY_PREFIX + "serverUrl"))
      val credentialsFile = requiredProperty(PROPERTY_PREFIX + "credentialsFile").requireAbsolutePath("credentialsFile")
      val runId = requiredProperty(PROPERTY_PREFIX + "runId")
      // The limit counts characters: 256 passes, 257 fails.
      if (runId.length > 256) {
        invalid("runId is too long")
      }
      val resultFile = requiredProperty(PROPERTY_PREFIX + "resultFile").requireAbsolutePath("resultFile")
      val appType = requiredProperty("jetbrains.tbe.appType")
      val managedVmOptionsConfigPath =
        requiredProperty(PROPERTY_PREFIX + "managedVmOptionsConfigPath").requireAbsolutePath("managedVmOptionsConfigPath")
      val systemPath = requiredProperty("idea.system.path").requireAbsolutePath("idea.system.path")
        .requireExistingDirectory("idea.system.path")
      val pluginsPath = requiredProperty("idea.plugins.path").requireAbsolutePath("idea.plugins.path")
        .requireExistingDirectory("idea.plugins.path")
      // Path.startsWith compares whole name elements, so /opt/ide-plugins is not treated as under
      // /opt/ide.
      val ideHome = Path.of(PathManager.getHomePath()).toAbsolutePath().normalize()
      if (pluginsPath.startsWith(ideHome)) {
        invalid("idea.plugins.path must not be located under the IDE home")
      }
      // NOFOLLOW_LINKS makes a dangling symbolic link count as an existing file here.
      if (Files.exists(resultFile, LinkOption.NOFOLLOW_LINKS)) {
        invalid("resultFile must not exist")
      }
      // The parent of an absolute, normalized path is null only for a root such as /.
      resultFile.parent?.requireExistingDirectory("resultFile parent") ?: invalid("resultFile must have a parent directory")

      return BackendProvisioningInput(
        serverUrl = serverUrl,
        credentialsFile = credentialsFile,
        runId = runId,
        resultFile = resultFile,
        appType = appType,
        managedVmOptionsConfigPath = managedVmOptionsConfigPath,
        systemPath = systemPath,
        pluginsPath = pluginsPath,
      )
    }

    /**
     * A missing value and an all-whitespace value fail the same way.
     */
    private fun requiredProperty(name: String): String =
      System.getProperty(name)?.trim().orEmpty().ifEmpty { invalid("Missing required property: $name") }

    /**
     * Any exception from Path.of is turned into INVALID_INPUT; normalize drops . and .. elements,
     * so /a/b/../c becomes /a/c.
     */
    private fun String.requireAbsolutePath(name: String): Path {
      val path = try {
        Path.of(this)
      }
      catch (_: Throwable) {
        invalid("Invalid $name path")
      }
      if (!path.isAbsolute) {
        invalid("$name must be absolute")
      }
      return path.normalize()
    }

    /**
     * Only the last path element is tested for being a link.
     */
    private fun Path.requireExistingDirectory(name: String): Path {
      if (Files.isSymbolicLink(this)) {
        invalid("$name must not be a symbolic link")
      }
      if (!Files.isDirectory(this, LinkOption.NOFOLLOW_LINKS)) {
        invalid("$name must be an existing directory")
      }
      return try {
        toRealPath(LinkOption.NOFOLLOW_LINKS)
      }
      catch (_: Throwable) {
        invalid("Cannot resolve $name")
      }
    }

    internal fun parseServerUrl(value: String): URI {
      val uri = try {
        URI(value)
      }
      catch (_: Throwable) {
        invalid("Invalid serverUrl")
      }
      // host is null for opaque or registry-based URIs such as mailto:x.
      if (!uri.isAbsolute || uri.host.isNullOrBlank()) {
        invalid("serverUrl must be absolute and contain a host")
      }
      if (uri.userInfo != null || uri.fragment != null || uri.query != null) {
        invalid("serverUrl must not contain userinfo, query, or fragment")
      }
      val scheme = uri.scheme.lowercase()
      val secure = scheme == "https"
      val localDevelopment = scheme == "http" && uri.host.isLoopbackHost()
      if (!secure && !localDevelopment) {
        invalid("serverUrl must use HTTPS; HTTP is allowed only for loopback")
      }
      val normalizedPath = uri.path.trimEnd('/').takeIf { it.isNotEmpty() }
      return URI(scheme, null, uri.host, uri.port, normalizedPath, null, null)
    }
  }
}
