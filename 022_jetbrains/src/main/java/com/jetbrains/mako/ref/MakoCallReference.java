/*
 * Resolves the function name inside a template call tag to the definitions that MakoUtil reports
 * as available at that call. The reference is marked soft, so an unresolved name is not flagged.
 * multiResolve gathers every matching target, and resolve returns a target only when exactly one
 * matches. getRangeInElement limits the reference to the name part of the call's text.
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

public class MakoCallReference extends PsiReferenceBase<MakoPsiElement> implements PsiPolyVariantReference {

    public MakoCallReference(MakoCall element) {
        super(element);
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        // No match and several matches both yield null, so an ambiguous name stays unresolved here
        // while multiResolve still reports every candidate.
        return results.length == 1 ? results[0].getElement() : null;
    }

    @Override
    public TextRange getRangeInElement() {
        MakoCall call = (MakoCall) myElement;
        // Converts the name's file offset into an offset relative to the call element. For
        // example, a call at 100 with its name at 106 gives 6, so the range is 6 to 6 plus the
        // name length.
        final int start = call.getNameRange().getStartOffset() - call.getTextRange().getStartOffset();
        return new TextRange(start, start + call.getNameRange().getLength());
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        return new Object[0];
    }

    @Override
    public boolean isSoft() {
        return true;
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<ResolveResult> result = new ArrayList<>();

        MakoCall call = (MakoCall) myElement;

        for (Map.Entry<String, Collection<PsiElement>> entry : MakoUtil.getAvailableFunctions(call).entrySet()) {
            String qualifiedCallName = call.getName();
            // For "self", "local" or no namespace, the bare name is matched. Any other namespace,
            // say "ns" with name "f", is matched against the key "ns.f".
            if (call.getNamespace() != null && !"self".equals(call.getNamespace()) && !"local".equals(call.getNamespace())) {
                qualifiedCallName = call.getNamespace() + "." + call.getName();
            }
            if (entry.getKey().equals(qualifiedCallName)) {
                for (PsiElement element : entry.getValue()) {
                    result.add(new PsiElementResolveResult(element));
                }
            }
        }

        return result.toArray(new ResolveResult[result.size()]);
    }

}
