/*
 * Holds one volumes_from entry as the text written in the file, which Jackson reads and writes as
 * that plain string.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * A version 1 volumes_from entry: {@code name[:ro|:rw]}, the name being a service or a container.
 */
public class DockerComposeVolumesFromV1 {
  private final String myValue;

  @JsonCreator
  public DockerComposeVolumesFromV1(String value) {
    myValue = value;
  }

  public DockerComposeVolumesFromV1(String name, boolean readOnly) {
    // Only read-only adds a suffix: (db, true) gives db:ro, while (db, false) gives just db, never
    // db:rw.
    this(readOnly ? name + ":ro" : name);
  }

  @JsonValue
  public String getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeVolumesFromV1 && Objects.equals(myValue, ((DockerComposeVolumesFromV1)o).myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myValue);
  }

  @Override
  public String toString() {
    return myValue;
  }
}
