// Stand-in for the IDE host's Markdown plug-in: a visitor of Markdown elements; each kind falls back to visitElement.
package org.intellij.plugins.markdown.lang.psi;

import com.intellij.psi.PsiElementVisitor;
import org.intellij.plugins.markdown.lang.psi.impl.*;

public class MarkdownElementVisitor extends PsiElementVisitor {
  public void visitHeader(MarkdownHeader header) { visitElement(header); }
  public void visitParagraph(MarkdownParagraph paragraph) { visitElement(paragraph); }
  public void visitList(MarkdownList list) { visitElement(list); }
  public void visitTable(MarkdownTable table) { visitElement(table); }
}
