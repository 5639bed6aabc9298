package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The "File Transfer" log: each line with its time and server; errors go to the error stream.
 */
public class FileTransferToolWindow {
  public static final String ID = "File Transfer";

  private FileTransferToolWindow() {
  }

  /** Readies the log for a server before a transfer prints to it; activate and clear are the tool window's. */
  public static void ensureInitialized(@Nullable Project project, @Nullable WebServerConfig server, boolean activate, boolean clear) {
  }

  public static void printWithTimestamp(@Nullable Project project, @Nullable WebServerConfig server, String text,
                                        ConsoleViewContentType contentType) {
    final String time = new SimpleDateFormat("[HH:mm:ss]").format(new Date());
    final PrintStream out = contentType == ConsoleViewContentType.ERROR_OUTPUT ? System.err : System.out;
    out.println(time + " " + (server != null ? server.getName() + ": " : "") + text);
  }

  /** Prints only what the trace level shows. */
  public static void printWithTimestamp(@Nullable Project project, @Nullable WebServerConfig server, String text,
                                        ConsoleViewContentType contentType, PublishConfig.TraceLevel traceLevel) {
    if (traceLevel.enabled(contentType)) {
      printWithTimestamp(project, server, text, contentType);
    }
  }
}
