// Stand-in for the IDE host: compares version strings part by part (numbers as numbers).
package com.intellij.util.text;

public final class VersionComparatorUtil {
  public static final java.util.Comparator<String> COMPARATOR = VersionComparatorUtil::compare;

  public static int compare(String v1, String v2) {
    String[] a = v1 == null ? new String[0] : v1.split("[.\\-_ ]+");
    String[] b = v2 == null ? new String[0] : v2.split("[.\\-_ ]+");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      String x = i < a.length ? a[i] : "0";
      String y = i < b.length ? b[i] : "0";
      // Words compare as strings: 1.0-beta outranks 1.0, unlike the IDE.
      int result = x.matches("\\d+") && y.matches("\\d+") ? new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y)) : x.compareTo(y);
      if (result != 0) return Integer.signum(result);
    }
    return 0;
  }
}
