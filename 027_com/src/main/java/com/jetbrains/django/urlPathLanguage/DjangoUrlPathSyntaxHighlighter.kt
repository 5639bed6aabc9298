/*
 * Provides editor highlighting for the Django URL path language: the factory always returns one
 * shared highlighter, which lexes with DjangoUrlPathLexer and maps each token type to at most one
 * attribute key.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType

private object DjangoUrlPathSyntaxHighlighter : SyntaxHighlighter {
  override fun getHighlightingLexer(): DjangoUrlPathLexer {
    return DjangoUrlPathLexer()
  }

  override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> {
    // Token types missing from djangoUrlPathHighlight get an empty array, meaning no highlighting.
    return djangoUrlPathHighlight[tokenType]?.run { arrayOf(this) } ?: arrayOf()
  }
}

class DjangoUrlPathSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
  /**
   * Project and file are ignored, so every file gets the same highlighter object.
   */
  override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter = DjangoUrlPathSyntaxHighlighter
}
