// Stand-in for the IDE host: the settings page of a language's scripting libraries.
package com.intellij.ide.scriptingContext;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class LangScriptingContextConfigurable implements Configurable {
  private final Project myProject;
  private final LangScriptingContextProvider myProvider;

  public LangScriptingContextConfigurable(Project project, LangScriptingContextProvider provider) {
    myProject = project;
    myProvider = provider;
  }

  public LangScriptingContextProvider getProvider() {
    return myProvider;
  }

  /**
   * The page is an empty panel that never reports changes and applies nothing, unlike the real
   * page, which edits library mappings.
   */
  @Override
  public JComponent createComponent() {
    return new JPanel();
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}
