/*
 * Works out the unqualified destination model class name of a relation field from its assignment
 * target, as in author = ForeignKey(Author). The constructor takes the assigned call, lets
 * DjangoKeyCallInfo parse it, then turns the destination expression into a qualified name and
 * keeps only its last component. create returns null on any parse failure. With mustHaveQualifier
 * set, names are taken from the source text; otherwise references are resolved and their types
 * evaluated.
 */
package com.jetbrains.django.model.relationalKeys;

import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoKeyRelationInfo {
  @NotNull
  private final String unqualifiedDestClassName;
  @NotNull
  private final DjangoRelationType relationType;
  @NotNull
  private final PyCallExpression initCall;

  @Nullable
  public static DjangoKeyRelationInfo create(@NotNull PyTargetExpression targetExpression, boolean mustHaveQualifier) {
    try {
      return new DjangoKeyRelationInfo(targetExpression, mustHaveQualifier);
    }
    catch (UnableToParseRelationException e) {
      return null;
    }
  }

  private DjangoKeyRelationInfo(@NotNull PyTargetExpression targetExpression, boolean mustHaveQualifier) throws UnableToParseRelationException {
    // The assigned value must itself be a call; anything else makes the field unparseable.
    PyCallExpression callExpression = PyUtil.as(targetExpression.findAssignedValue(), PyCallExpression.class);

    if (callExpression == null){
      throw new UnableToParseRelationException("No init call");
    }

    DjangoKeyCallInfo callInfo = new DjangoKeyCallInfo(callExpression, mustHaveQualifier);
    this.initCall = callExpression;
    this.relationType = callInfo.getRelationType();

    QualifiedName qualifiedFkClassName = null;

    final PyExpression rawToClass = callInfo.getDestClassExpression();

    if (rawToClass instanceof PyReferenceExpression) {
      // With a qualifier required, the reference's own dotted text is used; otherwise its type is
      // evaluated, so a reference to a class in app.models gives "app.models.Author" and finally
      // "Author".
      if (mustHaveQualifier) {
        qualifiedFkClassName = PyPsiUtils.asQualifiedName(rawToClass);
      }
      else {
        qualifiedFkClassName = getClassFromExpression(rawToClass);
      }
    }
    else if (rawToClass instanceof PyStringLiteralExpression) {
      String possibleQualifiedClassName = ((PyStringLiteralExpression) rawToClass).getStringValue();
      // "self" refers to the model class that declares the field
      if (possibleQualifiedClassName.equals("self")){
        PyClass parentClass = targetExpression.getContainingClass();
        if (parentClass != null) {
          String parentQName = parentClass.getQualifiedName();
          // With no qualified name for the enclosing class, the value falls through to the later
          // steps.
          if (parentQName != null){
            qualifiedFkClassName = QualifiedName.fromDottedString(parentQName);
          }
        }
      }

      if (qualifiedFkClassName == null && !mustHaveQualifier){
        // Each reference that resolves to a typed element replaces the previous result, so the
        // last one decides.
        for (PsiReference reference : rawToClass.getReferences()) {
          PyTypedElement resolvedClass = PyUtil.as(reference.resolve(), PyTypedElement.class);
          if (resolvedClass != null) {
            qualifiedFkClassName = getClassFromExpression(resolvedClass);
          }
        }
      }

      if (qualifiedFkClassName == null){
        // Fallback to the literal text split on dots: "app.Author" gives "Author", and an
        // unresolved "self" gives "self".
        qualifiedFkClassName = QualifiedName.fromDottedString(possibleQualifiedClassName);
      }
    }

    // A destination that is neither a reference nor a string literal leaves this null and ends in
    // the exception.
    if (qualifiedFkClassName != null) {
      final String lastComponent = qualifiedFkClassName.getLastComponent();
      if (lastComponent != null) {
        this.unqualifiedDestClassName = lastComponent;
        return;
      }
    }

    throw new UnableToParseRelationException("No call name found in init call of relation");
  }

  @Nullable
  private static QualifiedName getClassFromExpression(@NotNull PyTypedElement possibleClass) {
    // Uses deep type evaluation; only a value whose evaluated type is a class type with a known
    // qualified name yields a result.
    PyClassType classType = PyUtil.as(TypeEvalContext.deepCodeInsight(possibleClass.getProject()).getType(possibleClass), PyClassType.class);
    if (classType != null) {
      final String qualifiedName = classType.getClassQName();
      if (qualifiedName != null) {
        return QualifiedName.fromDottedString(qualifiedName);
      }
    }
    return null;
  }

  @NotNull
  public String getUnqualifiedDestClassName() {
    return this.unqualifiedDestClassName;
  }

  @NotNull
  public DjangoRelationType getRelationType() {
    return this.relationType;
  }

  @NotNull
  public PyCallExpression getInitCall() {
    return this.initCall;
  }
}
