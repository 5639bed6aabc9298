// Stand-in for the IDE host (the Docker plug-in): what the Docker agent needs to create and start a container.
package com.intellij.docker.agent;

import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

/**
 * Read-only view of a container deployment: image, name, ports, volumes, environment, entrypoint,
 * command and network settings.
 */
public interface DockerAgentDeploymentConfig {
  String getImageTag();
  String getContainerName();
  String getJSON();
  String sourceType();
  boolean isBuildImageOnly();
  boolean isFileArchive();
  boolean isCreateContainerOnly();
  String getUser();
  DockerLabel[] getLabels();
  String getDeploymentName();
  DockerPortBinding[] getPortBindings();
  Boolean getPublishAllPorts();
  boolean isPublishAllPorts();
  Integer[] getExposedPorts();
  DockerLink[] getLinks();
  DockerVolumeBinding[] getVolumeBindings();
  DockerEnvVar[] getEnvVars();
  String[] getEntrypoint();
  String[] getCommand();
  String getWorkingDir();
  DockerVolumesFrom[] getVolumesFrom();
  Boolean getNetworkDisabled();
  String getNetworkMode();
  String[] getExtraHosts();
}
