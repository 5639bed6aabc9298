// Stand-in for the IDE host (the Python plug-in): how a requirement compares a package's version with its own.
package com.jetbrains.python.packaging.requirement;

public enum PyRequirementRelation {
  LT, LTE, EQ, NE, GTE, GT;

  /** Whether {@code actual} stands in this relation to {@code required}, comparing dotted numbers from the left. */
  public boolean holds(String actual, String required) {
    int c = compare(actual, required);
    switch (this) {
      case LT: return c < 0;
      case LTE: return c <= 0;
      case EQ: return c == 0;
      case NE: return c != 0;
      case GTE: return c >= 0;
      default: return c > 0;
    }
  }

  private static int compare(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int c = Integer.compare(number(x, i), number(y, i));
      if (c != 0) return c;
    }
    return 0;
  }

  private static int number(String[] parts, int i) {
    if (i >= parts.length) return 0;
    String digits = parts[i].replaceAll("^(\\d*).*", "$1");
    return digits.isEmpty() ? 0 : Integer.parseInt(digits);
  }
}
