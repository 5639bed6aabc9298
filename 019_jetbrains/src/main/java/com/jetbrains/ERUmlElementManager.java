/*
 * Bridges the diagram framework to Python PSI: findInDataContext turns the current action context
 * into an ERDummyModelInit for the module a subclass supplies. The presentation methods then label
 * node items: the dummy by module name, classes by enclosing-class path, functions with their
 * parameter text, and Map.Entry items as a name plus gray type text.
 */
package com.jetbrains;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;

import java.awt.Color;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public abstract class ERUmlElementManager extends AbstractDiagramElementManager<PyClass> {
  /**
   * Returns null when getModule gives no module, or when the context holds neither a PSI element
   * nor a PSI file; a selected element is checked before the selected file.
   */
  public PyClass findInDataContext(DataContext context) {
    PyClass umlElement = null;
    Module module = getModule(context);
    PsiElement element = LangDataKeys.PSI_ELEMENT.getData(context);
    if (module != null) {
      if (element != null) {
        umlElement = new ERDummyModelInit(module);
        // Chooses the directory: a directory is used as is, a file gives its own directory, and
        // any other element gives the directory of the file that contains it.
        if (element instanceof PsiDirectory) {
          ((ERDummyModelInit)umlElement).setElement((PsiDirectory)element);
        }
        else if (element instanceof PsiFile) {
          ((ERDummyModelInit)umlElement).setElement(((PsiFile)element).getContainingDirectory());
        }
        else {
          PsiFile file = element.getContainingFile();
          ((ERDummyModelInit)umlElement).setElement(file.getContainingDirectory());
        }
      }
      else {
        PsiFile psiFile = LangDataKeys.PSI_FILE.getData(context);
        if (psiFile != null) {
          umlElement = new ERDummyModelInit(module);
          ((ERDummyModelInit)umlElement).setElement(psiFile.getContainingDirectory());
        }
      }
    }
    return umlElement;
  }

  /**
   * Subclasses decide which module the context maps to; a null result means findInDataContext
   * returns no node.
   */
  @Nullable
  protected abstract Module getModule(DataContext context);

  /**
   * For the dummy, builds "#" plus the module name, matching ERDummyModelInit.getName; real
   * classes use their qualified name, a call the dummy would throw on.
   */
  public String getElementTitle(PyClass element) {
    if (element instanceof ERDummyModelInit) {
      return "#" + ((ERDummyModelInit)element).getModule().getName();
    }
    else {
      return element.getQualifiedName();
    }
  }

  public SimpleColoredText getPresentableName(Object element, DiagramState presentation) {
    String text = "";
    if (element instanceof ERDummyModelInit) {
      // The module name is shown here without the "#" used in the title.
      return new SimpleColoredText(((ERDummyModelInit)element).getModule().getName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
    else if (element instanceof PyClass) {
      // Climbs through enclosing classes outward, appending each name, so a class C inside B
      // inside A is labelled "B.A.C", with the innermost enclosing class first.
      PyClass parentClass = PsiTreeUtil.getParentOfType((PyClass)element, PyClass.class);
      while(parentClass != null) {
        text += parentClass.getName() + ".";
        parentClass = PsiTreeUtil.getParentOfType(parentClass, PyClass.class);
      }
      text += ((PyClass) element).getName();
    }
    else if (element instanceof PyFunction) {
      // Appends the parameter list's source text to the name, so def f(self, x) shows as "f(self,
      // x)".
      text += ((PyFunction) element).getName() + ((PyFunction) element).getParameterList().getText();
    }
    else if (element instanceof PyTargetExpression) {
      text += ((PyTargetExpression) element).getName();
    }
    else if (element instanceof Map.Entry) {
      // Entry keys are cast to String and used directly as the label; any other key type fails the
      // cast.
      text = (String)((Map.Entry)element).getKey();
    }
    // Covers a null name from any branch, such as an entry with a null key, so the label is at
    // least empty text.
    if (text == null) {
      text = "";
    }

    return new SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public SimpleColoredText getPresentableType(Object element) {
    if (element instanceof Map.Entry) {
      // The entry's value, cast to String, becomes the type text and is drawn in gray.
      return new SimpleColoredText((String)((Map.Entry)element).getValue(), new SimpleTextAttributes(0, Color.GRAY));
    }
    else {
      return super.getPresentableType(element);
    }
  }

  @Nullable
  public String getElementDescription(PyClass element) {
    // No description is offered for any node.
    return null;
  }

  /**
   * Map.Entry items get the field icon, matching the Fields category in ERUmlCategoryManager; all
   * other items use the base class icon.
   */
  public Icon getNodeElementIcon(Object element, DiagramState presentation) {
    if (element instanceof Map.Entry) {
      return PlatformIcons.FIELD_ICON;
    } else {
      return super.getNodeElementIcon(element, presentation);

    }
  }
}
