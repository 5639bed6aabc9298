package org.jetbrains.plugins.notebooks.jupyter.connections;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Jupyter's notebook server (Debian's jupyter-notebook, installed by .ci/run) on loopback, serving a folder. */
public final class JupyterServerProcess implements AutoCloseable {
  public final String url;
  private final Process process;

  public JupyterServerProcess(Path folder, String token, String passwordHash) throws Exception {
    int port;
    // Binding port 0 lets the OS pick a free port, which is read and then released for the server.
    // --port-retries=0 keeps the server on exactly that port, so url stays right.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    url = "http://127.0.0.1:" + port + "/";
    List<String> command = new ArrayList<>(List.of("jupyter", "notebook", "--no-browser", "--ip=127.0.0.1", "--port=" + port,
                                                   "--port-retries=0", "--allow-root", "--notebook-dir=" + folder,
                                                   "--NotebookApp.token=" + token, "--NotebookApp.password=" + passwordHash));
    // Server output and errors go together to a log file beside the served folder; for example,
    // folder "project" logs to "project-jupyter.log".
    process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
      .redirectOutput(folder.resolveSibling(folder.getFileName() + "-jupyter.log").toFile()).start();
    // Polls /login every 200 ms, and any HTTP status counts as up. It gives up with
    // IllegalStateException once the process has exited or 60 seconds have passed.
    long deadline = System.currentTimeMillis() + 60_000;
    while (true) {
      try {
        HttpURLConnection connection = (HttpURLConnection)new URL(url + "login").openConnection();
        if (connection.getResponseCode() > 0) break;
      }
      catch (IOException e) {
        if (!process.isAlive() || System.currentTimeMillis() > deadline) throw new IllegalStateException("Jupyter notebook server did not start", e);
        Thread.sleep(200);
      }
    }
  }

  @Override
  public void close() throws InterruptedException {
    process.destroy();
    // waitFor makes close return only after the process has ended.
    process.waitFor();
  }
}
