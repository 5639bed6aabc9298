/*
 * Exception for a failed daemon request that keeps its optional status and body; an empty body
 * prints as <empty>.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

class DaemonRequestException(
    val status: Int?,
    val body: String?,
    cause: Throwable?,
) : Throwable(
    "Daemon request failed: status=$status, body=${body?.ifEmpty { "<empty>" }}",
    cause,
) {
    /**
     * True only for status 409; a null status gives false.
     */
    val isServerCancellation: Boolean get() = status == 409
}
