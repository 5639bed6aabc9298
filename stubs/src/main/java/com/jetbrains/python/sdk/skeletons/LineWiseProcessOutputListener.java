// Stand-in for the IDE host (the Python plug-in): takes a process's output line by line.
package com.jetbrains.python.sdk.skeletons;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

public interface LineWiseProcessOutputListener {
  void onStdoutLine(String line);

  void onStderrLine(String line);

  /** Hands a process's output to the listener in whole lines. */
  class Adapter extends ProcessAdapter {
    private final LineWiseProcessOutputListener myListener;
    private final StringBuilder myStdout = new StringBuilder();
    private final StringBuilder myStderr = new StringBuilder();

    public Adapter(LineWiseProcessOutputListener listener) {
      myListener = listener;
    }

    @Override
    public void onTextAvailable(ProcessEvent event, Key outputType) {
      boolean stderr = outputType == ProcessOutputTypes.STDERR;
      StringBuilder buffer = stderr ? myStderr : myStdout;
      buffer.append(event.getText());
      for (int end = buffer.indexOf("\n"); end >= 0; end = buffer.indexOf("\n")) {
        String line = buffer.substring(0, end);
        buffer.delete(0, end + 1);
        if (stderr) myListener.onStderrLine(line);
        else myListener.onStdoutLine(line);
      }
    }
  }
}
