/*
 * Lets tool windows be extracted in projector-stealing mode, but only for a controller session and
 * only when the tool window id is in a fixed set of names.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelExtractor
import org.jetbrains.annotations.TestOnly

class UnattendedHostToolWindowProjectorStealingExtractor : ToolWindowViewModelExtractor {
  companion object {
    /**
     * Ids are matched exactly and case-sensitively by contains.
     */
    @get:TestOnly
    val supportedToolWindows: Set<String> = setOf(
      "Services",
      "CMake",
      "Messages",
      "Ant",
      "Persistence",
      "Database",
      "Profiler",
      "Packages",
      "Endpoints",
      "Spring",
      "Git",
      "Commit",
      "Coverage",
      "Profiler",
      "Build",
      "Jupyter",
    )
  }
  override fun getMode(): ToolWindowExtractorMode {
    return ToolWindowExtractorMode.PROJECTOR_STEALING
  }

  override fun isApplicable(toolWindowId: String, session: ClientProjectSession): Boolean {
    // Sessions that are not the controller never qualify, whatever the tool window.
    if (!session.isController) {
      return false
    }
    return supportedToolWindows.contains(toolWindowId)
  }
}
