package com.intellij.lang.javascript.library;

/**
 * Names of JavaScript library files.
 */
public class JSLibraryUtil {
  /**
   * The file name a library file is known by: the last part of a path or URL, without its query or fragment.
   * "http://host/js/jquery.js?v=2" gives "jquery.js".
   */
  public static String makeUniqueFileName(String path) {
    String name = path;
    int cut = indexOfAny(name, "?#");
    if (cut >= 0) name = name.substring(0, cut);
    return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
  }

  /** No predefined (bundled) libraries come with this build. */
  public static boolean isPredefinedLibrary(String libName) {
    return false;
  }

  private static int indexOfAny(String s, String chars) {
    for (int i = 0; i < s.length(); i++) if (chars.indexOf(s.charAt(i)) >= 0) return i;
    return -1;
  }
}
