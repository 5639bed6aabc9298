/*
 * Holds one service entry of a version 1 compose file as a Jackson bean, adding a string build, a
 * binds list and a volumes_from list to the base class fields. Unknown keys are skipped when
 * reading, null fields are left out when writing, and properties are written in alphabetic order.
 * Equality and hashing defer to the base class first, then compare these three fields.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v1;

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
public class DockerComposeServiceV1 extends DockerComposeServiceBase {

  // Build context kept as a single string, unlike the structured build of the version 2 bean.
  private String myBuild;

  private List<String> myBinds;

  private List<DockerComposeVolumesFromV1> myVolumesFrom;

  @JsonProperty
  public String getBuild() {
    return myBuild;
  }

  @JsonProperty
  public void setBuild(String build) {
    myBuild = build;
  }

  @JsonProperty
  public List<String> getBinds() {
    return myBinds;
  }

  @JsonProperty
  public void setBinds(List<String> binds) {
    myBinds = binds;
  }

  // Maps to the snake_case key volumes_from instead of the name Jackson would derive from the
  // getter.
  @JsonProperty("volumes_from")
  public List<DockerComposeVolumesFromV1> getVolumesFrom() {
    return myVolumesFrom;
  }

  @JsonProperty("volumes_from")
  public void setVolumesFrom(List<DockerComposeVolumesFromV1> volumesFrom) {
    myVolumesFrom = volumesFrom;
  }

  @Override
  public String toString() {
    return "DockerComposeServiceV1{" +
           "myBuild='" + myBuild + '\'' +
           ", myBinds=" + myBinds +
           ", myVolumesFrom=" + myVolumesFrom +
           "} " + super.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same class, so a V1 and a V2 service with identical base fields are never
    // equal.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    DockerComposeServiceV1 v1 = (DockerComposeServiceV1)o;

    // Each field check treats two nulls as equal and a null against a non-null as unequal.
    if (myBuild != null ? !myBuild.equals(v1.myBuild) : v1.myBuild != null) return false;
    if (myBinds != null ? !myBinds.equals(v1.myBinds) : v1.myBinds != null) return false;
    if (myVolumesFrom != null ? !myVolumesFrom.equals(v1.myVolumesFrom) : v1.myVolumesFrom != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds each field into the base hash with multiplier 31, using 0 for null, so objects equal
    // under equals hash alike.
    int result = super.hashCode();
    result = 31 * result + (myBuild != null ? myBuild.hashCode() : 0);
    result = 31 * result + (myBinds != null ? myBinds.hashCode() : 0);
    result = 31 * result + (myVolumesFrom != null ? myVolumesFrom.hashCode() : 0);
    return result;
  }
}
