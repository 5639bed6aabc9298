/*
 * Re-themes plotting libraries inside a notebook's kernel to match the IDE's dark or light look.
 * installThemeManager applies the theme once. It then reapplies it whenever the project reports a
 * new kernel session, the editor color scheme changes, or the notebook settings change. Every
 * subscription is tied to the editor's disposable, so it ends when the editor is disposed. Each
 * application scans the notebook's Python imports, runs a bundled script for each supported
 * library that is imported, and then calls the function that script defined.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.colorThemes

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyImportStatementBase
import org.jetbrains.plugins.notebooks.editor.settings.JUPYTER_DS_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.editor.settings.JupyterDSSettings
import org.jetbrains.plugins.notebooks.editor.settings.JupyterDSSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.getKernelSession

/**
 * Applies the IDE color theme to plotting libraries (bokeh, plotly, seaborn) imported in a notebook,
 * by running a theme patch script in the notebook's kernel session.
 */
class JupyterThemeManager {

  companion object {

    internal fun installThemeManager(editor: EditorImpl) {
      val project = editor.project ?: return
      editor.configureColorTheme()
      project.connect(editor).subscribe(JupyterRuntimeService.Listener.TOPIC, object : JupyterRuntimeService.Listener {
        override fun sessionCreated(session: JupyterNotebookSession) {
          editor.configureColorTheme(session)
        }
      })
      ApplicationManager.getApplication().connect(editor).apply {
        subscribe(EditorColorsManager.TOPIC, EditorColorsListener { editor.configureColorTheme() })
        subscribe(JUPYTER_DS_SETTINGS_TOPIC, JupyterDSSettingsChangeListener { _, _ -> editor.configureColorTheme() })
      }
    }

    private fun ComponentManager.connect(editor: EditorImpl): MessageBusConnection {
      return messageBus.connect(editor.disposable)
    }

    /**
     * Does nothing when the editor has no kernel session yet; the sessionCreated listener applies
     * the theme once a session appears.
     */
    private fun EditorImpl.configureColorTheme() {
      val kernelSession = getKernelSession() ?: return
      configureColorTheme(kernelSession)
    }

    /**
     * Rebuilt on every access: each library name maps to the text of the same-named .py resource
     * beside this class, and a missing resource throws.
     */
    private val patches: Collection<Pair<String, String>>
      get() = listOf("bokeh", "plotly", "seaborn").map { module ->
        module to this::class.java.getResource("$module.py")!!.readBytes().toString(Charsets.UTF_8)
      }

    internal fun EditorImpl.configureColorTheme(session: JupyterNotebookSession) {
      val project = project ?: return

      // The result is a Python literal passed to the theme function, and it is "True" only when
      // the IDE is under Darcula and the invert-image-outputs setting is on.
      val darcula = when (UIUtil.isUnderDarcula() && JupyterDSSettings.getInstance().invertImageOutputsUnderDarkTheme) {
        true -> "True"
        false -> "False"
      }

      // We assume if code uses particular library then code imports it. So we can run scripts for only used libs.
      val text = runReadAction {
        // With no file, no Python view or no imports found, the lookup gives null and the method
        // returns without running anything.
        virtualFile?.let { file ->
          PsiManager.getInstance(project).findViewProvider(file)?.allFiles?.firstOrNull {
            it.language.isKindOf(PythonLanguage)
          }
        }.let { PsiTreeUtil.getChildrenOfType(it, PyImportStatementBase::class.java) }
          ?.flatMap {
            it.fullyQualifiedObjectNames
          }
          ?.joinToString("\n")
      } ?: return

      // Matching is a substring test on the joined import names, so importing seaborn.objects or
      // plotly.express enables the seaborn or plotly patch.
      patches.filter { it.first in text }.forEach { (module, code) ->
        // defines function `__jb_set_theme_<module>`
        session.execute(code, {}, emptyList(), useSlowChannel = true)

        // Set color theme by calling `__jb_set_theme_<module>`.
        val runCode = """
        __jb_set_theme_$module($darcula) 
        del __jb_set_theme_$module
        """.trimIndent()

        // Deleting the helper right after the call keeps it out of the user's kernel namespace.
        session.execute(runCode, {}, emptyList(), useSlowChannel = true)
      }
    }
  }
}
