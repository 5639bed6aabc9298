// Stand-in for the IDE host: a started process as the IDE sees it; tells its listeners what it prints and when it ends.
package com.intellij.execution.process;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
  protected static final Logger LOG = Logger.getInstance(ProcessHandler.class);
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile boolean myStartNotified;
  private volatile Integer myExitCode;

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void removeProcessListener(ProcessListener listener) {
    myListeners.remove(listener);
  }

  public void startNotify() {
    myStartNotified = true;
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(this));
  }

  public boolean isStartNotified() {
    return myStartNotified;
  }

  public void notifyTextAvailable(String text, Key outputType) {
    for (ProcessListener listener : myListeners) listener.onTextAvailable(new ProcessEvent(this, text), outputType);
  }

  protected void notifyProcessTerminated(int exitCode) {
    // Listeners hear the end at once and only once here, even before startNotify; the platform
    // holds termination back until start has been notified.
    if (myExitCode != null) return;
    myExitCode = exitCode;
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, exitCode));
    myTerminated.countDown();
  }

  public boolean waitFor() {
    try {
      myTerminated.await();
      return true;
    }
    catch (InterruptedException e) {
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      return false;
    }
  }

  public boolean isProcessTerminated() {
    return myTerminated.getCount() == 0;
  }

  public Integer getExitCode() {
    return myExitCode;
  }

  public void destroyProcess() {
    // Each call here tells the listeners and destroys; the platform does this once, only while the
    // process runs and after start is notified.
    for (ProcessListener listener : myListeners) listener.processWillTerminate(new ProcessEvent(this), true);
    destroyProcessImpl();
  }

  protected abstract void destroyProcessImpl();

  public abstract OutputStream getProcessInput();
}
