// Stand-in for the IDE host: finds free local ports.
package com.intellij.util.net;

import java.io.IOException;
import java.net.ServerSocket;

public class NetUtils {
  public static int[] findAvailableSocketPorts(int count) throws IOException {
    ServerSocket[] sockets = new ServerSocket[count];
    int[] result = new int[count];
    try {
      for (int i = 0; i < count; i++) {
        sockets[i] = new ServerSocket(0);
        result[i] = sockets[i].getLocalPort();
      }
    }
    finally {
      for (ServerSocket socket : sockets) if (socket != null) socket.close();
    }
    return result;
  }
}
