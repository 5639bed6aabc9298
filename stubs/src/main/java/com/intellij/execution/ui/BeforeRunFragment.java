// Stand-in for the IDE host: the before-run fragments of a run configuration's editor.
package com.intellij.execution.ui;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.util.Key;

import java.util.List;

public final class BeforeRunFragment {
  private BeforeRunFragment() {
  }

  public static <S extends RunConfigurationBase> SettingsEditorFragment<S, BeforeRunComponent> createBeforeRun(BeforeRunComponent component, Key<?> key) {
    return new SettingsEditorFragment<>("beforeRunTasks", component, (s, c) -> { }, (s, c) -> { });
  }

  public static <S extends RunConfigurationBase> List<SettingsEditorFragment<S, ?>> createGroup() {
    return List.of();
  }
}
