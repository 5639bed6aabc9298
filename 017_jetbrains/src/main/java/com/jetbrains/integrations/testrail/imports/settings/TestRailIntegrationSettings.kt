/*
 * Holds the settings for a TestRail import and decides how a case's custom fields turn into tags
 * and metadata. The customFieldRules value picks the path. BOOLEANS_AS_TAGS sends true Boolean
 * fields to tags and all other fields to metadata. ALL_AS_METADATA sends every field to metadata,
 * and NONE exposes neither. Both helpers drop the step-content keys, order their keys naturally
 * and return unmodifiable results.
 */
package com.jetbrains.integrations.testrail.imports.settings

import com.codepine.api.testrail.model.Case
import com.jetbrains.collections.toUnmodifiableMap
import com.jetbrains.collections.toUnmodifiableSet
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.testrail.TestRailConnectionSettings
import com.jetbrains.integrations.testrail.model.KEY_CASE_CUSTOM_EXPECTED
import com.jetbrains.integrations.testrail.model.KEY_CASE_CUSTOM_GOALS
import com.jetbrains.integrations.testrail.model.KEY_CASE_CUSTOM_MISSION
import com.jetbrains.integrations.testrail.model.KEY_CASE_CUSTOM_PRECONDS
import com.jetbrains.integrations.testrail.model.KEY_CASE_CUSTOM_STEPS
import com.jetbrains.integrations.testrail.model.KEY_CASE_CUSTOM_STEPS_SEPARATED

open class TestRailIntegrationSettings(
    override val connection: TestRailConnectionSettings,
    val projectId: Int? = null,
    val destinationPackage: String? = null,
    val customFieldRules: CustomFieldRules = CustomFieldRules.ALL_AS_METADATA,
    val includeNullMetadataValues: Boolean = false
) : IntegrationSettings {
    /**
     * The identity predicate keeps only keys whose value is true. For example, {"smoke": true,
     * "slow": false, "owner": "x"} gives {"smoke"}.
     */
    val Case.tags: Set<String>
        get() = if (customFieldRules == CustomFieldRules.BOOLEANS_AS_TAGS) {
            customFields.tags { it }
        } else {
            emptySet()
        }

    val Case.metadata: Map<String, String?>
        get() = when (customFieldRules) {
            // Booleans are left out here because this mode turns them into tags instead. Nulls
            // pass only when includeNullMetadataValues is set, and they stay null after the
            // toString transform.
            CustomFieldRules.BOOLEANS_AS_TAGS -> customFields.metadata({ (includeNullMetadataValues || it != null) && it !is Boolean }) { it?.toString() }
            CustomFieldRules.ALL_AS_METADATA -> customFields.metadata({ includeNullMetadataValues || it != null }) { it?.toString() }
            CustomFieldRules.NONE -> mapOf()
        }

    private companion object {
        /**
         * Names of the fields holding case step content in TestRail fields that should not be exposed as tags or metadata.
         */
        @Deprecated(message = "Datasets have a separate 'steps' field")
        private val CASE_STEP_KEYS = setOf(
            KEY_CASE_CUSTOM_STEPS, KEY_CASE_CUSTOM_STEPS_SEPARATED,
            KEY_CASE_CUSTOM_PRECONDS, KEY_CASE_CUSTOM_MISSION, KEY_CASE_CUSTOM_GOALS,
            KEY_CASE_CUSTOM_EXPECTED
        )

        /**
         * Keys that fail the predicate or name step content are skipped. The sorted map orders the
         * result by key.
         */
        @Suppress("DEPRECATION")
        private fun <V, R> Map<String, V>.metadata(predicate: (V) -> Boolean, transform: (V) -> R): Map<String, R> =
            sortedMapOf<String, R>().apply {
                this@metadata.forEach { (key, value) ->
                    if (predicate(value) && key !in CASE_STEP_KEYS) put(key, transform(value))
                }
            }.toUnmodifiableMap()

        /** Only keys holding a Boolean value accepted by [predicate] become tags. */
        @Suppress("DEPRECATION")
        private fun Map<String, Any?>.tags(predicate: (Boolean) -> Boolean): Set<String> =
            sortedSetOf<String>().apply {
                addAll(this@tags.keys)
                // Step keys are removed before values are looked up, so a Boolean step field never
                // becomes a tag.
                removeAll(CASE_STEP_KEYS)
                // Each key's value is read from the source map. A null or non-Boolean value drops
                // the key.
                retainAll { key ->
                    val value = this@tags[key]
                    value is Boolean && predicate(value)
                }
            }.toUnmodifiableSet()
    }
}
