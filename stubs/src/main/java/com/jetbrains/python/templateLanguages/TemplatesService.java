// Stand-in for the IDE host (the Python plug-in): a module's template language and template folders.
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.module.Module;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TemplatesService {
  private static final Map<Module, TemplatesService> ourServices = Collections.synchronizedMap(new WeakHashMap<>());
  private String myTemplateLanguage;

  public static TemplatesService getInstance(Module module) {
    return ourServices.computeIfAbsent(module, m -> new TemplatesService());
  }

  public String getTemplateLanguage() {
    return myTemplateLanguage;
  }

  public void setTemplateLanguage(String templateLanguage) {
    myTemplateLanguage = templateLanguage;
  }
}
