package com.intellij.lang.javascript.validation.fixes;

/**
 * What the generated method bodies and new parameters take as a value of a type.
 */
public class ImplementMethodsFix {
  /** 0 for the number types, false for Boolean, nothing for void and null for every other type. */
  public static String defaultValueOfType(String type) {
    if ("int".equals(type) || "uint".equals(type) || "Number".equals(type)) return "0";
    if ("Boolean".equals(type)) return "false";
    if ("void".equals(type)) return "";
    return "null";
  }
}
