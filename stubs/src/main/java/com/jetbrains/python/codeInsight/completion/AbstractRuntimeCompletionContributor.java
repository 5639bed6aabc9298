// Stand-in for the IDE host (the Python plug-in): completion of names from a running Python process.
package com.jetbrains.python.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.debugger.state.PyRuntime;

public abstract class AbstractRuntimeCompletionContributor extends CompletionContributor {
  public abstract PyRuntime getRuntimeEnvService(Project project);

  public abstract PyRuntimeCompletionRetrievalService getCompletionRetrievalService(Project project);
}
