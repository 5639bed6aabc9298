/*
 * Type of a Cython struct or union, backed by its declaration element. Member resolution and
 * completion both read that element's fields. Resolution keeps the fields whose name matches
 * exactly, while completion offers every field as a field lookup tagged with the struct's name.
 * assertValid throws as soon as the backing element is no longer valid.
 */
package com.jetbrains.cython.types;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonStructType implements CythonType {

  private final CythonStructOrUnion structOrUnion;

  public CythonStructType(CythonStructOrUnion structOrUnion) {
    this.structOrUnion = structOrUnion;
  }

  @NotNull
  @Override
  public List<? extends RatedResolveResult> resolveMember(String name,
                                                          @Nullable PyExpression location,
                                                          AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    ResolveResultList ret = new ResolveResultList();
    // Every field with a matching name is added at rate 0, so duplicate names all appear in the
    // result. No match gives an empty list.
    for (CythonVariable v : structOrUnion.getFields()) {
      if (name.equals(v.getName())) {
        ret.poke(v, 0);
      }
    }
    return ret;
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PyExpression location, ProcessingContext context) {
    List<Object> result = new ArrayList<Object>();
    // The completion prefix is not used here; every field is offered.
    for (CythonVariable v : structOrUnion.getFields()) {
      result.add(LookupElementBuilder.create(v).withIcon(PlatformIcons.FIELD_ICON).withTypeText(getName()));
    }
    return result.toArray();
  }

  @Override
  public String getName() {
    // The type's name is the struct or union element's own name.
    return structOrUnion.getName();
  }

  @Override
  public boolean isBuiltin(TypeEvalContext context) {
    return false;
  }

  @Override
  public void assertValid(String message) {
    // Throws PsiInvalidElementAccessException carrying the element, so callers can tell that this
    // type's backing declaration is no longer valid.
    if (!structOrUnion.isValid()) {
      throw new PsiInvalidElementAccessException(structOrUnion);
    }
  }
}
