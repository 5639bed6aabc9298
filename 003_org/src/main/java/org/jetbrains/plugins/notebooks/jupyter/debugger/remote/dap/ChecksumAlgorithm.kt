/*
 * Checksum algorithm choices, each paired with its protocol name string.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote.dap

@Suppress("unused")
enum class ChecksumAlgorithm(val algorithmName: String) {
  MD5("MD5"), SHA1("SHA1"), SHA256("SHA256"), timestamp("timestamp")
}
