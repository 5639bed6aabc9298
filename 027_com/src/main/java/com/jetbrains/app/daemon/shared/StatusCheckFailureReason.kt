package com.jetbrains.app.daemon.shared

/**
 * Why a [StatusCheck] failed.
 *
 * [failFast] is `false` for connection-level failures (timeouts, a missing or failing socket, a
 * connection closed early) and `true` for an unexpected response or any other failure.
 */
enum class StatusCheckFailureReason(val failFast: Boolean) {
  /** The HTTP request timed out. */
  REQUEST_TIMEOUT(failFast = false),

  /** The socket file does not exist — nothing is listening. */
  SOCKET_MISSING(failFast = false),

  /** The socket exists but the connection was refused or otherwise failed. */
  SOCKET_ERROR(failFast = false),

  /** The connection did not complete within the establishment timeout. */
  CONNECT_TIMEOUT(failFast = false),

  /** The connection was closed before a response was fully read. */
  CLOSED_PREMATURELY(failFast = false),

  /** A non-2xx response. */
  HTTP_ERROR(failFast = true),

  /** A 2xx response whose body could not be parsed as the expected status document. */
  MALFORMED_BODY(failFast = true),

  /** Any other failure. */
  OTHER(failFast = true),
}
