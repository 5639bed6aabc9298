/*
 * Holds the env_file of a compose service, always as a list. Jackson reads it through fromValue,
 * which takes either a single value or a list, and writes the list back through getFiles.
 */
package com.jetbrains.python.docker.compose.configuration.beans.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The env_file of a compose service: one file or a list of files.
 */
public class DockerComposeEnvFile {
  private final List<String> myFiles;

  public DockerComposeEnvFile(List<String> files) {
    myFiles = files;
  }

  @JsonCreator
  static DockerComposeEnvFile fromValue(Object value) {
    if (value instanceof List) {
      List<String> files = new ArrayList<>();
      for (Object item : (List<?>)value) {
        files.add(String.valueOf(item));
      }
      return new DockerComposeEnvFile(files);
    }
    // A single value such as env_file: .env becomes a one-element list, so it is written back as a
    // list, not as the scalar it was.
    return new DockerComposeEnvFile(Collections.singletonList(String.valueOf(value)));
  }

  @JsonValue
  public List<String> getFiles() {
    return myFiles;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeEnvFile && Objects.equals(myFiles, ((DockerComposeEnvFile)o).myFiles);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myFiles);
  }

  @Override
  public String toString() {
    return String.valueOf(myFiles);
  }
}
