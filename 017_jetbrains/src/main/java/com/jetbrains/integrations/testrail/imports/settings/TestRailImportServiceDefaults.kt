/*
 * Derives fallback TestRail URL and user values from this machine's canonical host name and the
 * user.name system property. Both are computed getters with no caching, so every read resolves the
 * local host again.
 */
package com.jetbrains.integrations.testrail.imports.settings

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.logging.Level
import java.util.logging.Logger

object TestRailImportServiceDefaults {

    @Suppress("RegExpRedundantEscape")
    private val IP_ADDRESS_PATTERN = "^(?:\\d+\\.){3}\\d+$".toRegex()
    /**
     * Group 1 is the label before the last dot and group 2 the last label, so ci.example.org gives
     * example and org. A name with no dot never matches.
     */
    private val SECOND_LEVEL_DOMAIN_PATTERN = "(?:^|.+\\.)([^.]+)\\.([^.]+)$".toRegex()

    // Host name of this machine, or null if it resolves only to an IP address or cannot be resolved
    private val canonicalHostName: String?
        get() = try {
            val canonicalHostName = InetAddress.getLocalHost().canonicalHostName
            if (IP_ADDRESS_PATTERN.matches(canonicalHostName)) {
                null
            } else {
                canonicalHostName
            }
        } catch (uhe: UnknownHostException) {
            Logger.getLogger(TestRailImportServiceSettingsFactory::class.java.name).log(Level.WARNING, uhe.message, uhe)
            null
        }

    val defaultTestRailUrl: String?
        get() = canonicalHostName?.let { SECOND_LEVEL_DOMAIN_PATTERN.find(it)?.groupValues?.getOrNull(1) }?.let { "https://$it.testrail.net" }

    val defaultTestRailUser: String?
        get() {
            val hostName = canonicalHostName
            val userName = System.getProperty("user.name")
            return if (hostName == null) {
                userName
            } else {
                val topLevelDomain = SECOND_LEVEL_DOMAIN_PATTERN.find(hostName)?.groupValues?.getOrNull(2)
                val secondLevelDomain = SECOND_LEVEL_DOMAIN_PATTERN.find(hostName)?.groupValues?.getOrNull(1)
                // Without two domain labels, the whole host name is used, for example user@laptop.
                if (secondLevelDomain != null && topLevelDomain != null) {
                    "$userName@$secondLevelDomain.$topLevelDomain"
                } else {
                    "$userName@$hostName"
                }
            }
        }
}
