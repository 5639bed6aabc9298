/*
 * Resolves and completes the member part of dotted names in Mako template expressions, such as
 * `ns.func`, on top of the qualified Python reference it extends. Completion treats the
 * qualifier's text as a namespace name. For `self` and `local` it first adds local functions from
 * MakoUtil; for every qualifier it then adds functions MakoUtil finds for that name. Each function
 * is shown with its parameter list, and inherited Python variants follow unless already listed.
 * Resolution returns nothing for members of `caller`, otherwise prefers MakoUtil's function-call
 * targets and falls back to the inherited resolution.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.Function;
import com.intellij.util.PlatformIcons;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.python.codeInsight.completion.PyFunctionInsertHandler;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;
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

    public MakoQualifiedReference(PyQualifiedExpression element) {
        super(element, PyResolveContext.defaultContext());
    }

    @Override
    public PsiElement resolve() {
        // A single result is returned; none or several give null.
        final ResolveResult[] res = multiResolve(false);
        return res.length == 1 ? res[0].getElement() : null;
    }

    @Override
    @NotNull
    public Object[] getVariants() {

        // Holds every PyFunction added from the Mako lookups, so the same function returned by the
        // inherited variants is not listed a second time.
        Set<PsiElement> ignore = new HashSet<>();

        PyExpression qualifier = myElement.getQualifier();
        // Completion here requires a qualified expression; with assertions off, a missing
        // qualifier fails on the next line with a NullPointerException.
        assert qualifier != null;
        String moduleName = qualifier.getText();


        List<Object> variants = Lists.newArrayList();

        // For these two qualifiers local functions are added in addition to, not instead of, the
        // namespace lookup below.
        if (moduleName.equals("self") || moduleName.equals("local")) {
            Map<String, Set<PsiElement>> modules = MakoUtil.getAvailableLocalFunctions(myElement);
            for (Map.Entry<String, Set<PsiElement>> entry : modules.entrySet()) {
                String key = entry.getKey();
                Collection<PsiElement> functions = entry.getValue();
                for (PsiElement func : functions) {
                    // Elements that are not PyFunction are skipped; the map key, not the
                    // function's own name, becomes the lookup string.
                    if (func instanceof PyFunction) {
                        ignore.add(func);
                        LookupElementBuilder builder = LookupElementBuilder.create(func, key)
                                .withIcon(PlatformIcons.METHOD_ICON)
                                .withInsertHandler(PyFunctionInsertHandler.INSTANCE);
                        // Parameter texts joined with ", " form the tail, so parameters `a` and
                        // `b=1` show as "(a, b=1)".
                        String milk = StringUtil.join(((PyFunction) func).getParameterList().getParameters(), new Function<PyParameter, String>() {
                            @Override
                            public String fun(PyParameter parameter) {
                                return parameter.getText();
                            }
                        }, ", ");
                        builder = builder.withTailText("(" + milk + ")");
                        variants.add(builder);
                    }
                }
            }
        }

        // Runs for every qualifier, including `self` and `local`, using the qualifier text as the
        // namespace name.
        Map<String, Set<PsiElement>> functionMap = MakoUtil.getFunctionsFromNamespace(myElement, moduleName);
        for (Map.Entry<String, Set<PsiElement>> entry : functionMap.entrySet()) {
            String key = entry.getKey();
            Collection<PsiElement> functions = entry.getValue();
            for (PsiElement func : functions) {
                if (func instanceof PyFunction) {
                    ignore.add(func);
                    LookupElementBuilder builder = LookupElementBuilder.create(func, key)
                            .withIcon(PlatformIcons.METHOD_ICON)
                            .withInsertHandler(PyFunctionInsertHandler.INSTANCE);
                    // builder.getObject() is the same func passed to create above, so the cast
                    // always holds.
                    String milk = StringUtil.join(((PyFunction) builder.getObject()).getParameterList().getParameters(), new Function<PyParameter, String>() {
                        @Override
                        public String fun(PyParameter parameter) {
                            return parameter.getText();
                        }
                    }, ", ");
                    builder = builder.withTailText("(" + milk + ")");
                    variants.add(builder);
                }
            }
        }

        // Only LookupElementBuilder variants from the superclass are kept; any other variant type
        // is dropped.
        for (Object variant : super.getVariants()) {
            if (variant instanceof LookupElementBuilder) {
                Object object = ((LookupElementBuilder) variant).getObject();
                if (!ignore.contains(object)) {
                    variants.add(variant);
                }
            }
        }

        return variants.toArray();
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        PyExpression qualifier = myElement.getQualifier();
        // members of 'caller' are not resolved
        if (qualifier != null && qualifier.getText().equals("caller")) {
            return new ResolveResult[0];
        }
        else {
            // Function-call targets take priority; the inherited resolution runs only when
            // MakoUtil finds none.
            List<ResolveResult> varianst = MakoUtil.resolveFunctionCall(myElement);
            if (!varianst.isEmpty()) {
                return varianst.toArray(new ResolveResult[varianst.size()]);
            }
            else {
                return super.multiResolve(incompleteCode);
            }
        }
    }
}
