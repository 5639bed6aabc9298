package com.jetbrains.plugins.webDeployment;

import org.apache.commons.vfs.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides, file by file, whether a transfer leaves an existing target as it is: true keeps it, false overwrites it, null
 * leaves the decision to the deployment options (the overwrite prompts).
 */
public interface IgnoreOverwritingStrategy {
  @Nullable
  Boolean ignoreLocalOverwriting(@NotNull FileObject target);

  @Nullable
  Boolean ignoreRemoteOverwriting(@NotNull FileObject target);
}
