// Stand-in for the IDE host: the handler of an operating-system process; reads its output on threads of its own.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class OSProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final Charset myCharset;

  public OSProcessHandler(Process process) {
    this(process, null);
  }

  public OSProcessHandler(Process process, Charset charset) {
    myProcess = process;
    myCharset = charset != null ? charset : Charset.defaultCharset();
  }

  @Override
  protected void startReading() {
    Thread out = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    Thread err = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      try {
        int exitCode = myProcess.waitFor();
        out.join();
        err.join();
        notifyProcessTerminated(exitCode);
      }
      catch (InterruptedException e) {
        notifyProcessTerminated(-1);
      }
    }, "process waiter");
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(InputStream stream, Key type) {
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, myCharset)) {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
          line.append((char)c);
          if (c == '\n') {
            notifyTextAvailable(line.toString(), type);
            line.setLength(0);
          }
        }
        if (line.length() > 0) notifyTextAvailable(line.toString(), type);
      }
      catch (IOException ignored) {
      }
    }, "process reader");
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  public void destroyProcess() {
    myProcess.destroy();
  }
}
