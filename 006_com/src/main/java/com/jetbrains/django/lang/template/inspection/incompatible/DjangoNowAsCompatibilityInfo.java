/*
 * Flags the "as" part of now tags when the project runs Django older than 1.8. It is typed on the
 * base tag class, so it receives every tag and must filter for now tags by their text.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoAsExpressionImpl;
import com.jetbrains.django.lang.template.tags.DjangoTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports "as" in now tags for Django versions before 1.8
 */
public final class DjangoNowAsCompatibilityInfo extends DjangoCompatibilityInfo<DjangoTag> {
  public DjangoNowAsCompatibilityInfo() {
    // DjangoTag.class makes the inspection offer every tag to this check.
    super(8, "as", DjangoTag.class);
  }

  @Nullable
  @Override
  ProblemDescriptor processVersion(final boolean isDjango8orMore, @NotNull DjangoTag tag, @NotNull InspectionManager inspectionManager) {
    if (isDjango8orMore) {
      // Django 1.8 is ok by default
      return null;
    }

    // The tag class gives no filter here, so the text prefix is what singles out now tags.
    if (!tag.getText().startsWith("now")) { // Not a now tag
      return null;
    }

    // getChildOfType looks only at direct children, so an as-expression nested deeper is not
    // found.
    final DjangoAsExpressionImpl asExpression = PsiTreeUtil.getChildOfType(tag, DjangoAsExpressionImpl.class);

    if (asExpression == null) { // No "as" in tag, version is Django 1.8 compatible
      return null;
    }

    // Unlike the blocktrans and if checks, this one highlights just the as-expression and uses the
    // ERROR highlight type.
    return inspectionManager.createProblemDescriptor(asExpression,
                                                     getMessage(),
                                                     true,
                                                     LocalQuickFix.EMPTY_ARRAY,
                                                     ProblemHighlightType.ERROR);
  }
}
