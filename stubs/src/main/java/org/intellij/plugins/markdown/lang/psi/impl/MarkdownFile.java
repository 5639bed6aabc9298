// Stand-in for the IDE host's Markdown plug-in: a Markdown file.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import org.intellij.plugins.markdown.lang.MarkdownLanguage;
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement;

public class MarkdownFile extends PsiFileBase implements MarkdownPsiElement {
  public MarkdownFile(FileViewProvider viewProvider) {
    super(viewProvider, MarkdownLanguage.INSTANCE);
  }
}
