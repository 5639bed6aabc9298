/*
 * Wraps one volumes_from string so that Jackson reads and writes it as a bare JSON string. The
 * @JsonCreator constructor takes the text, and the @JsonValue getter returns it unchanged. equals,
 * hashCode and toString all depend on that string alone.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * A version 2 volumes_from entry: {@code service[:ro]} or {@code container:name[:ro]}.
 */
public class DockerComposeVolumesFromV2 {
  private final String myValue;

  @JsonCreator
  public DockerComposeVolumesFromV2(String value) {
    myValue = value;
  }

  public DockerComposeVolumesFromV2(String containerName, boolean readOnly) {
    // Example: name "web" with readOnly true gives "container:web:ro", and with false gives
    // "container:web".
    this(readOnly ? "container:" + containerName + ":ro" : "container:" + containerName);
  }

  @JsonValue
  public String getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeVolumesFromV2 && Objects.equals(myValue, ((DockerComposeVolumesFromV2)o).myValue);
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
