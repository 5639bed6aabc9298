/*
 * A stateless synchronizer that declines everything: it gives no default remote path, no path
 * mapping, a fixed refusal text and a failed sync. The private constructor leaves INSTANCE as the
 * single shared object.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The synchronizer of a remote interpreter whose connection type has none of its own: nothing can be synced or mapped.
 */
final class PyUnknownProjectSynchronizer implements PyProjectSynchronizer {
  static final PyUnknownProjectSynchronizer INSTANCE = new PyUnknownProjectSynchronizer();

  private PyUnknownProjectSynchronizer() {
  }

  @Nullable
  @Override
  public String getDefaultRemotePath() {
    return null;
  }

  @Nullable
  @Override
  public String checkSynchronizationAvailable(@NotNull PySyncCheckStrategy syncCheckStrategy) {
    // The same text for every strategy; syncCheckStrategy is not read.
    return "This remote interpreter's connection type can't sync the project.";
  }

  @Nullable
  @Override
  public String mapFilePath(@NotNull Project project, @NotNull PySyncDirection syncDirection, @NotNull String filePath) {
    return null;
  }

  @Override
  public void syncProject(@NotNull Module module, @NotNull PySyncDirection syncDirection, @Nullable Consumer<Boolean> callback,
                          @NotNull String... fileNames) {
    // Nothing is copied; a given callback learns at once that the sync failed, and a null one is
    // skipped.
    if (callback != null) {
      callback.accept(false);
    }
  }
}
