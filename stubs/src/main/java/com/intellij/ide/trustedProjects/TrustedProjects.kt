// Stand-in for the IDE host: the projects the user trusts (kept per folder for this run)
package com.intellij.ide.trustedProjects

import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

object TrustedProjects {
  private val trusted = ConcurrentHashMap<Path, Boolean>()

  @JvmStatic
  fun setProjectTrusted(path: Path, isTrusted: Boolean) {
    trusted[path.toAbsolutePath().normalize()] = isTrusted
  }

  @JvmStatic
  fun isProjectTrusted(path: Path): Boolean = trusted[path.toAbsolutePath().normalize()] == true
}
