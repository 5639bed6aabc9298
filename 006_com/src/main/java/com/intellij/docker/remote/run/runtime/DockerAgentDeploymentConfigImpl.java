/*
 * Holds the settings for creating a container from an existing image. It works as a mutable
 * builder: each with... setter stores one value and returns the same instance for chaining, and
 * the getters hand the stored values to the agent through the DockerAgentDeploymentConfig
 * interface. The constructor fixes the image tag and sends the volume bindings through the same
 * mapping as withVolumeBindings, so host paths are converted however the config is built. Fields
 * that are never set stay null. The mode flags are constant: the source is reported as an image,
 * only container creation is requested, and build-only and file-archive are false.
 */
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.ArrayMapping;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.agent.DockerAgentSourceType;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerAgentDeploymentConfigImpl implements DockerAgentDeploymentConfig {
  /**
   * Image tag from the constructor; there is no setter for it, so it cannot change after
   * construction.
   */
  private String myImage;
  private DockerVolumeBinding[] myVolumesBinding;
  private String[] myCommand;
  private String myWorkingDir;
  private DockerVolumesFrom[] myVolumesFrom;
  private DockerEnvVar[] myEnvVars;
  private String myContainerName;

  /**
   * Boxed so that null can mean the option was never set; withPublishAllPorts stores an explicit
   * true or false.
   */
  private Boolean myPublishAllPorts;
  private DockerPortBinding[] myPortBindings;
  private Integer[] myExposedPorts;
  /**
   * Boxed for the same reason as myPublishAllPorts: null until withNetworkDisabled is called.
   */
  private Boolean myNetworkDisabled;
  private String myNetworkMode;
  private DockerLink[] myLinks;
  private String[] myExtraHosts;

  private String myUser;
  private String[] myEntrypoint;
  private DockerLabel[] myLabels;

  public DockerAgentDeploymentConfigImpl(@NotNull String image, @Nullable DockerVolumeBinding[] volumesBinding) {
    myImage = image;
    // Goes through the setter rather than a plain assignment, so the constructor gets the same
    // per-element copy and host path conversion.
    withVolumeBindings(volumesBinding);
  }

  @Override
  public String getImageTag() {
    return myImage;
  }

  @Override
  public String getContainerName() {
    return myContainerName;
  }

  public DockerAgentDeploymentConfigImpl withContainerName(String containerName) {
    myContainerName = containerName;
    return this;
  }

  @Override
  public String getJSON() {
    return null;
  }

  @Override
  public String sourceType() {
    // Reported as the enum constant's name string rather than as the enum itself.
    return DockerAgentSourceType.IMAGE.name();
  }

  @Override
  public boolean isBuildImageOnly() {
    return false;
  }

  @Override
  public boolean isFileArchive() {
    return false;
  }

  @Override
  public boolean isCreateContainerOnly() {
    return true;
  }

  @Override
  public String getUser() {
    return myUser;
  }

  @SuppressWarnings("SameParameterValue")
  public DockerAgentDeploymentConfigImpl withUser(String user) {
    myUser = user;
    return this;
  }

  @Override
  public DockerLabel[] getLabels() {
    return myLabels;
  }

  public DockerAgentDeploymentConfigImpl withLabels(DockerLabel[] labels) {
    myLabels = labels;
    return this;
  }

  @Override
  public String getDeploymentName() {
    return null;
  }

  public File getFile() {
    return null;
  }

  @Override
  public DockerPortBinding[] getPortBindings() {
    return myPortBindings;
  }

  public DockerAgentDeploymentConfigImpl withPortBindings(DockerPortBinding[] portBindings) {
    myPortBindings = portBindings;
    return this;
  }

  @Override
  public Boolean getPublishAllPorts() {
    return myPublishAllPorts;
  }

  /**
   * Autoboxes the primitive, so after this call getPublishAllPorts no longer returns null.
   */
  public DockerAgentDeploymentConfigImpl withPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
    return this;
  }

  @Override
  public boolean isPublishAllPorts() {
    return false;
  }

  public DockerAgentDeploymentConfigImpl withExposedPorts(Integer[] exposedPorts) {
    myExposedPorts = exposedPorts;
    return this;
  }

  @Override
  public Integer[] getExposedPorts() {
    return myExposedPorts;
  }

  @Override
  public DockerLink[] getLinks() {
    return myLinks;
  }

  /**
   * Copies the list into a new array sized to the list, so later changes to the list are not seen
   * here; a null list throws NullPointerException.
   */
  public DockerAgentDeploymentConfigImpl withLinks(List<? extends DockerLink> links) {
    myLinks = links.toArray(new DockerLink[links.size()]);
    return this;
  }

  @Override
  public DockerVolumeBinding[] getVolumeBindings() {
    return myVolumesBinding;
  }

  /**
   * Replaces the whole set rather than appending to it. Each binding is mapped to a new
   * DockerVolumeBindingImpl built from the source, and the result array has element type
   * DockerVolumeBinding.
   */
  public DockerAgentDeploymentConfigImpl withVolumeBindings(DockerVolumeBinding[] volumesBinding) {
    myVolumesBinding = new ArrayMapping<DockerVolumeBinding, DockerVolumeBinding>() {
      @Override
      protected DockerVolumeBinding mapElement(final DockerVolumeBinding source) {
        DockerVolumeBindingImpl result = new DockerVolumeBindingImpl(source);
        // The copy constructor runs first, so only the copy's host path is replaced by the
        // DockerUtil.toUnixPath form and the caller's binding object is not modified here.
        result.setHostPath(DockerUtil.toUnixPath(source.getHostPath()));
        return result;
      }
    }.map(volumesBinding, DockerVolumeBinding.class);
    return this;
  }

  @Override
  public DockerEnvVar[] getEnvVars() {
    return myEnvVars;
  }

  @NotNull
  private static DockerEnvVar[] createEnvArray(@NotNull Map<String, String> env, boolean passParentEnvironment) {
    List<DockerEnvVar> result = new ArrayList<DockerEnvVar>();
    for (Map.Entry<String, String> entry : env.entrySet()) {
      String value = entry.getValue();
      if (value != null) {
        String key = entry.getKey();
        // When the parent environment is passed, a key equal to PATH in any letter case gets the
        // text :$PATH appended, for example PATH=/opt/tool/bin becomes /opt/tool/bin:$PATH, so the
        // given directories come before the referenced PATH.
        if (passParentEnvironment) {
          if ("PATH".equalsIgnoreCase(key)) {
            value += ":$PATH";
          }
        }
        DockerEnvVarImpl envVar = new DockerEnvVarImpl();
        envVar.setName(key);
        envVar.setValue(value);
        result.add(envVar);
      }
    }
    return result.toArray(new DockerEnvVar[result.size()]);
  }

  /**
   * Always passes true, so a PATH entry given here gets :$PATH appended; use the array overload to
   * store values unchanged.
   */
  public DockerAgentDeploymentConfigImpl withEnvs(Map<String, String> envs) {
    myEnvVars = createEnvArray(envs, true);
    return this;
  }

  /**
   * Stores the array as given, with no null filtering and no PATH handling.
   */
  public DockerAgentDeploymentConfigImpl withEnvs(DockerEnvVar[] envVars) {
    myEnvVars = envVars;
    return this;
  }

  @Override
  public String[] getEntrypoint() {
    return myEntrypoint;
  }

  @SuppressWarnings("SameParameterValue")
  public DockerAgentDeploymentConfigImpl withEntrypoint(String... entrypoint) {
    myEntrypoint = entrypoint;
    return this;
  }

  @Override
  public String[] getCommand() {
    return myCommand;
  }

  @SuppressWarnings("UnusedDeclaration")
  public DockerAgentDeploymentConfigImpl withCommand(String... command) {
    myCommand = command;
    return this;
  }

  @Override
  public String getWorkingDir() {
    return myWorkingDir;
  }

  public DockerAgentDeploymentConfigImpl withWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
    return this;
  }

  @Override
  public DockerVolumesFrom[] getVolumesFrom() {
    return myVolumesFrom;
  }

  public DockerAgentDeploymentConfigImpl withVolumesFrom(DockerVolumesFrom... volumesFrom) {
    myVolumesFrom = volumesFrom;
    return this;
  }

  @Override
  public Boolean getNetworkDisabled() {
    return myNetworkDisabled;
  }

  public DockerAgentDeploymentConfigImpl withNetworkDisabled(boolean networkDisabled) {
    myNetworkDisabled = networkDisabled;
    return this;
  }

  @Override
  public String getNetworkMode() {
    return myNetworkMode;
  }

  public DockerAgentDeploymentConfigImpl withNetworkMode(String networkMode) {
    myNetworkMode = networkMode;
    return this;
  }

  @Override
  public String[] getExtraHosts() {
    return myExtraHosts;
  }

  public DockerAgentDeploymentConfigImpl withExtraHosts(String[] extraHosts) {
    myExtraHosts = extraHosts;
    return this;
  }
}
