package com.jetbrains.rdserver.findUsages

import com.intellij.openapi.diagnostic.Logger

/**
 * Shared by the whole package under BackendUsageFilteringManager's logger category.
 */
internal val LOG = Logger.getInstance(BackendUsageFilteringManager::class.java)
