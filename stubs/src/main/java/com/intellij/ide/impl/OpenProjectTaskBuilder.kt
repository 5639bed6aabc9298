// Stand-in for the IDE host: the options of opening a project (its tasks run around the opening; the opening processor's choice)
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import com.intellij.projectImport.ProjectOpenProcessor
import java.nio.file.Path

class OpenProjectTask(
  val projectDir: Path?,
  val forceOpenInNewFrame: Boolean,
  val preventIprLookup: Boolean,
  val processorChooser: ((List<ProjectOpenProcessor>) -> ProjectOpenProcessor)?,
  val beforeInitTasks: List<(Project) -> Unit>,
  val beforeOpenTasks: List<(Project) -> Boolean>,
)

class OpenProjectTaskBuilder {
  var projectDir: Path? = null
  var forceOpenInNewFrame: Boolean = false
  var preventIprLookup: Boolean = false
  var processorChooser: ((List<ProjectOpenProcessor>) -> ProjectOpenProcessor)? = null
  var beforeInitTasks: List<(Project) -> Unit> = emptyList()
  var beforeOpenTasks: List<(Project) -> Boolean> = emptyList()

  fun build(): OpenProjectTask = OpenProjectTask(projectDir, forceOpenInNewFrame, preventIprLookup, processorChooser, beforeInitTasks, beforeOpenTasks)
}
