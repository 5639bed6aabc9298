/*
 * Element type for Mako functions that reuses Python's function stubs. createElement builds a
 * MakoFunction from an AST node, and createPsi builds one from a stored stub, so both loading
 * paths yield the same class.
 */
package com.jetbrains.mako.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.stubs.PyFunctionElementType;
import com.jetbrains.python.psi.stubs.PyFunctionStub;

import org.jetbrains.annotations.NotNull;

public class MakoFunctionElementType extends PyFunctionElementType {
    public MakoFunctionElementType() {
        // The debug name given to the superclass is "TAG_BLOCK", while the stub element type
        // reported below is MAKO_FUNCTION.
        super("TAG_BLOCK");
    }
    @Override
    @NotNull
    public PsiElement createElement(@NotNull final ASTNode node) {
        return new com.jetbrains.mako.psi.impl.MakoFunction(node);
    }

    @Override
    public PyFunction createPsi(@NotNull PyFunctionStub stub) {
        return new MakoFunction(stub);
    }

    /**
     * Makes the inherited Python stub handling record stubs under MAKO_FUNCTION, so they are read
     * back through this type's createPsi.
     */
    @Override
    protected IStubElementType getStubElementType() {
        return MakoElementTypes.MAKO_FUNCTION;
    }
}
