/*
 * PSI for one attribute of a Mako tag. It exposes the attribute's name and value to callers such
 * as MakoCall and MakoExpr, and it turns a "file" attribute's value into file references.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.ref.MakoFileReferenceSet;
import com.jetbrains.mako.validation.MakoElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoTagAttribute extends MakoPsiElement {

    public MakoTagAttribute(@NotNull ASTNode node) {
        super(node);
    }

    /**
     * An attribute without an ATTR_NAME token reports "" instead of null.
     */
    @Override
    public String getName() {
        PsiElement value = findChildByType(MakoTokenTypes.ATTR_NAME);
        return value == null ? "" : value.getText();
    }

    @Nullable
    public MakoTagAttributeValue getValue() {
        return (MakoTagAttributeValue) findChildByClass(MakoTagAttributeValue.class);
    }

    @Override
    public String toString() {
        return "MakoTagAttribute";
    }

    /**
     * Only a "file" attribute that has a value produces references. Its value string, for example
     * "base.mako", is split by MakoFileReferenceSet into one reference per path part. Every other
     * attribute gets the empty array.
     */
    @Override
    public PsiReference @NotNull [] getReferences() {
        if ("file".equals(this.getName())) {
            MakoTagAttributeValue attributeValue = this.getValue();
            if (attributeValue != null) {
                String pathToTemplate = attributeValue.getValue();
                FileReferenceSet referenceSet = new MakoFileReferenceSet(pathToTemplate, this);
                FileReference[] fileReferences = referenceSet.getAllReferences();
                return fileReferences;
            }
        }

        PsiReference[] references = PsiReference.EMPTY_ARRAY;
        return references;
    }

    @Override
    protected void acceptMakoVisitor(MakoElementVisitor visitor) {
        visitor.visitMakoAttribute(this);
    }
}
