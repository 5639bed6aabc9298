/*
 * Picks the diagram node, a PyClass, from the current IDE action context. It also lists a class's
 * members as that node's elements and builds the display text for classes, functions and target
 * expressions. findInDataContext tries each source in turn: a selected class, then a selected
 * Python module wrapped in a PyDummyFileClass, then the class around the caret, then the caret's
 * Python file, wrapped the same way. getNodeElements supplies the members that getPresentableName
 * later formats. The class keeps no state between calls.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PyUmlElementManager extends AbstractDiagramElementManager<PyClass> {
  @Override
  public PyClass findInDataContext(final DataContext context) {
    PyClass umlElement = null;
    final Project project = PlatformDataKeys.PROJECT.getData(context);
    // With no project in the context nothing is looked up and the result is null.
    if (project == null) return null;

    final PsiElement element = LangDataKeys.PSI_ELEMENT.getData(context);
    if (element instanceof PyClass) {
      // a class is selected directly
      umlElement = ((PyClass) element);
    }
    else if (element instanceof PyFile) {
      // a Python module is selected
      umlElement = new PyDummyFileClass(((PyFile) element).getName(), project, ((PyFile) element));
    } else {
      // grab the PyClass at caret position
      final Editor editor = PlatformDataKeys.EDITOR.getData(context);
      // A selected element that is a non-Python PsiFile is used directly; otherwise the context's
      // current file is used for the caret lookup.
      final PsiFile psiFile = element instanceof PsiFile ? (PsiFile) element : LangDataKeys.PSI_FILE.getData(context);
      // Without both a file and an editor there is no caret offset, so the result stays null.
      if (psiFile != null && editor != null) {
        final PsiElement psiElement = PsiUtilCore.getElementAtOffset(psiFile, editor.getCaretModel().getOffset());
        final PsiElement aClass = PsiTreeUtil.getParentOfType(psiElement, PyClass.class);
        if (aClass != null) {
          umlElement = ((PyClass) aClass);
        }
        else {
          // The caret is outside any class, so the whole module becomes the node, but only when
          // the file is a PyFile; any other file type leaves the result null.
          PsiFile file = psiElement.getContainingFile();
          if (file instanceof PyFile) {
            umlElement = new PyDummyFileClass(file.getName(), project, (PyFile) file);
          }
        }
      }
    }
    return umlElement;
  }


  @Override
  public Object[] getNodeElements(final PyClass aClass) {
    final List<Object> elements = new ArrayList<Object>();
    Collections.addAll(elements, aClass.getMethods());
    Collections.addAll(elements, aClass.getNestedClasses());
    elements.addAll(aClass.getInstanceAttributes());
    elements.addAll(aClass.getClassAttributes());
    // Members come in a fixed order: methods, nested classes, instance attributes, then class
    // attributes. A class with none of them gets the shared empty PsiElement array instead of a
    // new one.
    return elements.isEmpty() ? PsiElement.EMPTY_ARRAY : elements.toArray();
  }

  public boolean isAcceptableAsNode(final Object element) {
    // Only classes become diagram nodes; functions and attributes appear only as elements inside a
    // node.
    return element instanceof PyClass;
  }

  @Override
  public String getElementTitle(final PyClass element) {
    return element.getQualifiedName();
  }

  public SimpleColoredText getPresentableName(final Object element, final DiagramState presentation) {
    String text = "";
    if (element instanceof PyClass) {
      // Names of enclosing classes are appended in the order they are found while walking outward,
      // each followed by a dot. For C inside B inside A, the loop adds "B." and then "A.", giving
      // "B.A.C".
      PyClass clazz = (PyClass) PsiTreeUtil.getParentOfType((PyClass) element, PyClass.class);
      while (clazz != null) {
        text += clazz.getName() + ".";
        clazz = (PyClass) PsiTreeUtil.getParentOfType(clazz, PyClass.class);
      }
      text += ((PyClass) element).getName();

    } else if (element instanceof PyFunction) {
      // The function name is followed by the source text of its parameter list, for example "f"
      // with "(self, x)" gives "f(self, x)".
      text += ((PyFunction) element).getName() + ((PyFunction) element).getParameterList().getText();

    } else if (element instanceof PyTargetExpression) {
      text += ((PyTargetExpression) element).getName();

    }
    if (text == null) text = "";
    return new SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  @Nullable
  public String getElementDescription(final PyClass element) {
    // No description is offered for any node.
    return null;
  }

}
