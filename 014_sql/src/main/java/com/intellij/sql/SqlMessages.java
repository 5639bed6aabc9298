/*
 * Looks up SQL plug-in texts by key, with parameters filled in, through one shared bundle object
 * whose constructor is private.
 */
package com.intellij.sql;

import com.intellij.AbstractBundle;

/**
 * The SQL plug-in's messages (bundle messages.SqlMessages).
 */
public class SqlMessages extends AbstractBundle {
  private static final SqlMessages INSTANCE = new SqlMessages();

  private SqlMessages() {
    super("messages.SqlMessages");
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
