/*
 * Resolves the name of a Mako call element to the function definitions that MakoUtil reports as
 * available at that call. Matching is by name, with the call's namespace put in front unless the
 * namespace is absent, "self" or "local". The reference covers only the name part of the call and
 * is soft, and resolve() gives a target only when exactly one definition matches.
 */
package com.jetbrains.mako.ref;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoPsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoCallReference extends PsiReferenceBase<MakoPsiElement> implements PsiPolyVariantReference {

    public MakoCallReference(MakoCall element) {
        super(element);
    }

    @Nullable
    @Override
    public PsiElement resolve() {
        // Zero or several matches both give null, so an ambiguous call never picks one definition
        // arbitrarily.
        final ResolveResult[] results = multiResolve(false);
        return results.length == 1 ? results[0].getElement() : null;
    }

    @NotNull
    @Override
    public TextRange getRangeInElement() {
        final MakoCall call =  (MakoCall)myElement;
        // Converts the file-relative name offset to one relative to the element: a call starting
        // at 100 with its name at 106, length 4, gives the range 6 to 10.
        int startOffset = call.getNameRange().getStartOffset() - call.getTextRange().getStartOffset();
        return new TextRange(startOffset, startOffset + call.getNameRange().getLength());
    }

    @Override
    public boolean isSoft() {
        // A soft reference is not reported by the platform as an error when it fails to resolve.
        return true;
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
        List<ResolveResult> result = new ArrayList<>();
        MakoCall call = (MakoCall)myElement;
        for (Map.Entry<String, Collection<PsiElement>> entry: MakoUtil.getAvailableFunctions(call).entrySet()) {
            String qualifiedCallName = call.getName();
            if (call.getNamespace() != null &&
                    !"self".equals(call.getNamespace()) &&
                    !"local".equals(call.getNamespace())) {
                // For example namespace "ns" and name "foo" give the key "ns.foo", while namespace
                // "self" leaves just "foo".
                qualifiedCallName = call.getNamespace() + "." + call.getName();
            }
            if (entry.getKey().equals(qualifiedCallName)) {
                // Every element stored under the matching key becomes a result, so duplicate
                // definitions make resolve() return null.
                for (PsiElement element: entry.getValue()) {
                    result.add(new PsiElementResolveResult(element));
                }
            }
        }
        return result.toArray(ResolveResult.EMPTY_ARRAY);
    }

}
