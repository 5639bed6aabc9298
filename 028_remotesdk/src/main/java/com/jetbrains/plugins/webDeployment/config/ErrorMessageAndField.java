package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.Pair;

/**
 * A validation error: its message first, then the name of the field it is about (HOST, PORT, USERNAME, PRIVATE_KEY_FILE), or null.
 */
public class ErrorMessageAndField extends Pair<String, String> {
  public ErrorMessageAndField(String message, String field) {
    super(message, field);
  }
}
