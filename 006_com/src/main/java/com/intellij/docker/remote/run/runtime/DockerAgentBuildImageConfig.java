/*
 * Describes a build-only deployment for the Docker agent. The constructor fixes the image tag, the
 * context file and the archive flag, and these are the only values that vary. The tag is also
 * returned as the deployment name. Every container-related accessor returns null, false or a
 * constant string.
 */
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Config for building an image from a gzipped tar of its context: the agent builds the image under the given tag and
 * creates no container.
 */
public class DockerAgentBuildImageConfig implements DockerAgentDeploymentConfig {
  private final String myImageTag;
  private final File myFile;
  /**
   * Passed through unchanged by isFileArchive; the constructor does not check it against the
   * file's actual format.
   */
  private final boolean myFileArchive;

  public DockerAgentBuildImageConfig(@NotNull String imageTag, @NotNull File file, boolean fileArchive) {
    myImageTag = imageTag;
    myFile = file;
    myFileArchive = fileArchive;
  }

  @Override
  public String getImageTag() {
    return myImageTag;
  }

  public File getFile() {
    return myFile;
  }

  @Override
  public String getContainerName() {
    return null;
  }

  @Override
  public String getJSON() {
    return null;
  }

  @Override
  public String sourceType() {
    // The same DOCKERFILE source is reported whether or not the file is an archive; that
    // difference is reported only by isFileArchive.
    return DockerAgentSourceType.DOCKERFILE.name();
  }

  @Override
  public boolean isBuildImageOnly() {
    // Together with isCreateContainerOnly returning false, this marks the deployment as an image
    // build alone.
    return true;
  }

  @Override
  public boolean isFileArchive() {
    return myFileArchive;
  }

  @Override
  public boolean isCreateContainerOnly() {
    return false;
  }

  @Override
  public String getUser() {
    return null;
  }

  @Override
  public DockerLabel[] getLabels() {
    return null;
  }

  @Override
  public String getDeploymentName() {
    // The image tag doubles as the deployment name, so two configs built with the same tag report
    // the same name.
    return myImageTag;
  }

  /**
   * Ports, links, volumes, environment variables and the other container settings are null rather
   * than empty arrays, so code reading them gets null.
   */
  @Override
  public DockerPortBinding[] getPortBindings() {
    return null;
  }

  @Override
  public Boolean getPublishAllPorts() {
    return null;
  }

  /**
   * Unlike getPublishAllPorts, which returns null, this primitive form has to give a value and
   * gives false.
   */
  @Override
  public boolean isPublishAllPorts() {
    return false;
  }

  @Override
  public Integer[] getExposedPorts() {
    return null;
  }

  @Override
  public DockerLink[] getLinks() {
    return null;
  }

  @Override
  public DockerVolumeBinding[] getVolumeBindings() {
    return null;
  }

  @Override
  public DockerEnvVar[] getEnvVars() {
    return null;
  }

  @Override
  public String[] getEntrypoint() {
    return null;
  }

  @Override
  public String[] getCommand() {
    return null;
  }

  @Override
  public String getWorkingDir() {
    return null;
  }

  @Override
  public DockerVolumesFrom[] getVolumesFrom() {
    return null;
  }

  @Override
  public Boolean getNetworkDisabled() {
    return null;
  }

  @Override
  public String getNetworkMode() {
    return null;
  }

  @Override
  public String[] getExtraHosts() {
    return null;
  }
}
