/*
 * Warns about handler scripts given as paths or .py files in an app.yaml that enables threadsafe,
 * for modules with the App Engine facet. visitFile reads the top-level keys of the file twice. The
 * first pass only decides whether threadsafe is switched on, and the second runs only if it is.
 * The second pass walks the "handlers" sequence and checks the "script" entry of each mapping
 * item. Each script entry that matches is reported on that entry, so one file can collect several
 * problems.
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
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

public class AppEngineThreadsafeCGIHandlerInspection extends AppEngineInspection {
  @Override
  @NotNull
  public String getShortName() {
    return "AppEngineThreadsafeCGIHandlerInspection";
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
    private final ProblemsHolder myHolder;

    private Visitor(ProblemsHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitFile(@NotNull final PsiFile file) {
      Module module = ModuleUtilCore.findModuleForPsiElement(file);
      if (module == null || !AppEngineFacet.isPresent(module))
        return;
      // The file must be a YAMLFile before the casts below, and its name must be exactly
      // "app.yaml".
      if (!(file instanceof YAMLFile) || !"app.yaml".equals(file.getName()))
        return;
      // The match is exact and case-sensitive. A key of "Yes" or "true" leaves this false, so no
      // handler is checked. If threadsafe appears more than once, any occurrence of "yes" turns it
      // on.
      boolean threadsafeEnabled = false;
      for (YAMLKeyValue keyValue : YAMLUtil.getTopLevelKeys((YAMLFile)file)) {
        String keyText = keyValue.getKeyText();
        if("threadsafe".equals(keyText)) {
          String value = keyValue.getValueText().trim();
          if("yes".equals(value)) {
            threadsafeEnabled = true;
          }
        }
      }
      if(!threadsafeEnabled)
        return;

      for (YAMLKeyValue keyValue : YAMLUtil.getTopLevelKeys((YAMLFile)file)) {
        // A handlers value that is a mapping or a scalar instead of a sequence is ignored
        // entirely.
        if("handlers".equals(keyValue.getKeyText()) &&  keyValue.getValue() instanceof YAMLSequence) {
          for (YAMLSequenceItem item : ((YAMLSequence)keyValue.getValue()).getItems()) {
            // Sequence items that are scalars or nested lists have no "script" key to read, so
            // they are skipped.
            if(!(item.getValue() instanceof YAMLMapping))
              continue;
            YAMLKeyValue scriptEntry = ((YAMLMapping)item.getValue()).getKeyValueByKey("script");
            // Handlers with no script key, such as ones that only serve static files, are passed
            // over.
            if(scriptEntry == null)
              continue;
            String scriptValue = scriptEntry.getValueText().trim();
            // Tracing a few values: "main.py" ends with ".py" and "cgi/main.app" contains a slash,
            // so both are reported. "main.app" matches neither test and is left alone.
            if (scriptValue.endsWith(".py") || scriptValue.contains("/")) {
              myHolder.registerProblem(scriptEntry, AppEngineBundle.message("threadsafe-CGI-handler"));
            }
          }
        }
      }
    }
  }
}
