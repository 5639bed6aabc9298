/*
 * A quick fix that rewrites the flagged element-name token of a selector into the stored prefix
 * followed by the stored name. One class serves both the class and the id variant through the
 * prefix and message key its constructors take. The fix's name is the bundle message for
 * myMessageKey with the name filled in. applyFix does the replacement inside a write command on
 * the problem's file.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.xml.XmlToken;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a selector's unknown element name into a class selector of the same name (".name").
 */
public class CssReplaceHtmlTagReferenceWithClassIntentionAction implements LocalQuickFix {
  private final String myTagName;
  private final String myPrefix;
  private final String myMessageKey;

  public CssReplaceHtmlTagReferenceWithClassIntentionAction(@NotNull String tagName) {
    // The public constructor makes the class variant, so a tag name "menu" becomes ".menu".
    this(tagName, ".", "css.replace.html.tag.reference.with.class");
  }

  /** The fix that puts the prefix before the name (the id fix uses "#"). */
  protected CssReplaceHtmlTagReferenceWithClassIntentionAction(@NotNull String tagName, String prefix, String messageKey) {
    myTagName = tagName;
    myPrefix = prefix;
    myMessageKey = messageKey;
  }

  @NotNull
  public String getName() {
    return CssBundle.message(myMessageKey, myTagName);
  }

  @NotNull
  public String getFamilyName() {
    return getName();
  }

  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    // An element that is no longer valid, or is not a token, is left alone, because replaceToken
    // needs a live XmlToken.
    if (!(element instanceof XmlToken) || !element.isValid()) return;
    new WriteCommandAction(project, element.getContainingFile()) {
      protected void run(Result result) throws Throwable {
        // The new text is the prefix then the name, so "#" and "header" give "#header".
        CssUtil.replaceToken((XmlToken)element, myPrefix + myTagName);
      }
    }.execute();
  }
}
