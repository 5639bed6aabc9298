/*
 * A soft reference from a Python string literal holding a dotted class name to the class it names.
 * resolve looks the whole string up in the class name index. getVariants offers the qualified
 * names of project subclasses of webapp2.RequestHandler for completion. bindToElement and
 * handleElementRename rewrite the literal so that it keeps its dotted module-plus-class form.
 */
package com.jetbrains.appengine.ref;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchScopeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.resolve.QualifiedNameFinder;
import com.jetbrains.python.psi.search.PyClassInheritorsSearch;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppEngineLazyHandlerReference extends PsiReferenceBase<PyStringLiteralExpression>{
  public AppEngineLazyHandlerReference(@NotNull PyStringLiteralExpression element) {
    super(element);
  }

  @Override
  public PsiElement resolve() {
    PyStringLiteralExpression element = getElement();
    String value = element.getStringValue();
    // The full literal text is the lookup key, for example "handlers.MainHandler".
    return PyClassNameIndex.findClass(value, element.getProject());
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final List<Object> result = new ArrayList<Object>();
    final PyClass requestClass = PyClassNameIndex.findClass("webapp2.RequestHandler", getElement().getProject());
    if (requestClass != null) {
      PyClassInheritorsSearch.search(requestClass, false).forEach(new Processor<PyClass>() {
        public boolean process(PyClass pyClass) {
          // Classes outside the project scope, such as library handlers, are left out of
          // completion.
          if (PsiSearchScopeUtil.isInScope(GlobalSearchScope.projectScope(pyClass.getProject()), pyClass)) {
            String className = pyClass.getQualifiedName();
            if (className != null) {
              result.add(LookupElementBuilder.create(className));
            }
          }
          // Returning true keeps the inheritor search going through every subclass.
          return true;
        }
      });
    }
    return result.toArray();
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding to the literal itself changes nothing.
    if (element.equals(myElement)) {
      return element;
    }
    if ((element instanceof PyClass)) {
      PyClass cls = (PyClass)element;
      QualifiedName qname = QualifiedNameFinder.findCanonicalImportPath(cls, element);
      if (qname != null) {
        // For example, an import path "app.views" plus class "Main" becomes "app.views.Main",
        // which replaces the literal's text.
        qname = qname.append(cls.getName());
        ElementManipulator<PyStringLiteralExpression> manipulator = ElementManipulators.getManipulator(myElement);
        return manipulator.handleContentChange(myElement, getRangeInElement(), qname.toString());
      }
    }
    // Elements that are not classes, or that have no import path, are not bound.
    return null;
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    if (element instanceof PyClass) {
      final PyClass pyClass = (PyClass)element;
      // The literal must equal the class's qualified name before the base class check is
      // consulted.
      if (getElement().getStringValue().equals(pyClass.getQualifiedName())) {
        return super.isReferenceTo(element);
      }
    }
    return false;
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    final String value = getElement().getStringValue();
    QualifiedName qName = QualifiedName.fromDottedString(value);
    QualifiedName packageName = qName.removeLastComponent();
    // "app.views.Main" renamed to "Handler" gives "app.views.Handler"; a single-component value
    // such as "Main" has an empty package and becomes just the new name.
    String newName = packageName.toString().isEmpty() ? newElementName : packageName.toString() + "." + newElementName;
    return super.handleElementRename(newName);
  }

  @Override
  public boolean isSoft() {
    // Being soft, an unresolved class name is not reported as an error.
    return true;
  }
}
