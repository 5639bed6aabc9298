/*
 * Resolves the language of the file type registered for "md", or plain text when that type has no
 * language.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.PlainTextLanguage

fun getMarkdownLanguage(): Language =
  (FileTypeRegistry.getInstance().getFileTypeByExtension("md") as? LanguageFileType)?.language
  ?: PlainTextLanguage.INSTANCE
