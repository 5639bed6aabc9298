// Stand-in for the IDE host: runs work on the UI thread.
package com.intellij.openapi.application;

public class AppUIExecutor {
  public static AppUIExecutor onUiThread(ModalityState modality) { return new AppUIExecutor(); }
  public static AppUIExecutor onWriteThread() { return new AppUIExecutor(); }
}
