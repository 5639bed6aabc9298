/*
 * Flags blocktrans tags that use the asvar keyword when the project runs Django older than 1.9.
 * The inspection passes in the version flag, and the base class builds the message from "asvar"
 * and version 9.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.jetbrains.django.lang.template.tags.DjangoBlockTransTag;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports "asvar" keyword in blocktrans tags for Django versions before 1.9
 */
class DjangoBlockTransAsVarCompatibilityInfo extends DjangoCompatibilityInfo<DjangoBlockTransTag> {
  /**
   * Built once and shared; matches() below needs the whole tag text to fit the pattern, not just
   * contain the keyword.
   */
  private static final Pattern AS_VAR_PATTERN = DjangoBlockTransTag.createPatternForKeyword("asvar");
  DjangoBlockTransAsVarCompatibilityInfo() {
    super(9, "asvar", DjangoBlockTransTag.class);
  }

  @Nullable
  @Override
  ProblemDescriptor processVersion(final boolean isDjango9orMore, @NotNull DjangoBlockTransTag tag, @NotNull InspectionManager inspectionManager) {
    if (isDjango9orMore) {
      // Django 1.9 compatible by default
      return null;
    }

    if (!AS_VAR_PATTERN.matcher(tag.getText()).matches()) { // django 1.8 compatible
      return null;
    }

    // Reached only for pre-1.9 projects whose tag text matches, and it highlights the whole tag
    // with no quick fix.
    return inspectionManager.createProblemDescriptor(tag, getMessage(), true, LocalQuickFix.EMPTY_ARRAY, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }
}
