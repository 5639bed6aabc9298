// Stand-in for the IDE host: opens a folder as a project; here no other project window is opened.
package com.intellij.platform

import com.intellij.ide.impl.OpenProjectTaskBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.projectImport.ProjectOpenProcessor
import java.nio.file.Path

open class PlatformProjectOpenProcessor : ProjectOpenProcessor() {
  open fun doOpenProject(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? = null

  companion object {
    private val INSTANCE = PlatformProjectOpenProcessor()

    @JvmStatic
    fun getInstance(): PlatformProjectOpenProcessor = INSTANCE

    @JvmStatic
    fun getInstanceIfItExists(): PlatformProjectOpenProcessor? = INSTANCE

    /** Attaches the folder to the open project as a module; not done here (one project, its modules fixed): false. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun attachToProject(project: Project, projectDir: Path, callback: com.intellij.projectImport.ProjectOpenedCallback?): Boolean = false

    /** Opens the folder's project (its .idea when there is one). */
    fun OpenProjectTaskBuilder.configureToOpenDotIdeaOrCreateNewIfNotExists(projectDir: Path, projectToClose: Project?) {
      this.projectDir = projectDir
    }
  }
}
