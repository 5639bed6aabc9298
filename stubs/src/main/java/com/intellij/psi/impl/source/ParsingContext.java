// Stand-in for the IDE host: what an old-style parser builds its tree with (the char table of the file).
package com.intellij.psi.impl.source;

import com.intellij.util.CharTable;

public class ParsingContext {
  private final CharTable myTable;

  public ParsingContext(CharTable table) {
    myTable = table;
  }

  public CharTable getCharTable() {
    return myTable;
  }
}
