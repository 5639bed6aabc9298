/*
 * Finds where a CSS class or id selector is used. It runs a word search over the scope for the
 * selector's text with its first character dropped, and lets each registered
 * CssClassOrIdUsagesProvider extension judge every occurrence. The three public entry points all
 * lead into one private search. The two finders collect every hit, while the used-test stops at
 * the first hit.
 */
package com.intellij.psi.css;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.impl.CssTreeElementFactory;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.TextOccurenceProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Aggregates information about various
 * css class/id usages throughout the project.
 */
public class CssSearchHelper {
  private CssSearchHelper() {
  }

  public static PsiElement[] findClassUsages(@NotNull CssClass klass, @NotNull SearchScope scope) {
    return findUsages(klass, scope, false);
  }

  public static PsiElement[] findIdUsages(@NotNull CssIdSelector id, @NotNull SearchScope scope) {
    return findUsages(id, scope, false);
  }

  public static boolean isClassOrIdUsed(@NotNull PsiElement element, @NotNull SearchScope scope) {
    // Runs the search in stop-at-first-hit mode, so the returned array holds at most one entry and
    // only whether it is empty matters.
    return findUsages(element, scope, true).length > 0;
  }

  private static PsiElement[] findUsages(@NotNull final PsiElement element, @NotNull final SearchScope scope, final boolean testIfUsed) {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    // An invalid element gives an empty array without any search.
    if (!element.isValid()) return result.toArray(new PsiElement[result.size()]);
    // A one-element array lets the anonymous processor set the flag, since Java lets it capture
    // only final locals.
    final boolean[] used = new boolean[]{false};

    final Project project = element.getProject();

    final String text = element.getText();
    // The first character is dropped below, so ".menu" is searched as "menu"; a text of one
    // character or less leaves no name and gives an empty array.
    if (text.length() <= 1) return result.toArray(new PsiElement[result.size()]);

    final String cssClassOrIdName = element.getText().substring(1);

    final PsiSearchHelper helper = PsiManager.getInstance(project).getSearchHelper();
    helper.processElementsWithWord(new TextOccurenceProcessor() {
              public boolean execute(PsiElement current, int offsetInElement) {
                // Throws if the user cancelled, so long searches can be stopped.
                ProgressManager.checkCanceled();
                // In test mode, once a hit has been found, returning false ends the search.
                if (testIfUsed && used[0]) return false;

                // Occurrences inside CSS tokens themselves are skipped and the search continues.
                if (current instanceof CssTreeElementFactory.CssTokenImpl) {
                  return true;
                }

                final CssClassOrIdUsagesProvider[] clones = CssClassOrIdUsagesProvider.EXTENSION_POINT_NAME.getExtensions();
                for (final CssClassOrIdUsagesProvider clone : clones) {
                  // Providers are asked in turn; without testIfUsed, one occurrence adds an entry
                  // for each provider that accepts it.
                  if (clone.isUsage(element, current, offsetInElement)) {
                    result.add(element);
                    if (testIfUsed) {
                      used[0] = true;
                      return false;
                    }
                  }
                }

                return true;
              }
            }, scope, cssClassOrIdName,
            // usage search context flags
            (short) 11,
            false);

    return result.toArray(new PsiElement[result.size()]);
  }
}
