/*
 * An extension point through which plugins adjust profiling: they can post-process collected
 * stats, parse sample names that the built-in parser does not recognize, and add their own
 * command-line patcher.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.python.run.CommandLinePatcher

interface PythonProfilerCustomizer {
  companion object {
    val EP_NAME: ExtensionPointName<PythonProfilerCustomizer> = ExtensionPointName.create(
      "com.jetbrains.python.profiler.PythonProfilerCustomizer")
  }

  fun postprocessProfile(project: Project, profile: ProfileStats)

  /**
   * Returns null when the name is not in a format this customizer handles, so the caller moves on
   * to the next customizer.
   */
  fun parseSample(name: String): Sample?

  fun createCommandLinePatcher(): CommandLinePatcher?
}
