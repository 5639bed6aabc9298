/*
 * Defines three content categories for diagram nodes (methods, inner classes and fields) and
 * decides which category an element belongs to. Each category is matched by the element's PSI type
 * alone.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uml.utils.DiagramIcons;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;

public class PyUmlCategoryManager implements DiagramNodeContentManager {
  public static final DiagramCategory METHODS = new DiagramCategory("Methods", DiagramIcons.METHOD_ICON);
  public static final DiagramCategory INNER_CLASSES = new DiagramCategory("Inner Classes", DiagramIcons.INNER_CLASS_ICON);
  public static final DiagramCategory FIELDS = new DiagramCategory("Fields", DiagramIcons.FIELD_ICON);

  /**
   * The order of this array is the order in which `getContentCategories` reports the categories.
   */
  private static final DiagramCategory[] CATEGORIES = new DiagramCategory[]{
    METHODS, INNER_CLASSES, FIELDS
  };

  @Override
  public DiagramCategory[] getContentCategories() {
    return CATEGORIES;
  }

  @Override
  public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
    if (METHODS.equals(category)) {
      return element instanceof PyFunction;
    }
    if (FIELDS.equals(category)) {
      return element instanceof PyTargetExpression;
    }
    // An inner class is a `PyClass` with an enclosing `PyClass`; `getParentOfType` is strict here,
    // so the element itself is not counted. A top-level class in a file has no such ancestor and
    // is therefore false, and objects that are not PSI elements fall through to `false`.
    if (INNER_CLASSES.equals(category)) {
      if (element instanceof PsiElement) {
        if (PsiTreeUtil.getParentOfType((PsiElement)element, PyClass.class) != null) {
          return element instanceof PyClass;
        }
      }
    }
    return false;
  }
}
