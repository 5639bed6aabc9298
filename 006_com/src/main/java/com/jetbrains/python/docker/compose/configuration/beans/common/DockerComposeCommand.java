/*
 * Holds a compose command in whichever of two forms it was read or built with, and each
 * constructor sets exactly one of the two fields. Jackson reads through fromValue and writes
 * through getValue, so a list stays a list and a single line stays a line.
 */
package com.jetbrains.python.docker.compose.configuration.beans.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A compose command or entrypoint: either one command line or a list of arguments, written back in the form it was given.
 */
public class DockerComposeCommand {
  private final String myCommandLine;
  private final List<String> myCommand;

  public DockerComposeCommand(String commandLine) {
    myCommandLine = commandLine;
    myCommand = null;
  }

  public DockerComposeCommand(List<String> command) {
    myCommandLine = null;
    myCommand = command;
  }

  @JsonCreator
  static DockerComposeCommand fromValue(Object value) {
    if (value instanceof List) {
      List<String> command = new ArrayList<>();
      // Every item is turned to text, so a YAML list python, -m, 8000 gives the strings python, -m
      // and 8000.
      for (Object item : (List<?>)value) {
        command.add(String.valueOf(item));
      }
      return new DockerComposeCommand(command);
    }
    return new DockerComposeCommand(String.valueOf(value));
  }

  @JsonValue
  public Object getValue() {
    return myCommand != null ? myCommand : myCommandLine;
  }

  @Override
  public boolean equals(Object o) {
    // A line and a list never compare equal, even when they hold the same arguments, since the two
    // values differ in type.
    return o instanceof DockerComposeCommand && Objects.equals(getValue(), ((DockerComposeCommand)o).getValue());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getValue());
  }

  @Override
  public String toString() {
    return String.valueOf(getValue());
  }
}
