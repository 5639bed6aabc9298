/*
 * Adds Python types for App Engine code that the analysis would not otherwise infer. The
 * constructor registers return types for db.Model and query methods. gql returns a GqlQuery
 * collection tagged with the model class under MODEL_CLASS_KEY, and fetch reads that tag back to
 * return a list of the model's instances, so the two callbacks must agree on the key.
 * getReferenceType types class attributes in three ways. request and response are typed when
 * declared in a webapp or webapp2 RequestHandler. An ndb property assignment is typed through
 * PROPERTIES_TYPES. Otherwise a method call is typed through its class's data_type attribute.
 */
package com.jetbrains.appengine.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyPsiFacade;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides extra type information stemming from AppEngine models such as google.appengine.ext.db.Model
 */
public class AppEngineTypeProvider extends PyTypeProviderBase {

  /**
   * Written on the GqlQuery type by the gql callback and read by the fetch callback; a query type
   * without it gets no fetch result type.
   */
  public static Key<PyClass> MODEL_CLASS_KEY = Key.create("AppEngine.modelClassKey");
  /**
   * Keys are exact qualified names of ndb property classes; values are type strings parsed by
   * PyTypeParser, so "count = ndb.IntegerProperty()" types count as "long or int or bool".
   */
  public final static Map<String, String> PROPERTIES_TYPES = new ImmutableMap.Builder<String, String>()
    .put("google.appengine.ext.ndb.model.IntegerProperty", "long or int or bool")
    .put("google.appengine.ext.ndb.model.FloatProperty", "float or long or int or bool")
    .put("google.appengine.ext.ndb.model.BooleanProperty", "bool")
    .put("google.appengine.ext.ndb.model.TextProperty", "str")
    .put("google.appengine.ext.ndb.model.StringProperty", "str")
    .put("google.appengine.ext.ndb.model.DateTimeProperty", "datetime.datetime")
    .build();

  public AppEngineTypeProvider() {
    // Each of these four methods, called on a model, is typed as that model, so Greeting.get(key)
    // is typed from Greeting.
    registerSelfReturnType("google.appengine.ext.db.Model", ImmutableSet.of("get", "get_by_id", "get_by_key_name", "get_or_insert"));
    registerReturnType("google.appengine.ext.db.Model", ImmutableSet.of("gql"), new ReturnTypeCallback() {
      @Override
      public PyType getType(@Nullable PyCallSiteExpression callSite, @Nullable PyType qualifierType, @NotNull TypeEvalContext context) {
        // Works only when the qualifier is a class type, as Greeting in Greeting.gql(...);
        // toInstance makes the instance type the collection's element type.
        if (qualifierType instanceof PyClassType && callSite != null) {
          final List<PyType> elementTypes = Collections.<PyType>singletonList(((PyClassType)qualifierType).toInstance());
          PyCollectionTypeImpl result = PyCollectionTypeImpl.createTypeByQName(callSite, "google.appengine.ext.db.GqlQuery", false, elementTypes);
          // Null when GqlQuery cannot be created from the call site; the callback then gives no
          // type.
          if (result != null) {
            return result.withUserData(MODEL_CLASS_KEY, ((PyClassType)qualifierType).getPyClass());
          }
        }
        return null;
      }
    });

    registerReturnType("google.appengine.ext.db._BaseQuery", ImmutableSet.of("fetch"), new ReturnTypeCallback() {
      @Override
      public PyType getType(@Nullable PyCallSiteExpression callSite, @Nullable PyType qualifierType, @NotNull TypeEvalContext context) {
        // The builtin list class, looked up from the call site.
        final PyClass list = PyBuiltinCache.getInstance(callSite).getClass("list");
        // The Optional chain gives null when the qualifier is not a class type or carries no
        // MODEL_CLASS_KEY, for example a query that did not come from gql; otherwise it gives a
        // one-element list holding the model type.
        final List<PyType> elementTypes = Optional
          .ofNullable(PyUtil.as(qualifierType, PyClassType.class))
          .map(type -> (PyClass) type.getUserData(MODEL_CLASS_KEY))
          .<PyType>map(modelClass -> new PyClassTypeImpl(modelClass, false))
          .map(Collections::singletonList)
          .orElse(null);
        if (list != null && elementTypes != null) {
          return new PyCollectionTypeImpl(list, false, elementTypes);
        }
        return null;
      }
    });
  }

  @Nullable
  @Override
  public PyType getReferenceType(@NotNull PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
    if (referenceTarget instanceof PyTargetExpression) {
      // Returns nothing for files without an App Engine facet, so the lookups below run only in
      // App Engine modules.
      if (!AppEngineFacet.isPresent(referenceTarget.getContainingFile())) return null;
      final PyClass pyClass = ((PyTargetExpression)referenceTarget).getContainingClass();
      final String name = ((PyTargetExpression)referenceTarget).getName();
      if (pyClass != null && ("request".equals(name) || "response".equals(name))) {
        String qName = pyClass.getQualifiedName();
        if (qName != null) {
          QualifiedName qualifiedName = QualifiedName.fromDottedString(qName);
          // Matches only when the attribute is declared in a class named RequestHandler, not in a
          // subclass. For webapp2.RequestHandler with attribute "request", the package is
          // "webapp2" and the type is "webapp2.Request".
          if ("RequestHandler".equals(qualifiedName.getLastComponent())) {
            QualifiedName packageName = qualifiedName.removeLastComponent();
            if (packageName.toString().equals("webapp2") || packageName.toString().equals("google.appengine.ext.webapp")) {
              final String typeClass = packageName + "." + StringUtil.capitalize(name);
              return PyClassTypeImpl.createTypeByQName(referenceTarget, typeClass, false);
            }
          }
        }
      }
      // Reached for any other target, or when the request/response case found no match.
      PyExpression assignedValue = ((PyTargetExpression)referenceTarget).findAssignedValue();
      if (assignedValue instanceof PyCallExpression) {
        final PyCallExpression callExpression = (PyCallExpression)assignedValue;
        final PyClass calleeClass = PyCallExpressionHelper.resolveCalleeClass(callExpression);
        if (calleeClass != null) {
          final String clsName = calleeClass.getQualifiedName();
          // Exact name match only; a subclass of IntegerProperty is not in the map and falls
          // through to the callee check.
          if (PROPERTIES_TYPES.containsKey(clsName)) {
            return PyTypeParser.getTypeByName(referenceTarget, PROPERTIES_TYPES.get(clsName));
          }
        }

        // Resolves the callee with implicit resolution turned off, using the current evaluation
        // context.
        PyCallable callee = callExpression.resolveCalleeFunction(PyResolveContext.noImplicits().withTypeEvalContext(context));
        if (callee != null) {
          final PyFunction pyFunction = callee.asMethod();
          // Each missing link in the chain (method, its class, its data_type attribute, the
          // attribute's assigned value, the value's reference) ends the lookup with no type.
          if (pyFunction == null) return null;
          final PyClass containingClass = pyFunction.getContainingClass();
          if (containingClass == null) return null;
          final PyTargetExpression dataType = containingClass.findClassAttribute("data_type", false, null);
          if (dataType == null) return null;
          final PyExpression attributeValue = dataType.findAssignedValue();
          if (attributeValue == null) return null;
          final PsiReference reference = attributeValue.getReference();
          if (reference == null) return null;
          final PsiElement resolve = reference.resolve();
          if (resolve instanceof PyTypedElement) {
            final PyType type = context.getType((PyTypedElement)resolve);
            // Only a class type is used; the result is built from that class's PyClass through
            // PyPsiFacade.
            if (type instanceof PyClassType) {
              return PyPsiFacade.getInstance(attributeValue.getProject())
                .createClassType(((PyClassType)type).getPyClass(), false);
            }
          }
        }
      }
    }
    // Null leaves the type to other providers.
    return null;
  }
}
