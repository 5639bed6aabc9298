/*
 * Runs the Docker process helpers against a FakeDockerEngine on loopback. The tests download a
 * folder out of an image through a container's copy endpoint, build the helpers image when it is
 * missing before a process runs, and reject a download target that is an existing file. The
 * connection helper registers an account named docker and turns SDK data holding the image,
 * interpreter path and helpers path into connection data. The tar and untarGz helpers make and
 * read the archives the fake engine hands out and receives. Because the engine records every
 * request, the tests check both the files written and what was asked of the engine.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemotePathMapper;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static org.junit.jupiter.api.Assertions.*;

public class PyDockerProcessUtilTest {
  /** Copies a directory out of the image: only the entries that land inside the target folder are written. */
  @Test
  void downloadsADirectoryAndSkipsEntriesOutsideTheTarget(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder.resolve("project"), new PrintStream(OutputStream.nullOutputStream()));
    // Two entries lie under the requested folder, one climbs out of it with .., and one sits in
    // another folder. Each entry's content is its file name without .py, so os.py holds os.
    byte[] archive = tar("skeletons/os.py", "skeletons/sub/re.py", "skeletons/../../escaped.py", "other/elsewhere.py");
    try (FakeDockerEngine engine = new FakeDockerEngine(archive)) {
      // Both places the escaping entry could resolve to, folder/out/escaped.py and
      // folder/escaped.py, are checked below to stay absent.
      Path target = folder.resolve("out/skeletons");
      PyDockerProcessUtil.downloadDirectory(project, connection(engine.url(), "python:3"), "/opt/remote_resources/skeletons", target.toString());

      // Entries under skeletons/ land directly in the target with their subfolders kept:
      // skeletons/sub/re.py becomes target/sub/re.py.
      assertEquals("os", Files.readString(target.resolve("os.py")));
      assertEquals("re", Files.readString(target.resolve("sub/re.py")));
      assertFalse(Files.exists(folder.resolve("out/escaped.py")));
      assertFalse(Files.exists(folder.resolve("escaped.py")));
      // An entry under another top folder is dropped rather than written into the target.
      assertFalse(Files.exists(target.resolve("elsewhere.py")));
      // Each recorded request is method, path and body. The image name is found in the create
      // body, and the remote path in the copy request, whose path is only /containers/<id>/copy.
      assertTrue(engine.requests.stream().anyMatch(r -> r.contains("/containers/create") && r.contains("python:3")), engine.requests.toString());
      assertTrue(engine.requests.stream().anyMatch(r -> r.contains("/copy") && r.contains("/opt/remote_resources/skeletons")), engine.requests.toString());
    }
  }

  /** The helpers reach a container from a helpers container; when its image is missing it is built from the IDE's helpers. */
  @Test
  void buildsTheHelpersImageWhenItIsMissing(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder.resolve("project"), new PrintStream(OutputStream.nullOutputStream()));
    // A helpers tree with one file. The helpers path property is pointed here and restored in
    // finally, so later tests see the previous value.
    Path helpers = Files.createDirectories(folder.resolve("helpers/pydev"));
    Files.writeString(helpers.resolve("pydevd.py"), "# debugger");
    String old = System.setProperty("python.helpers.path", folder.resolve("helpers").toString());
    try (FakeDockerEngine engine = new FakeDockerEngine()) {
      // With pycharm_helpers:0.0 marked missing, the fake engine answers 404 to the first
      // container create for that image, and the test expects a build to follow.
      engine.missingImage = "pycharm_helpers:0.0";
      PyDockerProcessUtil.getProcessOutput(project, connection(engine.url(), "python:3"), new PyRemotePathMapper(), new String[]{"python3"}, null, false);

      // The fake engine keeps the raw body of the last build request, read here as a gzipped tar.
      Map<String, String> context = untarGz(engine.buildContext);
      assertEquals("# debugger", context.get("pydev/pydevd.py"));
      // The generated Dockerfile starts from scratch and labels the image with helpers version
      // 0.0, the same version as the missing tag.
      assertTrue(context.get("Dockerfile").startsWith("FROM scratch\nLABEL com.jetbrains.pycharm_helpers.version=0.0\n"), context.get("Dockerfile"));
      // Expected order of container creates: the missing tag first (refused), then the built image
      // by its id, then the process container taking the helpers container's volumes read-only.
      List<String> creates = engine.requests("/containers/create");
      assertTrue(creates.get(0).contains("\"Image\":\"pycharm_helpers:0.0\""), creates.get(0));
      assertTrue(creates.get(1).contains("\"Image\":\"" + FakeDockerEngine.BUILT_IMAGE_ID + "\""), creates.get(1));
      assertTrue(creates.get(2).contains("\"VolumesFrom\":[\"" + FakeDockerEngine.CONTAINER_ID + ":ro\"]"), creates.get(2));
    }
    finally {
      // clearProperty is needed when the property was unset, because System.setProperty rejects a
      // null value.
      if (old == null) System.clearProperty("python.helpers.path");
      else System.setProperty("python.helpers.path", old);
    }
  }

  /**
   * Reads every entry of a gzipped tar into a name-to-text map, turning CRLF into LF so the
   * Dockerfile check does not depend on line endings.
   */
  private static Map<String, String> untarGz(byte[] bytes) throws IOException {
    Map<String, String> result = new HashMap<>();
    try (TarArchiveInputStream in = new TarArchiveInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes)))) {
      for (TarArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        result.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n"));
      }
    }
    return result;
  }

  @Test
  void anOutputPathThatIsAFileIsAnError(@TempDir Path folder) throws Exception {
    // No fake engine serves this address; the test expects the file target to be rejected with "is
    // not a directory".
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Path file = Files.writeString(folder.resolve("taken"), "");
    IOException e = assertThrows(IOException.class, () ->
      PyDockerProcessUtil.downloadDirectory(project, connection("tcp://127.0.0.1:9", "python:3"), "/opt/x", file.toString()));
    assertTrue(e.getMessage().contains("is not a directory"), e.getMessage());
  }

  /**
   * Registers an account named docker with the given API URL, puts the image name, interpreter
   * path and helpers path into SDK data, and asks PyDockerProcessUtil for the matching connection
   * data.
   */
  public static PyDockerProcessConnectionData connection(String apiUrl, String image) {
    DockerCloudConfiguration account = new DockerCloudConfiguration();
    account.setApiUrl(apiUrl);
    RemoteServersManager.getInstance().addServer(new RemoteServer<>() {
      @Override public String getName() { return "docker"; }
      @Override public DockerCloudConfiguration getConfiguration() { return account; }
    }, DockerCloudType.getInstance());
    DockerCredentialsHolder credentials = new DockerCredentialsHolder();
    credentials.setAccountName("docker");
    credentials.setImageName(image);
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData();
    data.setInterpreterPath("/usr/local/bin/python3");
    data.setHelpersPath("/opt/.pycharm_helpers");
    data.setCredentials(DockerCredentialsType.getInstance(), credentials);
    return PyDockerProcessUtil.getPyDockerProcessConnectionData(data);
  }

  /**
   * Builds an uncompressed tar in memory with one entry per name, in the given order. Each entry's
   * size must be set before its content is written.
   */
  private static byte[] tar(String... names) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (TarArchiveOutputStream out = new TarArchiveOutputStream(bytes)) {
      for (String name : names) {
        // The content is the file name without .py: for skeletons/sub/re.py it is re.
        byte[] content = Path.of(name).getFileName().toString().replace(".py", "").getBytes(StandardCharsets.UTF_8);
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setSize(content.length);
        out.putArchiveEntry(entry);
        out.write(content);
        out.closeArchiveEntry();
      }
    }
    return bytes.toByteArray();
  }
}
