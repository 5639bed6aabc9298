// Stand-in for the JavaScript plug-in: its languages and file types.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class JavaScriptSupportLoader {
  public static final Language ECMA_SCRIPT_L4 = new Language(JavascriptLanguage.INSTANCE, "ECMA Script Level 4") { };

  public static final LanguageFileType JAVASCRIPT = new LanguageFileType(JavascriptLanguage.INSTANCE) {
    @Override public String getName() { return "JavaScript"; }
    @Override public String getDescription() { return "JavaScript"; }
    @Override public String getDefaultExtension() { return "js"; }
    // Null here, where the plug-in's JavaScript file type has an icon.
    @Override public Icon getIcon() { return null; }
  };
}
