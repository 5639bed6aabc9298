// Stand-in for the IDE host: reads a stream as raw bytes.
package com.intellij.util.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class BinaryOutputReader extends BaseDataReader {
  private final InputStream myStream;
  private final byte[] myBuffer = new byte[8192];

  public BinaryOutputReader(InputStream stream, SleepingPolicy sleepingPolicy) {
    super(sleepingPolicy);
    myStream = stream;
  }

  /**
   * Blocks on read and returns false only at stream end, unlike the IDE's reader, which reports
   * whether bytes came and sleeps by its policy.
   */
  @Override
  protected boolean readAvailable() throws IOException {
    int n = myStream.read(myBuffer);
    if (n < 0) return false;
    if (n > 0) onBinaryAvailable(myBuffer, n);
    return true;
  }

  protected abstract void onBinaryAvailable(byte[] data, int size);

  @Override
  protected void close() throws IOException {
    myStream.close();
  }
}
