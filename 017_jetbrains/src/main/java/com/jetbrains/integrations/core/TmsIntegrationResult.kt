/*
 * Elements an integration call synced, and whether it was canceled.
 */
package com.jetbrains.integrations.core

interface TmsIntegrationResult {
    val syncedTmsElements: List<TmsElement>
    val isCanceled: Boolean
}
