package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the Vagrant executable and instance folder of a project, or null when it has no instance.
 */
public interface VagrantInstanceProvider {
  @Nullable
  Pair<String, String> getVagrantInstanceParameters(@NotNull Project project);
}
