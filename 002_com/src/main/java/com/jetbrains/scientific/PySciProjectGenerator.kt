/*
 * Supplies a Scientific Python project template to the new-project wizard. getSettingsPanel shows
 * a data folder field, getProjectSettings copies its text into PySciNewProjectSettings, and
 * configureProject uses that name to build the folder layout, starter files and a main.py run
 * configuration. Tool windows and documentation wait for project initialization, and opening
 * main.py waits for a later event.
 */
package com.jetbrains.scientific

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBTextField
import com.jetbrains.python.newProject.PythonProjectGenerator
import com.jetbrains.python.remote.PyProjectSynchronizer
import com.jetbrains.python.scientific.PySciProjectComponent
import com.jetbrains.python.scientific.renderExternalDocumentation
import com.jetbrains.python.scientific.showCommandLineInRunConfiguration
import com.jetbrains.python.scientific.showConsoleToolwindow
import com.jetbrains.python.scientific.showDataViewAsToolwindow
import icons.PythonIcons
import java.awt.BorderLayout
import java.io.File
import java.io.IOException
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import com.intellij.ide.projectView.actions.MarkRootActionBase
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiManager
import com.jetbrains.python.run.PyRunConfigurationFactory

class PySciProjectGenerator : PythonProjectGenerator<PySciNewProjectSettings>() {
  private lateinit var mySettingsPanel: JPanel
  /**
   * Shared by the panel and getProjectSettings, so the settings carry whatever the user typed.
   */
  private val myDataFolder = JBTextField()

  override fun getLogo(): Icon? = PythonIcons.Python.DataView

  override fun getName(): String = "Scientific"

  @Throws(ProcessCanceledException::class)
  override fun getSettingsPanel(baseDir: File): JComponent? {
    mySettingsPanel = JPanel(BorderLayout())
    mySettingsPanel.add(JLabel("Data folder:"), BorderLayout.WEST)
    mySettingsPanel.add(myDataFolder, BorderLayout.CENTER)
    // Each panel build resets the field to the default name data, dropping earlier input.
    myDataFolder.text = "data"
    return mySettingsPanel
  }

  override fun getProjectSettings(): PySciNewProjectSettings {
    val projectSettings = PySciNewProjectSettings()
    projectSettings.dataFolder = myDataFolder.text
    return projectSettings
  }

  override fun configureProject(project: Project, baseDir: VirtualFile, settings: PySciNewProjectSettings, module: Module, synchronizer: PyProjectSynchronizer?) {
    // The base configuration runs before the scientific view flag and folder layout are applied.
    super.configureProject(project, baseDir, settings, module, synchronizer)
    val projectComponent = PySciProjectComponent.getInstance(project)
    projectComponent.setUseSciView(true)
    // Creating files and committing the root model both change project state, so they run inside
    // one write action; any IOException skips the remaining steps and is only logged.
    ApplicationManager.getApplication().runWriteAction {
      try {
        val dataFolder = VfsUtil.createDirectoryIfMissing(baseDir, settings.dataFolder)
        VfsUtil.createDirectoryIfMissing(baseDir, "models")
        VfsUtil.createDirectoryIfMissing(baseDir, NOTEBOOKS)
        baseDir.createChildData(this, README)
        baseDir.createChildData(this, REQUIREMENTS_TXT)
        val mainScript = baseDir.createChildData(this, MAIN_PY)
        val moduleRootManager = ModuleRootManager.getInstance(module)
        val model = moduleRootManager.modifiableModel
        // When no content entry holds the data folder, nothing is excluded, but the commit still
        // runs.
        val contentEntry = MarkRootActionBase.findContentEntry(model, dataFolder)
        contentEntry?.addExcludeFolder(dataFolder)
        model.commit()
        val factory = PyRunConfigurationFactory.getInstance()
        val runConfiguration = factory.createPythonScriptRunConfiguration(module, mainScript.path)
        runConfiguration.isShowCommandLineAfterwards = true
        // Deferred to a later event; the synchronous, recursive refresh lets PSI find the new
        // main.py before it opens in the editor.
        ApplicationManager.getApplication().invokeLater {
          baseDir.refresh(false, true)
          val mainFile = PsiManager.getInstance(project).findFile(mainScript)
          if (mainFile != null) {
            mainFile.navigate(true)
          }
        }
        // Deferred until the project is initialized; documentation rendering is skipped when no
        // PSI file is found for main.py.
        StartupManager.getInstance(project).runWhenProjectIsInitialized {
          showDataViewAsToolwindow(project)
          showCommandLineInRunConfiguration(project, true)
          PsiManager.getInstance(project).findFile(mainScript)?.let { renderExternalDocumentation(it, true) }
        }
      } catch (e: IOException) {
        LOG.warn("Failed to create directory structure for scientific project. " + e.message)
      }

    }
  }

  /**
   * Runs after generation and, like configureProject, defers the console tool window until the
   * project is initialized.
   */
  override fun afterProjectGenerated(project: Project) {
    val startupManager = StartupManager.getInstance(project)
    startupManager.runWhenProjectIsInitialized {
      showConsoleToolwindow(project)
    }
  }

  /**
   * Names Conda as the preferred interpreter environment for this template.
   */
  override fun getPreferredEnvironmentType(): String = "Conda"
}
