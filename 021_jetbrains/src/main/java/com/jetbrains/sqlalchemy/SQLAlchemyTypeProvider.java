/*
 * Supplies the IDE's Python type inference with types for code that uses SQLAlchemy.
 * getReferenceType covers three cases: instance attributes declared as Column(...) in a class,
 * module or function variables whose name contains "session", and functions marked as hybrid
 * properties. getCallType covers three kinds of call: methods decorated with SQLAlchemy's
 * _generative, create_engine, and Session.query. Every case resolves the relevant callee or class
 * and then looks up the result class by its qualified name through PyClassNameIndex. Returning
 * null means this provider offers no type for that element.
 */
package com.jetbrains.sqlalchemy;

import com.google.common.collect.ImmutableMap;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil;
import com.jetbrains.python.psi.Callable;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.Property;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SQLAlchemyTypeProvider extends PyTypeProviderBase{
  /**
   * Maps a date/time column class name to the datetime class that getBuiltinType looks up by
   * qualified name. For example, a DateTime column yields datetime.datetime.
   */
  private static final Map<String, String> dateTimeTypes = ImmutableMap.<String, String>builder()
    .put("Interval", "datetime.timedelta")
    .put("DateTime", "datetime.datetime")
    .put("Date", "datetime.date")
    .put("Time", "datetime.time")
    .build();
  /**
   * Maps the strategy keyword of create_engine to an engine class name. getEngineType uses "plain"
   * when no literal strategy is given, and any strategy missing from this map yields no type.
   */
  private static final Map<String, String> engineStrategies = ImmutableMap.<String, String>builder()
    .put("plain", "sqlalchemy.engine.base.Engine")
    .put("threadlocal", "sqlalchemy.engine.threadlocal.TLEngine")
    .put("mock", "sqlalchemy.engine.strategies.MockEngineStrategy.MockConnection")
    .build();
  /**
   * Maps a numeric or boolean column class name to a builtin type name that getBuiltinType
   * resolves through PyBuiltinCache.
   */
  private static final Map<String, String> primitiveTypes = ImmutableMap.<String, String>builder()
    .put("Integer", "int")
    .put("Numeric", "float")
    .put("Boolean", "bool")
    .build();

  @Override
  public PyType getReferenceType(@NotNull final PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
    if (referenceTarget instanceof PyTargetExpression) {
      final PyTargetExpression expression = (PyTargetExpression)referenceTarget;
      // Only targets whose scope is a class, such as id = Column(Integer) in a class body, are
      // treated as columns.
      if (ScopeUtil.getScopeOwner(referenceTarget) instanceof PyClass) {
        if (anchor instanceof PyQualifiedExpression) {
          final PyExpression qualifier = ((PyQualifiedExpression)anchor).getQualifier();
          if (qualifier != null) {
            final PyType qualifierType = context.getType(qualifier);
            // When the attribute is read through the class itself, as in User.id, the column
            // object and not the row value is meant, so this provider stays out.
            if (qualifierType instanceof PyClassType && ((PyClassType)qualifierType).isDefinition()) {
              return null;
            }
          }
        }
        final QualifiedName calleeName = expression.getCalleeName();
        // The callee name must be exactly Column. A qualified call such as sa.Column does not
        // match this string.
        if (calleeName != null && "Column".equals(calleeName.toString())) {
          final PyExpression assignedValue = expression.findAssignedValue();
          if (assignedValue != null) {
            final PyCallExpression.PyMarkedCallee markedCallee = ((PyCallExpression)assignedValue).resolveCallee(
              PyResolveContext.noImplicits());
            // Checks that the call really reaches SQLAlchemy's Column constructor, so that an
            // unrelated function also named Column is not typed.
            if (markedCallee != null && "sqlalchemy.schema.Column.__init__".equals(markedCallee.getCallable().getQualifiedName())) {
              final PyExpression[] arguments = ((PyCallExpression)assignedValue).getArguments();
              // A type_ keyword takes precedence over any positional argument.
              for (PyExpression argument : arguments) {
                if (argument instanceof PyKeywordArgument && "type_".equals(((PyKeywordArgument)argument).getKeyword())) {
                  return getPropertyTargetType(((PyKeywordArgument)argument).getValueExpression());
                }
              }
              // The first positional argument may be the column name. Column("id", Integer) gives
              // i = 1 and the type comes from Integer, while Column(Integer) uses index 0.
              // Column("id") alone has no argument at index 1 and gets no type.
              int i = 0;
              if (arguments.length > 0 && arguments[0] instanceof PyStringLiteralExpression) {
                i += 1;
              }
              if (arguments.length > i) {
                return getPropertyTargetType(arguments[i]);
              }
            }
          }
        }
      }
      else {
        final String name = expression.getName();
        // The match ignores case, so both db_session and Session qualify. getSessionMakerType then
        // checks what the variable is actually assigned.
        if (name != null && StringUtil.containsIgnoreCase(name, "session")) {
          return getSessionMakerType(expression);
        }
      }
    }
    else if (referenceTarget instanceof PyFunction) {
      return getHybridPropertyType((PyFunction)referenceTarget);
    }
    return null;
  }

  @Nullable
  private static PyType getHybridPropertyType(@NotNull final PyFunction target) {
    final PyDecoratorList decoratorList = target.getDecoratorList();
    if (decoratorList != null) {
      // A plain @hybrid_property decorator is enough, but only if the hybrid_property class itself
      // can be found in the project index.
      final PyDecorator hybridPropertyDecorator = decoratorList.findDecorator("hybrid_property");
      final PyClass hybridPropertyClass = PyClassNameIndex.findClass("sqlalchemy.ext.hybrid.hybrid_property", target.getProject());
      if (hybridPropertyDecorator != null && hybridPropertyClass != null) {
        return new PyClassTypeImpl(hybridPropertyClass, false);
      }
      // Decorators such as @name.setter or @name.expression also mark a hybrid property when they
      // resolve into the hybrid_property class.
      for (PyDecorator decorator : decoratorList.getDecorators()) {
        final QualifiedName qualifiedName = decorator.getQualifiedName();
        if (qualifiedName != null &&
            (qualifiedName.endsWith("setter") || qualifiedName.endsWith("deleter") || qualifiedName.endsWith("getter") ||
             qualifiedName.endsWith("expression") || qualifiedName.endsWith("comparator"))
          ) {
          final PyCallExpression.PyMarkedCallee markedCallee = decorator.resolveCallee(PyResolveContext.noImplicits());
          if (hybridPropertyClass != null && markedCallee != null) {
            final String calleeQualifiedName = markedCallee.getCallable().getQualifiedName();
            // Checking the prefix accepts any member of hybrid_property, such as its setter or
            // expression method.
            if (calleeQualifiedName != null && calleeQualifiedName.startsWith("sqlalchemy.ext.hybrid.hybrid_property")) {
              return new PyClassTypeImpl(hybridPropertyClass, false);
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Follows the pattern s = Session() where Session = sessionmaker(...). The variable's call is
   * resolved to a target assigned from a sessionmaker call, and that call must reach
   * sessionmaker.__init__. Its class_ keyword then decides the type:
   * sessionmaker(class_=MySession) gives MySession, and otherwise the type is
   * sqlalchemy.orm.session.Session.
   */
  private static PyType getSessionMakerType(final PyTargetExpression expression) {
    final PyExpression assignedValue = expression.findAssignedValue();
    if (assignedValue instanceof PyCallExpression) {
      final PyExpression calleeExpression = ((PyCallExpression)assignedValue).getCallee();
      if (calleeExpression != null) {
        final PsiReference reference = calleeExpression.getReference();
        if (reference != null) {
          final PsiElement callee = reference.resolve();
          if (callee instanceof PyTargetExpression) {
            final QualifiedName qualifiedName = ((PyTargetExpression)callee).getCalleeName();
            if (qualifiedName != null && "sessionmaker".equals(qualifiedName.toString())) {
              final PyExpression sessionMaker = ((PyTargetExpression)callee).findAssignedValue();
              if (sessionMaker instanceof PyCallExpression) {
                final PyCallExpression.PyMarkedCallee markedCallee = ((PyCallExpression)sessionMaker).resolveCallee(PyResolveContext.noImplicits());
                if (markedCallee != null) {
                  if ("sqlalchemy.orm.session.sessionmaker.__init__".equals(markedCallee.getCallable().getQualifiedName())) {
                    final PyExpression keywordArgument = ((PyCallExpression)sessionMaker).getKeywordArgument("class_");
                    // A class_ argument that is missing, or is not a plain reference resolving to
                    // a class, falls back to the default Session class.
                    final PsiElement classObj = keywordArgument instanceof PyReferenceExpression ? ((PyReferenceExpression)keywordArgument).getReference().resolve() : null;
                    if (classObj instanceof PyClass) {
                      return new PyClassTypeImpl((PyClass)classObj, false);
                    }
                    else {
                      final PyClass sessionClass = PyClassNameIndex.findClass("sqlalchemy.orm.session.Session", assignedValue.getProject());
                      if (sessionClass != null) {
                        return new PyClassTypeImpl(sessionClass, false);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static PyType getEngineType(final PyCallExpression expression) {
    // Keeps "plain" unless strategy is a string literal. create_engine(url,
    // strategy="threadlocal") maps to TLEngine, while a strategy given through a variable is
    // treated as plain.
    String strategy = "plain";
    final PyExpression keywordArgument = expression.getKeywordArgument("strategy");
    if (keywordArgument instanceof PyStringLiteralExpression) {
      strategy = ((PyStringLiteralExpression)keywordArgument).getStringValue();
    }
    final String engineClassName = engineStrategies.get(strategy);
    if (engineClassName != null) {
      final PyClass engineClass = PyClassNameIndex.findClass(engineClassName, expression.getProject());
      if (engineClass != null) {
        return new PyClassTypeImpl(engineClass, false);
      }
    }
    return null;
  }

  @Override
  public PyType getCallType(@NotNull PyFunction function, @Nullable PyCallSiteExpression callSite, @NotNull TypeEvalContext context) {
    final PyDecoratorList decoratorList = function.getDecoratorList();
    if (decoratorList != null) {
      final PyClass aClass = function.getContainingClass();
      if (aClass == null) return null;
      // A method decorated with SQLAlchemy's _generative is typed as returning its own containing
      // class. This lets the type carry through chained calls on the same object.
      for (PyDecorator decorator : decoratorList.getDecorators()) {
        final QualifiedName qualifiedName = decorator.getQualifiedName();
        // Only a decorator written as the bare name _generative is considered, and it must also
        // resolve to one of the two accepted SQLAlchemy definitions.
        if (qualifiedName != null && "_generative".equals(qualifiedName.toString())) {
          final PyCallExpression.PyMarkedCallee markedCallee = decorator.resolveCallee(PyResolveContext.noImplicits());
          if (markedCallee != null &&
              ("sqlalchemy.sql.expression._generative".equals(markedCallee.getCallable().getQualifiedName()) ||
               "sqlalchemy.orm.query._generative".equals(markedCallee.getCallable().getQualifiedName()))) {
            return new PyClassTypeImpl(aClass, false);
          }
        }
      }
    }
    // The engine type depends on the strategy keyword, so create_engine is typed only when the
    // call site is an actual call expression.
    if (callSite instanceof PyCallExpression) {
      final PyCallExpression expression = (PyCallExpression)callSite;
      if ("sqlalchemy.engine.create_engine".equals(function.getQualifiedName())) {
        return getEngineType(expression);
      }
    }
    // Session.query is typed as Query on any call site, whatever arguments are passed.
    if ("sqlalchemy.orm.session.Session.query".equals(function.getQualifiedName())) {
      final PyClass queryClass = PyClassNameIndex.findClass("sqlalchemy.orm.query.Query", function.getProject());
      if (queryClass != null) {
        return new PyClassTypeImpl(queryClass, false);
      }
    }
    return null;
  }

  @Nullable
  private static PyType getPropertyTargetType(final PyExpression argument) {
    // The column type may be written as a class, as in Integer, or as a call, as in String(50).
    // For a call, only the callee is resolved.
    PyExpression callee = argument;
    if (argument instanceof PyCallExpression) {
      callee = ((PyCallExpression)argument).getCallee();
    }
    if (!(callee instanceof PyReferenceExpression)) {
      return null;
    }
    final PsiPolyVariantReference reference = ((PyReferenceExpression)callee).getReference(PyResolveContext.noImplicits());
    if (reference == null) {
      return null;
    }
    PsiElement target = reference.resolve();
    if (target instanceof PyFunction) {
      // If the reference resolves to a function, its containing class is used instead.
      target = ((PyFunction)target).getContainingClass();
    }
    if (target instanceof PyClass) {
      // The column type class is identified by its python_type property, and the getter must be
      // defined for a type to be produced.
      final Property property = ((PyClass)target).findProperty("python_type", true);
      if (property != null && property.getGetter().isDefined()) {
        final Callable getter = property.getGetter().value();
        if (!(getter instanceof PyFunction)) {
          return null;
        }
        // The result depends on the class that defines the python_type getter, not the class named
        // in the column. That defining class's name is what getBuiltinType matches on.
        final PyClass containingClass = ((PyFunction)getter).getContainingClass();
        if (containingClass == null) {
          return null;
        }
        return getBuiltinType(containingClass);
      }
    }
    return null;
  }

  @Nullable
  private static PyType getBuiltinType(final PyClass containingClass) {
    final PyBuiltinCache builtinCache = PyBuiltinCache.getInstance(containingClass);
    final String name = containingClass.getName();
    assert name != null;
    if (name.equals("String")) {
      return builtinCache.getStringType(LanguageLevel.forElement(containingClass));
    }
    if (name.equals("_Binary")) {
      return builtinCache.getBytesType(LanguageLevel.forElement(containingClass));
    }
    final String dateTimeClass = dateTimeTypes.get(name);
    if (dateTimeClass != null) {
      final PyClass dateTime = PyClassNameIndex.findClass(dateTimeClass, containingClass.getProject());
      if (dateTime != null) {
        return new PyClassTypeImpl(dateTime, false);
      }
    }
    final String primitiveType = primitiveTypes.get(name);
    if (primitiveType != null) {
      return builtinCache.getObjectType(primitiveType);
    }
    return null;
  }
}
