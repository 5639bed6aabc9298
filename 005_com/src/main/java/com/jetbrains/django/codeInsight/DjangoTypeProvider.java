/*
 * Infers Python types for Django code. A target assigned a call to a model field class gets the
 * type of the value it holds: the related model for ForeignKey and OneToOneField, a multi-relation
 * type for ManyToManyField, a type from FIELD_INSTANCE_TYPES, or the return type of a custom
 * field's to_python, checked on the class and then on its ancestors. The first parameter of a
 * function in views.py gets a weak HttpRequest type. Manager and QuerySet calls read the model
 * class from MODEL_CLASS_KEY on the qualifier's type and write it back onto the QuerySet they
 * return, so chained calls keep the model. get_object_or_404 is typed as the class passed first,
 * and a reference named basestring as str.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.impl.PyFunctionImpl;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTypeProvider extends PyTypeProviderBase {
  /**
   * Keys are exact qualified field class names and values are type expressions parsed relative to
   * the target. A field class not listed here falls through to its to_python return type in
   * resolveFieldType.
   */
  public static final Map<String, String> FIELD_INSTANCE_TYPES = new ImmutableMap.Builder<String, String>()
    .put("django.db.models.fields.AutoField", "int")
    .put("django.db.models.fields.BigIntegerField", "int")
    .put("django.db.models.fields.BooleanField", "bool")
    .put("django.db.models.fields.CharField", "unicode")
    .put("django.db.models.fields.CommaSeparatedIntegerField", "unicode")
    .put("django.db.models.fields.DateField", "datetime.date")
    .put("django.db.models.fields.DateTimeField", "datetime.datetime")
    .put("django.db.models.fields.DecimalField", "decimal.Decimal")
    .put("django.db.models.fields.EmailField", "unicode")
    .put("django.db.models.fields.files.FileField", "django.db.models.fields.files.FieldFile")
    .put("django.db.models.fields.FilePathField", "unicode")
    .put("django.db.models.fields.FloatField", "float")
    .put("django.db.models.fields.files.ImageField", "django.db.models.fields.files.ImageFieldFile")
    .put("django.db.models.fields.IntegerField", "int")
    .put("django.db.models.fields.IPAddressField", "unicode")
    .put("django.db.models.fields.NullBooleanField", "bool or None")
    .put("django.db.models.fields.PositiveIntegerField", "int")
    .put("django.db.models.fields.PositiveSmallIntegerField", "int")
    .put("django.db.models.fields.SlugField", "unicode")
    .put("django.db.models.fields.SmallIntegerField", "int")
    .put("django.db.models.fields.TextField", "unicode")
    .put("django.db.models.fields.TimeField", "datetime.time")
    .put("django.db.models.fields.URLField", "unicode")
    .put("django.db.models.fields.XMLField", "unicode")
    .build();

  /**
   * QuerySet and Manager methods listed here return another QuerySet of the same model.
   */
  private ImmutableSet<String> querySetMethodNames = ImmutableSet.of("all", "filter", "exclude",
                                                                     "order_by", "annotate", "reverse", "distinct", "select_related",
                                                                     "extra", "defer", "only", "using");
  /**
   * Methods listed here return a single model instance.
   */
  private ImmutableSet<String> modelInstanceMethodNames = ImmutableSet.of("get", "create", "latest");

  /**
   * Model class attached as user data to a Manager or QuerySet type. getReturnType reads it from
   * the qualifier's type and sets it on each QuerySet it returns, so in
   * objects.filter(...).get(...) the get call still knows the model.
   */
  public static Key<PyClass> MODEL_CLASS_KEY = Key.create("django.ModelTypeKey");
  public static Key<PyCallExpression> RELATED_KEY = Key.create("django.Related");

  @Override
  public PyType getReferenceExpressionType(PyReferenceExpression expression, TypeEvalContext context) {
    // Only the bare name matters, so any reference named basestring is typed as the builtin str
    // type. Every other name gets null here.
    if ("basestring".equals(expression.getName())) {
      return PyBuiltinCache.getInstance(expression).getStrType();
    }
    return null;
  }

  @Override
  @Nullable
  public PyType getReferenceType(@NotNull PsiElement target, TypeEvalContext context, @Nullable PsiElement anchor) {
    if (target instanceof PyTargetExpression) {
      // Targets outside a Django project get no type from this provider.
      if (!DjangoFacet.isInProject(target)) {
        return null;
      }
      final PyExpression assignedValue = ((PyTargetExpression) target).findAssignedValue();
      if (assignedValue instanceof PyCallExpression) {
        PyCallExpression pyCallExpression = (PyCallExpression) assignedValue;
        // The class the call instantiates, for example the CharField class for
        // models.CharField(max_length=10).
        final PyClass aClass = PyCallExpressionHelper.resolveCalleeClass(pyCallExpression);
        if (aClass != null) {
          final String classQName = aClass.getQualifiedName();
          if (classQName != null) {
            // Relation fields are typed as the model they point to, not as the field's stored
            // value.
            if ("django.db.models.fields.related.ForeignKey".equals(classQName) ||
                "django.db.models.fields.related.OneToOneField".equals(classQName)) {
              return getRelatedModelType(pyCallExpression);
            }
            else if ("django.db.models.fields.related.ManyToManyField".equals(classQName)) {
              // getRelatedModelType may return null, and that null is passed on to
              // createMultiRelationType unchanged.
              return DjangoModel.createMultiRelationType(getRelatedModelType(pyCallExpression), pyCallExpression);
            }

            // The field class itself is tried first and then its ancestors, and the first non-null
            // type wins. Example: a subclass of CharField that defines no to_python yields null
            // here, and the loop then finds CharField in the table and returns unicode.
            PyType typeType = resolveFieldType(target, aClass, context);
            if (typeType != null) {
              return typeType;
            }

            for (PyClass ancestor : aClass.iterateAncestorClasses()) {
              typeType = resolveFieldType(target, ancestor, context);
              if (typeType != null) {
                return typeType;
              }
            }
          }
        }
      }
    }

    // Reached for parameters and for targets that got no type above. The type is made weak rather
    // than definite.
    if (target instanceof PyNamedParameter && isViewRequestParameter(target)) {
      return PyUnionType.createWeakType(PyTypeParser.getTypeByName(target, "django.http.HttpRequest"));
    }

    return null;
  }

  // The first parameter of a top-level function in views.py is treated as the request
  private static boolean isViewRequestParameter(PsiElement target) {
    final PsiFile psiFile = target.getContainingFile();
    if (psiFile instanceof PyFile) {
      if ("views.py".equals(psiFile.getName())) {
        final PyFunction function = (PyFunction)PsiTreeUtil.getParentOfType(target, PyFunction.class);
        //noinspection ConstantConditions
        if (function != null && function.getContainingClass() == null && 
            function.getParameterList().getParameters().length > 0 &&
            function.getParameterList().getParameters()[0] == target) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  private static PyType resolveFieldType(final PsiElement target, final PyClass pyClass, final TypeEvalContext context) {
    final String classQName = pyClass.getQualifiedName();
    if (classQName == null) return null;
    // Exact lookup by qualified name. Subclasses are handled by the caller's ancestor loop, not
    // here.
    final String fieldInstanceType = FIELD_INSTANCE_TYPES.get(classQName);
    if (fieldInstanceType != null) {
      return PyTypeParser.getTypeByName(target, fieldInstanceType);
    }
    // Other field descendants are typed by what their to_python returns.
    if (DjangoModel.isDjangoFieldDescendant(pyClass)) {
      return getToPythonReturnType(pyClass, context);
    }
    return null;
  }

  @Nullable
  private static PyType getToPythonReturnType(final PyClass pyClass, final TypeEvalContext context) {
    // The false argument limits the search to methods this class defines, so an inherited
    // to_python is found only when the caller's loop reaches the ancestor that defines it.
    final PyFunction toPython = pyClass.findMethodByName("to_python", false);
    if (toPython != null) {
      // The type is taken from the function's return statements, evaluated in the given context.
      return ((PyFunctionImpl)toPython).getReturnStatementType(context);
    }
    return null;
  }

  @Nullable
  private static PyClassType getRelatedModelType(final PyCallExpression pyCallExpression) {
    // The target model comes from the first positional argument or from the keyword argument to.
    final PyExpression toExpression = pyCallExpression.getArgument(0, "to", PyExpression.class);
    // A direct reference must resolve to a class; anything else yields null.
    if (toExpression instanceof PyReferenceExpression) {
      final PsiElement target = ((PyReferenceExpression)toExpression).getReference().resolve();
      if (target instanceof PyClass) {
        return new PyClassTypeImpl((PyClass) target, false);
      }
    }
    else if (toExpression instanceof PyStringLiteralExpression) {
      String toName = ((PyStringLiteralExpression)toExpression).getStringValue();
      // The string self names the class that encloses the field call, meaning the model that
      // declares the field.
      if (toName.equals("self")) {
        final PyClass containingClass = PsiTreeUtil.getParentOfType(pyCallExpression, PyClass.class);
        return containingClass != null ? new PyClassTypeImpl(containingClass, false) : null;
      }
      // For "Author" the short name stays Author and toName becomes the app-qualified name built
      // for the current file. For "books.Author" the short name is Author and toName is kept as
      // written.
      String shortModelName = toName;
      final int pos = toName.lastIndexOf('.');
      if (pos < 0) {
        toName = DjangoModel.getAppModelName(pyCallExpression.getContainingFile(), toName);
      } else {
        shortModelName = toName.substring(pos+1);
      }
      // Candidates with the short name are matched by their own app-qualified name, and the first
      // match wins. No match yields null.
      for(PyClass targetClass: PyClassNameIndex.find(shortModelName, pyCallExpression.getProject(), true)) {
        final String appModelName = DjangoModel.getAppModelName(targetClass.getContainingFile(), targetClass.getName());
        if (appModelName.equals(toName)) {
          return new PyClassTypeImpl(targetClass, false);
        }
      }
    }
    return null;
  }

  @Override
  public PyType getReturnType(@NotNull final PyFunction function, final PyQualifiedExpression callSite, @NotNull final TypeEvalContext context) {
    // Without a call site there is no receiver to take the model from.
    if ((querySetMethodNames.contains(function.getName()) || modelInstanceMethodNames.contains(function.getName())) && callSite != null) {
      final PyClass containingClass = function.getContainingClass();
      // Names are compared exactly, so only methods declared on Manager or QuerySet themselves
      // qualify, not overrides in subclasses.
      if (containingClass != null && ("django.db.models.manager.Manager".equals(containingClass.getQualifiedName()) ||
                                          "django.db.models.query.QuerySet".equals(containingClass.getQualifiedName()))) {
        final PyExpression qualifier = callSite.getQualifier();
        // An unqualified call such as filter() has no receiver carrying a model.
        if (qualifier == null) {
          return null;
        }

        final PyType qualifierType = qualifier.getType(context);
        if (qualifierType instanceof PyClassTypeImpl) {
          final PyClass modelClass = ((PyClassTypeImpl)qualifierType).getUserData(MODEL_CLASS_KEY);
          if (modelClass != null) {
            // get, create and latest yield a model instance.
            if (modelInstanceMethodNames.contains(function.getName())) {
              return new PyClassTypeImpl(modelClass, false);
            }
            // Other listed methods yield a QuerySet whose element type is the model, tagged with
            // the same key so the next call in a chain can repeat this step. A null result falls
            // through to the check below.
            final PyCollectionTypeImpl result =
              PyCollectionTypeImpl.createTypeByQName(modelClass.getProject(), "django.db.models.query.QuerySet", false,
                                                     new PyClassTypeImpl(modelClass, false));
            if (result != null) {
              return result.withUserData(MODEL_CLASS_KEY, modelClass);
            }
          }
        }
      }
    }

    // The first positional argument of the nearest call enclosing the call site must be a
    // reference that resolves to a class. For get_object_or_404(Book, pk=1) the result is Book.
    if ("get_object_or_404".equals(function.getName()) && callSite != null) {
      PyCallExpression outerCall = PsiTreeUtil.getParentOfType(callSite, PyCallExpression.class);
      if (outerCall != null) {
        PyReferenceExpression firstArg = outerCall.getArgument(0, PyReferenceExpression.class);
        if (firstArg != null) {
          final PsiElement target = firstArg.getReference().resolve();
          if (target instanceof PyClass) {
            return new PyClassTypeImpl((PyClass) target, false);
          }
        }
      }
    }
    return null;
  }
}
