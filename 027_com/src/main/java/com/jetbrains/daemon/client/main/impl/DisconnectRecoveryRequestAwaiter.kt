/*
 * Suspends until the recovery gate reports that a recovery was requested.
 */
package com.jetbrains.daemon.client.main.impl

internal suspend fun DaemonClientImpl.awaitApiHttpClientRecoveryRequest() {
  apiHttpClientRecoveryGate.awaitRecoveryRequest()
}
