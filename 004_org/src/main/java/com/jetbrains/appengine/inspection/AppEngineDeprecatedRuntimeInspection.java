/*
 * Flags an app.yaml whose runtime key is exactly "python", but only in a module that has the App
 * Engine facet. buildVisitor hands back a small visitor that keeps only the ProblemsHolder. For
 * each element it is given, visitElement checks the module's facet first, then the file name, and
 * only then the element itself. It reports a match on the whole containing file, not on the key.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.ui.AppEngineBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * Reports the deprecated "python" runtime declared in app.yaml.
 */
public class AppEngineDeprecatedRuntimeInspection extends AppEngineInspection {
  @Override
  @NotNull
  public String getShortName() {
    return "AppEngineDeprecatedRuntimeInspection";
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly, @NotNull final LocalInspectionToolSession session) {
    // A new visitor is built on every call, so each holder gets its own. The isOnTheFly and
    // session arguments are not used.
    return new Visitor(holder);
  }

  private static final class Visitor extends PsiElementVisitor {
    private final ProblemsHolder myHolder;

    private Visitor(ProblemsHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitElement(@NotNull final PsiElement element) {
      // The module and facet lookup runs again for each visited element, before the cheaper
      // file-name test.
      final Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if (module == null || !AppEngineFacet.isPresent(module))
        return;
      // The name test is exact and case-sensitive, so files named "App.yaml" or "app.yml" are
      // skipped.
      if (!"app.yaml".equals(element.getContainingFile().getName()))
        return;
      if (element instanceof YAMLKeyValue && "runtime".equals(((YAMLKeyValue)element).getKeyText())) {
        // Only surrounding whitespace is trimmed, so "python " matches while "python27" and
        // "Python" do not.
        @NonNls String value = ((YAMLKeyValue)element).getValueText().trim();
        if(value.equals("python")) {
          // The problem is registered on the containing file, so the highlight covers the whole
          // app.yaml rather than the runtime line.
          myHolder.registerProblem(element.getContainingFile(), AppEngineBundle.message("deprecated-runtime"));
        }
      }
    }
  }
}
