/*
 * Warns when the "file" attribute of a Mako tag contains a file reference that resolves to
 * nothing. A value is skipped when it contains a substitution child, or when it is missing, empty
 * or blank. Otherwise each unresolved FileReference among the attribute's references gets its own
 * warning.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;
import com.jetbrains.python.PythonProBundle;

public class MakoUnresolvedTemplateAnnotator extends MakoAnnotator {
  @Override
  public void visitMakoAttribute(MakoTagAttribute node) {
    if ("file".equals(node.getName())) {
      final MakoTagAttributeValue value = node.getValue();
      final MakoSubstitution child = PsiTreeUtil.getChildOfType(value, MakoSubstitution.class);
      if (child != null) {
        return;
      }
      if (value == null || StringUtil.isEmptyOrSpaces(value.getValue())) {
        return;
      }
      final PsiReference[] references = node.getReferences();
      for (PsiReference ref : references) {
        // multiResolve(false) returns no results when no file matches that reference.
        if (ref instanceof FileReference && ((FileReference)ref).multiResolve(false).length == 0) {
          getHolder().newAnnotation(HighlightSeverity.WARNING, PythonProBundle.message("maco.unresolved.template"))
            .range(ref.getRangeInElement().shiftRight(node.getTextOffset()))
            .create();
        }
      }
    }
  }
}
