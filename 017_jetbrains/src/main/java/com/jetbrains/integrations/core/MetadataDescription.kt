package com.jetbrains.integrations.core

import com.jetbrains.tests.specification.MetadataProvider

/**
 * Describes specific metadata properties to be used in TMS API.
 */
public interface MetadataDescription {

    /**
     * Get the numeric TMS id from metadata.
     *
     * @param metadataProvider The metadata provider to read metadata from
     * @return The numeric TMS id value
     */
    public fun getNumericTmsId(metadataProvider: MetadataProvider): Int? = null

    /**
     * Gets a set of metadata keys to ignore, when generating the metadata section on tests.
     *
     * Default implementation returns empty set
     */
    public val tmsHiddenMetadataKeys: Set<String> get() = emptySet()

    /**
     * Gets a display label for a metadata field name.
     *
     * Default implementation returns the name unchanged.
     *
     * @param metadataName The raw metadata key
     * @return The display label
     */
    public fun getCaseFieldLabel(metadataName: String): String = metadataName

    /**
     * Checks if a metadata field should be displayed as a custom case field.
     *
     * @return `true` if the metadata field should be treated as a case field, `false` otherwise
     */
    public fun isCaseField(metadataName: String): Boolean = true

    /**
     * Get the preconditions from metadata.
     *
     * @param metadataProvider The metadata provider to read metadata from
     * @return The preconditions value
     */
    public fun getPreconditions(metadataProvider: MetadataProvider): String? = null

    /**
     * Get the expected result from metadata.
     *
     * @param metadataProvider The metadata provider to read metadata from
     * @return The expected result value
     */
    public fun getExpectedResult(metadataProvider: MetadataProvider): String? = null
}
