package com.jetbrains.app.daemon.shared

/**
 * Outcome of a status check: [Ok] with the process details that were reported, or [Failed]
 * with the reason the check did not succeed.
 */
sealed interface StatusCheck {
  /**
   * processToken may be null, while pid and version are always set.
   */
  data class Ok(
    val pid: Long,
    val processToken: String?,
    val version: String,
  ) : StatusCheck

  data class Failed(val reason: StatusCheckFailureReason) : StatusCheck
}
