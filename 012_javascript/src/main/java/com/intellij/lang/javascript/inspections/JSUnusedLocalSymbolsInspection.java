package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSNamedElementKind;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Locale;

/**
 * What the unused-symbol inspections share: which declarations are local, the message for an unused one, and the fix
 * that removes it.
 */
public class JSUnusedLocalSymbolsInspection {
  /** A declaration inside a function is local; one at the top of a file or in a class is not. */
  public static boolean isLocallyDefined(JSNamedElement element) {
    return PsiTreeUtil.getParentOfType(element, JSFunction.class) != null;
  }

  public static String unusedMessage(JSNamedElementKind kind) {
    return JSBundle.message("js.unused.symbol." + kind.name().toLowerCase(Locale.ROOT));
  }

  public static class RemoveElementLocalQuickFix implements LocalQuickFix {
    private final JSNamedElementKind myKind;
    private final String myName;

    public RemoveElementLocalQuickFix(JSNamedElementKind kind, String name) {
      myKind = kind;
      myName = name;
    }

    public String getName() {
      return JSBundle.message("js.unused.symbol.remove", myKind.name().toLowerCase(Locale.ROOT), myName);
    }

    public String getFamilyName() {
      return getName();
    }

    /** The problem is on the declaration's name; the declaration is its parent. */
    public void applyFix(Project project, ProblemDescriptor descriptor) {
      PsiElement name = descriptor.getPsiElement();
      PsiElement declaration = name == null ? null : name.getParent();
      if (declaration instanceof JSNamedElement) declaration.delete();
    }
  }
}
