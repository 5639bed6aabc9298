/*
 * Quick fix for an unused CSS symbol that deletes the whole ruleset around the flagged element.
 * The stored element only supplies the name shown to the user; the element removed is found again
 * from the problem descriptor when the fix runs.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class RemoveUnusedSymbolIntentionAction implements LocalQuickFix {
    private final PsiNamedElement myElement;

    public RemoveUnusedSymbolIntentionAction(@NotNull PsiNamedElement element) {
        myElement = element;
    }

    @NotNull
    public String getName() {
        return CssBundle.message("css.inspections.unused.symbol.intention", myElement.getName());
    }

    @NotNull
    public String getFamilyName() {
        // The family name equals the display name, so each symbol name forms its own family.
        return getName();
    }

    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
        // Walks up from the flagged element to the nearest ruleset; if there is none, or it is no
        // longer valid, the fix does nothing.
        final CssRuleset ruleset = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), CssRuleset.class);
        if (ruleset != null && ruleset.isValid()) {
            // The delete runs inside a write command on the ruleset's file, which lets it change
            // the file and makes it undoable.
            new WriteCommandAction(project, new PsiFile[]{ruleset.getContainingFile()}) {
                protected void run(final Result result) throws Throwable {
                    ruleset.delete();
                }
            }.execute();
        }
    }
}
