/*
 * Clears a session's conference-joined and joining-call flags by setting both to false.
 */
package com.jetbrains.rd.platform.codeWithMe.telephony

internal class TelephonySessionCleanup(private val session: TelephonySession) {
  suspend fun execute() {
    session.conferenceJoined.set(false)
    session.joiningCall.set(false)
  }
}
