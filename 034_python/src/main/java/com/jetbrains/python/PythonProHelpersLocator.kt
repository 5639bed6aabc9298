package com.jetbrains.python

import com.intellij.python.community.helpersLocator.PythonHelpersLocator
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread

import java.nio.file.Files
import java.nio.file.Path

// /helpers_pro should always contain this folder
private const val EXPECTED_PRO_HELPER_PACKAGE = "jupyter_debug"

class PythonProHelpersLocator : PythonHelpersLocator {
  fun getRoot(): Path? =
    /** Path corresponds the one defined in [getHelpersRoot] for core module
     * See [assertHelpersProLayout] for check */
    assertHelpersProLayout(getExpectedHelpersProRootLocation()).normalize()

  /** We load from a real module for helpers-core, and from a fixed path for helpers-pro */
  @RequiresBackgroundThread
  override fun getHelpersRoot(moduleName: String, relativePath: String): Path =
    if (moduleName == "intellij.python.helpers") {
      super.getHelpersRoot(moduleName, relativePath)
    }
    else {
      // Any other module goes through findPath, and a null result fails here with
      // NullPointerException instead of being returned.
      PythonCoreImplUtils.findPath(this, moduleName, relativePath)!!
    }

  @RequiresBackgroundThread
  private fun assertHelpersProLayout(root: Path): Path {
    if (Files.notExists(root)) {
      LOG.error("Helpers pro root does not exist $root")
    }
    // Both checks only report through LOG, then the same root is returned.
    LOG.assertTrue(Files.exists(root.resolve(EXPECTED_PRO_HELPER_PACKAGE)), "No '$EXPECTED_PRO_HELPER_PACKAGE' inside $root")
    return root
  }

  /**
   * Assuming that all pro helpers are located in "intellij/out/python/helpers-pro/", but we are in "intellij.python.helpers.pro",
   * let's evaluate this relative path
   */
  private fun getExpectedHelpersProRootLocation(): Path {
    // The "/.." steps out of the module's own directory into the sibling helpers-pro folder;
    // getRoot normalizes the result.
    return getHelpersRoot("intellij.python.helpers.pro", "/../python/helpers-pro")
  }
}
