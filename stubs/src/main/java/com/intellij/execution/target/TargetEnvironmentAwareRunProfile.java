// Stand-in for the IDE host: a run profile that can run on run targets.
package com.intellij.execution.target;

import com.intellij.execution.configurations.RunProfile;

public interface TargetEnvironmentAwareRunProfile extends RunProfile {
  boolean canRunOn(TargetEnvironmentConfiguration target);

  LanguageRuntimeType<?> getDefaultLanguageRuntimeType();

  String getDefaultTargetName();

  void setDefaultTargetName(String targetName);
}
