/*
 * Reports CSS class and id selectors that nothing references, and offers a quick fix that deletes
 * the enclosing ruleset. The outer visitor first drops any file that a registered exclusion
 * extension claims, then hands the remaining qualifying files to a recursive visitor that walks
 * every element. The on-the-fly flag is passed down and picks the search scope: the top-level file
 * while editing, or the whole project in a batch run.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.css.CssSearchHelper;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;

class CssUnusedSymbolVisitor extends PsiElementVisitor {
    private final ProblemsHolder myHolder;
    private final boolean myOnTheFly;

    public CssUnusedSymbolVisitor(final ProblemsHolder holder, boolean onTheFly) {
        myHolder = holder;
        myOnTheFly = onTheFly;
    }

    /**
     * Three cases admit a file: a file that supports embedded CSS, a CSS fragment injected into
     * another file, or a standalone CSS file, but the last only in batch mode. A plain CSS file
     * checked on the fly is therefore not walked at all.
     */
    public void visitFile(PsiFile file) {
        if (isIgnoredFile(file)) {
            return;
        }
        if (CssSupportLoader.isInFileThatSupportsEmbeddedCss(file) ||
            file instanceof CssFile && InjectedLanguageManager.getInstance(file.getProject()).isInjectedFragment(file) ||
            !myOnTheFly && file instanceof CssFile) {
            file.accept(new MyRecursiveElementVisitor(myHolder, myOnTheFly, file));
        }
    }

    /**
     * Asks each registered exclusion extension in turn, and the first one that returns true ends
     * the search; with no extensions registered, no file is ignored.
     */
    private static boolean isIgnoredFile(PsiFile file) {
        UnusedCssSymbolInspectionExclusion[] exclusions = Extensions.getRootArea().getExtensionPoint
            (UnusedCssSymbolInspectionExclusion.EXTENSION_POINT_NAME).getExtensions();
        for(UnusedCssSymbolInspectionExclusion exclusion: exclusions) {
            if (exclusion.ignoreFile(file)) {
                return true;
            }
        }
        return false;
    }

    private static class MyRecursiveElementVisitor extends PsiRecursiveElementVisitor {
        private final ProblemsHolder myHolder;
        private final boolean myOnTheFly;
        private final PsiFile myFile;

        public MyRecursiveElementVisitor(ProblemsHolder holder, final boolean onTheFly, final PsiFile file) {
            super(false);
            myHolder = holder;
            myOnTheFly = onTheFly;
            myFile = file;
        }

        public void visitElement(PsiElement element) {
            // Checked on every element so that a long walk over a big file can be cancelled.
            ProgressManager.checkCanceled();

            if (element instanceof CssClass || element instanceof CssIdSelector) {
                // Only selectors whose grandparent is the last child of its own parent are
                // checked; the others are skipped but their children are still visited.
                PsiElement grandParent = element.getParent().getParent();
                if (grandParent.getParent().getLastChild() == grandParent) {
                    final String text = element.getText();

                    // A selector with empty text is skipped, so no lookup runs for it.
                    if (text.length() > 0) {
                        final CssMediumList mediumList = CssUtil.getMediumList(element);

                        // Selectors inside a medium list that is not for screen are never
                        // reported, while those with no medium list go on to the search.
                        if (mediumList != null && !mediumList.isScreen()) return;

                        if (element.getContainingFile().getName().equals("media.html")) {
                            System.out.println("");
                        }

                        // On the fly the search covers only the top-level file, which for an
                        // injected fragment is its host file; in batch mode it covers all project
                        // files.
                        boolean used = CssSearchHelper.isClassOrIdUsed(element, myOnTheFly ?
                            new LocalSearchScope(InjectedLanguageUtil.getTopLevelFile(myFile)) :
                            GlobalSearchScope.projectScope(element.getProject()));

                        // The casts rely on both CssClass and CssIdSelector being named elements;
                        // their name fills the message and the fix.
                        if (!used) {
                            myHolder.registerProblem(
                                element,
                                CssBundle.message("css.inspections.unused.symbol.text", ((PsiNamedElement)element).getName()),
                                ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                new LocalQuickFix[]{new RemoveUnusedSymbolIntentionAction((PsiNamedElement)element)}
                            );
                        }
                    }
                }
            }

            // Children are visited whether or not a problem was registered, so nested selectors
            // are checked too.
            super.visitElement(element);
        }
    }
}
