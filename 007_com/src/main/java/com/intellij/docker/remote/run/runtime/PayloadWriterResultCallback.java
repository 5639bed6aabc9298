/*
 * Routes Docker output frames to two output streams: stdout and raw frames go to one stream,
 * stderr frames go to the other, and completion closes both.
 */
package com.intellij.docker.remote.run.runtime;

import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.StreamType;
import com.github.dockerjava.core.async.ResultCallbackTemplate;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

public class PayloadWriterResultCallback extends ResultCallbackTemplate<PayloadWriterResultCallback, Frame> {
  @NotNull
  private final OutputStream myStdout;
  @NotNull
  private final OutputStream myStderr;

  public PayloadWriterResultCallback(@NotNull OutputStream stdout, @NotNull OutputStream stderr) {
    myStdout = stdout;
    myStderr = stderr;
  }

  @Override
  public void onNext(Frame object) {
    try {
      // RAW frames are treated as stdout. Frames of any other type, such as STDIN, are dropped.
      if (object.getStreamType() == StreamType.STDOUT || object.getStreamType() == StreamType.RAW) {
        myStdout.write(object.getPayload());
      }
      else if (object.getStreamType() == StreamType.STDERR) {
        myStderr.write(object.getPayload());
      }
    }
    catch (IOException ignored) {

    }
  }

  @Override
  public void onComplete() {
    try {
      // The streams are closed in finally, so readers still reach end of stream even if the base
      // completion throws.
      super.onComplete();
    }
    finally {
      // closing the streams lets their readers reach end of stream
      IOUtils.closeQuietly(myStdout);
      IOUtils.closeQuietly(myStderr);
    }
  }
}
