// Stand-in for the IDE host: the select-word registry
package com.intellij.codeInsight.editorActions;

public class SelectWordUtil {
  public static void registerSelectioner(Selectioner selectioner) { }
  public interface Selectioner { }
}
