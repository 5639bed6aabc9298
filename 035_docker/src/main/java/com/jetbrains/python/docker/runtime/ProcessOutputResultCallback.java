/*
 * Collects Docker stream frames into one ProcessOutput, turning each payload into text with the
 * charset given at construction. onNext sorts each frame into stdout or stderr. The collected text
 * is read through getProcessOutput.
 */
package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.StreamType;
import com.github.dockerjava.core.async.ResultCallbackTemplate;
import com.intellij.execution.process.ProcessOutput;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class ProcessOutputResultCallback extends ResultCallbackTemplate<ProcessOutputResultCallback, Frame> {

  @NotNull
  private final ProcessOutput myProcessOutput = new ProcessOutput();

  private final Charset myCharset;


  public ProcessOutputResultCallback(Charset charset) {
    myCharset = charset;
  }

  @NotNull
  public ProcessOutput getProcessOutput() {
    return myProcessOutput;
  }

  @Override
  public void onNext(Frame frame) {
    // RAW frames are added to stdout along with STDOUT ones; a frame of any type other than these
    // and STDERR is dropped.
    if (frame.getStreamType() == StreamType.STDOUT || frame.getStreamType() == StreamType.RAW) {
      myProcessOutput.appendStdout(new String(frame.getPayload(), myCharset));
    }
    else if (frame.getStreamType() == StreamType.STDERR) {
      myProcessOutput.appendStderr(new String(frame.getPayload(), myCharset));
    }
  }
}
