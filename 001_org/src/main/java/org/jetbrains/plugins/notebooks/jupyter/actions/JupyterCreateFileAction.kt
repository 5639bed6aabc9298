/*
 * Creates a notebook from a file template whose variables are the default template properties plus
 * kernel spec fields chosen for the target directory's module. The created file is opened and
 * focused, and the template name is remembered in project properties when a key for it is set. A
 * Velocity parse error becomes an IncorrectOperationException, and other failures are logged and
 * give null.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.ide.actions.CreateFileAction.MkDirs
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.util.IncorrectOperationException
import org.apache.velocity.runtime.parser.ParseException
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType

/**
 * Create a new notebook file from a template
 */
class JupyterCreateFileAction : CreateFileFromTemplateAction(
  JupyterBundle.messagePointer("Jupyter.action.create.notebook.text"),
  JupyterBundle.messagePointer("Jupyter.action.create.notebook.description"),
  JupyterFileType.icon
), DumbAware {

  /**
   * The dialog offers a single kind, tied to the template name used to look up the template.
   */
  override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
    builder
      .setTitle(JupyterBundle.message("Jupyter.action.create.notebook.dialog.title"))
      .addKind(
        JupyterBundle.message("Jupyter.action.create.notebook.dialog.kind"),
        JupyterFileType.icon,
        "Jupyter Notebook"
      )
  }

  /**
   * The message depends only on the template name; the directory and the new name are ignored.
   */
  override fun getActionName(
    directory: PsiDirectory,
    newName: String,
    templateName: String
  ): String = JupyterBundle.message("Jupyter.action.create.notebook.name", templateName)

  override fun createFileFromTemplate(name: String, template: FileTemplate, dir: PsiDirectory): PsiFile? {
    return createFileFromTemplateWithProperties(
      name,
      template,
      dir,
      defaultTemplateProperty,
      createTemplateValues(dir)
    )
  }

  private fun createFileFromTemplateWithProperties(
    name: String,
    template: FileTemplate,
    dir: PsiDirectory,
    defaultTemplateProperty: String?,
    templateValues: Map<String, String>
  ): PsiFile? {
    // MkDirs splits a name that contains slashes into subdirectories, creating them, and keeps the
    // last part as the file name; for example "a/b/nb" gives directory a/b and the name nb.
    val mkDirs = MkDirs(name, dir)
    val newName = mkDirs.newName
    val newDirectory = mkDirs.directory
    val project = newDirectory.project
    return try {
      val defaultProperties = FileTemplateManager.getInstance(newDirectory.project).defaultProperties
      // Kernel spec values are put after the defaults, so they replace any default with the same
      // key.
      templateValues.forEach(defaultProperties::put)
      val element = FileTemplateUtil.createFromTemplate(template, newName, defaultProperties, newDirectory)
      val createdElement = element.containingFile
      // The result is read back through a smart pointer taken before the editor opens, so it stays
      // resolvable if the PSI changes in the meantime.
      val pointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(createdElement)
      // If the created file has no virtual file, nothing is opened or stored and null is returned.
      createdElement.virtualFile?.let { file ->
        FileEditorManager.getInstance(project).openFile(file, true)
        if (defaultTemplateProperty != null) {
          PropertiesComponent.getInstance(project).setValue(defaultTemplateProperty, template.name)
        }
        pointer.element
      }
    }
    catch (e: ParseException) {
      throw IncorrectOperationException("Error parsing Velocity template: " + e.message, e)
    }
    catch (e: IncorrectOperationException) {
      // It is rethrown here so that the catch-all below does not log it and swallow it.
      throw e
    }
    catch (e: Exception) {
      LOG.error(e)
      null
    }
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterCreateFileAction::class.java)
    private const val VAR_KERNEL_SPEC_DISPLAY_NAME = "KERNEL_SPEC_DISPLAY_NAME"
    private const val VAR_KERNEL_SPEC_LANGUAGE = "KERNEL_SPEC_LANGUAGE"
    private const val VAR_KERNEL_SPEC_NAME = "KERNEL_SPEC_NAME"

    /**
     * Uses the Python 3 spec when no directory is given or the directory belongs to no module;
     * otherwise it takes the module's most suitable spec, and its display name, language and name
     * fill the template variables.
     */
    internal fun createTemplateValues(dir: PsiDirectory?): Map<String, String> {
      val kernelSpec = when {
        dir == null -> getPython3KernelSpec()
        else -> ModuleUtilCore.findModuleForFile(dir.virtualFile, dir.project)?.let { getMostSuitableKernelSpec(it) } ?: getPython3KernelSpec()
      }
      return mapOf(
        VAR_KERNEL_SPEC_DISPLAY_NAME to kernelSpec.displayName,
        VAR_KERNEL_SPEC_LANGUAGE to kernelSpec.language,
        VAR_KERNEL_SPEC_NAME to kernelSpec.name
      )
    }
  }
}
