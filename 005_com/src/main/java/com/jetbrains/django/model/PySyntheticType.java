/*
 * Models a Python type that exists only through a fixed list of named dynamic members, each
 * resolved relative to one anchor element. Member lookup returns every member whose name matches,
 * each at normal rating. Completion offers all member names. The type is never built-in, and its
 * validity check does nothing.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.codeInsight.PyDynamicMember;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PySyntheticType implements PyType {
    private final String name;

    private final PsiElement anchor;

    /**
     * Copied into a list at construction; duplicates are kept, so a repeated name yields several
     * resolve results and several completion entries.
     */
    private List<PyDynamicMember> members;

    public PySyntheticType(final String name, final PsiElement anchor, final PyDynamicMember... members) {
        this.name = name;
        this.anchor = anchor;
        this.members = Lists.newArrayList(members);
    }

    @Override
    public List<? extends RatedResolveResult> resolveMember(@NotNull String name, @Nullable PyExpression location,
                                                            @NotNull AccessDirection direction,
                                                            @NotNull PyResolveContext resolveContext) {
        ResolveResultList result = new ResolveResultList();
        for (PyDynamicMember member : members) {
            if (name.equals(member.getName())) {
                // Every member resolves against the same anchor; location, direction and
                // resolveContext are not consulted.
                result.poke(member.resolve(anchor), RatedResolveResult.RATE_NORMAL);
            }
        }
        return result;
    }

    @Override
    public Object[] getCompletionVariants(String completionPrefix, PyExpression location,
                                          ProcessingContext context) {
        List<LookupElementBuilder> elems = Lists.newArrayList();
        for (PyDynamicMember member : members) {
            // completionPrefix and location are not consulted, so every member name is returned
            // whatever was typed.
            elems.add(LookupElementBuilder.create(member.getName()));
        }
        return elems.toArray();
    }

    @Nullable
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isBuiltin(@NotNull TypeEvalContext context) {
        return false;
    }

    @Override
    public void assertValid(String message) {

    }
}
