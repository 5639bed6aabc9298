// Stand-in for the IDE host: a data grid hook-up over a text document; its markup guesses column types from text.
package com.intellij.database.datagrid;

import com.intellij.database.dbimport.TypeMerger;

import java.sql.Types;

public final class DocumentDataHookUp {
  private DocumentDataHookUp() {
  }

  public static final class DataMarkup {
    public static final TypeMerger STRING_MERGER = new TypeMerger("STRING", Types.VARCHAR, s -> true);
    public static final TypeMerger INTEGER_MERGER = new TypeMerger("INTEGER", Types.INTEGER, s -> {
      try { Integer.parseInt(s.trim()); return true; } catch (NumberFormatException e) { return false; }
    });
    public static final TypeMerger BIG_INTEGER_MERGER = new TypeMerger("BIGINT", Types.BIGINT, s -> {
      try { new java.math.BigInteger(s.trim()); return true; } catch (NumberFormatException e) { return false; }
    });
    public static final TypeMerger DOUBLE_MERGER = new TypeMerger("DOUBLE", Types.DOUBLE, s -> {
      try { Double.parseDouble(s.trim()); return true; } catch (NumberFormatException e) { return false; }
    });

    private DataMarkup() {
    }

    public static int getType(TypeMerger merger) {
      return merger.getSqlType();
    }
  }
}
