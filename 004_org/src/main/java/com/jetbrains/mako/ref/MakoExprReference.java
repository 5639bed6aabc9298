/*
 * Python reference used for plain names in Mako expressions, which checks Mako-specific sources
 * before the Python rules of the parent class. Completion gathers functions of an enclosing
 * namespace, targets from control blocks, default namespace names and the names of namespaces
 * declared at file level, then adds the parent's builder variants. Resolution tries
 * MakoUtil.resolveFunctionCall and, for a name sitting directly in an expression or substitution,
 * matching file-level namespaces. The parent's resolution runs only when both of these give
 * nothing.
 */
package com.jetbrains.mako.ref;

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
import com.jetbrains.mako.psi.impl.MakoSubstitution;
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
import org.jetbrains.annotations.Nullable;

public class MakoExprReference extends PyReferenceImpl {
    public MakoExprReference(PyQualifiedExpression element, PyResolveContext context) {
        super(element, context);
    }


    @Nullable
    @Override
    public PsiElement resolve() {
        // Null unless exactly one target, so ambiguous names stay unresolved.
        final ResolveResult[] results = multiResolve(false);
        return results.length == 1 ? results[0].getElement() : null;
    }

    @Override
    public Object @NotNull [] getVariants() {
        List<Object> result = new ArrayList<>();
        Set<PsiElement> elementsSet = new HashSet<>();
        // Only names inside a namespace element get that namespace's functions; each lookup item
        // wraps the whole collection of elements for its name.
        MakoNamespace parentNamespace = PsiTreeUtil.getParentOfType(myElement, MakoNamespace.class);
        if (parentNamespace != null) {
            for (Map.Entry<String, Collection<PsiElement>> entry : MakoUtil.functionsFromNamespace(parentNamespace, "*", false,
                    myElement.getProject()).entrySet()) {
                String name = entry.getKey();
                result.add(LookupElementBuilder.create(entry.getValue(), name).
                        withIcon(PlatformIcons.METHOD_ICON));
            }
        }
        for (PyTargetExpression target : MakoUtil.elementsFromControl(myElement)) {
            String name = target.getName();
            if (name != null) {
                // Remembering the target lets the parent's variants below skip an entry for the
                // same element.
                elementsSet.add(target);
                result.add(LookupElementBuilder.createWithSmartPointer(name, target));
            }
        }

        for (String name: MakoUtil.getDefaultNamespaces()) {
            result.add(LookupElementBuilder.create(name));
        }

        PsiFile file = myElement.getContainingFile();
        // Only direct children of the file are scanned, and the call yields null rather than an
        // empty array when there are none.
        MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);

        if (namespaces != null) {
            for (MakoNamespace namespace : namespaces) {
                String name = namespace.getName();
                if (name != null) {
                    result.add(LookupElementBuilder.create(name));
                }
            }
        }

        // Only LookupElementBuilder variants from the parent are kept, and any whose element is
        // already a control-block target is dropped.
        for (Object variant: super.getVariants()) {
            if (variant instanceof LookupElementBuilder) {
                if (!elementsSet.contains(((LookupElementBuilder) variant).getPsiElement())) {
                    result.add(variant);
                }
            }
        }

        return result.toArray();
    }


    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        List<ResolveResult> result = MakoUtil.resolveFunctionCall(myElement);
        // Namespace matching applies only in these two parent positions, so the same name
        // elsewhere never resolves to a namespace.
        if (myElement.getParent() instanceof MakoExpr ||
                myElement.getParent() instanceof MakoSubstitution) {
            result.addAll(resolveNamespace());
        }
        // Mako results take precedence; the parent's Python resolution is the fallback when the
        // list is empty.
        if (!result.isEmpty()) {
            return result.toArray(ResolveResult.EMPTY_ARRAY);
        }
        return super.multiResolve(incompleteCode);
    }

    /**
     * Collects every file-level namespace whose name equals the referenced name; a null referenced
     * name yields an empty list.
     */
    private Collection<? extends ResolveResult> resolveNamespace() {
        List<ResolveResult> result = new ArrayList<>();
        PsiFile file = myElement.getContainingFile();
        MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);
        if (namespaces != null) {
            for (MakoNamespace namespace : namespaces) {
                String refName = myElement.getReferencedName();
                if (refName != null) {
                    if (refName.equals(namespace.getName())) {
                        result.add(new PsiElementResolveResult(namespace));
                    }
                }
            }
        }
        return result;
    }
}
