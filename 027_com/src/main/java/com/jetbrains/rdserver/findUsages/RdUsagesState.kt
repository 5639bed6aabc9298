package com.jetbrains.rdserver.findUsages

import com.intellij.usages.Usage

/**
 * Usage store behind a find-usages search; every member suspends, so callers need a coroutine.
 */
interface RdUsagesState {
    /**
     * Clears the stored usages
     */
    suspend fun clearUsages()

    /**
     * Adds [newUsages] to the stored usages
     */
    suspend fun addUsages(newUsages: Collection<Usage>)

    /**
     * Publishes whether a search is in progress
     */
    suspend fun publishSearchInProgress(isSearchInProgress: Boolean)
}
