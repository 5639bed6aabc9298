/*
 * Binds the extends section of a service through its file and service keys. Other keys are dropped
 * when read and unset ones are left out when written. The written keys come out in alphabetical
 * order, file before service.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * The extends section of a service: the service it extends and, optionally, the file that holds it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(alphabetic = true)
public class DockerComposeExtendsV2 {
  private String myFile;
  private String myService;

  @JsonProperty
  public String getFile() {
    return myFile;
  }

  @JsonProperty
  public void setFile(String file) {
    myFile = file;
  }

  @JsonProperty
  public String getService() {
    return myService;
  }

  @JsonProperty
  public void setService(String service) {
    myService = service;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DockerComposeExtendsV2)) return false;
    DockerComposeExtendsV2 that = (DockerComposeExtendsV2)o;
    // Two sections are equal only when both file and service match, null-safe, so one with no file
    // differs from one that names a file, even for the same service.
    return Objects.equals(myFile, that.myFile) && Objects.equals(myService, that.myService);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFile, myService);
  }

  @Override
  public String toString() {
    return "DockerComposeExtendsV2{myFile='" + myFile + "', myService='" + myService + "'}";
  }
}
