/*
 * Builds a new scientific Python project. getSettingsPanel shows a text field for the data folder
 * name, and getProjectSettings copies its text into a PySciNewProjectSettings. configureProject
 * runs the base setup and turns on the sci view flag. In one write action it then creates the
 * folders and empty starter files, excludes the data folder from the module, and sets up a run
 * configuration for main.py. UI steps are deferred with invokeLater or until the project is
 * initialized, and afterProjectGenerated schedules the console tool window once the project opens.
 */
package com.jetbrains.python.scientific

import com.intellij.ide.projectView.actions.MarkRootActionBase
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModifiableRootModel
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.startup.StartupManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.components.JBTextField
import com.jetbrains.python.newProject.PythonProjectGenerator
import com.jetbrains.python.remote.PyProjectSynchronizer
import com.jetbrains.python.run.PyRunConfigurationFactory
import com.jetbrains.python.run.PythonRunConfiguration

import icons.PythonIcons

import java.awt.BorderLayout
import java.io.File
import java.io.IOException

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The only use is the warning logged when configureProject hits an IOException.
 */
private val LOG = Logger.getInstance(PySciProjectGenerator::class.java)

class PySciProjectGenerator() : PythonProjectGenerator<PySciNewProjectSettings>() {

  // This is assigned only in getSettingsPanel, and each call replaces it with a new panel.
  private lateinit var mySettingsPanel: JPanel
  // The field is lazy, so the panel and getProjectSettings share one instance even when the panel
  // is rebuilt.
  private val myDataFolder by lazy { JBTextField() }

  override fun getLogo(): Icon = PythonIcons.Python.DataView

  override fun getName(): String = PyScientificBundle.message("sci.project.name")

  override fun getSettingsPanel(baseDir: File): JComponent {
    mySettingsPanel = JPanel(BorderLayout())
    mySettingsPanel.add(JLabel(PyScientificBundle.message("sci.project.data.folder")), BorderLayout.WEST)
    mySettingsPanel.add(myDataFolder, BorderLayout.CENTER)
    // Each rebuild of the panel resets the text to "data" and drops anything typed earlier.
    myDataFolder.text = "data"
    return mySettingsPanel
  }

  override fun getProjectSettings(): PySciNewProjectSettings {
    val pySciNewProjectSettings = PySciNewProjectSettings()
    pySciNewProjectSettings.setDataFolder(myDataFolder.text)
    return pySciNewProjectSettings
  }

  override fun configureProject(project: Project,
                                baseDir: VirtualFile,
                                settings: PySciNewProjectSettings,
                                module: Module,
                                synchronizer: PyProjectSynchronizer?) {
    super.configureProject(project, baseDir, settings, module, synchronizer)
    PySciProjectComponent.getInstance(project).setUseSciView(true)

    // Creating VFS files and committing the root model need write access, so all of it runs in
    // this one action.
    ApplicationManager.getApplication().runWriteAction {
      try {
        val dataFolder = VfsUtil.createDirectoryIfMissing(baseDir, settings.getDataFolder()!!)
        VfsUtil.createDirectoryIfMissing(baseDir, "models")
        VfsUtil.createDirectoryIfMissing(baseDir, "notebooks")

        // createChildData throws IOException if the file already exists, and control then jumps to
        // the catch, skipping the exclusion and run configuration.
        baseDir.createChildData(this, "README.md")
        baseDir.createChildData(this, "requirements.txt")
        val mainPy: VirtualFile = baseDir.createChildData(this, "main.py")

        val model: ModifiableRootModel = ModuleRootManager.getInstance(module).modifiableModel
        // This is null when the data folder lies outside every content entry; nothing is excluded
        // then, but the model is still committed.
        val entry = MarkRootActionBase.findContentEntry(model, dataFolder)
        entry?.addExcludeFolder(dataFolder)
        model.commit()

        val params = PyRunConfigurationFactory.getInstance().createPythonScriptRunConfiguration(module, mainPy.path)
        val configuration = params as PythonRunConfiguration
        configuration.isShowCommandLineAfterwards = true
        configuration.workingDirectory = baseDir.path

        // A recursive synchronous refresh runs first so PSI can find the new main.py before
        // navigating to it.
        ApplicationManager.getApplication().invokeLater {
          baseDir.refresh(false, true)
          val file = PsiManager.getInstance(project).findFile(mainPy)
          file?.navigate(true)
        }
        // These steps wait until the project is initialized.
        StartupManager.getInstance(project).runWhenProjectIsInitialized {
          showDataViewAsToolwindow(project)
          showCommandLineInRunConfiguration(project, true)
          val file = PsiManager.getInstance(project).findFile(mainPy)
          renderExternalDocumentation(file!!, true)
        }
      }
      catch (e: IOException) {
        // Only the exception message is logged, not the stack trace.
        LOG.warn("Failed to create directory structure for scientific project. ${e.message}")
      }
    }
  }

  override fun afterProjectGenerated(project: Project) {
    // After the project opens, the console tool window is shown on a later event-dispatch-thread
    // pass.
    StartupManager.getInstance(project).runAfterOpened({ ApplicationManager.getApplication().invokeLater { showConsoleToolwindow(project) } })
  }

  override fun getPreferredEnvironmentType() = "Conda"
  override fun getNewProjectPrefix() = "scientificProject"
}
