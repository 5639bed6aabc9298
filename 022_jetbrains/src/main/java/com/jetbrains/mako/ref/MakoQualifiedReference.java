/*
 * Handles qualified names such as "self.f" or "ns.f" in template expressions. Completion lists
 * functions with their parameter lists: local template functions when the qualifier is "self" or
 * "local", plus the functions MakoUtil finds for the qualifier as a namespace, then any Python
 * qualified-reference variants not already listed. Resolution returns nothing for the "caller"
 * qualifier, prefers MakoUtil's function-call lookup, and otherwise falls back to Python
 * resolution. copyWithResolveContext keeps this subclass when the platform re-creates the
 * reference with another context.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.Function;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.python.codeInsight.completion.PyFunctionInsertHandler;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.impl.references.PyQualifiedReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoQualifiedReference extends PyQualifiedReference {

    public MakoQualifiedReference(PyQualifiedExpression element, PyResolveContext context) {
        super(element, context);
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        return results.length == 1 ? results[0].getElement() : null;
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        Set<Object> elementsSet = new HashSet<>();

        final PyExpression qualifier = myElement.getQualifier();
        // The qualifier's text decides which function sets are collected, so getVariants requires
        // a qualified element.
        assert qualifier != null;
        String qualifierString = qualifier.getText();

        final List<Object> result = Lists.newArrayList();

        if (qualifierString.equals("self") || qualifierString.equals("local")) {
            // For "self" and "local", functions available locally to the template are offered.
            // Only PyFunction entries are listed, because their parameter lists are read below.
            final MultiMap<String, PsiElement> names = MakoUtil.getAvailableLocalFunctions(myElement);
            for (Map.Entry<String, Collection<PsiElement>> entry : names.entrySet()) {
                final String name = entry.getKey();
                for (PsiElement element : entry.getValue()) {
                    if (element instanceof PyFunction) {
                        // Recorded so that the Python variants at the end do not list this element
                        // again.
                        elementsSet.add(element);

                        LookupElementBuilder item = LookupElementBuilder
                                .create(element, name)
                                .withIcon(PlatformIcons.METHOD_ICON)
                                .withInsertHandler(PyFunctionInsertHandler.INSTANCE);

                        PyParameterList parameterList = ((PyFunction) element).getParameterList();
                        // Joins each parameter's source text, so parameters "a" and "b=1" become
                        // the tail text "(a, b=1)".
                        String params = StringUtil.join(parameterList.getParameters(), new Function<PyParameter, String>() {
                            @Override
                            public String fun(PyParameter pyParameter) {
                                return pyParameter.getText();
                            }
                        }, ", ");
                        item = item.withTailText("(" + params + ")");

                        result.add(item);
                    }
                }
            }
        }

        // Runs for every qualifier, including "self" and "local", so a function can be listed by
        // both loops.
        final MultiMap<String, PsiElement> names = MakoUtil.getFunctionsFromNamespace(myElement, qualifierString);
        for (Map.Entry<String, Collection<PsiElement>> entry : names.entrySet()) {
            final String name = entry.getKey();
            for (PsiElement element : entry.getValue()) {
                if (element instanceof PyFunction) {
                    elementsSet.add(element);

                    LookupElementBuilder item = LookupElementBuilder
                            .create(element, name)
                            .withIcon(PlatformIcons.METHOD_ICON)
                            .withInsertHandler(PyFunctionInsertHandler.INSTANCE);

                    PyParameterList parameterList = ((PyFunction) item.getObject()).getParameterList();
                    String params = StringUtil.join(parameterList.getParameters(), new Function<PyParameter, String>() {
                        @Override
                        public String fun(PyParameter pyParameter) {
                            return pyParameter.getText();
                        }
                    }, ", ");
                    item = item.withTailText("(" + params + ")");

                    result.add(item);
                }
            }
        }

        // From Python completion, only LookupElementBuilder variants whose object was not already
        // added as a function are kept.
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
        PyExpression qualifier = myElement.getQualifier();
        // Names qualified by "caller" always resolve to nothing.
        if (qualifier != null && qualifier.getText().equals("caller")) {
            return new ResolveResult[0];
        }

        List<ResolveResult> result = MakoUtil.resolveFunctionCall(myElement);
        // Any MakoUtil match takes precedence over Python's qualified resolution.
        if (!result.isEmpty()) {
            return result.toArray(new ResolveResult[result.size()]);
        }

        return super.multiResolve(incompleteCode);
    }

    @NotNull
    @Override
    protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
        // Returning this subclass lets copies keep the template-aware resolution and completion.
        MakoQualifiedReference reference = new MakoQualifiedReference(myElement, context);
        return reference;
    }
}
