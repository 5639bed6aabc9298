/*
 * Passes each Docker output frame on to the parent callback and, for stdout or raw frames, also
 * shows the latest output line as the secondary text of a progress indicator. A frame can end in
 * the middle of a line, so the unfinished line is kept in a builder across frames. Each new
 * payload's first piece is appended to that builder, and each piece after a newline starts a fresh
 * line.
 */
package com.jetbrains.python.docker.compose;

import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.StreamType;
import com.intellij.docker.remote.run.runtime.ProcessOutputResultCallback;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.text.StringUtil;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class ProcessOutputWithProgressIndicatorResultCallback extends ProcessOutputResultCallback {
  @NotNull private final ProgressIndicator myProgressIndicator;
  @NotNull private StringBuilder myLastLineBuilder = new StringBuilder();

  public ProcessOutputWithProgressIndicatorResultCallback(@NotNull ProgressIndicator indicator, @NotNull Charset charset) {
    super(charset);
    myProgressIndicator = indicator;
  }

  @Override
  public void onNext(Frame frame) {
    super.onNext(frame);
    if (frame.getStreamType() == StreamType.STDOUT || frame.getStreamType() == StreamType.RAW) {
      // re-split payload by newline character; the first chunk continues the last line
      String message = new String(frame.getPayload(), myCharset);
      // Starting at -1 lets the pre-increment search from 0; for "ab\ncd" the first pass appends
      // "ab", start becomes 2, then the search from 3 finds no newline and "cd" starts a new line.
      int start = -1;
      int end;
      boolean appendToLastLineBuilder = true;
      do {
        end = message.indexOf("\n", ++start);
        // A payload ending in "\n" yields a final empty piece, which empties the builder until the
        // next frame adds text.
        String line = end == -1 ? message.substring(start) : message.substring(start, end);
        if (appendToLastLineBuilder) {
          myLastLineBuilder.append(line);
          appendToLastLineBuilder = false;
        } else {
          myLastLineBuilder = new StringBuilder(line);
        }

        start = end;
        updateIndicatorText();
      } while (end > -1);
    }
  }

  private void updateIndicatorText() {
    // Empty lines and lines that start with whitespace are skipped, so the indicator keeps its
    // previous text.
    if (!StringUtil.isEmpty(myLastLineBuilder) && !Character.isWhitespace(myLastLineBuilder.charAt(0))) {
      myProgressIndicator.setText2(myLastLineBuilder.toString());
    }
  }
}
