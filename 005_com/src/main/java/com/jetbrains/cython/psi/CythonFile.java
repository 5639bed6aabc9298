/*
 * Presents a Cython file through the Python file interface by filtering the file's direct children
 * by class for each top-level query. Name lookup first runs the interface's default lookup, then
 * walks the children recursively to reach C declarations nested in cdef blocks, typedefs and
 * statement lists. Nothing is cached, so every call scans the tree again.
 */
package com.jetbrains.cython.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.cython.CythonFileType;
import com.jetbrains.cython.CythonLanguageDialect;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A parsed .pyx, .pxd or .pxi file; its top-level names include the C declarations (variables, structs, enums).
 */
public class CythonFile extends PsiFileBase implements PyFile {
  public CythonFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, CythonLanguageDialect.getInstance());
  }

  @NotNull
  public FileType getFileType() {
    return CythonFileType.INSTANCE;
  }

  @Override
  public List<PyClass> getTopLevelClasses() {
    return childrenOf(PyClass.class);
  }

  @Override
  public List<PyFunction> getTopLevelFunctions() {
    return childrenOf(PyFunction.class);
  }

  @Override
  public PyFunction findTopLevelFunction(String name) {
    // A linear scan in child order, so the first function with the name wins when a name is
    // defined twice; the name must not be null, since equals is called on it.
    for (PyFunction function : getTopLevelFunctions()) {
      if (name.equals(function.getName())) {
        return function;
      }
    }
    return null;
  }

  @Override
  public List<PyTargetExpression> getTopLevelAttributes() {
    return childrenOf(PyTargetExpression.class);
  }

  @Override
  public List<PyFromImportStatement> getFromImports() {
    return childrenOf(PyFromImportStatement.class);
  }

  @Override
  public List<PyStatement> getStatements() {
    return childrenOf(PyStatement.class);
  }

  /**
   * Python's top-level names first, then the C names declared at the top level (in cdef blocks, too).
   */
  @Override
  public PsiElement getElementNamed(String name) {
    // The interface's default lookup runs first, so whatever it finds wins over a C declaration of
    // the same name.
    final PsiElement element = PyFile.super.getElementNamed(name);
    if (element != null) {
      return element;
    }
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      final PsiElement found = findCythonName(child, name);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static PsiElement findCythonName(PsiElement element, String name) {
    // One declaration list can declare several names ("cdef int a, b"), so each variable is
    // checked rather than the list itself.
    if (element instanceof CythonVariableList) {
      for (CythonVariable variable : ((CythonVariableList)element).getVariables()) {
        if (name.equals(variable.getName())) {
          return variable;
        }
      }
    }
    else if (element instanceof CythonNamedElement && name.equals(((CythonNamedElement)element).getName())) {
      return element;
    }
    else if (element instanceof CythonCdefBlock || element instanceof CythonTypedefStatement ||
             element instanceof com.jetbrains.python.psi.PyStatementList) {
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        final PsiElement found = findCythonName(child, name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Builds a new list on each call, in child order; only direct children are checked, so classes
   * or functions nested in other statements are left out.
   */
  private <T> List<T> childrenOf(Class<T> aClass) {
    final List<T> result = new ArrayList<T>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) {
        result.add(aClass.cast(child));
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return "CythonFile:" + getName();
  }
}
