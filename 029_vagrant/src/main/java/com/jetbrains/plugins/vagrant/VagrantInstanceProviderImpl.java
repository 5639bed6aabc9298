/*
 * Gives the remote SDK the executable path and folder of the first Vagrant instance the project's
 * manager lists, or null when it lists none. The executable is resolved without prompting, and
 * that lookup also stores the resolved path in the project's settings.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.remotesdk.VagrantInstanceProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantInstanceProviderImpl implements VagrantInstanceProvider {
  @Nullable
  @Override
  public Pair<String, String> getVagrantInstanceParameters(@NotNull Project project) {
    VagrantManager vagrantManager = VagrantManager.getInstance(project);
    List<VagrantInstance> instanceList = vagrantManager.listInstances();
    if (instanceList.size() > 0) {
      VagrantInstance instance = instanceList.get(0);
      return Pair.create(instance.getVagrantExecutable(false), instance.getFolder());
    }
    return null;
  }
}
