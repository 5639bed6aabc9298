// Stand-in for the IDE host: a column type that a set of text values can be read as.
package com.intellij.database.dbimport;

import java.util.function.Predicate;

public class TypeMerger {
  private final String myName;
  private final int mySqlType;
  private final Predicate<String> myAccepts;

  public TypeMerger(String name, int sqlType, Predicate<String> accepts) {
    myName = name;
    mySqlType = sqlType;
    myAccepts = accepts;
  }

  public String getName() { return myName; }

  public int getSqlType() { return mySqlType; }

  public boolean accepts(String value) { return myAccepts.test(value); }
}
