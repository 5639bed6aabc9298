package com.intellij.psi.css.inspections;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a selector's unknown element name into an id selector of the same name ("#name").
 */
public class CssReplaceHtmlTagReferenceWithIdIntentionAction extends CssReplaceHtmlTagReferenceWithClassIntentionAction {
  public CssReplaceHtmlTagReferenceWithIdIntentionAction(@NotNull String tagName) {
    super(tagName, "#", "css.replace.html.tag.reference.with.id");
  }
}
