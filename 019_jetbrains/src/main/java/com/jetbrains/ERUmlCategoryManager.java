/*
 * Declares one content category, Fields, and counts a node item as a field exactly when it is a
 * Map.Entry, the same item type ERUmlElementManager labels as key plus gray value and shows with a
 * field icon.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.uml.utils.DiagramIcons;

import java.util.Map;

public class ERUmlCategoryManager implements DiagramNodeContentManager {
  public static final DiagramCategory FIELDS = new DiagramCategory("Fields", DiagramIcons.FIELD_ICON);
  private static final DiagramCategory[] CATEGORIES = {FIELDS};

  public DiagramCategory[] getContentCategories() {
    return CATEGORIES;
  }

  public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
    if (FIELDS.equals(category)) {
      return element instanceof Map.Entry;
    }
    else {
      return false;
    }
  }
}
