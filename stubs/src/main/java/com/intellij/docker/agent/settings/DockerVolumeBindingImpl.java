// Stand-in for the IDE host (the Docker plug-in): a volume bound into a container.
package com.intellij.docker.agent.settings;

/**
 * Container path and read-only flag are fixed; only the host path can change.
 */
public class DockerVolumeBindingImpl implements DockerVolumeBinding {
  private final String myContainerPath;
  private String myHostPath;
  private final boolean myReadOnly;

  public DockerVolumeBindingImpl(DockerVolumeBinding source) {
    this(source.getContainerPath(), source.getHostPath(), source.isReadOnly());
  }

  public DockerVolumeBindingImpl(String containerPath, String hostPath, boolean readOnly) {
    myContainerPath = containerPath;
    myHostPath = hostPath;
    myReadOnly = readOnly;
  }

  @Override
  public String getContainerPath() {
    return myContainerPath;
  }

  @Override
  public String getHostPath() {
    return myHostPath;
  }

  public void setHostPath(String hostPath) {
    myHostPath = hostPath;
  }

  @Override
  public boolean isReadOnly() {
    return myReadOnly;
  }
}
