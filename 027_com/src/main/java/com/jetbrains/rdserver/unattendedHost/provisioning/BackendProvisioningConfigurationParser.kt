/*
 * Turns a JSON provisioning body into a BackendProvisioningConfiguration that holds plugin install
 * candidates and VM options. parse decodes the body into DTOs. parseCandidates then reads
 * pluginRules when that list is non-empty, and otherwise falls back to the legacy enabledPlugins
 * list. Rule parsing validates each rule's action, type and single-plugin fields, hands
 * marketplace and internal-repository plugins to their own builders, and keeps only candidates
 * whose final action installs them. Every validation failure goes through fail, so a bad
 * configuration throws instead of returning a partial result.
 */
package com.jetbrains.rdserver.unattendedHost.provisioning

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object BackendProvisioningConfigurationParser {
    private val json =
        Json {
            // Extra fields in the body are skipped rather than failing the decode.
            ignoreUnknownKeys = true
        }

    fun parse(body: String): BackendProvisioningConfiguration {
        // Any decoding error is rethrown as the same parse-failure exception, with the decoder's
        // message appended.
        val dto =
            runCatching {
                json.decodeFromString<ConfigurationDto>(body)
            }.getOrElse {
                fail("Invalid IDE Services configuration: ${it.message}")
            }
        val notifications = dto.notifications
        // A missing notifications, plugins or vmOptions section yields an empty list instead of
        // null.
        return BackendProvisioningConfiguration(
            pluginCandidates = notifications?.plugins?.let(::parseCandidates) ?: emptyList(),
            vmOptions = notifications?.vmOptions?.values ?: emptyList(),
        )
    }

    private fun parseCandidates(plugins: PluginsDto): List<BackendPluginCandidate> {
        val candidates =
            if (plugins.pluginRules.isNotEmpty()) {
                parseRuleCandidates(plugins.pluginRules)
            } else {
                parseLegacyCandidates(plugins.enabledPlugins)
            }
        // Groups candidates by plugin ID and keeps IDs whose candidates are not all equal. For
        // example, ID "a" with one candidate at version "1.0" and another on channel "eap" has two
        // distinct values, so parsing fails and lists "a" among the sorted conflicting IDs.
        val conflictingPluginIds =
            candidates.groupBy(BackendPluginCandidate::pluginId)
                .filterValues { it.distinct().size > 1 }
        if (conflictingPluginIds.isNotEmpty()) {
            fail(
                "Configuration contains conflicting install candidates for " +
                    conflictingPluginIds.keys.sorted().joinToString(),
            )
        }
        // Every candidate left for an ID is now equal to the others, so keeping the first one per
        // ID only drops duplicates.
        return candidates.distinctBy(BackendPluginCandidate::pluginId)
    }

    private fun parseRuleCandidates(rules: List<PluginRuleDto>): List<BackendPluginCandidate> {
        // Keyed by candidate, so a later rule naming an equal candidate overwrites the earlier
        // action: auto-install in rule 0 followed by disable in rule 2 drops that candidate.
        val candidateActions = linkedMapOf<BackendPluginCandidate, String>()
        rules.forEachIndexed { index, rule ->
            val path = "pluginRules[$index]"
            val action = rule.action
            // Every rule's action and type are validated, including rule types that produce no
            // candidates.
            if (action == null || action !in PLUGIN_RULE_ACTIONS) {
                fail("$path has an unknown action")
            }

            if (rule.type !in PLUGIN_RULE_TYPES) {
                fail("$path has an unknown type")
            }
            // Valid types other than single-plugin pass validation but add nothing.
            if (rule.type != SINGLE_PLUGIN_RULE) {
                return@forEachIndexed
            }

            val singleRule =
                rule.singlePluginTypeRule
                    ?: fail("$path has no singlePluginTypeRule")
            if (singleRule.type !in SINGLE_PLUGIN_TYPES) {
                fail("$path has an unknown plugin type")
            }

            val pluginId =
                singleRule.pluginDefinition?.id?.takeIf(String::isNotBlank)
                    ?: fail("$path has no plugin ID")
            // A "bundled" plugin type passes validation but falls to the else branch and yields no
            // candidates.
            val parsedCandidates =
                when (singleRule.type) {
                    INTERNAL_REPOSITORY_PLUGIN -> parseInternalRepositoryRule(singleRule, pluginId, path)
                    MARKETPLACE_PLUGIN -> listOfNotNull(parseMarketplaceRule(singleRule, pluginId, path))
                    else -> emptyList()
                }
            parsedCandidates.forEach { candidate ->
                candidateActions[candidate] = action
            }
        }
        // Only install actions survive, and forced is true only for force-auto-install; restrict,
        // disable and allow map to null and are dropped.
        return candidateActions.mapNotNull { (candidate, action) ->
            if (action in INSTALL_ACTIONS) {
                candidate.copy(forced = action == FORCE_AUTO_INSTALL)
            } else {
                null
            }
        }
    }

    private fun parseInternalRepositoryRule(
        rule: SinglePluginRuleDto,
        pluginId: String,
        path: String,
    ): List<BackendPluginCandidate> {
        // A single rule can add up to two candidates here: one for its channel and one for its
        // version.
        val candidates = mutableListOf<BackendPluginCandidate>()
        rule.channel?.let { channel ->
            val channelId =
                channel.name?.takeIf(String::isNotBlank)
                    ?: fail("$path has an empty channel")
            candidates += BackendPluginCandidate(
                pluginId = pluginId,
                source = TBE_SOURCE,
                version = null,
                channel = channelId,
                forced = false,
            )
        }

        // With no version section, only the channel candidate is returned, or an empty list if
        // there is no channel.
        val version = rule.version ?: return candidates
        when (version.type) {
            SPECIFIC_VERSION -> {
                // A specific version is a JSON object whose string field "name" holds the version
                // ID.
                val versionDefinition =
                    version.version as? JsonObject
                        ?: fail("$path has no version")
                val versionId =
                    versionDefinition.stringOrNull("name")?.takeIf(String::isNotBlank)
                        ?: fail("$path has an empty version")
                candidates += BackendPluginCandidate(
                    pluginId = pluginId,
                    source = TBE_SOURCE,
                    version = versionId,
                    channel = null,
                    forced = false,
                )
            }

            LATEST_VERSION -> {
                candidates += BackendPluginCandidate(
                    pluginId = pluginId,
                    source = TBE_SOURCE,
                    version = null,
                    channel = null,
                    forced = false,
                )
            }

            // "all" adds no version candidate.
            ALL_VERSION -> Unit
            else -> fail("$path has an unknown version type")
        }
        return candidates
    }

    private fun parseMarketplaceRule(
        rule: SinglePluginRuleDto,
        pluginId: String,
        path: String,
    ): BackendPluginCandidate? {
        // Unlike internal-repository rules, a marketplace rule must have a version section.
        val version = rule.version ?: fail("$path has no version")
        return when (version.type) {
            // A custom version must be a non-blank JSON string such as "1.2.3"; a numeric
            // primitive fails the isString check and is reported as empty.
            CUSTOM_VERSION -> {
                val versionId =
                    (version.version as? JsonPrimitive)
                        ?.takeIf(JsonPrimitive::isString)
                        ?.content
                        ?.takeIf(String::isNotBlank)
                        ?: fail("$path has an empty version")
                BackendPluginCandidate(
                    pluginId = pluginId,
                    source = MARKETPLACE_SOURCE,
                    version = versionId,
                    channel = null,
                    forced = false,
                )
            }

            LATEST_VERSION -> {
                BackendPluginCandidate(
                    pluginId = pluginId,
                    source = MARKETPLACE_SOURCE,
                    version = null,
                    channel = null,
                    forced = false,
                )
            }

            // Returning null here lets the caller's listOfNotNull drop the rule.
            ALL_VERSION -> {
                null
            }

            else -> fail("$path has an unknown version type")
        }
    }

    /**
     * Legacy entries are copied field by field; only pluginId is checked, and its list index is
     * used in the error message.
     */
    private fun parseLegacyCandidates(plugins: List<LegacyPluginDto>): List<BackendPluginCandidate> =
        plugins.mapIndexed { index, plugin ->
            val pluginId =
                plugin.pluginId?.takeIf(String::isNotBlank)
                    ?: fail("enabledPlugins[$index] has no pluginId")
            BackendPluginCandidate(
                pluginId = pluginId,
                source = plugin.source,
                version = plugin.version,
                channel = plugin.channel,
                forced = plugin.forced,
            )
        }

    /**
     * Returns null for a missing key, a non-primitive value, or a non-string primitive such as a
     * number.
     */
    private fun JsonObject.stringOrNull(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content

    /**
     * The Nothing return type lets fail sit on the right of an elvis operator or in a when branch.
     */
    private fun fail(message: String): Nothing =
        throw BackendProvisioningException(
            BackendProvisioningErrorCode.CONFIGURATION_PARSE_FAILED,
            message,
        )

    private const val SINGLE_PLUGIN_RULE = "single-plugin"
    private const val INTERNAL_REPOSITORY_PLUGIN = "internal-repo"
    private const val MARKETPLACE_PLUGIN = "marketplace"
    private const val TBE_SOURCE = "TBE"
    private const val MARKETPLACE_SOURCE = "MARKETPLACE"
    private const val FORCE_AUTO_INSTALL = "force-auto-install"
    private const val ALL_VERSION = "all"
    private const val LATEST_VERSION = "latest"
    private const val SPECIFIC_VERSION = "specific"
    private const val CUSTOM_VERSION = "custom"

    /**
     * Install actions are a subset of the accepted actions, so any rule that passes validation can
     * be tested against this set.
     */
    private val INSTALL_ACTIONS =
        setOf(
            "auto-install",
            FORCE_AUTO_INSTALL,
        )

    private val PLUGIN_RULE_ACTIONS =
        INSTALL_ACTIONS +
            setOf(
                "force-restrict",
                "restrict",
                "disable",
                "allow",
            )

    /**
     * Accepted rule types; only single-plugin rules lead to candidates.
     */
    private val PLUGIN_RULE_TYPES =
        setOf(
            "all-plugins",
            INTERNAL_REPOSITORY_PLUGIN,
            SINGLE_PLUGIN_RULE,
            "vendor-plugins",
        )

    /**
     * Accepted plugin kinds inside a single-plugin rule.
     */
    private val SINGLE_PLUGIN_TYPES =
        setOf(
            "bundled",
            INTERNAL_REPOSITORY_PLUGIN,
            MARKETPLACE_PLUGIN,
        )
}
