package com.jetbrains.integrations.testrail.imports.settings

/**
 * What the custom fields of an imported TestRail case become.
 */
enum class CustomFieldRules {
    /** Every field that holds no step content is metadata. */
    ALL_AS_METADATA,

    /** Boolean fields that are true are tags; the other fields are metadata. */
    BOOLEANS_AS_TAGS,

    /** No field is kept. */
    NONE
}
