/*
 * Warns when the file attribute of a Mako tag names a template that cannot be found. Values
 * containing a substitution and blank values are skipped, because they give no fixed path. Each
 * FileReference on the attribute that resolves to nothing gets its own warning.
 */
package com.jetbrains.mako.validation;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;

public class MakoUnresolvedTemplateAnnotator extends MakoAnnotator {
  @Override
  public void visitMakoAttribute(MakoTagAttribute node) {
    if ("file".equals(node.getName())) {
      MakoTagAttributeValue value = node.getValue();
      if (PsiTreeUtil.getChildOfType(value, MakoSubstitution.class) != null) {
        return;
      }
      if (value == null || StringUtil.isEmptyOrSpaces(value.getValue())) {
        return;
      }
      PsiReference[] references = node.getReferences();
      for (PsiReference ref : references) {
        if (ref instanceof FileReference) {
          ResolveResult[] results = ((FileReference)ref).multiResolve(false);
          if (results.length == 0) {
            // The reference range is relative to the attribute, so shifting it by the attribute's
            // text offset turns it into the document range the holder annotates.
            getHolder().createWarningAnnotation(ref.getRangeInElement().shiftRight(node.getTextOffset()), "Unresolved template reference");
          }
        }
      }
    }
  }
}
