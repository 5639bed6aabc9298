/*
 * PSI file of a web2py template that answers the PyFile queries from the Python inside its tags.
 * The list queries go through inTags, which walks the file's direct Web2PyTag children and
 * collects their direct children of the wanted class. So only statements placed straight in a tag
 * count. getTopLevelAttributes filters those statements and then searches inside them. Every query
 * is recomputed on each call; nothing is cached.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyTargetExpression;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A web2py template's own tree: its tags and the Python in them. Names it defines (functions and assignments in
 * tags) are its top-level names, as a module's are, so a template that includes it finds them.
 */
public class Web2PyFile extends PsiFileBase implements PyFile {
  public Web2PyFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, Web2PyLanguage.INSTANCE);
  }

  @NotNull
  public FileType getFileType() {
    return Web2PyFileType.INSTANCE;
  }

  /**
   * The "extend" and "include" tags, in the order they stand.
   */
  public List<Web2PyExtendIncludeTag> getIncludeExtendTags() {
    // Direct children of the file only, in sibling order; tags nested inside other elements are
    // not found.
    return childrenOf(this, Web2PyExtendIncludeTag.class);
  }

  @Override
  public List<PyClass> getTopLevelClasses() {
    // A class counts only as a direct child of a tag, not when nested in another statement.
    return inTags(PyClass.class);
  }

  @Override
  public List<PyFunction> getTopLevelFunctions() {
    return inTags(PyFunction.class);
  }

  @Override
  public PyFunction findTopLevelFunction(String name) {
    for (PyFunction function : getTopLevelFunctions()) {
      // The first function in document order with that name wins. name must not be null, since
      // equals is called on it.
      if (name.equals(function.getName())) return function;
    }
    return null;
  }

  @Override
  public List<PyTargetExpression> getTopLevelAttributes() {
    // Collects assignment targets, at any depth, from every tag statement except class and
    // function definitions. For "{{x = 1}}" it returns x, and names assigned inside an if body in
    // a tag count too.
    final List<PyTargetExpression> result = new ArrayList<>();
    for (PyStatement statement : getStatements()) {
      if (!(statement instanceof PyClass) && !(statement instanceof PyFunction)) {
        result.addAll(PsiTreeUtil.findChildrenOfType(statement, PyTargetExpression.class));
      }
    }
    return result;
  }

  @Override
  public List<PyFromImportStatement> getFromImports() {
    return inTags(PyFromImportStatement.class);
  }

  @Override
  public List<PyStatement> getStatements() {
    // Definitions and from-imports are included, since they are statements as well.
    return inTags(PyStatement.class);
  }

  private <T> List<T> inTags(Class<T> aClass) {
    final List<T> result = new ArrayList<>();
    for (Web2PyTag tag : childrenOf(this, Web2PyTag.class)) {
      result.addAll(childrenOf(tag, aClass));
    }
    return result;
  }

  /**
   * Walks siblings from the first child; if nothing matches the class, the list is empty.
   */
  private static <T> List<T> childrenOf(PsiElement parent, Class<T> aClass) {
    final List<T> result = new ArrayList<>();
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  @Override
  public String toString() {
    return "Web2PyFile:" + getName();
  }
}
