/*
 * Holds one service entry of a version 2 compose file as a Jackson bean, where build is a nested
 * object and volumes_from holds version 2 entries, on top of the base class fields. Unknown keys
 * are ignored on read, null fields are dropped on write, and equals and hashCode extend the base
 * versions with these two fields.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeServiceBase;

import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(alphabetic = true)
public class DockerComposeServiceV2 extends DockerComposeServiceBase {
  // Structured build section rather than a plain string; service equality relies on its own
  // equals.
  private DockerComposeBuildV2 myBuild;

  private List<DockerComposeVolumesFromV2> myVolumesFrom;

  @JsonProperty
  public DockerComposeBuildV2 getBuild() {
    return myBuild;
  }

  @JsonProperty
  public void setBuild(DockerComposeBuildV2 build) {
    myBuild = build;
  }

  @JsonProperty("volumes_from")
  public List<DockerComposeVolumesFromV2> getVolumesFrom() {
    return myVolumesFrom;
  }

  @JsonProperty("volumes_from")
  public void setVolumesFrom(List<DockerComposeVolumesFromV2> volumesFrom) {
    myVolumesFrom = volumesFrom;
  }

  @Override
  public String toString() {
    return "DockerComposeServiceV2{" +
           "myBuild=" + myBuild +
           ", myVolumesFrom=" + myVolumesFrom +
           "} " + super.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Same runtime class is required, so an instance of a subclass never equals this one.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    DockerComposeServiceV2 v2 = (DockerComposeServiceV2)o;

    if (myBuild != null ? !myBuild.equals(v2.myBuild) : v2.myBuild != null) return false;
    if (myVolumesFrom != null ? !myVolumesFrom.equals(v2.myVolumesFrom) : v2.myVolumesFrom != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Same 31-multiplier scheme as the version 1 bean, with a null field contributing 0.
    int result = super.hashCode();
    result = 31 * result + (myBuild != null ? myBuild.hashCode() : 0);
    result = 31 * result + (myVolumesFrom != null ? myVolumesFrom.hashCode() : 0);
    return result;
  }
}
