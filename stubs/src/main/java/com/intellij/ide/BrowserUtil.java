// Stand-in for the IDE host: opens a link in the browser (here: logs it, as no browser runs).
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.net.URI;

public final class BrowserUtil {
  public static void launchBrowser(String url) {
    browse(url);
  }

  public static void browse(String url) {
    Logger.getInstance(BrowserUtil.class).info("browse " + url);
  }

  public static void open(String url) {
    browse(url);
  }

  public static void browse(URI uri) {
    browse(uri.toString());
  }
}
