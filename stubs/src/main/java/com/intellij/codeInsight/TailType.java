// Stand-in for the IDE host: what completion adds after an item
package com.intellij.codeInsight;

public class TailType {
  public static final TailType NONE = new TailType();
  public static final TailType UNKNOWN = new TailType();
  public static final TailType SPACE = new CharTailType(' ');
  public static final TailType CASE_COLON = new CharTailType(':');
}
