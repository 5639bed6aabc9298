/*
 * Holds one service's settings from a compose configuration as a mutable bean that Jackson reads
 * and writes through its annotated getters and setters. Several properties map to snake_case keys,
 * such as depends_on, working_dir, network_mode and env_file, while the rest keep their property
 * names. Subclasses add version-specific parts, and the builder base fills these fields through
 * the setters before passing the bean to its subclass. Any field may be null, and equals, hashCode
 * and toString cover all thirteen fields.
 */
package com.jetbrains.python.docker.compose.configuration.beans.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jetbrains.python.docker.compose.configuration.beans.v2.DockerComposeExtendsV2;

import java.util.List;
import java.util.Map;

/**
 * Abstract, so only subclasses are instantiated. Fields stay null until set, and a null field
 * matches only another null field when beans are compared.
 */
public abstract class DockerComposeServiceBase {
  private String myImage;
  private DockerComposeExtendsV2 myExtends;
  private List<String> myLinks;
  private List<String> myDependsOn;
  private String myWorkingDir;
  /**
   * Entrypoint and command share the DockerComposeCommand type, which the builder fills either
   * from an argument list or from a single command line.
   */
  private DockerComposeCommand myEntrypoint;
  private DockerComposeCommand myCommand;
  private List<String> myVolumes;
  private DockerComposeEnvironment myEnvironment;
  private String myNetworkMode;
  private DockerComposeEnvFile myEnvFile;
  private String myUser;
  /**
   * Holds the restart policy as plain text; the builder stores RestartPolicy.toString() here.
   */
  private String myRestart;

  @JsonProperty
  public String getImage() {
    return myImage;
  }

  @JsonProperty
  public void setImage(String image) {
    myImage = image;
  }

  @JsonProperty
  public DockerComposeExtendsV2 getExtends() {
    return myExtends;
  }

  @JsonProperty
  public void setExtends(DockerComposeExtendsV2 anExtends) {
    myExtends = anExtends;
  }

  @JsonProperty
  public List<String> getLinks() {
    return myLinks;
  }

  @JsonProperty
  public void setLinks(List<String> links) {
    myLinks = links;
  }

  /**
   * The explicit name maps this property to the depends_on key rather than dependsOn. The setter
   * uses the same name, so reading and writing agree.
   */
  @JsonProperty("depends_on")
  public List<String> getDependsOn() {
    return myDependsOn;
  }

  @JsonProperty("depends_on")
  public void setDependsOn(List<String> dependsOn) {
    myDependsOn = dependsOn;
  }

  @JsonProperty("working_dir")
  public String getWorkingDir() {
    return myWorkingDir;
  }

  @JsonProperty("working_dir")
  public void setWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
  }

  @JsonProperty
  public DockerComposeCommand getEntrypoint() {
    return myEntrypoint;
  }

  @JsonProperty
  public void setEntrypoint(DockerComposeCommand entrypoint) {
    myEntrypoint = entrypoint;
  }

  @JsonProperty
  public DockerComposeCommand getCommand() {
    return myCommand;
  }

  @JsonProperty
  public void setCommand(DockerComposeCommand command) {
    myCommand = command;
  }

  @JsonProperty
  public List<String> getVolumes() {
    return myVolumes;
  }

  @JsonProperty
  public void setVolumes(List<String> volumes) {
    myVolumes = volumes;
  }

  @JsonProperty
  public DockerComposeEnvironment getEnvironment() {
    return myEnvironment;
  }

  @JsonProperty
  public void setEnvironment(DockerComposeEnvironment environment) {
    myEnvironment = environment;
  }

  public void setEnvironment(Map<String, String> environment) {
    myEnvironment = environment != null
                    ? new DockerComposeEnvironment(environment)
                    : null;
  }

  @JsonProperty("network_mode")
  public String getNetworkMode() {
    return myNetworkMode;
  }

  @JsonProperty("network_mode")
  public void setNetworkMode(String networkMode) {
    myNetworkMode = networkMode;
  }

  @JsonProperty("env_file")
  public DockerComposeEnvFile getEnvFile() {
    return myEnvFile;
  }

  @JsonProperty("env_file")
  public void setEnvFile(DockerComposeEnvFile envFile) {
    myEnvFile = envFile;
  }

  @JsonProperty
  public void setUser(String user) {
    myUser = user;
  }

  @JsonProperty
  public String getUser() {
    return myUser;
  }

  @JsonProperty
  public String getRestart() {
    return myRestart;
  }

  @JsonProperty
  public void setRestart(String restart) {
    myRestart = restart;
  }

  /**
   * Prints every field under its Java field name and quotes the plain string fields.
   */
  @Override
  public String toString() {
    return "DockerComposeServiceBase{" +
           "myImage='" + myImage + '\'' +
           ", myExtends=" + myExtends +
           ", myLinks=" + myLinks +
           ", myDependsOn=" + myDependsOn +
           ", myWorkingDir='" + myWorkingDir + '\'' +
           ", myEntrypoint=" + myEntrypoint +
           ", myCommand=" + myCommand +
           ", myVolumes=" + myVolumes +
           ", myEnvironment=" + myEnvironment +
           ", myNetworkMode='" + myNetworkMode + '\'' +
           ", myEnvFile=" + myEnvFile +
           ", myUser='" + myUser + '\'' +
           ", myRestart='" + myRestart + '\'' +
           '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass instead of using instanceof means beans of two different subclasses are
    // never equal, even when every field matches.
    if (o == null || getClass() != o.getClass()) return false;

    DockerComposeServiceBase that = (DockerComposeServiceBase)o;

    // Each line compares one field null-safely: two nulls match, and a null never matches a
    // non-null value. A field added to the class must be added both here and in hashCode.
    if (myImage != null ? !myImage.equals(that.myImage) : that.myImage != null) return false;
    if (myExtends != null ? !myExtends.equals(that.myExtends) : that.myExtends != null) return false;
    if (myLinks != null ? !myLinks.equals(that.myLinks) : that.myLinks != null) return false;
    if (myDependsOn != null ? !myDependsOn.equals(that.myDependsOn) : that.myDependsOn != null) return false;
    if (myWorkingDir != null ? !myWorkingDir.equals(that.myWorkingDir) : that.myWorkingDir != null) return false;
    if (myEntrypoint != null ? !myEntrypoint.equals(that.myEntrypoint) : that.myEntrypoint != null) return false;
    if (myCommand != null ? !myCommand.equals(that.myCommand) : that.myCommand != null) return false;
    if (myVolumes != null ? !myVolumes.equals(that.myVolumes) : that.myVolumes != null) return false;
    if (myEnvironment != null ? !myEnvironment.equals(that.myEnvironment) : that.myEnvironment != null) return false;
    if (myNetworkMode != null ? !myNetworkMode.equals(that.myNetworkMode) : that.myNetworkMode != null) return false;
    if (myEnvFile != null ? !myEnvFile.equals(that.myEnvFile) : that.myEnvFile != null) return false;
    if (myUser != null ? !myUser.equals(that.myUser) : that.myUser != null) return false;
    if (myRestart != null ? !myRestart.equals(that.myRestart) : that.myRestart != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the fields in the same order as equals and uses 0 for null. If only the image is set,
    // to a string whose hash is h, each of the twelve later steps multiplies by 31, giving h·31^12
    // with int overflow wrapping.
    int result = myImage != null ? myImage.hashCode() : 0;
    result = 31 * result + (myExtends != null ? myExtends.hashCode() : 0);
    result = 31 * result + (myLinks != null ? myLinks.hashCode() : 0);
    result = 31 * result + (myDependsOn != null ? myDependsOn.hashCode() : 0);
    result = 31 * result + (myWorkingDir != null ? myWorkingDir.hashCode() : 0);
    result = 31 * result + (myEntrypoint != null ? myEntrypoint.hashCode() : 0);
    result = 31 * result + (myCommand != null ? myCommand.hashCode() : 0);
    result = 31 * result + (myVolumes != null ? myVolumes.hashCode() : 0);
    result = 31 * result + (myEnvironment != null ? myEnvironment.hashCode() : 0);
    result = 31 * result + (myNetworkMode != null ? myNetworkMode.hashCode() : 0);
    result = 31 * result + (myEnvFile != null ? myEnvFile.hashCode() : 0);
    result = 31 * result + (myUser != null ? myUser.hashCode() : 0);
    result = 31 * result + (myRestart != null ? myRestart.hashCode() : 0);
    return result;
  }
}
