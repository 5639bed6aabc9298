package com.jetbrains.integrations.core.settings

/**
 * Content options for import.
 */
data class ContentOptions(
    val loadSuitesAndCases: Boolean = true,
    val loadTestPlans: Boolean = false,
    val loadTestRuns: Boolean = false
)
