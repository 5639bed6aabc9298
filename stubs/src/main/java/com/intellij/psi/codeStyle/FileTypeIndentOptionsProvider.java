// Stand-in for the IDE host: gives the indent options of a file type
package com.intellij.psi.codeStyle;

public interface FileTypeIndentOptionsProvider {
  CodeStyleSettings.IndentOptions createIndentOptions();
  com.intellij.openapi.fileTypes.FileType getFileType();
  com.intellij.application.options.IndentOptionsEditor createOptionsEditor();
  String getPreviewText();
  void prepareForReformat(com.intellij.psi.PsiFile psiFile);
}
