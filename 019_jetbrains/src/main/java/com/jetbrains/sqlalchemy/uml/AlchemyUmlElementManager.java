/*
 * Supplies the contents and acceptance rules for SQLAlchemy diagram nodes. getNodeElements lists
 * each class attribute assigned from a Column call as a pair of field name and short column type
 * name. getModule takes the module from the action's data context. Only PyClass objects are
 * accepted as nodes.
 */
package com.jetbrains.sqlalchemy.uml;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.jetbrains.ERUmlElementManager;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyQualifiedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AlchemyUmlElementManager extends ERUmlElementManager {

  @Override
  @Nullable
  protected Module getModule(DataContext context) {
    // Null when the data context carries no module.
    Module module = LangDataKeys.MODULE.getData(context);
    return module;
  }

  @Override
  public Object[] getNodeElements(PyClass aClass) {
    List<Object> elements = new ArrayList<Object>();

    // Keyed by field name; as a HashMap it does not keep declaration order.
    Map<String, String> result = new HashMap<String, String>();
    List<PyTargetExpression> classAttributes = aClass.getClassAttributes();
    for (PyTargetExpression expression : classAttributes) {
      final String fieldName = expression.getName();
      PyExpression callee= expression.findAssignedValue();
      PyQualifiedName calleeName = expression.getCalleeName();
      if (fieldName != null && callee != null && calleeName != null) {
        // Only the last name component is checked, so both Column(...) and sa.Column(...) count.
        if (("Column".equals(calleeName.getLastComponent())) && callee instanceof PyCallExpression) {
          // The type comes from the first argument when it is a reference or a call:
          // Column(sa.Integer) gives "Integer" and Column(String(50)) gives "String(50)", while
          // Column("id", Integer) has a string first and is skipped.
          PyExpression argument = (PyExpression)((PyCallExpression)callee).getArgument(0, PyReferenceExpression.class);
          if (argument == null) {
            argument = (PyExpression)((PyCallExpression)callee).getArgument(0, PyCallExpression.class);
          }
          if (argument != null) {
            final PyQualifiedName qualifiedName = PyQualifiedName.fromDottedString(argument.getText());
            String typeName = qualifiedName.getLastComponent();
            result.put(fieldName, typeName);
          }
        }
      }
    }
    for (Map.Entry<String, String> entry : result.entrySet()) {
      // The map entries themselves are the node elements, each a field name paired with its type
      // name.
      elements.add(entry);
    }
    // A class with no recognised columns yields the shared empty PSI array.
    return elements.isEmpty() ? PsiElement.EMPTY_ARRAY : elements.toArray();
  }

  public boolean isAcceptableAsNode(Object element) {
    return element instanceof PyClass;
  }
}
