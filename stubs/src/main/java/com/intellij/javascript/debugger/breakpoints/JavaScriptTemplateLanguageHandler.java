// Stand-in for the IDE host (the JavaScript debugger): which template file types take JavaScript breakpoints.
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;

public abstract class JavaScriptTemplateLanguageHandler {
  public static final ExtensionPointName<JavaScriptTemplateLanguageHandler> EP_NAME =
    new ExtensionPointName<>("com.intellij.javascript.debugger.templateLanguageHandler", JavaScriptTemplateLanguageHandler.class);

  public abstract boolean isTemplateFileType(FileType fileType);
}
