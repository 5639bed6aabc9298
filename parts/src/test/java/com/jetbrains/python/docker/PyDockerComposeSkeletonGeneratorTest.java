/*
 * Checks two parts of docker-compose skeleton generation: the generator that the registered
 * factory builds for compose credentials, and how the service's user id is read from command
 * output. The first test points a compose account at a FakeDockerEngine and wraps compose
 * credentials in SDK data and a minimal Sdk. It then takes the first factory that supports that
 * data and runs one generation, expecting an InvalidSdkException whose cause is
 * RegenerateSkeletonsException. The second test feeds outputs built by the output helper straight
 * into extractServiceUserId.
 */
package com.jetbrains.python.docker;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorBase;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorFactory;
import com.jetbrains.python.sdk.InvalidSdkException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class PyDockerComposeSkeletonGeneratorTest {
  /** The registered compose factory makes the newest generator; a generation whose engine connection the host refuses is reported
   *  as one to run again (RegenerateSkeletonsException), not as a broken SDK. */
  @Test
  void theComposeFactoryMakesTheGeneratorAndAnEngineFailureAsksForRegeneration(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    try (FakeDockerEngine engine = new FakeDockerEngine()) {
      // The account's API URL is the fake engine's loopback address, and no machine is set.
      DockerNetworkUtilTest.account("compose-skeletons", engine.url(), null);
      DockerComposeCredentialsHolder credentials = new DockerComposeCredentialsHolder();
      credentials.setAccountName("compose-skeletons");
      credentials.setComposeServiceName("web");
      PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData();
      data.setInterpreterPath("/usr/local/bin/python3");
      data.setCredentials(DockerComposeCredentialsType.getInstance(), credentials);
      // Only name, home path and additional data are overridden; the credentials and interpreter
      // path reach the generator through the additional data object.
      Sdk sdk = new Sdk() {
        @Override public String getName() { return "compose"; }
        @Override public String getHomePath() { return "docker-compose://web/usr/local/bin/python3"; }
        @Override public SdkAdditionalData getSdkAdditionalData() { return data; }
      };

      // The extension point is read by its id, and the first factory whose supports() accepts the
      // compose data is taken; orElseThrow fails the test if none is registered.
      PyRemoteSkeletonGeneratorFactory factory = new ExtensionPointName<PyRemoteSkeletonGeneratorFactory>("Pythonid.remoteSkeletonGeneratorFactory")
        .getExtensionList().stream().filter(f -> f.supports(data)).findFirst().orElseThrow();
      PyRemoteSkeletonGeneratorBase generator = factory.createRemoteSkeletonGenerator(project, null, sdk, folder.resolve("skeletons").toString());
      assertInstanceOf(PyDockerSkeletonGeneratorBase.class, generator);

      // Generates skeletons for module os with the interpreter path set and the other arguments
      // null. Only the cause's type is asserted, since it is the cause that marks the failure as
      // one to retry.
      InvalidSdkException e = assertThrows(InvalidSdkException.class, () ->
        generator.runSkeletonGeneration("os", null, null, "/usr/local/bin/python3", null));
      assertInstanceOf(RegenerateSkeletonsException.class, e.getCause());
    }
  }

  /** The service's user id is the last line of `id --user`, as a number; anything else means root ("0"). */
  @Test
  void theServiceUserIsTheLastNumericLineOrRoot() {
    // Earlier lines such as compose's own progress are ignored; only the last line counts.
    assertEquals("1000", PyDockerComposeSkeletonGenerator.extractServiceUserId(output(0, "Creating network\n1000\n")));
    // The last line is read as a number, so leading zeros go: 007 gives 7.
    assertEquals("7", PyDockerComposeSkeletonGenerator.extractServiceUserId(output(0, "007")));
    // The last line, nobody, is not numeric, so the result falls back to 0 even though an earlier
    // line mentions 1000.
    assertEquals("0", PyDockerComposeSkeletonGenerator.extractServiceUserId(output(0, "uid=1000\nnobody")));
    // Empty output has no line to parse and gives 0.
    assertEquals("0", PyDockerComposeSkeletonGenerator.extractServiceUserId(output(0, "")));
    // A non-zero exit code gives 0 even when stdout holds a valid number.
    assertEquals("0", PyDockerComposeSkeletonGenerator.extractServiceUserId(output(1, "1000")));
  }

  /**
   * Only stdout and the exit code are set; stderr stays empty.
   */
  private static ProcessOutput output(int exitCode, String stdout) {
    ProcessOutput output = new ProcessOutput();
    output.appendStdout(stdout);
    output.setExitCode(exitCode);
    return output;
  }
}
