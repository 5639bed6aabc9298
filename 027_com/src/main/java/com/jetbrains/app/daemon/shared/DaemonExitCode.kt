/*
 * Wraps integer process exit statuses in a value type and groups the constants by process role:
 * Main uses 80–89, Launcher uses 40–49 and 92–96, and the companion holds 0, 100 and 101. Equality
 * and hashing depend only on the integer, so any instance built with a listed number matches that
 * constant. toString adds a readable name that name() finds by value. The top-level exitProcess
 * overload ends the JVM with the wrapped integer.
 */
package com.jetbrains.app.daemon.shared

import kotlin.system.exitProcess

/**
 * value is the raw status passed to the operating system, and any Int is accepted without a range
 * check.
 */
class DaemonExitCode(val value: Int) {
  object Main {
    val MAIN_FAILURE = DaemonExitCode(80)
    val SECONDARY_INSTANCE = DaemonExitCode(81)
    val ELEVATED_PRIVILEGES = DaemonExitCode(82)
    val IDLE_EXIT = DaemonExitCode(83)
    val SHUTDOWN = DaemonExitCode(88)
    val DIRECTORIES_FAILURE = DaemonExitCode(84)
    val SERVER_FAILURE = DaemonExitCode(85)
    val SERVER_START_FAILURE = DaemonExitCode(86)
    val SERVER_CONFIGURATION_FAILURE = DaemonExitCode(87)
    val MAIN_PROCESS_INFO_FAILURE = DaemonExitCode(89)
  }

  object Launcher {
    val LAUNCHER_FAILURE = DaemonExitCode(40)
    val FOREIGN_MAIN_PROCESS_HEARTBEAT_UNAVAILABLE = DaemonExitCode(41)
    val TOO_OLD = DaemonExitCode(42)
    val INSTALLATION_FAILURE = DaemonExitCode(43)
    val SECONDARY_INSTALLATION = DaemonExitCode(44)
    val SECONDARY_INSTANCE_INSTALLATION_FAILURE = DaemonExitCode(45)
    val LAUNCH_MAIN_FAILURE = DaemonExitCode(46)
    val MAIN_EXITED = DaemonExitCode(47)
    val MAIN_PROCESS_HEARTBEAT_UNAVAILABLE = DaemonExitCode(48)
    val MAIN_PROCESS_STARTUP_TIMED_OUT = DaemonExitCode(49)
    val INVALID_ARGS = DaemonExitCode(92)
    val UNKNOWN_LOCATION = DaemonExitCode(93)
    val CONNECTION_TIMEOUT = DaemonExitCode(94)
    val CONNECTION_ERROR = DaemonExitCode(95)
    val CONCURRENT_INSTALLATION = DaemonExitCode(96)
  }

  companion object {
    val SUCCESS = DaemonExitCode(0)
    val FAILURE = DaemonExitCode(100)
    val DE_ELEVATION_FAILURE = DaemonExitCode(101)
  }

  /**
   * Compares value against each constant's value in turn and returns the first match, while
   * unlisted numbers such as DaemonExitCode(7) give "UNKNOWN_EXIT_CODE".
   */
  private fun name(): String =
    when(value) {
      SUCCESS.value -> "SUCCESS"
      FAILURE.value -> "FAILURE"
      DE_ELEVATION_FAILURE.value -> "DE_ELEVATION_FAILURE"
      Main.MAIN_FAILURE.value -> "MAIN_FAILURE"
      Main.SECONDARY_INSTANCE.value -> "SECONDARY_INSTANCE"
      Main.ELEVATED_PRIVILEGES.value -> "ELEVATED_PRIVILEGES"
      Main.IDLE_EXIT.value -> "IDLE_EXIT"
      Main.SHUTDOWN.value -> "SHUTDOWN"
      Main.DIRECTORIES_FAILURE.value -> "DIRECTORIES_FAILURE"
      Main.SERVER_FAILURE.value -> "SERVER_FAILURE"
      Main.SERVER_START_FAILURE.value -> "SERVER_START_FAILURE"
      Main.SERVER_CONFIGURATION_FAILURE.value -> "SERVER_CONFIGURATION_FAILURE"
      Main.MAIN_PROCESS_INFO_FAILURE.value -> "MAIN_PROCESS_INFO_FAILURE"
      Launcher.LAUNCHER_FAILURE.value -> "LAUNCHER_FAILURE"
      Launcher.TOO_OLD.value -> "TOO_OLD"
      Launcher.INSTALLATION_FAILURE.value -> "INSTALLATION_FAILURE"
      Launcher.SECONDARY_INSTALLATION.value -> "SECONDARY_INSTALLATION"
      Launcher.SECONDARY_INSTANCE_INSTALLATION_FAILURE.value -> "SECONDARY_INSTANCE_INSTALLATION_FAILURE"
      Launcher.LAUNCH_MAIN_FAILURE.value -> "LAUNCH_MAIN_FAILURE"
      Launcher.MAIN_EXITED.value -> "MAIN_EXITED"
      Launcher.MAIN_PROCESS_HEARTBEAT_UNAVAILABLE.value -> "MAIN_PROCESS_HEARTBEAT_UNAVAILABLE"
      Launcher.FOREIGN_MAIN_PROCESS_HEARTBEAT_UNAVAILABLE.value -> "FOREIGN_MAIN_PROCESS_HEARTBEAT_UNAVAILABLE"
      Launcher.MAIN_PROCESS_STARTUP_TIMED_OUT.value -> "MAIN_PROCESS_STARTUP_TIMED_OUT"
      Launcher.INVALID_ARGS.value -> "INVALID_ARGS"
      Launcher.UNKNOWN_LOCATION.value -> "UNKNOWN_LOCATION"
      Launcher.CONNECTION_TIMEOUT.value -> "CONNECTION_TIMEOUT"
      Launcher.CONNECTION_ERROR.value -> "CONNECTION_ERROR"
      Launcher.CONCURRENT_INSTALLATION.value -> "CONCURRENT_INSTALLATION"
      else -> "UNKNOWN_EXIT_CODE"
    }

  /**
   * Only value is compared, so DaemonExitCode(83) == Main.IDLE_EXIT is true even though they are
   * different instances.
   */
  override fun equals(other: Any?): Boolean = other is DaemonExitCode && value == other.value

  /**
   * Using the value itself as the hash keeps hashing consistent with equals.
   */
  override fun hashCode(): Int = value

  /**
   * For example, Main.IDLE_EXIT prints as "83 (IDLE_EXIT)".
   */
  override fun toString(): String = "$value (${name()})"
}

fun exitProcess(code: DaemonExitCode): Nothing {
  // The argument is an Int, so this resolves to kotlin.system.exitProcess rather than calling
  // itself, and the Nothing return type lets callers use it in expression positions.
  exitProcess(code.value)
}
