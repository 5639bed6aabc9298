/*
 * Adds Django-specific type inference to the Python type evaluator. It types `request` in function
 * and class-based views as WSGIRequest and gives model field attributes read from instances the
 * Python value type of the field. It also types manager and queryset calls as QuerySet or model
 * types, and types `get_object_or_404` results as model instances. Most entry points first return
 * null outside a Django module, which leaves the decision to other providers. Queryset types carry
 * their model class under MODEL_CLASS_KEY, so later subscriptions and chained calls can recover
 * the element model. Several branches are switched off when the `django.enable.pyi.stubs` registry
 * flag is on.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer.DjangoFieldReferencesObtainer;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.python.PyCustomType;
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil;
import com.jetbrains.python.extensions.python.PyCallExpressionExtKt;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PySubscriptionExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.IntentionalUnstubbing;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.PyAnyType;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyLegacyDocstringTypeParser;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.PyTypeUtil;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.PyUnsafeUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.pyi.PyiUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state: every helper is static and reads only the immutable tables below, so
 * one instance can serve all calls.
 */
public final class DjangoTypeProvider extends PyTypeProviderBase {

  /**
   * getCallType tries these in array order and keeps the first non-null result, so the manager
   * strategy wins over the queryset strategy when both match.
   */
  private static final DjangoReturnCustomTypeStrategy @NotNull [] QUERY_SET_AS_MANAGER_STRATEGIES = {
    new DjangoManagerStrategy(),
    new DjangoQuerySetStrategy()
  };

  /**
   * Keys are exact qualified class names and values are type text in docstring syntax, parsed
   * later by PyLegacyDocstringTypeParser. A subclass not listed here gets no entry and falls
   * through to inference from `to_python`. For example, a CharField attribute yields `str`, and
   * "bool or None" parses to a union.
   */
  @NotNull
  public static final Map<String, String> FIELD_INSTANCE_TYPES =
    new ImmutableMap.Builder<String, String>()
      .put("django.db.models.fields.AutoField", "int")
      .put("django.db.models.fields.BigAutoField", "int")
      .put("django.db.models.fields.BigIntegerField", "int")
      .put("django.db.models.fields.BinaryField", "bytes")
      .put("django.db.models.fields.BooleanField", "bool")
      .put("django.db.models.fields.CharField", "str")
      .put("django.db.models.fields.DateField", "datetime.date")
      .put("django.db.models.fields.DateTimeField", "datetime.datetime")
      .put("django.db.models.fields.DecimalField", "decimal.Decimal")
      .put("django.db.models.fields.DurationField", "datetime.timedelta")
      .put("django.db.models.fields.EmailField", "str")
      .put("django.db.models.fields.files.FileField", "django.db.models.fields.files.FieldFile")
      .put("django.db.models.fields.FilePathField", "str")
      .put("django.db.models.fields.FloatField", "float")
      .put("django.db.models.fields.files.ImageField", "django.db.models.fields.files.ImageFieldFile")
      .put("django.db.models.fields.IntegerField", "int")
      .put("django.db.models.fields.GenericIPAddressField", "str")
      .put("django.db.models.fields.NullBooleanField", "bool or None")
      .put("django.db.models.fields.PositiveIntegerField", "int")
      .put("django.db.models.fields.PositiveSmallIntegerField", "int")
      .put("django.db.models.fields.SlugField", "str")
      .put("django.db.models.fields.SmallAutoField", "int")
      .put("django.db.models.fields.SmallIntegerField", "int")
      .put("django.db.models.fields.TextField", "str")
      .put("django.db.models.fields.TimeField", "datetime.time")
      .put("django.db.models.fields.URLField", "str")
      .put("django.db.models.fields.UUIDField", "uuid.UUID")
      .build();

  /**
   * Methods treated as QuerySet-returning while pyi stubs are disabled; getCallType also uses this
   * set for its plain QuerySet fallback when no model can be found.
   */
  private static final ImmutableSet<String> QUERYSET_RETURNING_METHODS = ImmutableSet.of(
    "all",
    "filter",
    "exclude",
    "order_by",
    "annotate",
    "reverse",
    "distinct",
    "select_related",
    "extra",
    "defer",
    "only",
    "get_queryset",
    "using"
  );

  /**
   * Attached as user data to QuerySet types built in getCallType; `__getitem__` calls and chained
   * queryset calls read it back to learn the element model.
   */
  public static final Key<PyClass> MODEL_CLASS_KEY = Key.create("django.ModelTypeKey");
  public static final Key<PyCallExpression> RELATED_KEY = Key.create("django.Related");

  @Nullable
  @Override
  public Ref<PyType> getReferenceType(@NotNull PsiElement referenceTarget, @NotNull TypeEvalContext context,
                                      @Nullable PsiElement anchor) {
    // A null static result becomes a null Ref, which means no opinion, so other providers are
    // still consulted.
    return PyTypeUtil.notNullToRef(getReferenceTypeStatic(referenceTarget, context, anchor));
  }

  @Nullable
  public static PyType getReferenceTypeStatic(@NotNull PsiElement referenceTarget, TypeEvalContext context,
                                              @Nullable PsiElement anchor) {

    // With a null anchor the Django-module check is skipped and only the project check below
    // applies.
    if (anchor != null && DjangoModelApi.notDjangoModule(anchor)) return null;

    if (referenceTarget instanceof PyTargetExpression target) {
      if (!DjangoFacet.isInProject(referenceTarget)) {
        return null;
      }
      // Handles `self.request` inside class-based views, and only while stubs are off: the target
      // must be qualified, named `request`, and its qualifier must resolve to the method's self
      // parameter.
      if (!Registry.is("django.enable.pyi.stubs") && target.isQualified() && "request".equals(target.getName())) {
        PyExpression qualifier = target.getQualifier();
        if (qualifier instanceof PyReferenceExpression refExpression) {
          PsiElement resolvedQualifier = refExpression.getReference(PyResolveContext.defaultContext(context))
            .resolve();
          if (resolvedQualifier instanceof PyNamedParameter && ((PyNamedParameter)resolvedQualifier).isSelf()) {
            PyClass pyClass = target.getContainingClass();
            if (pyClass != null) {
              // Classes without a qualified name, such as those declared inside a function, are
              // excluded before the view-class name match.
              if (pyClass.getQualifiedName() != null && NameResolverTools.isNameShortCut(pyClass, DjangoFQNamesProvider.VIEW_CLASS)) {
                return PyClassTypeImpl.createTypeByQName(target, "django.core.handlers.wsgi.WSGIRequest", false);
              }
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  @Override
  public Ref<PyType> getParameterType(@NotNull PyNamedParameter param, @NotNull PyFunction func, @NotNull TypeEvalContext context) {
    // Function-based views: the parameter must be the first one of a top-level function, named
    // `request`, in `views.py` or in a file under an item named `views`.
    if (DjangoModelApi.notDjangoModule(param)) return null;
    PsiFile f = func.getContainingFile();
    if (f instanceof PyFile &&
        ("views.py".equals(f.getName()) || underViewsModule(f)) &&
        func.getContainingClass() == null &&
        Objects.equals(param.getName(), "request") &&
        func.getParameterList().getParameters().length > 0 &&
        func.getParameterList().getParameters()[0] == param) {

      // The WSGIRequest type is wrapped as a weak union rather than returned as the plain class
      // type.
      return Ref.create(PyUnionType.createWeakType(PyLegacyDocstringTypeParser.getTypeByName(param, "django.core.handlers.wsgi.WSGIRequest", context)));
    }

    return null;
  }

  /**
   * Walks upward from the file through its parent directories; any item on the path named exactly
   * `views` matches, as in `app/views/orders.py`.
   */
  private static boolean underViewsModule(PsiFileSystemItem f) {
    for (; f != null; f = f.getParent()) {
      if ("views".equals(f.getName()))
        return true;
    }
    return false;
  }

  @Nullable
  private static PyType getToPythonType(PyClass cls, TypeEvalContext context) {
    // The table lookup depends only on the class, so it is cached on the class and dropped on any
    // PSI modification.
    PyType typeByField = CachedValuesManager.getCachedValue(cls, () -> CachedValueProvider.Result.create(getTypeByField(cls), PsiModificationTracker.MODIFICATION_COUNT));
    if (typeByField != null) return typeByField;
    // For a field class absent from the table, the result is the union of the own `to_python`
    // return type and the field class itself.
    if (DjangoModel.isDjangoFieldDescendant(cls, context)) {
      return PyUnsafeUnionType.unsafeUnion(getToPythonFunctionReturnType(cls, context), new PyClassTypeImpl(cls, false));
    }
    return null;
  }

  @ApiStatus.Internal
  @Nullable
  public static PyType getDjangoFieldValueType(@NotNull PyTargetExpression target, @NotNull TypeEvalContext context) {
    // Only assignments in a class body count, such as `title = models.CharField()` in a model;
    // assignments elsewhere return null.
    if (!(ScopeUtil.getScopeOwner(target) instanceof PyClass)) return null;
    // Finding the assigned value may need the file's full syntax tree instead of stubs, so the
    // load is marked as intentional.
    PyExpression value = IntentionalUnstubbing.onFileOf(target, () -> target.findAssignedValue());
    return (value instanceof PyCallExpression fieldInitCall) ? getDjangoFieldValueType(fieldInitCall, context) : null;
  }

  @Nullable
  private static PyType getDjangoFieldValueType(@NotNull PyCallExpression fieldInitCall, @NotNull TypeEvalContext context) {
    PyClass cls = PyCallExpressionHelper.resolveCalleeClass(fieldInitCall);
    if (!DjangoModel.isDjangoFieldDescendant(cls, context)) return null;
    // Relation fields are typed by their target model: ForeignKey and OneToOne fields give a
    // single model instance, while ManyToMany wraps the target in a multi-relation type.
    if (NameResolverTools.isNameShortCut(cls, DjangoFQNamesProvider.RELATION_FOREIGN_KEY, DjangoFQNamesProvider.RELATION_ONE_TO_ONE_KEY)) {
      return getForeignKeyType(fieldInitCall);
    }
    else if (NameResolverTools.isNameShortCut(cls, DjangoFQNamesProvider.RELATION_MANY_TO_MANY_KEY)) {
      return DjangoModel.createMultiRelationType(getForeignKeyType(fieldInitCall), fieldInitCall);
    }

    // The field's own class is tried before its ancestors. Example: a CustomField subclassing
    // CharField with no `to_python` of its own is missing from the table, so it yields unknown
    // united with CustomField.
    PyType type = getToPythonType(cls, context);
    if (type != null) {
      return type;
    }

    for (PyClass ancestor : cls.getAncestorClasses(context)) {
      type = getToPythonType(ancestor, context);
      if (type != null) return type;
    }
    return null;
  }

  @ApiStatus.Internal
  @Nullable
  public static PyType getTypeByField(@NotNull PyClass fieldClass) {
    // A class without a qualified name cannot be in the table and yields null.
    String name = fieldClass.getQualifiedName();
    if (name == null) return null;
    String typeName = FIELD_INSTANCE_TYPES.get(name);
    if (typeName != null) {
      // The field class serves as the anchor for resolving the names in the type text, such as
      // `datetime.date`.
      return PyLegacyDocstringTypeParser.getTypeByName(fieldClass, typeName);
    }
    return null;
  }

  @Nullable
  private static PyType getToPythonFunctionReturnType(PyClass clazz, TypeEvalContext context) {
    // Only a `to_python` declared on this class itself is used, not an inherited one. Without it,
    // the unknown type is returned rather than null, so the union in getToPythonType still
    // contains the field class.
    final PyFunction toPython = clazz.findMethodByName("to_python", false, null);
    if (toPython != null) {
      return toPython.getReturnStatementType(context);
    }
    return PyAnyType.getUnknown();
  }

  @ApiStatus.Internal
  @Nullable
  public static PyClassType getForeignKeyType(PyCallExpression fieldCall) {
    // The target model is read from the argument DjangoFunctionParams.FOREIGN_KEY_TO.
    PyExpression foreignKeyClass = fieldCall.getArgument(DjangoFunctionParams.FOREIGN_KEY_TO, PyExpression.class);

    // Three forms are accepted: a direct class reference, a name bound to a string literal, or a
    // string literal given inline. Anything else yields null.
    if (foreignKeyClass instanceof PyReferenceExpression) {
      final PsiElement foreignKeyResult = ((PyReferenceExpression)foreignKeyClass).getReference().resolve();

      if (foreignKeyResult instanceof PyClass) {
        return new PyClassTypeImpl((PyClass)foreignKeyResult, false);
      }
      else if (foreignKeyResult instanceof PyTargetExpression pyTargetExpression) {
        // A name that resolves into a .pyi stub is mapped back to its original target so that its
        // assigned string value can be read.
        @NotNull PyTargetExpression originalPyTargetExpression = PyiUtil.getOriginalElementOrLeaveAsIs(pyTargetExpression, PyTargetExpression.class);
        PyExpression assignedValue = originalPyTargetExpression.findAssignedValue();
        if (assignedValue instanceof PyStringLiteralExpression stringLiteralExpression) {
          return getModelTypeFromStringLiteral(stringLiteralExpression);
        }
      }
    }
    else if (foreignKeyClass instanceof PyStringLiteralExpression stringLiteralExpression) {
      return getModelTypeFromStringLiteral(stringLiteralExpression);
    }
    return null;
  }

  @ApiStatus.Internal
  @Nullable
  public static PyClassType getModelTypeFromStringLiteral(PyStringLiteralExpression foreignKeyClass) {
    // The literal's own references are used first; only when it has none is a Django model
    // reference set built. The first reference that resolves to a class gives the type.
    @NotNull PsiReference[] references = foreignKeyClass.getReferences();
    if (references.length == 0) {
      references = new DjangoModelReferenceSet(foreignKeyClass).getAllReferences();
    }
    for (PsiReference classReference : references) {
      PyClass foreignClass = PyUtil.as(classReference.resolve(), PyClass.class);
      if (foreignClass != null) {
        return new PyClassTypeImpl(foreignClass, false);
      }
    }
    return null;
  }

  @Nullable
  @Override
  public Ref<PyType> getCallType(@NotNull PyFunction function, @NotNull PyCallSiteExpression callSite,
                                 @NotNull TypeEvalContext context) {
    if (DjangoModelApi.notDjangoModule(callSite)) {
      return null;
    }
    // Subscripting a queryset, as in `qs[0]`, gives an instance of the model stored under
    // MODEL_CLASS_KEY on the operand's type.
    if (callSite instanceof PySubscriptionExpression && "__getitem__".equals(function.getName())) {
      PyType type = context.getType(((PySubscriptionExpression)callSite).getOperand());
      if (type instanceof PyClassType) {
        PyClass modelClass = ((PyClassType)type).getUserData(MODEL_CLASS_KEY);
        if (modelClass != null) {
          PyClassTypeImpl memberType = new PyClassTypeImpl(modelClass, false);
          return Ref.create(memberType);
        }
      }
    }
    // SomeModel.objects.create() and so on
    if (callSite instanceof PyCallExpression callExpr) {
      // Each strategy is evaluated in order until one yields a type; its custom type then becomes
      // the call's result.
      Optional<Ref<PyType>> optionalResult = Arrays.stream(QUERY_SET_AS_MANAGER_STRATEGIES)
        .map(strategy -> getTypeFromStrategy(context, callExpr, strategy))
        .filter(Objects::nonNull)
        .findFirst()
        .map(Ref::create);

      if (optionalResult.isPresent()) {
        return optionalResult.get();
      }

      String functionName = function.getName();
      final DjangoQuerySetMethod querySetMethod = DjangoQuerySetMethodsKt.findQuerySetMethod(functionName);
      // A method qualifies either by name in QUERYSET_RETURNING_METHODS (only while stubs are off)
      // or through the findQuerySetMethod table, which applies regardless of the flag.
      if (((!Registry.is("django.enable.pyi.stubs")) &&
          QUERYSET_RETURNING_METHODS.contains(functionName)) ||
          querySetMethod != null) {
        PyClass containingClass = function.getContainingClass();
        // The called method must belong to Manager, to a class matching the MANAGER_CLASS name, or
        // to QuerySet; methods of other classes are left to other providers.
        if (containingClass != null &&
            ("django.db.models.manager.Manager".equals(containingClass.getQualifiedName()) ||
             NameResolverTools.isName(containingClass, DjangoFQNamesProvider.MANAGER_CLASS) ||
             "django.db.models.query.QuerySet".equals(containingClass.getQualifiedName()))) {
          PyExpression callee = callExpr.getCallee();
          if (!(callee instanceof PyQualifiedExpression)) {
            // cannot be QuerySet if callee isn't PyQualifiedExpression
            return null;
          }
          PyExpression qualifier = ((PyQualifiedExpression)callee).getQualifier();
          if (qualifier == null) {
            return null;
          }
          // Example: in `Book.objects.filter(a=1).exclude(b=2)`, the result of `filter` carries
          // Book under MODEL_CLASS_KEY, so `exclude` reads it from its qualifier's type. Otherwise
          // the model is derived from the callee reference.
          PyType type = context.getType(qualifier);
          PyClass modelClass = null;
          if (type instanceof PyClassTypeImpl) {
            modelClass = ((PyClassTypeImpl)type).getUserData(MODEL_CLASS_KEY);
          }
          if (modelClass == null && callee instanceof PyReferenceExpression) {
            modelClass = DjangoFieldReferencesObtainer.getModel((PyReferenceExpression)callee, context);
          }
          if (modelClass != null) {
            PyClassTypeImpl modelClassType = new PyClassTypeImpl(modelClass, false);
            // A method from the table computes its own return type from the model type; any other
            // method gets `QuerySet[Model]` with the model attached for later chaining.
            if (querySetMethod != null) {
              return Ref.create(querySetMethod.getReturns().getReturnTypeByModelType(modelClassType));
            }
            else {
              List<PyType> elementTypes = Collections.singletonList(modelClassType);
              PyClassTypeImpl result =
                PyCollectionTypeImpl.createTypeByQName(modelClass,
                                                       "django.db.models.query.QuerySet",
                                                       false, elementTypes);
              if (result != null) {
                return Ref.create(result.withUserData(MODEL_CLASS_KEY, modelClass));
              }
            }
          }
          // When the model is unknown, only names in the fixed set get an unparameterized
          // QuerySet. Names known only from the table fall through and may end as null.
          if (QUERYSET_RETURNING_METHODS.contains(functionName)) {
            return Ref.create(PyClassTypeImpl.createTypeByQName(function, "django.db.models.query.QuerySet", false));
          }
        }
      }
      // Example: `get_object_or_404(Book, pk=1)` gives a Book instance. The first positional
      // argument must be a plain reference that resolves to a class; otherwise the result is null.
      if ((!Registry.is("django.enable.pyi.stubs")) && "get_object_or_404".equals(functionName)) {
        return Optional.ofNullable(callExpr.getArgument(0, PyReferenceExpression.class))
          .map(modelClassRef -> modelClassRef.getReference().resolve())
          .map(element -> PyUtil.as(element, PyClass.class))
          .<PyType>map(pyClass -> new PyClassTypeImpl(pyClass, false))
          .map(Ref::create)
          .orElse(null);
      }
      return null;
    }
    return null;
  }

  @Nullable
  private static PyClassLikeType getTypeFromStrategy(@NotNull TypeEvalContext context,
                                                     @NotNull PyCallExpression callExpression,
                                                     @NotNull DjangoReturnCustomTypeStrategy strategy) {
    // Strategies only apply to qualified calls such as `obj.method(...)`, where the qualifier's
    // type is a class type and the callee's name equals the strategy's function name.
    PyReferenceExpression callee = PyUtil.as(callExpression.getCallee(), PyReferenceExpression.class);
    if (callee == null) {
      return null;
    }
    PyExpression qualifier = callee.getQualifier();
    if (qualifier == null) {
      return null;
    }

    PyClassType classType = PyUtil.as(context.getType(qualifier), PyClassType.class);
    if (classType == null) {
      return null;
    }

    if (PyCallExpressionExtKt.isCalleeName(callExpression, strategy.getFunction())) {
      PyClassLikeType[] result = strategy.getTypes(callExpression, classType.getPyClass(), context);
      if (result != null) {
        // The custom type has no name of its own and carries the strategy's filter and instance
        // flag over the resolved class types.
        return new PyCustomType(null, strategy.getFilter(), strategy.isInstance(), false, result);
      }
    }
    return null;
  }


  @Nullable
  @Override
  public PyType getReferenceExpressionType(@NotNull PyReferenceExpression referenceExpression, @NotNull TypeEvalContext context) {
    if (DjangoModelApi.notDjangoModule(referenceExpression)) return null;
    PyExpression qualifier = referenceExpression.getQualifier();
    if (qualifier != null) {
      // Only instance access counts, as in `book.title` and not `Book.title`. The name must
      // resolve to a class-level field assignment in the project, and its field value type is
      // returned.
      if (context.getType(qualifier) instanceof PyClassType qualifierType && !qualifierType.isDefinition()) {
        PsiElement resolved = referenceExpression.getReference(PyResolveContext.defaultContext(context)).resolve();
        if (resolved instanceof PyTargetExpression target && DjangoFacet.isInProject(resolved)) {
          PyType type = getDjangoFieldValueType(target, context);
          if (type != null) {
            return type;
          }
        }
      }

      // `.model` on a reference whose model can be determined, as in `Book.objects.model`, gives
      // the model class itself (a definition type), not an instance.
      if ("model".equals(referenceExpression.getName())) {
        PyReferenceExpression referenceWithModel = PyUtil.as(qualifier, PyReferenceExpression.class);
        if (referenceWithModel == null) {
          return null;
        }
        PyClass model = DjangoFieldReferencesObtainer.getModel(referenceWithModel, context);
        if (model == null) {
          return null;
        }
        return new PyClassTypeImpl(model, true);
      }
    }
    return null;
  }
}
