// Stand-in for the IDE host: CSV import helpers: the narrowest of the given types that every value fits.
package com.intellij.database.dbimport;

import java.util.List;

public final class CsvImportUtil {
  private CsvImportUtil() {
  }

  /** Mergers are given widest first; the last one that accepts every non-null value wins. */
  public static TypeMerger getPreferredTypeMergerBasedOnContent(List<String> values, TypeMerger... mergers) {
    TypeMerger result = mergers[0];
    for (TypeMerger merger : mergers) {
      boolean all = true;
      for (String value : values) {
        if (value != null && !merger.accepts(value)) { all = false; break; }
      }
      if (all) result = merger;
    }
    return result;
  }
}
