/*
 * Lets the user pick a Python function in a tree chooser dialog and returns its qualified name, as
 * the Python variant of a language-based TMS reference attributes configurable. Name search in the
 * dialog goes through a GotoSymbolModel2 backed by one custom contributor. That contributor wraps
 * each lookup of the Python goto-symbol contributor in
 * DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode, so names can be listed while indices are
 * being built. Functions for a chosen name come from PyFunctionNameIndex within the scope the
 * dialog passes.
 */
package com.jetbrains.test.ide.python

import com.intellij.navigation.NavigationItem
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ide.util.gotoByName.GotoSymbolModel2
import com.intellij.util.Processor
import com.intellij.util.indexing.DumbModeAccessType
import com.intellij.util.indexing.FindSymbolParameters
import com.intellij.util.indexing.IdFilter
import com.jetbrains.python.PyGotoSymbolContributor
import com.jetbrains.python.PyTreeChooserDialog
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.stubs.PyFunctionNameIndex
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.settings.code.references.LanguageBasedTmsReferenceAttributesConfigurable

internal class PythonReferenceAttributesConfigurable(project: Project) :
  LanguageBasedTmsReferenceAttributesConfigurable("Python", project) {

  override val languageId: String = PythonLanguage.INSTANCE.id

  // Python symbol contributor that may query indices while they are being built
  @Suppress("UnstableApiUsage")
  private val pythonSymbolContributor = object : PyGotoSymbolContributor(), DumbAware {
      override fun getNames(project: Project?, includeNonProjectItems: Boolean): Array<String> {
        // Each override here delegates unchanged to the superclass, and the dumb-mode wrapping is
        // the only difference, so results reflect whatever reliable index data exists at call
        // time.
        return DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<Array<String>, RuntimeException> {
          super.getNames(project, includeNonProjectItems)
        }
      }

      override fun getItemsByName(
        name: String?,
        pattern: String?,
        project: Project?,
        includeNonProjectItems: Boolean,
      ): Array<NavigationItem> {
        return DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<Array<NavigationItem>, RuntimeException> {
          super.getItemsByName(name, pattern, project, includeNonProjectItems)
        }
      }

      // The Processor-based overrides return nothing, so they use the Runnable form of
      // ignoreDumbMode instead of the generic value-returning one.
      override fun processNames(processor: Processor<in String?>, scope: GlobalSearchScope, filter: IdFilter?) {
        DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(Runnable {
          super.processNames(processor, scope, filter)
        })
      }

      override fun processElementsWithName(
        name: String,
        processor: Processor<in NavigationItem?>,
        parameters: FindSymbolParameters
      ) {
        DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode(Runnable {
          super.processElementsWithName(name, processor, parameters)
        })
      }

      override fun getQualifiedName(item: NavigationItem): String? {
        return DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<String?, RuntimeException> {
          super.getQualifiedName(item)
        }
      }
    }

  /**
   * Shows the dialog and waits for it, then returns null when no function is selected, otherwise
   * the selected function's qualifiedName.
   */
  override fun chooseQualifiedName(): String? {
    val dialog = object : PyTreeChooserDialog<PyFunction>(
      TmsBundle.message("tms.code.reference.decorator.dialog.title"),
      PyFunction::class.java,
      project,
      GlobalSearchScope.allScope(project),
      null,
      null,
    ) {
      override fun findElements(name: String, searchScope: GlobalSearchScope): Collection<PyFunction> {
        return PyFunctionNameIndex.find(name, project, searchScope)
      }

      override fun createChooseByNameModel(): GotoSymbolModel2 {
        // The contributor array holds only pythonSymbolContributor, so the dialog lists Python
        // symbols; the model receives the dialog's disposable.
        return object : GotoSymbolModel2(project, arrayOf(pythonSymbolContributor), disposable) {
          /**
           * The model's checkbox always starts checked, and because saveInitialCheckBoxState does
           * nothing, a user's change is not kept for the next opening.
           */
          override fun loadInitialCheckBoxState(): Boolean {
            return true
          }

          override fun saveInitialCheckBoxState(state: Boolean) {}
        }
      }
    }
    dialog.showDialog()
    return dialog.selected?.qualifiedName
  }
}
