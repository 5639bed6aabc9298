// Stand-in for the IDE host: builds one annotation (range, colours) and adds it to its holder on create().
package com.intellij.lang.annotation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class AnnotationBuilder {
  private final AnnotationHolder myHolder;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private TextRange myRange;
  private TextAttributesKey myTextAttributes;

  AnnotationBuilder(AnnotationHolder holder, HighlightSeverity severity, String message) {
    myHolder = holder;
    mySeverity = severity;
    myMessage = message;
  }

  public AnnotationBuilder range(TextRange range) {
    myRange = range;
    return this;
  }

  public AnnotationBuilder range(PsiElement element) {
    return range(element.getTextRange());
  }

  public AnnotationBuilder range(ASTNode node) {
    return range(node.getTextRange());
  }

  public AnnotationBuilder textAttributes(TextAttributesKey key) {
    myTextAttributes = key;
    return this;
  }

  public void create() {
    myHolder.create(myRange, mySeverity, myMessage, myTextAttributes);
  }
}
