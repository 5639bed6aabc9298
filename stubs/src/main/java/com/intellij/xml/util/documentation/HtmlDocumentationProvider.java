// Stand-in for the IDE host: HTML's quick documentation (knows no HTML elements here).
package com.intellij.xml.util.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

/**
 * The registered style provider is only stored here, and every lookup returns null without
 * consulting it.
 */
public class HtmlDocumentationProvider {
  private static DocumentationProvider ourStyleProvider;

  public static void registerStyleDocumentationProvider(DocumentationProvider provider) {
    ourStyleProvider = provider;
  }

  public static String getUrlForHtml(PsiElement element, PsiElement context) {
    return null;
  }

  public String generateDocForHtml(PsiElement element) {
    return null;
  }

  public PsiElement createNavigationElementHTML(PsiManager psiManager, String text, PsiElement context) {
    return null;
  }
}
