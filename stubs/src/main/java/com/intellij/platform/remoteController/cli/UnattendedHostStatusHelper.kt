// Stand-in for the IDE host: facts of the running host for its remote controller
package com.intellij.platform.remoteController.cli

object UnattendedHostStatusHelper {
  /** The runtime's build (java.runtime.version), or null when not known. */
  val jreBuild: String? get() = System.getProperty("java.runtime.version")
}
