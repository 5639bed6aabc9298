/*
 * Reports an app.yaml with no usable threadsafe setting, in modules that have the App Engine
 * facet. visitFile scans the top-level keys, stops at the first one named "threadsafe" and accepts
 * it only if its value is a recognised boolean word. Otherwise one problem is registered on the
 * whole file, and that covers both a missing key and an unusable value.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.ui.AppEngineBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class AppEngineThreadsafeInspection extends AppEngineInspection {
  @Override
  @NotNull
  public String getShortName() {
    return "AppEngineThreadsafeInspection";
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly, @NotNull final LocalInspectionToolSession session) {
    return new Visitor(holder);
  }

  private static final class Visitor extends PsiElementVisitor {
    private Visitor(ProblemsHolder holder) {
      myHolder = holder;
    }

    private final ProblemsHolder myHolder;

    @Override
    public void visitFile(@NotNull final PsiFile file) {
      Module module = ModuleUtilCore.findModuleForPsiElement(file);
      if (module == null || !AppEngineFacet.isPresent(module))
        return;
      // Both the type and the exact name must match; the cast in the loop below relies on the
      // YAMLFile check.
      if (!(file instanceof YAMLFile) || !"app.yaml".equals(file.getName()))
        return;

      boolean hasThreadsafe = false;
      for (YAMLKeyValue keyValue : YAMLUtil.getTopLevelKeys((YAMLFile)file)) {
        if(!"threadsafe".equals(keyValue.getKeyText()))
          continue;

        // Case is ignored here, unlike in the CGI handler check, so "Yes", "TRUE" and "false" are
        // all accepted.
        String value = keyValue.getValueText().trim();
        if("yes".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value)
          || "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
         hasThreadsafe = true;
        }
        // The loop ends at the first threadsafe key whether or not its value was accepted. So
        // "threadsafe: maybe" followed by "threadsafe: yes" is still reported, because the second
        // key is never read.
        break;
      }
      // This flag is still false when no threadsafe key exists, so a missing key and an invalid
      // value give the same message.
      if(!hasThreadsafe)
        myHolder.registerProblem(file, AppEngineBundle.message("threadsafe-must-be-present"));
    }
  }
}
