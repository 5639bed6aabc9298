/*
 * Resolves a template's language through the file type registered for its extension, giving null
 * unless that type is a language file type.
 */
@file:JvmName("NewTestFileFromTmsCasesActionKt")

package com.jetbrains.test.ide.testgen.actions

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType

val FileTemplate.language : Language?
    get() = (FileTypeManager.getInstance().getFileTypeByExtension(extension) as? LanguageFileType)?.language
