/*
 * Models a C numeric or Cython builtin type from the words of its declaration. The constructor
 * folds the word list into a sign, a length modifier and a base name. getName rebuilds a spelling
 * from those parts. The type has no members to resolve or complete, and it always reports itself
 * as builtin.
 */
package com.jetbrains.cython.types;

import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.CythonNames;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CythonBuiltinType implements CythonType {
  public enum Longness { DEFAULT, SHORT, LONG }

  public enum Sign { DEFAULT, UNSIGNED, SIGNED }

  private final String baseName;
  private final boolean isDefaultBase;
  private final Sign sign;
  private final Longness longness;

  /**
   * Later words override earlier ones, so short followed by long ends as LONG, and long long also
   * collapses to LONG. Words that are neither modifiers nor known base types are ignored. With no
   * base word, the base stays int and isDefaultBase stays true.
   */
  public CythonBuiltinType(List<String> decl) {
    boolean isDefaultBase = true;
    String baseName = "int";
    Sign sign = Sign.DEFAULT;
    Longness longness = Longness.DEFAULT;
    for (String d : decl) {
      if ("unsigned".equals(d)) {
        sign = Sign.UNSIGNED;
      }
      else if ("signed".equals(d)) {
        sign = Sign.SIGNED;
      }
      else if ("short".equals(d)) {
        longness = Longness.SHORT;
      }
      else if ("long".equals(d)) {
        longness = Longness.LONG;
      }
      else if (CythonNames.BASE_C_TYPES.contains(d) || CythonNames.BASE_CYTHON_TYPES.contains(d)) {
        isDefaultBase = false;
        baseName = d;
      }
    }
    this.baseName = baseName;
    this.isDefaultBase = isDefaultBase;
    this.sign = sign;
    this.longness = longness;
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name,
                                                          @Nullable PyExpression location,
                                                          AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    // The type exposes no members, so resolution and completion both return empty results.
    return new ResolveResultList();
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PyExpression location, ProcessingContext context) {
    return new Object[0];
  }

  @Override
  public String getName() {
    final String s;
    // An implicit int base is left out of the name. For example, [unsigned, short] becomes
    // "unsigned short " and trim gives "unsigned short"; an empty list gives "".
    switch (sign) {
      case UNSIGNED:
        s = "unsigned ";
        break;
      case SIGNED:
        s = "signed ";
        break;
      default:
        s = "";
    }
    final String l;
    switch (longness) {
      case SHORT:
        l = "short ";
        break;
      case LONG:
        l = "long ";
        break;
      default:
        l = "";
    }
    final String commonName = isDefaultBase ? "" : baseName;
    return (s + l + commonName).trim();
  }

  @Override
  public boolean isBuiltin(TypeEvalContext context) {
    return true;
  }

  @Override
  public void assertValid(String message) {
    // do nothing
  }

  /**
   * The base name is int when no base word was given, even though getName omits it.
   */
  public String getBaseName() {
    return baseName;
  }

  public Longness getLongness() {
    return longness;
  }

  public Sign getSign() {
    return sign;
  }
}
