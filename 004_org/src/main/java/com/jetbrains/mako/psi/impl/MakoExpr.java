/*
 * A Python reference expression inside a Mako template. Its only change to Python behaviour is how
 * a reference is chosen, and the order of checks in getReference decides which resolver handles
 * the name.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.ref.MakoExprReference;
import com.jetbrains.mako.ref.MakoModuleReference;
import com.jetbrains.mako.ref.MakoQualifiedReference;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.impl.references.PyImportReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import org.jetbrains.annotations.NotNull;

public class MakoExpr extends PyReferenceExpressionImpl {

    public MakoExpr(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String toString() {
        return "MakoExpr:" + getNode().getElementType().toString();
    }



    @Override
    @NotNull
    public PsiPolyVariantReference getReference(@NotNull PyResolveContext context) {
        // A name inside a "module" attribute resolves as a module before anything else. For
        // example, the a.b in module="a.b" gets a MakoModuleReference even though it is qualified.
        final MakoTagAttribute tagAttribute = PsiTreeUtil.getParentOfType(this, MakoTagAttribute.class);
        if (tagAttribute != null && "module".equals(tagAttribute.getName())) return new MakoModuleReference(this, context);

        // Otherwise dotted names get the qualified resolver, and names under an import use
        // Python's import reference. Anything left resolves through MakoExprReference.
        if (isQualified()) {
            return new MakoQualifiedReference(this, context);
        }

        final PsiElement importParent = PsiTreeUtil.getParentOfType(this, PyImportElement.class, PyFromImportStatement.class);
        if (importParent != null) {
            PyImportReference reference = PyImportReference.forElement(this, importParent, context);
            return reference;
        }
        return new MakoExprReference(this, context);
    }
}
