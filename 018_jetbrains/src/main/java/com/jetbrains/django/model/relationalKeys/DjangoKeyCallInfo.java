/*
 * Parses a relation-field constructor call into its relation type, the expression naming the
 * destination model and, for many-to-many fields only, the through model expression. The package
 * constructor throws UnableToParseRelationException when the call cannot be read;
 * getSimpleKeyCallInfo turns that into null and never requires a qualifier.
 */
package com.jetbrains.django.model.relationalKeys;

import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoKeyCallInfo {
  @NotNull
  private final DjangoRelationType relationType;
  @NotNull
  private final PyExpression destClassExpression;
  @Nullable
  private final PyExpression throughClassExpression;

  @Nullable
  public static DjangoKeyCallInfo getSimpleKeyCallInfo(@NotNull PyCallExpression initCallExpression){
    try {
      return new DjangoKeyCallInfo(initCallExpression, false);
    }
    catch (UnableToParseRelationException e) {
      return null;
    }
  }

  DjangoKeyCallInfo(@NotNull PyCallExpression initCallExpression, boolean mustHaveQualifier) throws UnableToParseRelationException {
    this.relationType = DjangoRelationType.getTypeByInitCall(initCallExpression, mustHaveQualifier);
    final PyExpression rawToClass = initCallExpression.getArgument(DjangoFunctionParams.FOREIGN_KEY_TO, PyExpression.class);
    // A call without the destination argument cannot describe a relation, so parsing fails here.
    if (rawToClass == null){
      throw new UnableToParseRelationException("Init call has no argument");
    }
    this.destClassExpression = rawToClass;

    // Every type other than many-to-many leaves the through expression null, even when the call
    // passes such an argument.
    if (this.relationType == DjangoRelationType.MANY_TO_MANY) {
      this.throughClassExpression = initCallExpression.getArgument(DjangoFunctionParams.MANY_TO_MANY_THROUGH, PyExpression.class);
    }
    else {
      this.throughClassExpression = null;
    }
  }

  @NotNull
  public DjangoRelationType getRelationType() {
    return this.relationType;
  }

  @NotNull
  public PyExpression getDestClassExpression() {
    return this.destClassExpression;
  }

  @Nullable
  public PyExpression getThroughClassExpression() {
    return this.throughClassExpression;
  }
}
