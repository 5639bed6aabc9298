/*
 * Checks whether the url tag's view name is quoted to suit the project's Django version: 1.5 and
 * later need quotes, earlier versions need none. On a mismatch it reports the view and offers a
 * fix that rebuilds the view with quotes added or removed.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ex.ProblemDescriptorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.lang.template.psi.impl.DjangoUrlViewImpl;
import com.jetbrains.django.lang.template.tags.DjangoUrlTag;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks that quoting of the url tag view matches current Django version
 */
class DjangoUrlParamCompatibilityInfo extends DjangoCompatibilityInfo<DjangoUrlTag> {
  /**
   * The base class gets a null name, so getMessage() would throw; this fixed bundle message is
   * used instead.
   */
  private final static String MESSAGE = DjangoBundle.message("inspection.incompatible.url_tag.error");

  DjangoUrlParamCompatibilityInfo() {
    super(5, null, DjangoUrlTag.class);
  }

  @Nullable
  @Override
  public ProblemDescriptor processVersion(final boolean isDjango5, @NotNull final DjangoUrlTag tag, @NotNull final InspectionManager inspectionManager) {

    // Django 1.4 doesn't require quotes

    final DjangoUrlViewImpl view = tag.getUrlView();
    if (view != null) {
      // The view is correct when the flag and the quoting agree. For example, with version 1.5 or
      // later and an unquoted view, true != false gives a problem; with an older version and an
      // unquoted view, there is none.
      final boolean correct = isDjango5 == view.isInQuotes();
      if (!correct) {
        // The view is both the start and the end element of the problem, and the fix is told which
        // direction to go.
        return new ProblemDescriptorImpl(view, view, MESSAGE, new LocalQuickFix[]{new AddQuotesFix(isDjango5, view)},
                                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING, false, null, false);
      }
    }
    return null;
  }

  /**
   * Fix that adds or removes quotes around url tag view
   */
  private static class AddQuotesFix implements LocalQuickFix {
    private static final Pattern QUOTE = Pattern.compile("\"");
    private final boolean myIsDjango5orMore;
    @NotNull
    private final DjangoUrlViewImpl myViewToChange;
    @NotNull
    private final String myMessage;

    private AddQuotesFix(final boolean isDjango5orMore, @NotNull DjangoUrlViewImpl viewToChange) {
      myIsDjango5orMore = isDjango5orMore;
      myViewToChange = viewToChange;
      // The fix text says "add quotes" for 1.5 and later and "remove quotes" otherwise, matching
      // what applyFix does.
      myMessage = isDjango5orMore ? DjangoBundle.message("inspection.incompatible.fix.url_tag.add_quotes") : DjangoBundle.message("inspection.incompatible.fix.url_tag.remove_quotes");
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return myMessage;
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      final String currentText = myViewToChange.getText();
      // Adding wraps the text in single quotes, so app.views.index becomes 'app.views.index'.
      // Removing strips every double quote, so "home" becomes home.
      final String text = myIsDjango5orMore ? '\'' + currentText + '\'' : QUOTE.matcher(currentText).replaceAll("");
      final DjangoTemplateElementGenerator generator = DjangoTemplateElementGenerator.getInstance(project);
      // A url tag is generated from the new text, and only its view element is kept for the
      // replacement.
      final DjangoUrlViewImpl newView =
        PsiTreeUtil.findChildOfType(generator.createTag("url", text), DjangoUrlViewImpl.class);
      assert newView != null : "No url view generated!";
      // This replaces the view element held since the problem was found, not an element taken from
      // the descriptor.
      myViewToChange.replace(newView);
    }
  }
}
