/*
 * Two static helpers. One tells by extension, ignoring case, whether a file is JavaScript or an
 * HTML page; the other cuts a URL at its first query or fragment mark.
 */
package com.intellij.javascript.debugger.impl;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Which files a browser debugs, and URLs without their parameters.
 */
public class JsFileUtil {
  public static boolean isHtmlOrJavaScript(VirtualFile file) {
    String extension = file.getExtension();
    return extension != null && ("js".equalsIgnoreCase(extension) || "html".equalsIgnoreCase(extension) || "htm".equalsIgnoreCase(extension)
                                 || "xhtml".equalsIgnoreCase(extension));
  }

  /** "http://host/a.js?v=1#top" gives "http://host/a.js". */
  public static String trimUrlParameters(String url) {
    int end = url.length();
    int query = url.indexOf('?');
    if (query >= 0) end = query;
    int fragment = url.indexOf('#');
    // Whichever of "?" and "#" comes first ends the URL, so "a.js#x?y" gives "a.js".
    if (fragment >= 0 && fragment < end) end = fragment;
    return url.substring(0, end);
  }
}
