/*
 * Adds source-directory import options to the base TestRail integration settings. The first five
 * constructor parameters pass unchanged to the parent, and the rest are kept here.
 */
package com.jetbrains.integrations.testrail.imports.settings

import com.jetbrains.integrations.testrail.TestRailConnectionSettings
import java.nio.file.Path

/**
 * Defaults give four-space indentation and no force flag, with all custom fields kept as metadata
 * and null values left out.
 */
class ExtendedTestRailIntegrationSettings(
    connectionSettings: TestRailConnectionSettings,
    projectId: Int? = null,
    destinationPackage: String? = null,
    customFieldRules: CustomFieldRules = CustomFieldRules.ALL_AS_METADATA,
    includeNullMetadataValues: Boolean = false,
    val sourceDir: Path,
    val force: Boolean = false,
    private val generateBom: Boolean = true,
    val indentWith: Char = ' ',
    val indentAmount: Int = 4
) : TestRailIntegrationSettings(
    connectionSettings,
    projectId,
    destinationPackage,
    customFieldRules,
    includeNullMetadataValues
) {
}
