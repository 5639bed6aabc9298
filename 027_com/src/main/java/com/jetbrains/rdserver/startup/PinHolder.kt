package com.jetbrains.rdserver.startup

import java.util.concurrent.ConcurrentHashMap

/**
 * The join PIN a connecting client's channel gave, kept per client fingerprint until the decision on the client is made. The
 * PIN shows as one digit per byte.
 */
class PinHolder {
  private val pins = ConcurrentHashMap<String, ByteArray>()

  fun assignPin(clientFingerprint: String, pin: ByteArray) {
    pins[clientFingerprint] = pin
  }

  fun purgeStoredPin(clientFingerprint: String) {
    pins.remove(clientFingerprint)
  }

  /** Empty when the client gave no PIN. */
  fun getPinString(clientFingerprint: String): String =
    pins[clientFingerprint]?.joinToString("") { ((it.toInt() and 0xff) % 10).toString() } ?: ""
}
