/*
 * Picks the language registered for the md extension, or plain text when that file type has no
 * language.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.PlainTextLanguage

fun getMarkdownLanguage(): Language = (FileTypeRegistry.getInstance().getFileTypeByExtension("md") as? LanguageFileType)?.language
                                      ?: PlainTextLanguage.INSTANCE
