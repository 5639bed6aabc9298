// Stand-in for the IDE host (the Python plug-in): a module's template language and template folders.
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.module.Module;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TemplatesService {
  private static final Map<Module, TemplatesService> ourServices = Collections.synchronizedMap(new WeakHashMap<>());
  private String myTemplateLanguage;
  private List<VirtualFile> myTemplateFolders = new ArrayList<>();

  public static TemplatesService getInstance(Module module) {
    return ourServices.computeIfAbsent(module, m -> new TemplatesService());
  }

  /** The template language of the module whose content holds the file, or null. */
  public static String templateLanguageOf(VirtualFile file) {
    synchronized (ourServices) {
      for (Map.Entry<Module, TemplatesService> entry : ourServices.entrySet()) {
        if (entry.getValue().myTemplateLanguage == null) continue;
        for (VirtualFile root : com.intellij.openapi.roots.ModuleRootManager.getInstance(entry.getKey()).getContentRoots()) {
          if (com.intellij.openapi.vfs.VfsUtilCore.isAncestor(root, file, false)) return entry.getValue().myTemplateLanguage;
        }
      }
    }
    return null;
  }

  public String getTemplateLanguage() {
    return myTemplateLanguage;
  }

  public void setTemplateLanguage(String templateLanguage) {
    myTemplateLanguage = templateLanguage;
  }

  public List<VirtualFile> getTemplateFolders() {
    return myTemplateFolders;
  }

  public void setTemplateFolders(VirtualFile... templateFolders) {
    myTemplateFolders = new ArrayList<>(Arrays.asList(templateFolders));
  }

  /** Installs the template engine the wizard chose (prefix: the framework's package prefix); the stand-in installs nothing. */
  public void installTemplateEngine(TemplateSettingsHolder settings, com.jetbrains.python.packaging.PyPackageManager packageManager,
                                    com.intellij.openapi.project.Project project, String prefix) {
  }

  /** Makes the wizard's templates folder (the stand-in writes no template files into it). */
  public void generateTemplates(TemplateSettingsHolder settings, VirtualFile baseDir) {
  }
}
