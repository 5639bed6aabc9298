/*
 * Reads a Python view class's model, context_object_name and template_name_suffix class attributes
 * so that template paths and template variables can be derived from them. The model attribute's
 * assigned value is typed with a deep code-insight TypeEvalContext. The class that results, its
 * lowercased name and the context_object_name literal are fixed in the constructor. The suffix is
 * read again on every getViewSuffix call. All three lookups go through getClassFieldValue, which
 * yields null whenever an attribute is absent or holds a value of another kind.
 */
package com.jetbrains.django.model.viewManagemenet.genericViews;

import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GenericTemplateClassInfo {
  @NotNull private final PyClass myGenericViewClass;
  @Nullable private final PyClass myModelClass;
  @Nullable private final String myModelName;
  @Nullable private final StringLiteralExpression myContextObjectName;

  /**
   * myModelName is lowercased with Locale.US so the result does not depend on the default locale;
   * for example, a model class BlogPost gives blogpost. It stays null when no model class resolves
   * or the class has no name.
   */
  GenericTemplateClassInfo(@NotNull PyClass genericViewClass) {
    myGenericViewClass = genericViewClass;
    myModelClass = getModel(genericViewClass);
    if (myModelClass != null) {
      String modelClassName = myModelClass.getName();
      myModelName = modelClassName != null ? modelClassName.toLowerCase(Locale.US) : null;
    }
    else {
      myModelName = null;
    }
    myContextObjectName = getClassFieldValue(myGenericViewClass, "context_object_name", StringLiteralExpression.class);
  }

  @Nullable
  private static PyClass getModel(@NotNull final PyClass genericViewClass) {
    final PyTypedElement targetExpression = getClassFieldValue(genericViewClass, "model", PyTypedElement.class);
    if (targetExpression != null) {
      final PyClassType classType = PyUtil.as(TypeEvalContext.deepCodeInsight().getType(targetExpression), PyClassType.class);
      if (classType != null) {
        return classType.getPyClass();
      }
    }
    return null;
  }

  @Nullable
  private static <T> T getClassFieldValue(@NotNull PyClass pyClass, @NotNull String fieldName, @NotNull Class<T> expectedClass) {
    final PyTargetExpression suffixExpression = pyClass.findClassAttribute(fieldName, true);
    if (suffixExpression != null) {
      T assignedValue = PyUtil.as(suffixExpression.findAssignedValue(), expectedClass);
      if (assignedValue != null)
        return assignedValue;
    }
    return null;
  }

  /**
   * Null means no model class. An empty string means a model exists but DjangoModel found no app
   * for it, so callers that only reject null still build a path, such as /blogpost.html.
   */
  @Nullable
  String getAppName() {
    if (myModelClass == null)
      return null;
    final String appName = DjangoModel.getAppNameByModelClass(myModelClass);
    return appName != null ? appName : "";
  }

  @Nullable
  String getModelName() {
    return myModelName;
  }

  @Nullable
  public PyClass getModelClass() {
    return myModelClass;
  }

  @NotNull
  String getViewSuffix() {
    final PyStringLiteralExpression suffix = getClassFieldValue(myGenericViewClass, "template_name_suffix", PyStringLiteralExpression.class);
    final String suffixValue = suffix != null ? suffix.getStringValue() : "";
    assert suffixValue != null;
    return suffixValue;
  }

  @Nullable
  public StringLiteralExpression getContextObjectName() {
    return myContextObjectName;
  }
}
