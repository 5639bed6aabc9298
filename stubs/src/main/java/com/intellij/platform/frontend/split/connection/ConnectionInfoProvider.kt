// Stand-in for the IDE host: what the frontend knows of its backend connection; no backend is connected here
package com.intellij.platform.frontend.split.connection

object ConnectionInfoProvider {
  val backendName: String get() = throw IllegalStateException("No backend is connected")
}
