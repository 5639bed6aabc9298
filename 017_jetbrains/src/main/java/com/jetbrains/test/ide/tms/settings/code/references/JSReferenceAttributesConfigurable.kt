/*
 * Configures TMS reference annotations for JavaScript; because no name is ever chosen, its add
 * action does nothing.
 */
package com.jetbrains.test.ide.tms.settings.code.references

import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.openapi.project.Project

internal class JSReferenceAttributesConfigurable(project: Project) : LanguageBasedTmsReferenceAttributesConfigurable("JavaScript", project) {
  override val languageId = JavascriptLanguage.INSTANCE.id

  override fun chooseQualifiedName(): String? =
    null
}
