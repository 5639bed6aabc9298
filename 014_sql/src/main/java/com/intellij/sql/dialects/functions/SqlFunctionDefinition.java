package com.intellij.sql.dialects.functions;

import java.util.ArrayList;
import java.util.List;

/**
 * A function of a dialect and its prototypes (the argument lists it takes).
 */
public class SqlFunctionDefinition {
  private final String myName;
  private final List<Prototype> myPrototypes = new ArrayList<Prototype>();

  public SqlFunctionDefinition(String name, String... prototypes) {
    myName = name;
    for (String prototype : prototypes) myPrototypes.add(new Prototype(prototype));
  }

  public String getName() {
    return myName;
  }

  public List<Prototype> getPrototypes() {
    return myPrototypes;
  }

  public static class Prototype {
    private final String myArguments;

    public Prototype(String arguments) {
      myArguments = arguments;
    }

    /** The argument list, e.g. "(X, Y)". */
    public String getArguments() {
      return myArguments;
    }
  }
}
