/*
 * Resolves and completes Python-style names inside template expressions, layering template
 * knowledge over the standard Python reference. multiResolve first tries the function calls known
 * to MakoUtil. For a name whose parent is an expression or expression statement, it also tries
 * namespace tags declared directly in the file. It falls back to Python resolution only when both
 * find nothing. getVariants merges items from the enclosing namespace tag, control-block targets,
 * default namespace names and top-level namespace names with the Python variants.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.mako.psi.impl.MakoExpr;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.python.psi.PyExpressionStatement;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.references.PyReferenceImpl;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoExprReference extends PyReferenceImpl {

    public MakoExprReference(final PyQualifiedExpression element, final PyResolveContext context) {
        super(element, context);
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        // Only a single unambiguous target is returned; no match or several matches give null.
        return results.length == 1 ? results[0].getElement() : null;
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        List<Object> result = Lists.newArrayList();
        Set<Object> elementsSet = new HashSet<>();

        // Inside a namespace tag, every function that MakoUtil reports for that tag under the "*"
        // pattern is offered with a method icon.
        final MakoNamespace parentNamespace = PsiTreeUtil.getParentOfType(myElement, MakoNamespace.class);
        if (parentNamespace != null) {
            for (Map.Entry<String, Collection<PsiElement>> entry : MakoUtil.functionsFromNamespace(parentNamespace, "*", false, myElement.getProject()).entrySet()) {
                String name = entry.getKey();
                result.add(LookupElementBuilder.create(entry.getValue(), name).withIcon(PlatformIcons.METHOD_ICON));
            }
        }
        // Control targets are recorded in elementsSet so the Python variants below do not list the
        // same elements again.
        for (PyTargetExpression target : MakoUtil.elementsFromControl(myElement)) {
            elementsSet.add(target);
            result.add(LookupElementBuilder.create(target));
        }
        for (String name : MakoUtil.getDefaultNamespaces()) {
            result.add(LookupElementBuilder.create(name));
        }


        PsiFile file = myElement.getContainingFile();
        // getChildrenOfType looks only at direct children of the file, so nested namespace tags
        // are not offered, and it returns null when there are none.
        MakoNamespace[] elements = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);

        if (elements != null) {
            for (MakoNamespace namespace : elements) {
                String name = namespace.getName();
                if (name != null) {
                    result.add(LookupElementBuilder.create(name));
                }
            }
        }

        // Only LookupElementBuilder variants are kept from Python completion, and any whose object
        // was already added as a control target is skipped; other variant kinds are dropped.
        for (Object variant : super.getVariants()) {
            if (variant instanceof LookupElementBuilder
                    && !elementsSet.contains(((LookupElementBuilder) variant).getObject())) {
                result.add(variant);
            }
        }

        return result.toArray();
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<ResolveResult> result = MakoUtil.resolveFunctionCall(myElement);

        // Namespace names are matched only when the reference's parent is a template expression or
        // an expression statement.
        if (myElement.getParent() instanceof MakoExpr || myElement.getParent() instanceof PyExpressionStatement) {
            result.addAll(resolveNamespace());
        }

        // A non-empty template result wins outright; Python resolution runs only as a fallback.
        if (!result.isEmpty()) {
            return result.toArray(new ResolveResult[result.size()]);
        }

        return super.multiResolve(incompleteCode);
    }

    private Collection<? extends ResolveResult> resolveNamespace() {
        List<ResolveResult> result = new ArrayList<>();

        PsiFile file = myElement.getContainingFile();
        MakoNamespace[] elements = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);

        if (elements != null) {
            for (MakoNamespace namespace : elements) {
                // Every top-level namespace whose name equals the referenced name is returned, so
                // duplicate names yield several results and resolve then returns null.
                String refName = myElement.getReferencedName();
                if (refName != null && refName.equals(namespace.getName())) {
                    result.add(new PsiElementResolveResult(namespace));
                }
            }
        }

        return result;
    }

}
