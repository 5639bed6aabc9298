/*
 * Holds a compose service's environment as a map from name to value, in the order the entries were
 * read. Jackson builds it through fromValue from either form and writes the map back, so an
 * environment read as a list is written back as a mapping.
 */
package com.jetbrains.python.docker.compose.configuration.beans.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The environment of a compose service: a map, or a list of {@code NAME=value} entries (read into the map).
 */
public class DockerComposeEnvironment {
  private final Map<String, String> myEnvironment;

  public DockerComposeEnvironment(Map<String, String> environment) {
    myEnvironment = environment;
  }

  @JsonCreator
  static DockerComposeEnvironment fromValue(Object value) {
    Map<String, String> environment = new LinkedHashMap<>();
    if (value instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
        // Non-text values become text, so PORT: 8000 gives the value 8000 as a string, while a
        // null value stays null.
        environment.put(String.valueOf(entry.getKey()), entry.getValue() != null ? String.valueOf(entry.getValue()) : null);
      }
    }
    else if (value instanceof List) {
      for (Object item : (List<?>)value) {
        String line = String.valueOf(item);
        // Only the first = splits the entry, so A=1, B and C=x=y give A to 1, B to null and C to
        // x=y.
        int eq = line.indexOf('=');
        if (eq < 0) {
          environment.put(line, null);
        }
        else {
          environment.put(line.substring(0, eq), line.substring(eq + 1));
        }
      }
    }
    // A value that is neither a map nor a list, such as a single string, gives an empty map.
    return new DockerComposeEnvironment(environment);
  }

  @JsonValue
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerComposeEnvironment && Objects.equals(myEnvironment, ((DockerComposeEnvironment)o).myEnvironment);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myEnvironment);
  }

  @Override
  public String toString() {
    return String.valueOf(myEnvironment);
  }
}
