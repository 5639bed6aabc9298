// Stand-in for the Gauge plug-in of the IDE: walks a specification's tree, with a visit method per Gauge element.
package com.thoughtworks.gauge.language.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementVisitor;

public class SpecRecursiveVisitor extends PsiRecursiveElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    if (element instanceof SpecScenario scenario) visitScenario(scenario);
    else if (element instanceof SpecDetail detail) visitSpecDetail(detail);
    else if (element instanceof SpecStep step) visitStep(step);
    else if (element instanceof SpecTags tags) visitTags(tags);
    else super.visitElement(element);
  }

  public void visitScenario(SpecScenario o) {
    super.visitElement(o);
  }

  public void visitSpecDetail(SpecDetail o) {
    super.visitElement(o);
  }

  public void visitStep(SpecStep o) {
    super.visitElement(o);
  }

  public void visitTags(SpecTags o) {
    super.visitElement(o);
  }
}
