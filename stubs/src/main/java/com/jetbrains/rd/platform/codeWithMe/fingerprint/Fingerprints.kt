// Stand-in for the IDE host: the host certificate's fingerprint kept for the launcher (nothing is written here)
package com.jetbrains.rd.platform.codeWithMe.fingerprint

data class HostFingerprint(val fingerprint: String, val updatedTimeMs: Long = 0)

class FingerprintJsonManager {
  fun writeSessionFingerprint(fingerprint: HostFingerprint) {}

  fun startFingerprintTimeUpdates(update: () -> HostFingerprint) {}
}
