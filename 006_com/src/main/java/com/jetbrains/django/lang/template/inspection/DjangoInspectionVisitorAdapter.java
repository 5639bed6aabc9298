/*
 * Base visitor for Django template inspections: a subclass overrides visitTag to check tags and
 * adds descriptors to myProblems, built with myManager, and the caller reads the list afterwards
 * through getProblems.
 */
package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.impl.DjangoElementImpl;
import com.jetbrains.django.lang.template.tags.DjangoTag;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The visitor of a Django template inspection: it hands each tag to {@link #visitTag} and collects the problems found.
 */
public class DjangoInspectionVisitorAdapter extends DjangoTemplateVisitor {
  @NotNull protected final InspectionManager myManager;
  @NotNull protected final List<ProblemDescriptor> myProblems = new ArrayList<ProblemDescriptor>();

  public DjangoInspectionVisitorAdapter(@NotNull InspectionManager manager) {
    myManager = manager;
  }

  @NotNull
  public List<ProblemDescriptor> getProblems() {
    // Returns the live list, not a copy, so problems added after this call still show up in it.
    return myProblems;
  }

  @Override
  public void visitDjangoElement(DjangoElementImpl djangoElement) {
    if (djangoElement instanceof DjangoTag) {
      // Tags go only to visitTag and never reach the superclass handler.
      visitTag((DjangoTag)djangoElement);
    }
    else {
      super.visitDjangoElement(djangoElement);
    }
  }

  /**
   * Empty by default, so a subclass that does not override it reports nothing for tags.
   */
  public void visitTag(@NotNull DjangoTag djangoTag) {
  }
}
