/*
 * Flags if tags that use the is operator when the project runs Django older than 1.10, by scanning
 * the tag text word by word. The version flag comes from the inspection for version 10.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.tags.DjangoIfTag;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports "is" operator in if tags for Django versions before 1.10
 */
final class DjangoIfIsCompatibilityInfo extends DjangoCompatibilityInfo<DjangoIfTag> {
  DjangoIfIsCompatibilityInfo() {
    super(10, "is", DjangoIfTag.class);
  }

  @Nullable
  @Override
  ProblemDescriptor processVersion(final boolean isDjango10orMore, @NotNull DjangoIfTag node, @NotNull InspectionManager inspectionManager) {
    if (isDjango10orMore) {
      // Django 1.10 is ok by default
      return null;
    }

    // The text is split only on single spaces, so "if a is b" gives if, a, is, b. Each piece is
    // compared whole with the IS token type's string form, so an operator glued to other
    // characters is not found.
    final List<String> args = StringUtil.split(node.getText(), " ");
    if (args.contains(DjangoTemplateTokenTypes.IS.toString())) {
      // The whole tag is highlighted, with no quick fix.
      return inspectionManager.createProblemDescriptor(node, getMessage(), true, LocalQuickFix.EMPTY_ARRAY, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }
    return null;
  }
}
