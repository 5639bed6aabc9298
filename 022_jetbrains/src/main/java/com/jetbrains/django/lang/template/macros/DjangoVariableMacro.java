/*
 * Live-template macro that suggests variable names for a Django template. It resolves the editor's
 * PSI file and stops early unless that file uses the Django template view provider. It then walks
 * the Django-language tree, asks each variable-declaring tag to report its declarations into a
 * completion processor, and adds the template's context parameters to what was collected.
 * calculateResult uses the first collected element, and calculateLookupItems returns them all. It
 * works like DjangoMacroBase but does not extend it, so it repeats the name, default and context
 * rules itself.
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
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateContextType;
import com.jetbrains.django.lang.template.DjangoTemplateFileViewProvider;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.ref.VariableReference;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoVariableMacro extends Macro {

    @Override
    public String getName() {
        return "djangoVariable";
    }

    /**
     * Kept in step with getName by hand, since this class does not inherit the base class's
     * name-plus-"()" rule.
     */
    public String getPresentableName() {
        return "djangoVariable()";
    }

    @NotNull
    public String getDefaultValue() {
        return "a";
    }

    @Override
    public Result calculateResult(@NotNull Expression[] params, ExpressionContext context) {
        final Collection<LookupElement> variables = collectVariables(context);
        if (variables.isEmpty()) {
            return null;
        }

        // Picks the first element in the set's iteration order.
        LookupElement item = variables.iterator().next();
        return new TextResult(item.getLookupString());
    }

    private static Collection<LookupElement> collectVariables(ExpressionContext context) {
        Project project = context.getProject();
        PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());
        // An empty set makes calculateResult return null and calculateLookupItems return an empty
        // array.
        if (file == null || !(file.getViewProvider() instanceof DjangoTemplateFileViewProvider)) return Collections.emptySet();

        final VariableReference.CompletionProcessor processor = new VariableReference.CompletionProcessor();
        // A template view provider can hold several language trees, and this picks the Django one.
        // The view-provider check above is what the assertion relies on.
        final PsiFile psi = DjangoTemplateLanguage.getDjangoTemplateFile(file);
        assert psi != null;
        // If no element sits at the offset, or no declaring tag encloses it, containingTag is null
        // and no tag is excluded.
        final VariableDeclaringTag containingTag = PsiTreeUtil.getParentOfType(file.findElementAt(context.getStartOffset()), VariableDeclaringTag.class);

        // collect declarations from every tag except the one being edited
        psi.accept(new PsiRecursiveElementVisitor() {
            @Override
            public void visitElement(PsiElement element) {
                // Recursing first means nested tags report their declarations before the tag that
                // contains them.
                super.visitElement(element);

                if (element instanceof VariableDeclaringTag && element != containingTag) {
                    ((VariableDeclaringTag)element).processVariableDeclarations(processor, false);
                }
            }
        });

        // The processor's set is extended in place with the template's context parameters. Because
        // it is a set, a name found both ways is kept only once if the two lookup elements are
        // equal.
        Set<LookupElement> result = processor.getResult();
        result.addAll(TemplateParametersEvaluator.getTemplateContext(psi));
        return result;
    }


    @Override
    public LookupElement[] calculateLookupItems(@NotNull Expression[] params, ExpressionContext context) {
        Collection<LookupElement> vars = collectVariables(context);
        return vars.toArray(new LookupElement[vars.size()]);
    }

    @Override
    public boolean isAcceptableInContext(TemplateContextType context) {
        return context instanceof DjangoTemplateContextType;
    }
}
