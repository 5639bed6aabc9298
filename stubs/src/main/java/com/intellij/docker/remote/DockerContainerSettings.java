// Stand-in for the IDE host (the Docker plug-in): the settings of a container to run (volumes, ports, network).
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters return the live lists, so callers' additions change these settings.
 */
public class DockerContainerSettings {
  public static final Key<DockerContainerSettings> KEY = Key.create("DockerContainerSettings");
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();
  private List<DockerPortBindingImpl> myPortBindings = new ArrayList<>();
  private boolean myNetworkDisabled;

  /**
   * Ignores the project and returns empty bindings with networking enabled.
   */
  public static DockerContainerSettings defaultSettings(Project project) {
    return new DockerContainerSettings();
  }

  public List<DockerVolumeBindingImpl> getVolumeBindings() {
    return myVolumeBindings;
  }

  public void setVolumeBindings(List<DockerVolumeBindingImpl> volumeBindings) {
    myVolumeBindings = volumeBindings;
  }

  public List<DockerPortBindingImpl> getPortBindings() {
    return myPortBindings;
  }

  public void setPortBindings(List<DockerPortBindingImpl> portBindings) {
    myPortBindings = portBindings;
  }

  public boolean isNetworkDisabled() {
    return myNetworkDisabled;
  }
}
