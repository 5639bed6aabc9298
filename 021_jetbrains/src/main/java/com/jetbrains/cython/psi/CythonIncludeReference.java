/*
 * Links a Cython include statement to the file named in its string argument. resolve looks that
 * name up on the statement's include path and turns the match into a Cython file.
 * getRangeInElement marks the string's value inside the statement, and handleElementRename
 * rewrites that value in place. Each method rereads the argument from the statement, so a
 * statement without an argument resolves to nothing and has an empty range.
 */
package com.jetbrains.cython.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cython.CythonResolveUtil;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonIncludeReference implements PsiReference {
  private final CythonIncludeStatement statement;

  /**
   * Creates a reference to element to aid in renaming, etc.
   *
   * @param element what to refer to.
   */
  public CythonIncludeReference(@NotNull CythonIncludeStatement element) {
    statement = element;
  }

  @Override
  public PsiElement getElement() {
    return statement;
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    PyStringLiteralExpression literalExpression = statement.getArgument();
    if (literalExpression != null) {
      String fileName = literalExpression.getStringValue();
      // The string value is used without its quotes, and a failed lookup gives null.
      VirtualFile file = CythonResolveUtil.findFile(CythonResolveUtil.getIncludePath(statement), fileName);
      if (file != null) {
        return CythonResolveUtil.toCythonFile(statement.getProject(), file);
      }
    }
    return null;
  }

  @NotNull
  @Override
  public String getCanonicalText() {
    PyStringLiteralExpression literalExpression = statement.getArgument();
    String s = (literalExpression != null) ? literalExpression.getStringValue() : "";
    return s;
  }

  @Override
  public TextRange getRangeInElement() {
    PyStringLiteralExpression literalExpression = statement.getArgument();
    if (literalExpression != null) {
      // A literal can hold several value fragments. Uniting them gives one range from the first
      // fragment's start to the last one's end, measured relative to the literal.
      List<TextRange> alltr = literalExpression.getStringValueTextRanges();
      if (alltr.size() > 0) {
        Iterator<TextRange> i = alltr.iterator();
        TextRange tr = i.next();
        while (i.hasNext()) tr = tr.union(i.next());
        // The shift turns literal-relative offsets into statement-relative ones. With the
        // statement text at 100, the literal at 108 and a value range of 1 to 8, the result is 9
        // to 16.
        final int shift = literalExpression.getNode().getStartOffset() - statement.getTextOffset();
        tr = tr.shiftRight(shift);
        return tr;
      }
    }
    return TextRange.EMPTY_RANGE;
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    PyStringLiteralExpression literalExpression = statement.getArgument();
    if (literalExpression != null) {
      // Only the literal's content is replaced, and the same statement is returned as the element.
      ElementManipulators.getManipulator(literalExpression).handleContentChange(literalExpression, newElementName);
    }
    return statement;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    return statement;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // Only Python files can be targets, and they must be the identical object that a fresh resolve
    // returns on each call.
    if (element instanceof PyFile) {
      return resolve() == element;
    }
    return false;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    return new Object[0];
  }

  @Override
  public boolean isSoft() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // References are equal when they wrap equal statements, which matches hashCode below.
    if (o instanceof CythonIncludeReference) {
      CythonIncludeReference that = (CythonIncludeReference)o;
      return (statement.equals(that.getElement()));
    }
    else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return statement.hashCode();
  }
}
