package com.jetbrains.app.os

import com.jetbrains.app.os.internal.LinuxInfoProvider
import com.jetbrains.app.os.internal.WindowsInfoProvider

import java.nio.charset.Charset

/**
 * Sealed interface for platform-specific OS information.
 *
 * This interface provides access to detailed OS information
 * specific to each platform (macOS, Windows, Linux), as well as access
 * to the system charset.
 */
sealed interface AdvancedOsInfo {

    /**
     * Charset used by the system.
     */
    val systemCharset: Charset

    companion object {

        /**
         * Information about the current OS.
         */
        val current: AdvancedOsInfo by lazy {
            // The when covers every Os value, so a new platform won't compile until it is mapped
            // here. A provider is touched only on first access.
            when (Os.current) {
                Os.Mac -> MacInfo
                Os.Windows -> WindowsInfoProvider.getWindowsInfo()
                Os.Linux -> LinuxInfoProvider.getLinuxInfo()
            }
        }

        /**
         * One-line summary, computed once on first access; always null on macOS.
         */
        val currentString: String? by lazy {
            when (Os.current) {
                Os.Mac -> null
                Os.Windows -> WindowsInfoProvider.getWindowsInfo().let {
                    "version=${it.systemVersion}, display_version=${it.systemDisplayVersion}, charset=${it.systemCharset}"
                }

                // The distro name falls back from prettyName to name to "Unknown".
                Os.Linux -> LinuxInfoProvider.getLinuxInfo().let {
                    "glibc=${it.glibcVersion}, distro_id=${it.distroInfo.id}, distro_version=${it.distroInfo.version}, distro_name=${it.distroInfo.prettyName ?: it.distroInfo.name ?: "Unknown"}"
                }
            }
        }
    }
}
