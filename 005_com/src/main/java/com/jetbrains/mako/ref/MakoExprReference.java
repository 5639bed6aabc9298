/*
 * Resolves and completes plain, unqualified names inside Mako template expressions, layering
 * template-specific lookups over the inherited Python reference behaviour. Resolution first asks
 * MakoUtil for function-call targets. When the name stands directly under a Mako expression or an
 * expression statement, it also collects same-named namespace declarations at the top of the file.
 * Only when both give nothing does it fall back to inherited Python resolution. Completion gathers
 * functions of an enclosing namespace, control-block targets, default namespace names and declared
 * namespace names, then appends inherited builder variants that were not already offered as
 * control targets.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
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

    public MakoExprReference(PyQualifiedExpression element) {
        super(element, PyResolveContext.defaultContext());
    }

    @Override
    public PsiElement resolve() {
        // A single result is returned as is; none, or two or more (for example two top-level
        // namespaces with the same name), yields null.
        final ResolveResult[] res = multiResolve(false);
        return res.length == 1 ? res[0].getElement() : null;
    }

    @Override
    @NotNull
    public Object[] getVariants() {

        List<Object> results = Lists.newArrayList();

        // Collects the control-block targets added below, so the same elements coming back from
        // the inherited variants are not listed twice.
        Set<PsiElement> ignore = new HashSet<>();

        MakoNamespace parentNS = PsiTreeUtil.getParentOfType(myElement, MakoNamespace.class);
        if (parentNS != null) {
            // Each map key becomes the lookup string and its value the lookup object, so an entry
            // is shown under its key rather than the element's own name.
            Map<String, PsiElement> locals = MakoUtil.functionsFromNamespace(parentNS, "*", false, myElement.getProject());
            for (Map.Entry<String, PsiElement> entry : locals.entrySet()) {
               String functionName = entry.getKey();
               results.add(LookupElementBuilder.create(entry.getValue(), functionName).withIcon(PlatformIcons.METHOD_ICON));
            }
        }

        List<PyTargetExpression> targets = MakoUtil.elementsFromControl(myElement);
        for (PyTargetExpression targetExpression : targets) {
            ignore.add(targetExpression);
            results.add(LookupElementBuilder.create(targetExpression));
        }

        // Default namespace names are offered as bare strings with no PSI element behind them.
        String[] defaultNS = MakoUtil.getDefaultNamespaces();
        for (String ns : defaultNS) {
            results.add(LookupElementBuilder.create(ns));
        }

        // getChildrenOfType returns null when there are no matches, hence the check; only direct
        // children of the file are searched, so nested namespaces are not offered.
        MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(myElement.getContainingFile(), MakoNamespace.class);
        if (namespaces != null) {
            for (MakoNamespace namespace : namespaces) {
                String name = namespace.getName();
                if (name != null) {
                    results.add(LookupElementBuilder.create(name));
                }
            }
        }

        // Inherited variants that are not LookupElementBuilder instances are dropped rather than
        // passed through.
        for (Object variant : super.getVariants()) {
            if (variant instanceof LookupElementBuilder) {
                Object object = ((LookupElementBuilder) variant).getObject();
                if (!ignore.contains(object)) {
                    results.add(variant);
                }
            }
        }

        return results.toArray();
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<ResolveResult> varianst = MakoUtil.resolveFunctionCall(myElement);
        // Namespace matches are added on top of any function-call targets, not instead of them.
        if (myElement.getParent() instanceof MakoExpr || myElement.getParent() instanceof PyExpressionStatement) {
            varianst.addAll(findNamespaceResults());
        }

        if (!varianst.isEmpty()) {
            return varianst.toArray(new ResolveResult[varianst.size()]);
        }
        else {
            // Reached only when neither MakoUtil nor the namespace search produced anything.
            return super.multiResolve(incompleteCode);
        }
    }

    /**
     * Compares the referenced name with each top-level namespace name; a null referenced name or
     * no namespaces gives an empty list.
     */
    private Collection<? extends ResolveResult> findNamespaceResults() {
        List<ResolveResult> results = new ArrayList<>();
        MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(myElement.getContainingFile(), MakoNamespace.class);
        if (namespaces != null) {
            for (MakoNamespace namespace : namespaces) {
                String query = myElement.getReferencedName();
                if (query != null && query.equals(namespace.getName())) {
                    results.add(new PsiElementResolveResult(namespace));
                }
            }
        }
        return results;
    }
}
