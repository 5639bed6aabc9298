/*
 * Configures TMS reference annotations for Java and Kotlin, stored under the JVM language id;
 * adding a row opens a class chooser restricted to annotation types.
 */
package com.jetbrains.test.ide.tms.settings.code.references

import com.intellij.ide.util.TreeClassChooserFactory
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.test.ide.TmsBundle

internal class JvmReferenceAttributesConfigurable(project: Project) : LanguageBasedTmsReferenceAttributesConfigurable("Java / Kotlin", project) {
  override val languageId = "JVM"

  /**
   * Shows the chooser as a dialog and returns the selected class's qualified name, or null when no
   * class is selected.
   */
  override fun chooseQualifiedName(): String? =
    TreeClassChooserFactory.getInstance(project).createNoInnerClassesScopeChooser(
      TmsBundle.message("tms.code.reference.annotation.dialog.title"),
      GlobalSearchScope.allScope(project),
      { it.isAnnotationType },
      null).apply { showDialog() }.selected?.qualifiedName
}
