/*
 * Settings page for JavaScript libraries, built on the generic scripting-context configurable with
 * a JavaScript-specific provider.
 */
package com.intellij.lang.javascript.library.ui;

import com.intellij.ide.scriptingContext.LangScriptingContextConfigurable;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSScriptingContextConfigurable extends LangScriptingContextConfigurable implements SearchableConfigurable, Configurable.NoScroll {
  public JSScriptingContextConfigurable(Project project) {
    super(project, new JSScriptingContextProvider());
  }

  @Nls
  public String getDisplayName() {
    return JSBundle.message("js.library.configurable.name");
  }

  public Icon getIcon() {
    return null;
  }

  @NotNull
  public String getHelpTopic() {
    return "JavaScript.Libraries";
  }

  /**
   * Help topic for the usage-scope part, kept separate from the main page topic.
   */
  public String getUsageScopeHelpTopic() {
    return "JavaScript.UsageScope";
  }


  @NotNull
  public String getId() {
    // The id reuses the help topic string, so changing one changes the other.
    return getHelpTopic();
  }

  /**
   * Returning null means no extra action runs when a search lands on an option.
   */
  public Runnable enableSearch(final String option) {
    return null;
  }

}
