// Stand-in for the IDE host: a dotted name such as "flask.ext.sqlalchemy".
package com.intellij.psi.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QualifiedName extends com.jetbrains.python.psi.impl.PyQualifiedName {
  private final List<String> myComponents;

  private QualifiedName(List<String> components) {
    myComponents = Collections.unmodifiableList(new ArrayList<>(components));
  }

  public static QualifiedName fromComponents(String... components) {
    return new QualifiedName(Arrays.asList(components));
  }

  public static QualifiedName fromComponents(List<String> components) {
    return new QualifiedName(components);
  }

  public static QualifiedName fromDottedString(String dotted) {
    return new QualifiedName(Arrays.asList(dotted.split("\\.")));
  }

  public List<String> getComponents() {
    return myComponents;
  }

  public String getFirstComponent() {
    return myComponents.isEmpty() ? null : myComponents.get(0);
  }

  public String getLastComponent() {
    return myComponents.isEmpty() ? null : myComponents.get(myComponents.size() - 1);
  }

  public boolean endsWith(String suffix) {
    return suffix.equals(getLastComponent());
  }

  public int getComponentCount() {
    return myComponents.size();
  }

  /** Whether the components are these ("view_config", or "view", "view_config"). */
  public boolean matches(String... components) {
    // A null argument makes List.of throw NullPointerException here, whereas IntelliJ's
    // element-by-element comparison just returns false.
    return myComponents.equals(List.of(components));
  }

  public boolean matchesPrefix(QualifiedName prefix) {
    return prefix.myComponents.size() <= myComponents.size() && myComponents.subList(0, prefix.myComponents.size()).equals(prefix.myComponents);
  }

  public QualifiedName removeHead(int count) {
    return new QualifiedName(myComponents.subList(Math.min(count, myComponents.size()), myComponents.size()));
  }

  public QualifiedName removeLastComponent() {
    return new QualifiedName(myComponents.subList(0, Math.max(0, myComponents.size() - 1)));
  }

  public QualifiedName append(QualifiedName other) {
    List<String> components = new ArrayList<>(myComponents);
    components.addAll(other.myComponents);
    return new QualifiedName(components);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof QualifiedName && ((QualifiedName)o).myComponents.equals(myComponents);
  }

  @Override
  public int hashCode() {
    return myComponents.hashCode();
  }

  @Override
  public String toString() {
    return String.join(".", myComponents);
  }
}
