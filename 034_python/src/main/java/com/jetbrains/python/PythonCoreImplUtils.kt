package com.jetbrains.python

import com.intellij.openapi.diagnostic.Logger
import com.intellij.python.community.helpersLocator.PythonHelpersLocator
import java.nio.file.Path

internal val LOG = Logger.getInstance(PythonProHelpersLocator::class.java)

internal object PythonCoreImplUtils {
  /**
   * The folder of [moduleName] beside the folder that [locator]'s classes load from, with [relativePath] appended;
   * null when those classes come from no folder or jar.
   */
  @JvmStatic
  fun findPath(locator: PythonHelpersLocator, moduleName: String, relativePath: String): Path? {
    val classes = locator.javaClass.protectionDomain.codeSource?.location ?: return null
    val root = Path.of(classes.toURI()).parent ?: return null
    return Path.of(root.resolve(moduleName).toString() + relativePath)
  }
}
