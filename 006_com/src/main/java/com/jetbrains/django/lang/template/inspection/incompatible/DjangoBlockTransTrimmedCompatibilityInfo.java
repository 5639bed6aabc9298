/*
 * Flags blocktrans tags that use the trimmed keyword when the project runs Django older than 1.7.
 * The inspection passes in the version flag, and the base class builds the message from "trimmed"
 * and version 7.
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
 * Reports "trimmed" keyword in blocktrans tags for Django versions before 1.7
 */
class DjangoBlockTransTrimmedCompatibilityInfo extends DjangoCompatibilityInfo<DjangoBlockTransTag> {
  /**
   * Built once and shared; matches() below needs the whole tag text to fit the pattern, not just
   * contain the keyword.
   */
  private static final Pattern TRIMMED_PATTERN = DjangoBlockTransTag.createPatternForKeyword("trimmed");
  DjangoBlockTransTrimmedCompatibilityInfo() {
    super(7, "trimmed", DjangoBlockTransTag.class);
  }

  @Nullable
  @Override
  ProblemDescriptor processVersion(final boolean isDjango7orMore, @NotNull DjangoBlockTransTag tag, @NotNull InspectionManager inspectionManager) {
    if (isDjango7orMore) {
      // Django 1.7 compatible by default
      return null;
    }

    if (!TRIMMED_PATTERN.matcher(tag.getText()).matches()) { // django 1.6 compatible
      return null;
    }

    // Reached only for pre-1.7 projects whose tag text matches, and it highlights the whole tag
    // with no quick fix.
    return inspectionManager.createProblemDescriptor(tag, getMessage(), true, LocalQuickFix.EMPTY_ARRAY, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }
}
