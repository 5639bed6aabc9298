// Stand-in for the IDE host: gives the inlay hints of a language's files (extension com.intellij.codeInsight.inlayProvider).
package com.intellij.codeInsight.hints

import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface InlayHintsProvider<T : Any> {
  val name: String
  val previewText: String?
  val key: SettingsKey<T>

  fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?

  fun isLanguageSupported(language: Language): Boolean = true

  fun createSettings(): T

  fun createConfigurable(settings: T): ImmediateConfigurable
}
