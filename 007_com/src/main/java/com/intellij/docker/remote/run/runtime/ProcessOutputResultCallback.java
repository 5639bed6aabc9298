/*
 * Collects the Docker output frames of a command into a ProcessOutput. Each frame's payload is
 * decoded with the given charset and appended as stdout or stderr text. Callers read the text with
 * getProcessOutput once the callback has completed.
 */
package com.intellij.docker.remote.run.runtime;

import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.StreamType;
import com.github.dockerjava.core.async.ResultCallbackTemplate;
import com.intellij.execution.process.ProcessOutput;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class ProcessOutputResultCallback extends ResultCallbackTemplate<ProcessOutputResultCallback, Frame> {
  @NotNull
  private final ProcessOutput myProcessOutput = new ProcessOutput();

  @NotNull
  protected final Charset myCharset;

  public ProcessOutputResultCallback(@NotNull Charset charset) {
    myCharset = charset;
  }

  @NotNull
  public ProcessOutput getProcessOutput() {
    return myProcessOutput;
  }

  @Override
  public void onNext(Frame object) {
    // RAW frames are appended as stdout. Frames of any other type are ignored.
    if (object.getStreamType() == StreamType.STDOUT || object.getStreamType() == StreamType.RAW) {
      myProcessOutput.appendStdout(new String(object.getPayload(), myCharset));
    }
    else if (object.getStreamType() == StreamType.STDERR) {
      myProcessOutput.appendStderr(new String(object.getPayload(), myCharset));
    }
  }
}
