/*
 * Treats a file type as a template type only when it is a language file type whose language is the
 * one registered under the ID HTML or XML. Languages are compared by reference, and any other file
 * type yields false.
 */
package com.intellij.javascript.debugger.django;

import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public class DjangoServerJavaScriptTemplateLanguageHandler extends JavaScriptTemplateLanguageHandler {
  public boolean isTemplateFileType(@NotNull FileType fileType) {
    if (!(fileType instanceof LanguageFileType)) return false;

    Language fileLanguage = ((LanguageFileType)fileType).getLanguage();

    return fileLanguage == Language.findLanguageByID("HTML") || fileLanguage == Language.findLanguageByID("XML");
  }
}
