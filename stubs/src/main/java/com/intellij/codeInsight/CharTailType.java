// Stand-in for the IDE host: a completion item's tail of one character (typed after the item is inserted).
package com.intellij.codeInsight;

public class CharTailType extends TailType {
  private final char myChar;

  public CharTailType(char c) {
    myChar = c;
  }

  public char getChar() {
    return myChar;
  }
}
