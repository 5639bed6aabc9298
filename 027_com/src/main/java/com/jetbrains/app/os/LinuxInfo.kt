package com.jetbrains.app.os

import java.nio.charset.Charset

/**
 * Linux-specific OS information: the distribution and the glibc version ("0" when unknown).
 */
data class LinuxInfo(
    val distroInfo: LinuxDistroInfo,
    val glibcVersion: String,
) : AdvancedOsInfo {
    override val systemCharset: Charset
        get() = Charset.defaultCharset()
}

/**
 * The Linux distribution as its release file names it.
 */
data class LinuxDistroInfo(
    val id: String,
    val version: String,
    val name: String?,
    val prettyName: String?,
)

/** Used when no release file could be read. */
val unknownLinuxDistroInfo: LinuxDistroInfo = LinuxDistroInfo("unknown", "", null, null)
