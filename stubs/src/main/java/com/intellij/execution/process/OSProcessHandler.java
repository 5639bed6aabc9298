// Stand-in for the IDE host: runs a command line as an OS process and hands its output to the listeners as it comes.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import com.intellij.util.io.BaseDataReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OSProcessHandler extends BaseProcessHandler {
  private static final ExecutorService ourPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "process reader");
    thread.setDaemon(true);
    return thread;
  });
  protected final Process myProcess;
  private final String myCommandLine;

  public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    this(commandLine.createProcess(), commandLine.getCommandLineString());
  }

  public OSProcessHandler(Process process, String commandLine) {
    myProcess = process;
    myCommandLine = commandLine;
  }

  public OSProcessHandler(Process process) {
    this(process, (String)null);
  }

  public Process getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  @Override
  public void startNotify() {
    super.startNotify();
    BaseDataReader stdout = createOutputDataReader(BaseDataReader.SleepingPolicy.BLOCKING);
    BaseDataReader stderr = new TextReader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    executeOnPooledThread(() -> {
      try {
        int exitCode = myProcess.waitFor();
        stdout.waitFor();
        stderr.waitFor();
        notifyProcessTerminated(exitCode);
      }
      catch (InterruptedException e) {
        notifyProcessTerminated(-1);
      }
    });
  }

  /**
   * The sleeping policy is ignored in this stub, and reads always block, unlike the platform,
   * which reads according to the policy.
   */
  protected BaseDataReader createOutputDataReader(BaseDataReader.SleepingPolicy sleepingPolicy) {
    return new TextReader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
  }

  protected Future<?> executeOnPooledThread(Runnable task) {
    return ourPool.submit(task);
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
  }

  @Override
  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  private final class TextReader extends BaseDataReader {
    private final Reader myReader;
    private final Key myOutputType;
    private final char[] myBuffer = new char[8192];

    TextReader(InputStream stream, Key outputType) {
      super(SleepingPolicy.BLOCKING);
      // This stub always decodes output as UTF-8, unlike the platform handler, which uses the
      // charset of the command line.
      myReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
      myOutputType = outputType;
      start();
    }

    @Override
    protected boolean readAvailable() throws IOException {
      int n = myReader.read(myBuffer);
      if (n < 0) return false;
      if (n > 0) notifyTextAvailable(new String(myBuffer, 0, n), myOutputType);
      return true;
    }

    @Override
    protected Future<?> executeOnPooledThread(Runnable runnable) {
      return OSProcessHandler.this.executeOnPooledThread(runnable);
    }

    @Override
    protected void close() throws IOException {
      myReader.close();
    }
  }
}
