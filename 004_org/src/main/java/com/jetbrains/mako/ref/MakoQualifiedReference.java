/*
 * Qualified reference for dotted names in Mako. Completion lists local functions with their
 * parameter text when the qualifier is "self" or "local", then functions of the namespace the
 * qualifier names, then parent variants whose elements are not listed yet. Resolution gives
 * nothing for names qualified by "caller", prefers MakoUtil.resolveFunctionCall and otherwise uses
 * the parent's logic. copyWithResolveContext keeps this subclass when the reference is rebuilt
 * with another context.
 */
package com.jetbrains.mako.ref;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.python.codeInsight.completion.PyFunctionInsertHandler;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.references.PyQualifiedReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoQualifiedReference extends PyQualifiedReference {
    public MakoQualifiedReference(PyQualifiedExpression element, PyResolveContext context) {
        super(element, context);
    }

    @Nullable
    @Override
    public PsiElement resolve() {
        // Null unless exactly one target matches.
        final ResolveResult[] results = multiResolve(false);
        return results.length == 1 ? results[0].getElement() : null;
    }

    @Override
    public Object @NotNull [] getVariants() {
        Set<PsiElement> elementsSet = new HashSet<>();
        PyExpression qualifier = myElement.getQualifier();
        // Completion here requires a qualified expression; an unqualified element fails the
        // assertion when assertions are on.
        assert qualifier != null;
        String qualifierString = qualifier.getText();
        List<Object> result = new ArrayList<>();
        // Both qualifiers list local functions, and the namespace lookup below still runs for them
        // as well.
        if (qualifierString.equals("self") ||
                qualifierString.equals("local")) {
            MultiMap<String, PsiElement> names = MakoUtil.getAvailableLocalFunctions(myElement);
            for (Map.Entry<String, Collection<PsiElement>> entry : names.entrySet()) {
                String name = entry.getKey();
                for (PsiElement element: entry.getValue()) {
                    // Elements that are not functions are skipped and not recorded, so a parent
                    // variant for the same element can still appear.
                    if (!(element instanceof PyFunction)) {
                        continue;
                    }
                    elementsSet.add(element);
                    LookupElementBuilder item = LookupElementBuilder.createWithSmartPointer(name, element).
                            withIcon(PlatformIcons.METHOD_ICON).withInsertHandler(PyFunctionInsertHandler.INSTANCE);
                    PyParameterList parameterList = ((PyFunction)element).getParameterList();
                    // Tail text lists parameter sources joined by commas: parameters "a" and "b=1"
                    // give "(a, b=1)".
                    String params = StringUtil.join(parameterList.getParameters(), (PyParameter pyParameter) -> pyParameter.getText(), ", ");
                    item = item.withTailText("(" + params + ")");
                    result.add(item);
                }
            }
        }
        // The qualifier text is used as the namespace name whatever it is, including "self" and
        // "local".
        MultiMap<String, PsiElement> names = MakoUtil.getFunctionsFromNamespace(myElement, qualifierString);
        for (Map.Entry<String, Collection<PsiElement>> entry : names.entrySet()) {
            String name = entry.getKey();
            for (PsiElement element: entry.getValue()) {
                if (!(element instanceof PyFunction)) {
                    continue;
                }
                elementsSet.add(element);
                LookupElementBuilder item = LookupElementBuilder.createWithSmartPointer(name, element).
                        withIcon(PlatformIcons.METHOD_ICON).withInsertHandler(PyFunctionInsertHandler.INSTANCE);
                // The function is read back through the item's smart pointer; if that no longer
                // yields a function, the item is dropped although its element is already recorded.
                PyFunction func = PyUtil.as(item.getPsiElement(), PyFunction.class);
                if (func == null) {
                    continue;
                }
                PyParameterList parameterList = func.getParameterList();
                String params = StringUtil.join(parameterList.getParameters(), (PyParameter pyParameter) -> pyParameter.getText(), ", ");
                item = item.withTailText("(" + params + ")");
                result.add(item);
            }
        }
        for (Object variant: super.getVariants()) {
            if (variant instanceof LookupElementBuilder) {
                // Parent variants whose element was already listed above are skipped to avoid
                // duplicates.
                if (!elementsSet.contains(((LookupElementBuilder) variant).getPsiElement())) {
                    result.add(variant);
                }
            }
        }
        return result.toArray();
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        PyExpression qualifier = myElement.getQualifier();
        // Any name qualified by "caller" gets no targets, and neither MakoUtil nor the parent is
        // consulted.
        if (qualifier != null && qualifier.getText().equals("caller")) {
            return ResolveResult.EMPTY_ARRAY;
        }
        List<ResolveResult> result = MakoUtil.resolveFunctionCall(myElement);
        if (!result.isEmpty()) {
            return result.toArray(ResolveResult.EMPTY_ARRAY);
        }
        return super.multiResolve(incompleteCode);
    }

    @NotNull
    @Override
    protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
        // Rebuilding as this class keeps the Mako rules when the platform copies the reference
        // with a new context.
        return new MakoQualifiedReference(myElement, context);
    }
}
