/*
 * Builds the download URI for a plugin archive from the server base URL, the backend IDE
 * environment and a plugin candidate. The environment fields, the optional plugin version and
 * source, and the list of update channels become query parameters. Every name and value is
 * percent-encoded, and so is the plugin id in the path.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import java.net.URI
import java.net.URLEncoder

internal object BackendPluginArchiveUrlBuilder {
  fun build(
    serverUrl: URI,
    environment: BackendIdeEnvironment,
    plugin: BackendPluginCandidate,
  ): URI {
    // "Stable" is always requested. Any other channel is added after it, so "EAP" yields
    // channel[]=Stable&channel[]=EAP.
    val channels = when (plugin.channel) {
      null, "Stable" -> listOf("Stable")
      else -> listOf("Stable", plugin.channel)
    }
    val query = buildList {
        // The stored "macOs" is sent as "macOS".
        add("os" to if (environment.os == "macOs") "macOS" else environment.os)
        add("os-version" to environment.osVersion)
        add("arch" to environment.arch)
        add("product" to environment.productCode)
        // Recombines the two stored fields; for example, product "IU" with build "241.1" gives
        // "IU-241.1".
        add("version" to "${environment.productCode}-${environment.build}")
        add("appType" to environment.appType)
        add("build" to environment.build)
        plugin.version?.let { add("pluginVersion" to it) }
        channels.forEach { add("channel[]" to it) }
        plugin.source?.let { add("source" to it) }
        add("ideMode" to environment.ideMode)
      }
      .joinToString("&") { (name, value) -> "${name.encode()}=${value.encode()}" }
    // Trailing slashes are stripped from the base so that a base URL ending in "/" does not
    // produce a double slash before "api".
    return URI("${serverUrl.toString().trimEnd('/')}/api/plugins/${plugin.pluginId.encode()}/archive?$query")
  }

  /**
   * URLEncoder applies form encoding, which turns spaces into '+'. Replacing '+' with "%20" is
   * safe because literal plus signs were already encoded as "%2B".
   */
  private fun String.encode(): String =
    URLEncoder.encode(this, Charsets.UTF_8).replace("+", "%20")
}
