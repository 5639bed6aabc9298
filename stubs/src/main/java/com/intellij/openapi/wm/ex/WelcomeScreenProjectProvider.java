// Stand-in for the IDE host: the providers that say whether a project is the welcome screen's own project (extension point welcomeScreenProjectProvider)
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.nio.file.Path;

public abstract class WelcomeScreenProjectProvider {
  private static final ExtensionPointName<WelcomeScreenProjectProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.welcomeScreenProjectProvider");

  protected abstract boolean doIsWelcomeScreenProject(Project project);

  protected abstract boolean doIsForceDisabledFileColors();

  protected abstract String doGetCreateNewFileProjectPrefix();

  public abstract boolean canOpenFilesFromSystemFileManager(Path filePath);

  public abstract String getWelcomeScreenProjectName();

  /** True when a registered provider says so. */
  public static boolean isWelcomeScreenProject(Project project) {
    for (WelcomeScreenProjectProvider provider : EP_NAME.getExtensionList()) {
      if (provider.doIsWelcomeScreenProject(project)) return true;
    }
    return false;
  }

  /** Whether the provider that owns the welcome screen's project turns file colours off (true when none does). */
  public static boolean isForceDisabledFileColors(Project project) {
    for (WelcomeScreenProjectProvider provider : EP_NAME.getExtensionList()) {
      if (provider.doIsWelcomeScreenProject(project)) return provider.doIsForceDisabledFileColors();
    }
    return true;
  }
}
