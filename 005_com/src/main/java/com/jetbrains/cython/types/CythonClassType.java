/*
 * Extends the Python class type so that a Cython class's attributes join member resolution and
 * completion. Both paths read the attributes through CythonClass.getCythonAttributes. Both keep
 * plain Python behaviour when the class held by the superclass is not a CythonClass.
 */
package com.jetbrains.cython.types;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.cython.psi.CythonNamedElement;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyClassTypeImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonClassType extends PyClassTypeImpl implements CythonType {

  public CythonClassType(@NotNull CythonClass source, boolean isDefinition) {
    super(source, isDefinition);
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name,
                                                          @Nullable PyExpression location,
                                                          AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    // The Python results come first. Each Cython attribute whose name matches exactly is then
    // added with rate 0, and several matches are all kept.
    ResolveResultList ret = new ResolveResultList();
    ret.addAll(super.resolveMember(name, location, direction, resolveContext));

    CythonClass cls = getCythonClass();
    if (cls != null) {
      for (CythonNamedElement v : cls.getCythonAttributes()) {
        if (name.equals(v.getName())) {
          ret.poke(v, 0);
        }
      }
    }
    return ret;
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PyExpression location, ProcessingContext context) {
    // Cython attributes are listed before the Python variants, each with a field icon and this
    // type's name as its type text. completionPrefix is only passed on to the superclass.
    List<Object> result = new ArrayList<Object>();
    CythonClass cls = getCythonClass();
    if (cls != null) {
      for (CythonNamedElement v : cls.getCythonAttributes()) {
        result.add(LookupElementBuilder.create(v).withIcon(PlatformIcons.FIELD_ICON).withTypeText(getName()));
      }
    }
    result.addAll(Arrays.asList(super.getCompletionVariants(completionPrefix, location, context)));
    return result.toArray();
  }

  @Nullable
  private CythonClass getCythonClass() {
    // myClass comes from the superclass. A non-Cython class yields null, which turns off the
    // Cython additions in both lookups.
    return myClass instanceof CythonClass? (CythonClass)myClass : null;
  }

}
