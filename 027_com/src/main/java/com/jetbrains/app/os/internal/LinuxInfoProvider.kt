/*
 * Builds a LinuxInfo from the distribution details and the glibc version. Distribution details
 * come from a fixed chain of release files, each parsed line by line with regexes, and the first
 * source that returns a result wins. If no source returns a result, unknownLinuxDistroInfo is
 * used. The glibc version is read once, lazily, through JNA from the C library, and is "0" when
 * not on Linux or when the call fails.
 */
package com.jetbrains.app.os.internal

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.info
import com.jetbrains.app.logger.tag
import com.jetbrains.app.logger.warn
import com.jetbrains.app.os.LinuxDistroInfo
import com.jetbrains.app.os.LinuxInfo
import com.jetbrains.app.os.Os
import com.jetbrains.app.os.unknownLinuxDistroInfo
import com.sun.jna.Library
import com.sun.jna.Native
import java.io.File

internal object LinuxInfoProvider {
  private val LOG = Logger.tag("LinuxInfoProvider")

  fun getLinuxInfo(): LinuxInfo =
    LinuxInfo(getDistroInfo(), glibcVersion)

  private fun getDistroInfo(): LinuxDistroInfo {
    // Sources are tried in this order: /etc/os-release, then /usr/lib/os-release, then
    // /etc/lsb-release. A file that exists but has no ID line still stops the chain, because it
    // yields info with id "unknown".
    val chain = arrayOf(EtcOsReleaseSource, UrsLibOsReleaseSource, LsbReleaseSource)
    return chain
      .firstNotNullOfOrNull { it.collectDistroInfo() }
      ?: unknownLinuxDistroInfo
  }

  interface LinuxDistroInfoProvider {
    fun collectDistroInfo(): LinuxDistroInfo?
  }

  /**
   * Matches dot-separated digit groups that end in a digit, so VERSION_ID="22.04" captures "22.04"
   * and VERSION_ID=12 captures "12".
   */
  private const val versionRegex = "(\\d+\\.?)*\\d+"
  /**
   * Each pattern is anchored at the start of the line and allows an optional quote, so ID=ubuntu
   * and ID="ubuntu" both capture "ubuntu". The anchor also keeps ^ID= from matching VERSION_ID
   * lines.
   */
  private val EtcOsReleaseSource = RegexLinuxDistroInfoProvider(
    filename = "/etc/os-release",
    idRegex = Regex("^ID=\"?([^\"]*)\"?"),
    versionRegex = Regex("^VERSION_ID=\"?($versionRegex)\"?"),
    nameRegex = Regex("^NAME=\"?([^\"]*)\"?"),
    prettyNameRegex = Regex("^PRETTY_NAME=\"?([^\"]*)\"?"),
  )

  /**
   * Uses the data-class copy, so only the path differs from the /etc/os-release parser.
   */
  private val UrsLibOsReleaseSource = EtcOsReleaseSource.copy(filename = "/usr/lib/os-release")

  /**
   * With no name patterns, name stays "" and prettyName falls back to that same "".
   */
  private val LsbReleaseSource = RegexLinuxDistroInfoProvider(
    filename = "/etc/lsb-release",
    idRegex = Regex("^DISTRIB_ID=\"?([^\"]*)\"?"),
    versionRegex = Regex("^DISTRIB_RELEASE=\"?($versionRegex)\"?"),
    nameRegex = null,
    prettyNameRegex = null,
  )

  private data class RegexLinuxDistroInfoProvider(
    private val filename: String,
    private val idRegex: Regex,
    private val versionRegex: Regex,
    private val nameRegex: Regex?,
    private val prettyNameRegex: Regex?,
  ) : LinuxDistroInfoProvider {
    // Each field takes group 1 from the first line that matches, or a default if none does. A
    // missing file or any read exception returns null, so the chain moves on to the next source.
    override fun collectDistroInfo(): LinuxDistroInfo? {
      val distributionFile = File(filename)
      if (distributionFile.exists()) {
        try {
          val lines = distributionFile.readLines()
          val id = lines.firstNotNullOfOrNull { extractId(it) } ?: "unknown"
          val version = lines.firstNotNullOfOrNull { extractVersion(it) } ?: ""
          val name = lines.firstNotNullOfOrNull { extractName(it) } ?: ""
          val prettyName = lines.firstNotNullOfOrNull { extractPrettyName(it) } ?: name
          val info = LinuxDistroInfo(id, version, name, prettyName)
          LOG.info("Linux distribution according to $filename: $info")
          return info
        } catch (_: Exception) {
          return null
        }
      }

      return null
    }

    fun extractId(line: String): String? = idRegex.match(line)
    fun extractVersion(line: String): String? = versionRegex.match(line)
    fun extractName(line: String): String? = nameRegex.match(line)
    fun extractPrettyName(line: String): String? = prettyNameRegex.match(line)

    // A null regex gives null, and the caller then substitutes its default.
    private fun Regex?.match(line: String): String? = this?.find(line)?.groupValues?.getOrNull(1)
  }

  /**
   * This is computed on first access only. Catching Throwable also covers link errors raised while
   * loading libc.
   */
  private val glibcVersion: String by lazy {
    if (!Os.isLinux()) {
      "0"
    } else {
      try {
        val libc = Native.load("c", LibC::class.java)
        libc.gnu_get_libc_version()
      } catch (e: Throwable) {
        LOG.warn("Unable to get glibc version", e)
        "0"
      }
    }
  }

  private interface LibC : Library {
    fun gnu_get_libc_version(): String
  }
}
