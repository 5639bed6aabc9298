/*
 * Builds the structure-view tree of a Cython file, where each node wraps one PSI element. A node
 * finds its children by walking its element's PSI subtree depth-first and stopping at the first
 * declaration on each path, so only declarations directly nested in this one appear. Each child is
 * itself a node that repeats the walk on its own element. Labels come from the element's name, or
 * else from its first name declaration.
 */
package com.jetbrains.cython.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cython.psi.CythonEnum;
import com.jetbrains.cython.psi.CythonFusedType;
import com.jetbrains.cython.psi.CythonNameDecl;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonTypedefStatement;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of a Cython file's structure view: the file, a class, function, struct, union, enum, typedef, fused type or
 * variable, with the declarations directly inside it. A function's own variables are locals and are not shown.
 */
public class CythonStructureViewElement extends PsiTreeElementBase<PsiElement> {
  public CythonStructureViewElement(PsiElement element) {
    super(element);
  }

  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // A new list is built on every call, so the children always reflect the current PSI.
    List<StructureViewTreeElement> children = new ArrayList<>();
    collect(getElement(), children);
    return children;
  }

  private void collect(PsiElement parent, List<StructureViewTreeElement> children) {
    // Children that are not declarations, such as statement blocks, are walked through, so
    // declarations wrapped in intermediate nodes are still found; a declaration's own contents are
    // left to its own node.
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (isDeclaration(child)) children.add(new CythonStructureViewElement(child));
      else collect(child, children);
    }
  }

  private boolean isDeclaration(PsiElement element) {
    // getElement() is the node being expanded, not the recursion's parent, so a variable anywhere
    // under a function, even inside nested blocks, is hidden, while a class's or file's variables
    // are shown.
    if (element instanceof CythonVariable) return !(getElement() instanceof PyFunction);
    return element instanceof PyFunction || element instanceof PyClass || element instanceof CythonStructOrUnion
           || element instanceof CythonTypedefStatement || element instanceof CythonEnum || element instanceof CythonFusedType;
  }

  @Override
  public String getPresentableText() {
    PsiElement element = getElement();
    if (element instanceof PsiFile) return ((PsiFile)element).getName();
    // Functions and classes are checked before the general named-element case.
    if (element instanceof PyFunction) return ((PyFunction)element).getName();
    if (element instanceof PyClass) return ((PyClass)element).getName();
    if (element instanceof PsiNamedElement) return ((PsiNamedElement)element).getName();
    // a typedef is named by its declarator
    CythonNameDecl name = PsiTreeUtil.findChildOfType(element, CythonNameDecl.class);
    // With no name declaration the whole element text is used as the label.
    return name != null ? name.getText() : element.getText();
  }
}
