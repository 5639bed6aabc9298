/*
 * Supplies Python types for Django code to the IDE's type inference. For assignments in a class
 * body it turns a field constructor call into the value type seen on instances: a model class for
 * foreign and one-to-one keys, a multi-relation type for many-to-many fields, a table entry for
 * known field classes, or the return type of a custom field's to_python. The first parameter of a
 * module-level function in a views module gets a weak WSGIRequest type. Manager and QuerySet calls
 * pass the model class along in MODEL_CLASS_KEY user data so chained queries keep it,
 * get_object_or_404 yields the class passed first, and QuerySet.as_manager gets a Manager type
 * extended with the queryset's methods.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.python.PyCustomMembersType;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyAssignmentStatement;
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
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyFunctionImpl;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTypeProvider extends PyTypeProviderBase {
    /**
     * Keys are matched only as exact qualified names in getFieldType, so a subclass of one of
     * these fields is not found here and is resolved through the ancestor walk in
     * getReferenceType. Values are type strings handed to PyTypeParser, which is why a union can
     * be written as "bool or None".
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
     * Calls to these names return a QuerySet again, so getCallType keeps the model class attached
     * to the result and a chain such as all().filter() stays typed.
     */
    private ImmutableSet<String> queryMethodNames =
            ImmutableSet.of("all", "filter", "exclude", "order_by", "annotate", "reverse", "distinct", "select_related",
                    "extra", "defer", "only", "using");
    /**
     * Calls to these names return a single model instance rather than a QuerySet.
     */
    private ImmutableSet<String> instanceMethodNames =
            ImmutableSet.of("get", "create", "latest");

    /**
     * Read from the qualifier's type in getCallType and attached again to each QuerySet type it
     * returns, which is how the model class follows a query chain.
     */
    public static Key<PyClass> MODEL_CLASS_KEY = Key.create("django.ModelTypeKey");
    public static Key<PyCallExpression> RELATED_KEY = Key.create("django.Related");

    /**
     * Only class-body field targets and request parameters get a type here; any other element
     * returns null and is left to other providers.
     */
    @Override
    @Nullable
    public PyType getReferenceType(@NotNull PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
        if (referenceTarget instanceof PyTargetExpression) {
            if (!DjangoFacet.isInProject(referenceTarget)) {
                return null;
            }
            PyTargetExpression targetExpression = (PyTargetExpression)referenceTarget;
            // Only assignments made directly in a class body count as fields; a target inside a
            // function or at module level returns null.
            final PsiElement scopeOwner = ScopeUtil.getScopeOwner(targetExpression);
            if (!(scopeOwner instanceof PyClass)) {
                return null;
            }

            PyExpression value = targetExpression.findAssignedValue();
            if (value instanceof PyCallExpression) {
                PyCallExpression callExpression = (PyCallExpression)value;
                // Gives the class whose constructor is called, so in x = models.CharField(...)
                // this is CharField.
                PyClass pyClass = PyCallExpressionHelper.resolveCalleeClass(callExpression);
                if (pyClass != null && pyClass.getQualifiedName() != null) {
                    if (NameResolverTools.isName(pyClass, DjangoFQNamesProvider.RELATION_FOREIGN_KEY, DjangoFQNamesProvider.RELATION_ONE_TO_ONE_KEY)) {
                        return getForeignKeyTargetType(callExpression);
                    }
                    else if (NameResolverTools.isName(pyClass, DjangoFQNamesProvider.RELATION_MANY_TO_MANY_KEY)) {
                        return DjangoModel.createMultiRelationType(getForeignKeyTargetType(callExpression), callExpression);
                    }
                    // The exact class is tried first, then each ancestor in getAncestorClasses
                    // order until one gives a type. For a CharField subclass with no to_python of
                    // its own, the subclass yields null and its CharField ancestor then yields
                    // "unicode" from the table.
                    PyType type = getFieldType(referenceTarget, pyClass, context);
                    if (type != null) {
                        return type;
                    }
                    for (PyClass pyFieldBaseClass : pyClass.getAncestorClasses()) {
                        type = getFieldType(referenceTarget, pyFieldBaseClass, context);
                        if (type != null) {
                            return type;
                        }
                    }
                }
            }
        }

        // Only the first parameter of a module-level view function qualifies, as decided by
        // isRequestParameter.
        if (referenceTarget instanceof PyNamedParameter && isRequestParameter(referenceTarget)) {
            return PyUnionType.createWeakType(PyTypeParser.getTypeByName(referenceTarget, "django.core.handlers.wsgi.WSGIRequest"));
        }

        return null;
    }

    /**
     * True when elem is the first parameter of a function outside any class, in a file named
     * views.py or in a file whose own name or any parent directory's name is "views".
     */
    private static boolean isRequestParameter(PsiElement elem) {
        PsiFile file = elem.getContainingFile();
        if (file instanceof PyFile) {
            if ("views.py".equals(file.getName()) || isInViewsPackage(file)) {
                PyFunction function = PsiTreeUtil.getParentOfType(elem, PyFunction.class);
                // Matching by identity against parameter 0 excludes every later parameter, and the
                // null containing-class check excludes methods, so self is never typed as a
                // request.
                if (function != null &&
                        function.getContainingClass() == null &&
                        function.getParameterList().getParameters().length > 0 &&
                        function.getParameterList().getParameters()[0] == elem) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts with the item itself, then walks parent directories until getParent returns null,
     * stopping at the first name equal to "views".
     */
    private static boolean isInViewsPackage(PsiFileSystemItem elem) {
        while (elem != null) {
            if ("views".equals(elem.getName())) {
                return true;
            }
            elem = elem.getParent();
        }
        return false;
    }

    /**
     * Returns null for a class without a qualified name; otherwise returns the table type, or for
     * other Django field descendants the to_python return type, or null.
     */
    @Nullable
    private static PyType getFieldType(final PsiElement referenceTarget, PyClass pyClass, TypeEvalContext context) {
        String qName = pyClass.getQualifiedName();
        if (qName == null) {
            return null;
        }
        String instanceType = FIELD_INSTANCE_TYPES.get(qName);
        if (instanceType != null) {
            return PyTypeParser.getTypeByName(referenceTarget, instanceType);
        }
        if (DjangoModel.isDjangoFieldDescendant(pyClass)) {
            return getToPythonType(pyClass, context);
        }
        return null;
    }

    @Nullable
    private static PyType getToPythonType(PyClass pyClass, TypeEvalContext context) {
        // Inherited methods are excluded here, so an inherited to_python is reached only when the
        // caller's ancestor loop reaches the class that declares it.
        PyFunction toPythonFunc = pyClass.findMethodByName("to_python", false);
        if (toPythonFunc != null) {
            return ((PyFunctionImpl)toPythonFunc).getReturnStatementType(context);
        }
        return null;
    }

    /**
     * Resolves the model named by the field's "to" argument, which may be a class reference, the
     * string "self", a bare model name or a dotted name, and returns null when none of these
     * resolves to a class.
     */
    @Nullable
    private static PyClassType getForeignKeyTargetType(PyCallExpression callExpression) {
        PyExpression argument = callExpression.getArgument(DjangoFunctionParams.FOREIGN_KEY_TO, PyExpression.class);
        if (argument instanceof PyReferenceExpression) {
            final PsiElement target = ((PyReferenceExpression)argument).getReference().resolve();
            if (target instanceof PyClass) {
                return new PyClassTypeImpl((PyClass)target, false);
            }
        }
        else if (argument instanceof PyStringLiteralExpression) {
            String modelName = ((PyStringLiteralExpression)argument).getStringValue();
            // "self" names the model class that encloses the field call; null if the call is
            // outside any class.
            if (modelName.equals("self")) {
                PyClass containingClass = PsiTreeUtil.getParentOfType(callExpression, PyClass.class);
                return containingClass != null ? new PyClassTypeImpl(containingClass, false) : null;
            }
            // For "Author", shortModelName stays "Author" and modelName is rewritten by
            // getAppModelName for the calling file; for "books.Author", shortModelName becomes
            // "Author" and modelName stays "books.Author". Candidates found by short name are kept
            // only when getAppModelName for their own file gives the same string.
            String shortModelName = modelName;
            int dotIndex = modelName.lastIndexOf('.');
            if (dotIndex < 0) {
                // resolve to model inside our app
                modelName = DjangoModel.getAppModelName(callExpression.getContainingFile(), modelName);
            }
            else {
                shortModelName = shortModelName.substring(dotIndex+1);
            }
            for(PyClass candidate: PyClassNameIndex.find(shortModelName, callExpression.getProject(), true)) {
                if (DjangoModel.getAppModelName(candidate.getContainingFile(), candidate.getName()).equals(modelName)) {
                    return new PyClassTypeImpl(candidate, false);
                }
            }

            // When no indexed candidate matches, the string literal's own references are tried,
            // and the first one that resolves to a class wins.
            final PsiReference[] references = argument.getReferences();
            for (PsiReference reference : references) {
                final PyClass pyClass = PyUtil.as(reference.resolve(), PyClass.class);
                if (pyClass != null) {
                    return new PyClassTypeImpl(pyClass, false);
                }
            }
        }
        return null;
    }

    @Override
    public PyType getCallType(@NotNull PyFunction function, PyCallSiteExpression callSite, @NotNull TypeEvalContext context) {
        // callSite is needed because the model class comes from the qualifier of the call
        // expression.
        if ((queryMethodNames.contains(function.getName()) || instanceMethodNames.contains(function.getName())) && callSite != null) {
            final PyClass pyClass = function.getContainingClass();
            if (pyClass != null && callSite instanceof PyCallExpression &&
                    ("django.db.models.manager.Manager".equals(pyClass.getQualifiedName()) ||
                            "django.db.models.query.QuerySet".equals(pyClass.getQualifiedName()))) {
                // In Book.objects.filter(...) the qualifier is Book.objects; when its inferred
                // type carries MODEL_CLASS_KEY, that key names the model.
                final PyExpression callee = ((PyCallExpression)callSite).getCallee();
                if (!(callee instanceof PyQualifiedExpression)) return null;
                final PyExpression qualifier = ((PyQualifiedExpression)callee).getQualifier();
                if (qualifier == null) return null;
                final PyType type = context.getType(qualifier);
                if (type instanceof PyClassTypeImpl) {
                    PyClass modelClass = ((PyClassTypeImpl)type).getUserData(MODEL_CLASS_KEY);
                    if (modelClass != null) {
                        // get, create and latest on a tagged manager or queryset give an instance
                        // of the model itself.
                        if (instanceMethodNames.contains(function.getName())) {
                            return new PyClassTypeImpl(modelClass, false);
                        }
                        // A query method gives a QuerySet parameterised by the model and tagged
                        // again with the key. If this type cannot be created, the plain QuerySet
                        // fallback below is used.
                        final PyCollectionTypeImpl collectionType =
                                PyCollectionTypeImpl.createTypeByQName(modelClass.getProject(), "django.db.models.query.QuerySet", false,
                                        new PyClassTypeImpl(modelClass, false));
                        if (collectionType != null) {
                            return collectionType.withUserData(MODEL_CLASS_KEY, modelClass);
                        }
                    }
                    // Without a tagged model a query method still gives an untyped QuerySet, while
                    // an instance method gets no type from here.
                    if (queryMethodNames.contains(function.getName())) {
                        return PyClassTypeImpl.createTypeByQName(function.getProject(), "django.db.models.query.QuerySet", false);
                    }
                }
            }
        }

        // Matched by function name alone; get_object_or_404(Book, pk=1) gives a Book instance, but
        // only when the first positional argument is a reference that resolves to a class.
        if ("get_object_or_404".equals(function.getName()) && callSite instanceof PyCallExpression) {
            PyReferenceExpression arg = ((PyCallExpression)callSite).getArgument(0, PyReferenceExpression.class);
            if (arg != null) {
                PsiElement resolved = arg.getReference().resolve();
                if (resolved instanceof PyClass) {
                    return new PyClassTypeImpl((PyClass)resolved, false);
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public PyType getReferenceExpressionType(@NotNull PyReferenceExpression referenceExpression, @NotNull TypeEvalContext context) {
        // Returns null unless a model API can be created for the expression and its version check
        // against 7 passes.
        DjangoModelApi api = DjangoModelApi.create(referenceExpression);
        //programmatically add manager methods from QuerySet as custom members to type in case of as_manager
        //only public methods are added unless queryset_only says otherwise
        if (api != null && api.isDjangoVersionAtLeast(7)) {
            PyTargetExpression ref = PyUtil.as(
                    referenceExpression.getReference(PyResolveContext.defaultContext().withTypeEvalContext(context))
                            .resolve(), PyTargetExpression.class);
            if (ref == null)
                return null;
            String expressionName = ref.getName();
            if(!"as_manager".equals(expressionName))
                return null;
            @Nullable PyClass pyClass = ref.getContainingClass();
            if (pyClass == null)
                return null;
            // Continues only when the resolved as_manager attribute is declared on QuerySet in the
            // django package, not on an unrelated class.
            if (!PyUtil.isSymbolInPackage(pyClass, "django", "QuerySet"))
                return null;
            // The qualifier is the custom queryset class, for example BookQuerySet in
            // BookQuerySet.as_manager, and its methods become the manager's members.
            PyExpression qualifier = referenceExpression.getQualifier();
            if (qualifier == null)
                return null;
            PsiReference reference = qualifier.getReference();
            if (reference == null)
                return null;
            PyClass queryset = PyUtil.as(reference.resolve(), PyClass.class);
            if (queryset == null)
                return null;
            List<PyCustomMember> members = new ArrayList<PyCustomMember>();
            // Passing true includes methods inherited from the queryset's base classes.
            for (PyFunction callable : queryset.getMethods(true)) {
                String name = callable.getName();
                if (name == null)
                    continue;
                // queryOnly here means "copy to the manager": public methods are copied by
                // default, and any other protection level is not.
                boolean queryOnly = callable.getProtectionLevel() == PyFunction.ProtectionLevel.PUBLIC;
                for (PyAssignmentStatement statement : callable.findAttributes()) {
                    PyExpression expr = statement.getLeftHandSideExpression();
                    if (expr == null || !"queryset_only".equals(expr.getName()))
                        continue;
                    // An assigned queryset_only of True excludes the method and False includes it;
                    // a value that does not evaluate to a Boolean leaves the default, and a later
                    // assignment overrides an earlier one.
                    Boolean b = PyEvaluator.evaluate(statement.getAssignedValue(), Boolean.class);
                    if (b != null)
                        queryOnly = !b;
                }
                if (queryOnly) {
                    PyClass declaredQueryset = callable.getContainingClass();
                    // Each member records the qualified name of the queryset class that declares
                    // the method, or null if that class is unknown.
                    members.add(new PyCustomMember(name, callable, declaredQueryset != null ? declaredQueryset.getQualifiedName() : null)
                            .asFunction().resolvesToClass(pyClass.getQualifiedName()));
                }
            }
            // The Manager type is the base that the custom members extend; PyUtil.as gives null
            // when the parsed type is not a class type.
            PyClassType type = PyUtil.as( PyTypeParser.getTypeByName(pyClass, "django.db.models.Manager"), PyClassType.class);
            return new PyCustomMembersType(type, members.toArray(new PyCustomMember[members.size()]));
        }
        return null;
    }
}
