/*
 * Provides Markdown inlay hints that have no user settings. The IDE calls isLanguageSupported to
 * choose files, then calls getCollectorFor, which ignores the file, sink and settings and hands
 * all work to LocalTmsMarkdownInlayHintsCollector.
 */
package com.jetbrains.test.ide.tms.local.md.data.codeInsight

import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.ui.layout.panel
import javax.swing.JPanel
import org.intellij.plugins.markdown.lang.MarkdownLanguage

class LocalTmsMarkdownHintsProvider : InlayHintsProvider<NoSettings> {
  override val name = "Local TMS Markdown"
  override val previewText: String? = null
  /**
   * The key's id names this provider's settings entry, so a different id makes the IDE treat it as
   * a different provider.
   */
  override val key = SettingsKey<NoSettings>("tms.local.md.hints")

  override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink) =
    LocalTmsMarkdownInlayHintsCollector(editor)

  override fun isLanguageSupported(language: Language) = language is MarkdownLanguage

  override fun createSettings() = NoSettings()

  /**
   * NoSettings has nothing to edit, so the configurable has no cases, an empty checkbox label and
   * an empty panel.
   */
  override fun createConfigurable(settings: NoSettings) = object : ImmediateConfigurable {
    override val mainCheckboxText: String = ""
    override val cases = emptyList<ImmediateConfigurable.Case>()
    override fun createComponent(listener: ChangeListener): JPanel = panel { }
  }
}
