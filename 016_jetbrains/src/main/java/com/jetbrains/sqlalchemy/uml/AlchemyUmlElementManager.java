/*
 * Supplies the diagram element manager with SQLAlchemy-specific rules for choosing a module and
 * extracting class fields. A module qualifies only when the project has no App Engine module, the
 * module has a Python SDK, and a package named SQLAlchemy is found for that SDK. For each Python
 * class, its class attributes assigned from calls are scanned for Column, Table and relationship
 * calls. Each hit becomes a name-to-type entry in a map keyed by name, so a later entry with the
 * same name replaces an earlier one, and the returned order follows HashMap iteration.
 */
package com.jetbrains.sqlalchemy.uml;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.ERUmlElementManager;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AlchemyUmlElementManager extends ERUmlElementManager {

  /**
   * @return null if there's a GAE module in the project, if the module has no Python SDK
   * or if SQLAlchemy is not installed in it
   */
  @Nullable
  protected Module getModule(DataContext dataContext) {
    final Module module = LangDataKeys.MODULE.getData(dataContext);
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // The App Engine check comes first, so such projects get no diagram even when the module's SDK
    // has SQLAlchemy.
    if (project != null && AppEngineUtil.getAppEngineModule(project) != null) {
      // don't generate ERD for SQLAlchemy for GAE
      return null;
    }
    Sdk sdk = PythonSdkType.findPythonSdk(module);
    if (sdk != null) {
      PyPackageManager packageManager = PyPackageManager.getInstance(sdk);
      try {
        if (packageManager.findPackage("SQLAlchemy", false) == null) {
          return null;
        }
      }
      catch (ExecutionException e) {
        return null;
      }
    }
    else {
      return null;
    }
    return module;
  }

  protected List<Map.Entry<String, String>> getElements(final PyClass pyClass) {
    List<Map.Entry<String, String>> elements = new ArrayList<Map.Entry<String, String>>();
    final Map<String, String> result = new HashMap<String, String>();
    final List<PyTargetExpression> classAttributes = pyClass.getClassAttributes();
    for (PyTargetExpression expression : classAttributes) {
      String fieldName = expression.getName();
      PyExpression callee = expression.findAssignedValue();

      QualifiedName calleeName = expression.getCalleeName();

      // Skips attributes not assigned from a call, such as name = "x", and calls whose callee name
      // is unknown.
      if (!(callee instanceof PyCallExpression) || calleeName == null) {
        continue;
      }
      // Only the last name component is compared, so both Column(...) and sa.Column(...) match.
      if (fieldName != null && "Column".equals(calleeName.getLastComponent())) {
        addFieldFromColumn(result, fieldName, (PyCallExpression) callee);
      }
      else if ("Table".equals(calleeName.getLastComponent()) &&
               "__table__".equals(fieldName)) {
        final PyCallExpression tableExpression = (PyCallExpression)callee;
        PyExpression[] arguments = tableExpression.getArguments();
        for (PyExpression argument : arguments) {
          if (argument instanceof PyCallExpression) {
            final PyStringLiteralExpression columnArgument =
              ((PyCallExpression)argument).getArgument(0, PyStringLiteralExpression.class);
            if (columnArgument != null) {
              // Reuses fieldName, replacing the attribute name __table__ with the column's own
              // string name.
              fieldName = columnArgument.getStringValue();
              final PyExpression type = ((PyCallExpression)argument).getArgument(1, PyExpression.class);
              if (type != null) {
                // The argument's source text is split on dots, so sa.Integer gives Integer and
                // sa.String(50) gives String(50).
                final QualifiedName qualifiedName = QualifiedName.fromDottedString(type.getText());
                String typeName = qualifiedName.getLastComponent();
                result.put(fieldName, typeName);
              }
            }
          }
        }
      }
      else if (calleeName.matches("relationship")) {
        final PyStringLiteralExpression name = ((PyCallExpression)callee).getArgument(0, PyStringLiteralExpression.class);
        // For example, relationship("Address") records Address mapped to relationship.
        if (name != null) result.put(name.getStringValue(), "relationship");
      }
    }
    // Copies the map entries out so callers receive a list of name-to-type pairs.
    for (Map.Entry<String, String> entry : result.entrySet()) {
      elements.add(entry);
    }
    return elements;
  }

  private static void addFieldFromColumn(@NotNull final Map<String, String> result,
                                         @NotNull final String fieldName,
                                         @NotNull final PyCallExpression callExpression) {
    // Takes the first positional argument as the column type, so Column(Integer, primary_key=True)
    // records Integer; a Column with no arguments adds nothing.
    final PyExpression columnArgument = callExpression.getArgument(0, PyExpression.class);
    if (columnArgument != null) {
      final QualifiedName qualifiedName = QualifiedName.fromDottedString(columnArgument.getText());

      String typeName = qualifiedName.getLastComponent();
      result.put(fieldName, typeName);
    }
  }

  /**
   * Only Python classes become diagram nodes; any other element is rejected.
   */
  public boolean isAcceptableAsNode(Object element) {
    return element instanceof PyClass;
  }
}
