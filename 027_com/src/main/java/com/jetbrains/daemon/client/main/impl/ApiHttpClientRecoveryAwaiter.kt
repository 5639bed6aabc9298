/*
 * Suspends until the API HTTP client recovery gate reports recovery.
 */
package com.jetbrains.daemon.client.main.impl

internal suspend fun DaemonClientImpl.awaitApiHttpClientRecovery(timeoutMs: Long) {
  apiHttpClientRecoveryGate.awaitRecovery()
}
