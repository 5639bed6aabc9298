/*
 * PSI for a custom tag call such as "<%ns:func arg=...>". The methods all start from getNameNode
 * and split its text into a namespace, a short name and a qualified name. The call's attributes
 * serve as its arguments. Resolution goes through a fresh MakoCallReference, and getNameRange
 * gives the span of the name.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.ref.MakoCallReference;
import com.jetbrains.mako.validation.MakoElementVisitor;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoCall extends MakoPsiElement implements MakoTagBlock {
    public MakoCall(@NotNull ASTNode node) {
        super(node);
    }

    /**
     * Prefers a qualified name inside the opening tag, then a qualified name among this element's
     * own children, then a plain tag name; returns null if none is present.
     */
    @Nullable
    private PsiElement getNameNode() {
        PsiElement firstChild = getFirstChild();
        if (firstChild == null) {
            return null;
        }

        // look for the qualified name inside the opening tag first
        ASTNode fn = firstChild.getNode().findChildByType(MakoTokenTypes.MAKO_QUALIFIED_TAG_NAME);
        if (fn != null) {
            return fn.getPsi();
        }

        firstChild = findChildByType(MakoTokenTypes.MAKO_QUALIFIED_TAG_NAME);
        if (firstChild == null) {
            firstChild = findChildByType(MakoTokenTypes.MAKO_TAG_NAME);
        }

        return firstChild;
    }

    @Override
    @NotNull
    public String getName() {
        PsiElement nameNode = getNameNode();
        if (nameNode == null) {
            return "";
        }

        PsiElement last = nameNode.getLastChild();
        if (last != null) {
            if (last.getNode().getElementType() == MakoTokenTypes.MAKO_TAG_NAME) {
                return last.getText();
            } else if (last.getNode().getElementType() == MakoTokenTypes.MAKO_COLON) {
                return "";
            }
        }

        return nameNode.getText();
    }

    /**
     * Returns the first part of a qualified name, for example "ns" from "ns:func". It returns null
     * when there is no name node or when the name has no MAKO_TAG_NAME first child.
     */
    public String getNamespace() {
        PsiElement nameNode = getNameNode();
        if (nameNode == null) {
            return null;
        }

        PsiElement first = nameNode.getFirstChild();
        if (first == null || first.getNode().getElementType() != MakoTokenTypes.MAKO_TAG_NAME) {
            return null;
        }

        return first.getText();
    }

    /**
     * Returns the name node's full text, for example "ns:func"; null only when no name node
     * exists.
     */
    public String getQualifiedName() {
        PsiElement nameNode = getNameNode();
        if (nameNode == null) {
            return null;
        }

        return nameNode.getText();
    }

    /**
     * Only direct attribute children count as arguments; the result is never null and is empty
     * when there are none.
     */
    public MakoTagAttribute @NotNull [] getArguments() {
        final MakoTagAttribute[] result = PsiTreeUtil.getChildrenOfType(this, MakoTagAttribute.class);

        final MakoTagAttribute[] attributes = result == null ? new MakoTagAttribute[0] : result;
        return attributes;
    }

    /**
     * Because a set is used, duplicate attribute names collapse to one, and attributes without a
     * name contribute "".
     */
    @NotNull
    public Set<String> getArgumentsNames() {
        Set<String> result = new HashSet<String>();
        for (MakoTagAttribute attribute : getArguments()) {
            result.add(((MakoTagAttribute) attribute).getName());
        }

        return result;
    }

    @Override
    public String toString() {
        return "MakoCall";
    }

    /**
     * A new reference object is created on every call; none is cached.
     */
    @Override
    public @NotNull MakoCallReference getReference() {
        return new MakoCallReference(this);
    }

    @Override
    public TextRange getNameRange() {
        PsiElement nameNode = getNameNode();
        // When the name is missing, the range is empty, which callers get instead of null.
        return nameNode == null ? TextRange.EMPTY_RANGE : nameNode.getTextRange();
    }

    @Override
    protected void acceptMakoVisitor(MakoElementVisitor visitor) {
        visitor.visitMakoCall(this);
    }
}
