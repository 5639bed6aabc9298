// Stand-in for the IDE host: makes loggers.
package com.intellij.idea;

import com.intellij.openapi.diagnostic.Logger;

public class LoggerFactory {
  private static final LoggerFactory INSTANCE = new LoggerFactory();

  public static LoggerFactory getInstance() {
    return INSTANCE;
  }

  public Logger getLoggerInstance(String category) {
    return Logger.getInstance(category);
  }
}
