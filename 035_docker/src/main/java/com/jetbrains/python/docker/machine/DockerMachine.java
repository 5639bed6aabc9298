/*
 * Runs the docker-machine executable at a given path as a child process and turns its output into
 * connection data. Every command goes through exec, which puts the executable path in front of the
 * arguments and runs the process either under the current progress indicator or with a timeout. It
 * maps a timeout, a non-zero exit or a launch failure to DockerMachineException subtypes. The
 * output of env is parsed by parseStdout into a ConnectionInfo whose URL scheme is http or https,
 * and getDockerClientConfig feeds that into a docker-java client config. Instances hold only the
 * executable path, so calls need no particular order.
 */
package com.jetbrains.python.docker.machine;

import com.github.dockerjava.core.DockerClientConfig;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.DockerMachineCommandException;
import com.intellij.remote.DockerMachineException;
import com.intellij.remote.DockerMachineNotStartedException;
import com.intellij.remote.DockerSupport;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.docker.DockerSettings;

import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerMachine {
  private static final Logger LOG = Logger.getInstance(DockerMachine.class);

  private static final Pattern EXPORT_ENV_PATTERN = Pattern.compile("\\s*export\\s+([^=]+)=\"(.*)\"");
  private static final String DOCKER_TLS_VERIFY = "DOCKER_TLS_VERIFY";
  private static final String DOCKER_HOST = "DOCKER_HOST";
  private static final String DOCKER_CERT_PATH = "DOCKER_CERT_PATH";

  private static final String PROTOCOL_QUALIFIER = "://";

  private static final String ENV_COMMAND = "env";
  private static final String ENV_OPTION_SHELL = "--shell";

  public static final String BASH = "bash";

  private static final String LS_COMMAND = "ls";
  private static final String LS_OPTION_QUIET = "--quiet";

  private static final String IP_COMMAND = "ip";

  private static final String STATUS_COMMAND = "status";

  private static final String START_COMMAND = "start";

  private static final String VERSION_COMMAND = "--version";

  /**
   * Per-command timeouts in milliseconds: the version probe gets the shortest wait, and start gets
   * a full minute.
   */
  private static final int DEFAULT_TIMEOUT_IN_MILLIS_FOR_DOCKER_MACHINE = 10000;
  private static final int TIMEOUT_IN_MILLIS_FOR_START_COMMAND = 60000;
  private static final int TIMEOUT_IN_MILLIS_FOR_VERSION_COMMAND = 500;

  @NotNull private final String myDockerMachinePath;

  public DockerMachine(@NotNull String dockerMachinePath) {
    myDockerMachinePath = dockerMachinePath;
  }

  @NotNull
  public static DockerMachine getDockerMachine(@NotNull String dockerMachinePath) {
    return new DockerMachine(dockerMachinePath);
  }

  @NotNull
  public static DockerMachine currentDockerMachine() {
    if (!hasDockerMachine()) {
      throw new IllegalStateException();
    }
    return getDockerMachine(DockerSettings.getInstance().getDockerMachinePath());
  }

  public static boolean hasDockerMachine() {
    return true;
  }

  @NotNull
  public String getDockerMachinePath() {
    return myDockerMachinePath;
  }

  @NotNull
  private ProcessOutput exec(@Nullable String machineName, @NotNull String[] command) throws DockerMachineException {
    return exec(machineName, command, DEFAULT_TIMEOUT_IN_MILLIS_FOR_DOCKER_MACHINE, false);
  }

  /**
   * When cancellable is set and a progress indicator is present, the run follows that indicator
   * and timeoutInMillis is not used; otherwise the process is stopped after timeoutInMillis.
   */
  @NotNull
  private ProcessOutput exec(@Nullable String machineName, @NotNull String[] command, int timeoutInMillis, boolean cancellable)
    throws DockerMachineException {
    final GeneralCommandLine commandLine = new GeneralCommandLine(ArrayUtil.prepend(myDockerMachinePath, command));
    final ProcessOutput output;
    try {
      final CapturingProcessHandler handler = new CapturingProcessHandler(commandLine);
      final ProcessOutput handlerOutput;
      if (cancellable && ProgressManager.getInstance().hasProgressIndicator()) {
        handlerOutput = handler.runProcessWithProgressIndicator(ProgressManager.getInstance().getProgressIndicator());
      }
      else {
        handlerOutput = handler.runProcess(timeoutInMillis);
      }
      // The timeout is checked before the exit code, so a process stopped by the timeout reports
      // "Timeout exceeded" rather than its exit status.
      if (handlerOutput.isTimeout()) {
        throw new DockerMachineException("Timeout exceeded");
      }
      if (handlerOutput.getExitCode() != 0) {
        // Only calls that pass a machine name can report the not-started case; ls and version pass
        // null, so the same stderr ends up as a plain command exception.
        if (machineName != null && handlerOutput.getStderr().contains("is not running. Please start this with ")) {
          throw new DockerMachineNotStartedException(machineName, handlerOutput.getExitCode(), handlerOutput.getStderr());
        }
        throw new DockerMachineCommandException(handlerOutput.getExitCode(), handlerOutput.getStderr());
      }
      output = handlerOutput;
    }
    catch (ExecutionException e) {
      // A runtime cause is rethrown unwrapped so callers see its own type; any other cause is
      // wrapped and keeps the message.
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException)e.getCause();
      }
      else {
        throw new DockerMachineException(e.getMessage(), e);
      }
    }
    return output;
  }

  @NotNull
  public static DockerSupport.ConnectionInfo parseStdout(@NotNull String stdout) {
    Scanner scanner = new Scanner(stdout);
    String tlsVerify = null;
    String dockerHostRaw = null;
    String dockerCertPath = null;
    while (scanner.hasNextLine()) {
      final String line = scanner.nextLine().trim();
      final Pair<String, String> nameAndValue = getExport(line);
      if (nameAndValue != null) {
        final String name = nameAndValue.first;
        final String value = nameAndValue.second;
        if (DOCKER_TLS_VERIFY.equals(name)) {
          tlsVerify = "1".equals(value) ? "https" : "http";
        }
        else if (DOCKER_CERT_PATH.equals(name)) {
          dockerCertPath = value;
        }
        else if (DOCKER_HOST.equals(name)) {
          dockerHostRaw = value;
        }
        else {
          LOG.debug("Unknown environment variable: " + name + "=" + value);
        }
      }
    }

    if (dockerHostRaw == null) {
      throw new IllegalStateException("DOCKER_HOST is not specified");
    }
    if (tlsVerify == null) {
      if (dockerCertPath == null) {
        LOG.info("Both DOCKER_TLS_VERIFY and DOCKER_CERT_PATH are not specified, TLS verification disabled");
        tlsVerify = "http";
      }
      else {
        LOG.info("DOCKER_TLS_VERIFY is not specified, TLS verification enabled");
        tlsVerify = "https";
      }
    }

    return new DockerSupport.ConnectionInfo(tlsVerify + "://" + getHostWithoutProtocol(dockerHostRaw), dockerCertPath);
  }

  @NotNull
  private static String getHostWithoutProtocol(@NotNull String dockerHostRaw) {
    final int protocolIndex = dockerHostRaw.indexOf(PROTOCOL_QUALIFIER);
    if (protocolIndex != -1) {
      return dockerHostRaw.substring(protocolIndex + PROTOCOL_QUALIFIER.length());
    }
    else {
      LOG.info("DOCKER_HOST is expected to contain protocol prefix but has nothing: " + dockerHostRaw);
      return dockerHostRaw;
    }
  }

  @Nullable
  private static Pair<String, String> getExport(@NotNull String line) {
    Matcher matcher = EXPORT_ENV_PATTERN.matcher(line);
    if (matcher.matches()) {
      return Pair.create(matcher.group(1), matcher.group(2));
    }
    else {
      return null;
    }
  }

  @NotNull
  public List<String> ls() throws DockerMachineException {
    return exec(null, new String[]{LS_COMMAND, LS_OPTION_QUIET}).getStdoutLines();
  }

  @NotNull
  public DockerSupport.ConnectionInfo env(@NotNull String shell, @NotNull String machineName) throws DockerMachineException {
    // parseStdout recognises only export NAME="value" lines, so a shell whose script uses another
    // syntax produces no DOCKER_HOST and the parse throws.
    final String result = exec(machineName, new String[]{ENV_COMMAND, ENV_OPTION_SHELL, shell, machineName}).getStdout();
    return parseStdout(result);
  }

  @NotNull
  public String getMachineIp(@NotNull String machineName) {
    // Trimmed to remove the trailing newline of the command output.
    return exec(machineName, new String[]{IP_COMMAND, machineName}).getStdout().trim();
  }

  @NotNull
  public DockerSupport.ConnectionInfo getDockerConnectionInfo(@NotNull String machineName) {
    // A null or empty name is rejected here, before any process starts.
    if (StringUtil.isEmpty(machineName)) {
      throw new IllegalArgumentException("Docker machine name must be provided");
    }

    // Always asks for bash syntax, whose lines EXPORT_ENV_PATTERN is built to match.
    return env(BASH, machineName);
  }

  @NotNull
  public static DockerSupport.ConnectionInfo getDockerConnectionInfo() {
    // Without a machine name, Unix hosts use the local daemon socket with no certificate path; on
    // other platforms this throws.
    if (SystemInfo.isUnix) {
      return new DockerSupport.ConnectionInfo("unix:///var/run/docker.sock", null);
    }
    throw new IllegalArgumentException("Docker machine name must be provided");
  }

  /**
   * Runs env through getDockerConnectionInfo, then replaces the default builder's cert path and
   * URI with the parsed values; the cert path is null when env printed no DOCKER_CERT_PATH.
   */
  @NotNull
  public DockerClientConfig getDockerClientConfig(@NotNull String machineName) {
    final DockerSupport.ConnectionInfo connectionInfo = getDockerConnectionInfo(machineName);
    return DockerClientConfig.createDefaultConfigBuilder()
      .withDockerCertPath(connectionInfo.getCertificatesPath())
      .withUri(connectionInfo.getApiUrl())
      .build();
  }

  @NotNull
  public String status(@NotNull String machineName) {
    final String status = exec(machineName, new String[]{STATUS_COMMAND, machineName}).getStdout().trim();
    // An exit code of 0 with blank output is still treated as a failure.
    if (StringUtil.isEmpty(status)) {
      throw new DockerMachineCommandException("Docker Machine returned empty status string for '" + machineName + "'");
    }
    return status;
  }

  @NotNull
  public String version() {
    // Uses the short version timeout, and stdout is returned untrimmed.
    return exec(null, new String[]{VERSION_COMMAND}, TIMEOUT_IN_MILLIS_FOR_VERSION_COMMAND, false).getStdout();
  }

  /**
   * Cancellable through the progress indicator, with the minute-long timeout when no indicator
   * exists; the output is discarded, so a normal return means the exit code was 0.
   */
  public void start(@NotNull String machineName) {
    exec(machineName, new String[]{START_COMMAND, machineName}, TIMEOUT_IN_MILLIS_FOR_START_COMMAND, true);
  }
}
