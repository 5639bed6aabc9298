// Stand-in for the IDE host: the parameters of a command line, the plain ones followed by the named groups.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ParametersList {
  private final List<String> myParameters = new ArrayList<>();
  private final List<ParamsGroup> myGroups = new ArrayList<>();

  public void add(String parameter) {
    myParameters.add(parameter);
  }

  public void addAll(String... parameters) {
    addAll(List.of(parameters));
  }

  public void addAll(Collection<String> parameters) {
    myParameters.addAll(parameters);
  }

  public ParamsGroup addParamsGroup(String groupId) {
    ParamsGroup group = new ParamsGroup(groupId);
    myGroups.add(group);
    return group;
  }

  public ParamsGroup getParamsGroup(String groupId) {
    for (ParamsGroup group : myGroups) if (group.getId().equals(groupId)) return group;
    return null;
  }

  public List<ParamsGroup> getParamsGroups() {
    return myGroups;
  }

  public List<String> getList() {
    List<String> result = new ArrayList<>(myParameters);
    for (ParamsGroup group : myGroups) result.addAll(group.getParameters());
    return result;
  }

  public void set(int index, String parameter) {
    myParameters.set(index, parameter);
  }

  /** Puts the parameters before the plain ones. */
  public void prependAll(String... parameters) {
    myParameters.addAll(0, List.of(parameters));
  }

  /** The number of plain parameters (the groups' aside). */
  public int getParametersCount() {
    return myParameters.size();
  }

  public String get(int index) {
    return myParameters.get(index);
  }

  /** Adds the parameters of a command-line string: split at blanks outside double quotes, the quotes dropped. */
  public void addParametersString(String parameters) {
    if (parameters == null) return;
    StringBuilder current = new StringBuilder();
    boolean quoted = false, any = false;
    for (char c : parameters.toCharArray()) {
      if (c == '"') { quoted = !quoted; any = true; }
      else if (Character.isWhitespace(c) && !quoted) {
        if (any) add(current.toString());
        current.setLength(0);
        any = false;
      }
      else { current.append(c); any = true; }
    }
    if (any) add(current.toString());
  }
}
