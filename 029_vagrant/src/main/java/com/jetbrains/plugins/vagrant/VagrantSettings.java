/*
 * Per-project persistent state holding the vagrant executable path and the Vagrant project folder.
 * It is stored in the project file, or in vagrant.xml under the config directory for
 * directory-based projects. The object is its own state: getState hands itself to the platform,
 * and loadState copies a loaded copy's values onto this instance. VagrantManager reads both values
 * and writes back the executable path it resolves.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "VagrantSettings",
  storages = {
    @Storage(file = "$PROJECT_FILE$"),
    @Storage(file = "$PROJECT_CONFIG_DIR$/vagrant.xml", scheme = StorageScheme.DIRECTORY_BASED)
  }
)
public class VagrantSettings implements PersistentStateComponent<VagrantSettings> {
  private String myVagrantPath;
  private String myInstanceFolder;

  @Override
  public VagrantSettings getState() {
    // Returning this means every setter call changes what is saved next; no separate state copy
    // exists.
    return this;
  }

  @Override
  public void loadState(VagrantSettings state) {
    // Copies values onto this instance instead of replacing it, so references held elsewhere see
    // the loaded values.
    XmlSerializerUtil.copyBean(state, this);
  }

  @NotNull
  public static VagrantSettings getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, VagrantSettings.class);
  }

  /**
   * The application-wide settings, for callers that have no project.
   */
  @NotNull
  public static VagrantSettings getInstance() {
    return ServiceManager.getService(VagrantSettings.class);
  }

  @Nullable
  public String getVagrantExecutable() {
    return myVagrantPath;
  }

  public String getInstanceFolder() {
    return myInstanceFolder;
  }

  public void setVagrantExecutable(@Nullable String vagrantPath) {
    myVagrantPath = vagrantPath;
  }

  public void setInstanceFolder(@Nullable String instanceFolder) {
    myInstanceFolder = instanceFolder;
  }

  @Override
  public String toString() {
    return "path: " + myVagrantPath + ", folder: " + myInstanceFolder;
  }

  public boolean isConfigured() {
    // Both the executable and the folder must be non-empty; either one alone is not enough.
    return !StringUtil.isEmpty(getVagrantExecutable()) && !StringUtil.isEmpty(getInstanceFolder());
  }
}
