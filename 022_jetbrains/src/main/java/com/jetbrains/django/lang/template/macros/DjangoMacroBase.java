/*
 * Base class for live-template macros that only work in Django template contexts. Subclasses
 * supply the candidates through calculateVariants. Both calculateResult and calculateLookupItems
 * look up the PSI file for the editor's document and pass it, with the expression's start offset,
 * to that method. The result is the first candidate's lookup string. The lookup list holds every
 * candidate.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.lang.template.DjangoTemplateContextType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class DjangoMacroBase extends Macro {
    @Override
    public String getPresentableName() {
        // For example, a subclass named "djangoVariable" is shown as "djangoVariable()".
        return getName() + "()";
    }

    @NotNull
    @Override
    public String getDefaultValue() {
        return "a";
    }

    @Override
    public Result calculateResult(@NotNull Expression[] params, ExpressionContext context) {
        Project project = context.getProject();
        PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());

        final Collection<LookupElement> variables = calculateVariants(psiFile, context.getStartOffset());
        // No candidates means no result, so the template keeps its default value or lets the user
        // type.
        if (variables.isEmpty()) {
            return null;
        }

        // The first element in the collection's iteration order wins, so the order the subclass
        // returns decides the value that is inserted.
        LookupElement item = variables.iterator().next();
        return new TextResult(item.getLookupString());
    }

    @Override
    public LookupElement[] calculateLookupItems(@NotNull Expression[] params, ExpressionContext context) {
        Project project = context.getProject();
        PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());

        Collection<LookupElement> variables = calculateVariants(psiFile, context.getStartOffset());
        return variables.toArray(new LookupElement[variables.size()]);
    }

    /**
     * Implementations must return a collection, possibly empty, and not null, because callers call
     * isEmpty and toArray on it directly. The offset is where the macro's expression starts in the
     * document.
     */
    protected abstract Collection<LookupElement> calculateVariants(PsiFile psiFile, int startOffset);

    @Override
    public boolean isAcceptableInContext(TemplateContextType context) {
        // Restricting to the Django context keeps the macro out of templates for other languages.
        return context instanceof DjangoTemplateContextType;
    }
}
