/*
 * Models a template tag that names another template file, either an extend or an include tag. Its
 * name is the text of the node after its first child, and its file path is the value of its first
 * Python string literal child. That path is split by Web2PyFileReferenceSet into file references.
 * The set reads isExtend() to decide how far to shift each reference's range.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.web2py.templates.ref.Web2PyFileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyExtendIncludeTag extends Web2PyPsiElement {

    public Web2PyExtendIncludeTag(@NotNull final ASTNode node) {
        super(node);
    }

    /**
     * Returns the text of the first child's next sibling. If the tag has no children, or only one,
     * it returns an empty string.
     */
    public String getName() {
        PsiElement first = getFirstChild();
        if (first == null)
            return "";
        final PsiElement name = first.getNextSibling();
        return name != null ? name.getText() : "";
    }

    @Nullable
    public String getFile() {
        final PyStringLiteralExpression pyLiteralExpression = findChildByClass(PyStringLiteralExpression.class);
        // Returns the unquoted string value, or null when the tag has no string literal.
        return pyLiteralExpression == null ? null : pyLiteralExpression.getStringValue();
    }

    @Nullable
    public PyStringLiteralExpression getFileString() {
        return findChildByClass(PyStringLiteralExpression.class);
    }

    public String toString() {
        return "Web2PyExtendIncludeTag";
    }

    public boolean isExtend() {
        final String name = getName();
        // Only the exact name "extend" counts as extend. Any other name, including an empty one,
        // is treated as include by the reference set's shift.
        return "extend".equals(name);
    }

    @NotNull
    @Override
    public PsiReference[] getReferences() {
        final String file = getFile();
        // Without a file string there are no references. Otherwise each path segment in the file
        // reference set gives one reference.
        if (file != null) {
            final FileReferenceSet set = new Web2PyFileReferenceSet(file, this);
            final FileReference[] referencesThrow = set.getAllReferences();
            return referencesThrow;
        }
        final PsiReference[] empty = PsiReference.EMPTY_ARRAY;
        return empty;
    }
}
