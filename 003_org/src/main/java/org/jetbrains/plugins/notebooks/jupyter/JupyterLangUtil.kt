/*
 * Resolves the language registered for the md extension, falling back to plain text when no
 * language-based file type is registered for it.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.PlainTextLanguage

val markdownLanguage: Language
  get() = (FileTypeRegistry.getInstance().getFileTypeByExtension("md") as? LanguageFileType)?.language ?: PlainTextLanguage.INSTANCE
