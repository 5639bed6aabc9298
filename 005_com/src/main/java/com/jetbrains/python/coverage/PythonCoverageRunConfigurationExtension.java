/*
 * Adds coverage support to every Python run configuration except Django server ones. For the
 * "PythonCover" runner, patchCommandLine sets coverage environment variables and prepends the
 * helpers' run_coverage.py with "run" and an --omit for the helpers directory. When bundled
 * coverage is off, it first requires a resolvable "coverage" module and otherwise throws an
 * exception whose links install the package or enable bundled coverage. attachToProcess delegates
 * to CoverageHelper for local interpreters. For remote interpreters, on termination it hands the
 * remote path mappings to the Python runner, copies files back and then processes the gathered
 * coverage. Settings are stored through CoverageHelper, and template configurations get
 * test-folder tracking and the Python runner.
 */
package com.jetbrains.python.coverage;

import com.google.common.collect.Lists;
import com.intellij.coverage.CoverageDataManagerImpl;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageHelper;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.packaging.PyPackageManagerImpl;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.psi.resolve.QualifiedNameResolverImpl;
import com.jetbrains.python.remote.PyRemoteProcessHandlerBase;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.remote.PythonRemoteSdkAdditionalData;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonRunConfigurationExtension;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PythonCoverageRunConfigurationExtension extends PythonRunConfigurationExtension {
  private static final Logger logger = Logger.getInstance(PythonCoverageRunConfigurationExtension.class.getName());
  private static final String SERIALIZATION_ID = "PythonCoverageRunConfigurationExtension";
  public static final String RUN_COVERAGE = "PYCHARM_RUN_COVERAGE";
  /**
   * Set to the helpers directory only when bundled coverage is disabled.
   */
  private static final String HELPERS_ROOT_ENV = "PYCHARM_HELPERS_ROOT";

  @NotNull
  @Override
  public String getSerializationId() {
    return SERIALIZATION_ID;
  }

  @Override
  public void attachToProcess(@NotNull final AbstractPythonRunConfiguration configuration,
                              @NotNull final ProcessHandler handler, RunnerSettings runnerSettings) {
    // The remote check is based on the configuration's SDK home path.
    if (PythonSdkType.isRemote(configuration.getSdkHome())) {
      final PythonRemoteInterpreterManager instance = PythonRemoteInterpreterManager.getInstance();
      // Remote runs cannot be processed without the manager, so the launch fails immediately.
      if (instance == null) {
        throw new PythonRemoteInterpreterManager.PyRemoteInterpreterRuntimeException();
      }
      CoverageHelper.resetCoverageSuit(configuration);
      // Only coverage runs get the termination listener; other remote runs just have the suite
      // reset.
      if (runnerSettings.getData() instanceof CoverageRunnerData) {
        handler.addProcessListener(new ProcessAdapter() {
          @Override
          public void processTerminated(ProcessEvent event) {
            // The cast assumes a remote run's process handler is a PyRemoteProcessHandlerBase,
            // which supplies both the path mappings and the file mappings used below.
            final PyRemoteProcessHandlerBase remoteHandler = (PyRemoteProcessHandlerBase)handler;
            final Sdk sdk = PythonSdkType.findSdkByPath(configuration.getSdkHome());
            // Must come before processing, because PyCoverageRunner reads its mapping settings
            // when it parses the report. They remain set on the instance returned by getInstance
            // for later loads.
            CoverageRunner.getInstance(PyCoverageRunner.class).setMappingSettings(remoteHandler.getMappingSettings());
            // Copies the remote result files to their local counterparts so the report exists
            // locally before coverage is processed on the next line.
            instance.copyFromRemote(configuration.getProject(), (PythonRemoteSdkAdditionalData) sdk.getSdkAdditionalData(), remoteHandler.getFileMappings());
            CoverageDataManagerImpl.processGatheredCoverage(configuration);
          }
        });
      }
    }
    else {
      CoverageHelper.attachToProcess(configuration, handler, runnerSettings);
    }
  }

  @Override
  protected void readExternal(@NotNull AbstractPythonRunConfiguration configuration, @NotNull Element element) throws InvalidDataException {
    CoverageHelper.doReadExternal(configuration, element);
  }

  @Override
  protected void writeExternal(@NotNull AbstractPythonRunConfiguration configuration, @NotNull Element element) throws
                                                                                                               WriteExternalException {
    CoverageHelper.doWriteExternal(configuration, element);
  }

  @Override
  @Nullable
  protected <P extends AbstractPythonRunConfiguration> SettingsEditor<P> createEditor(@NotNull P configuration) {
    //noinspection ReturnOfNull
    return null;
  }

  protected String getEditorTitle() {
    return CoverageEngine.getEditorTitle();
  }

  @Override
  protected boolean isApplicableFor(@NotNull AbstractPythonRunConfiguration configuration) {
    return !(configuration instanceof DjangoServerRunConfiguration);
  }

  @Override
  protected boolean isEnabledFor(@NotNull AbstractPythonRunConfiguration applicableConfiguration, RunnerSettings runnerSettings) {
    // Null runner settings count as enabled; otherwise only runs carrying CoverageRunnerData
    // qualify.
    return runnerSettings == null || runnerSettings.getData() instanceof CoverageRunnerData;
  }

  @Override
  protected void patchCommandLine(@NotNull AbstractPythonRunConfiguration configuration,
                                  RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull String runnerId) throws ExecutionException {
    // Runs without coverage data leave the command line untouched.
    if (!(runnerSettings.getData() instanceof CoverageRunnerData)) return;
    final PyCoverageEnabledConfiguration coverageEnabledConfiguration = PyCoverageEnabledConfiguration.getFrom(configuration);
    // A coverage configuration is expected to be attached to every applicable run configuration.
    assert (coverageEnabledConfiguration != null);

    // Other runner ids get nothing further from this method, even with coverage data present.
    if ("PythonCover".equals(runnerId)) {
      final File betterPyPackage = PythonHelpersLocator.getHelpersRoot();
      final File coverageHelperFile = new File(betterPyPackage, "run_coverage.py");

      // These variables are set before the bundled-coverage check, so they are present whichever
      // coverage package ends up running.
      PyCoverageUtil.addCoverageFileEnv(cmdLine, coverageEnabledConfiguration.getCoverageFilePath());
      PyCoverageUtil.addRunCoverageEnv(cmdLine);

      if (!isUseBundledCoverage(configuration)) {
        // Checked before the command line is finished, so throwing aborts the launch with the
        // install and enable links.
        if (!isCoverageImportable(configuration.getModule(), configuration.getInterpreterPath())) {
          throw new CoverageNotImportableException(configuration.getProject(), PythonSdkType.findSdkByPath(configuration.getSdkHome()));
        }

        // The helpers root is added only when the command line already has an environment map.
        if (cmdLine.getEnvParams() != null) {
          cmdLine.getEnvParams().put(HELPERS_ROOT_ENV, betterPyPackage.getAbsolutePath());
        }
      }

      // prependAll puts the helper ahead of the script parameters, giving e.g.
      // "<helpers>/run_coverage.py run --omit=<helpers>* <script> <args>". The trailing "*" omits
      // everything under the helpers directory from the report.
      cmdLine.getParametersList().getParamsGroup("Script").getParametersList().
        prependAll(coverageHelperFile.getAbsolutePath(), "run", "--omit=" + betterPyPackage.getAbsolutePath() + "*");
    }
  }


  /**
   * The message embeds two anchors whose hrefs are INSTALL and ENABLE. hyperlinkUpdate compares
   * the clicked anchor's description with these constants to pick the action.
   */
  private static class CoverageNotImportableException extends ExecutionException implements HyperlinkListener {
    private static final String INSTALL_LINK = "INSTALL";
    private static final String ENABLE_LINK = "ENABLE";

    private final Project project;
    private Sdk sdk;

    private CoverageNotImportableException(Project project, Sdk sdk) {
      super("Coverage is not importable in this environment. " +
            "Please <a href=\"" + INSTALL_LINK + "\">install coverage.py</a> to selected interpreter or " +
            "<a href=\"" + ENABLE_LINK + "\">enable</a> 'Use bundled coverage' in Settings | Coverage");
      this.project = project;
      this.sdk = sdk;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
      // Only clicks act; other event types such as hovering are ignored.
      if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
        return;
      }

      if (INSTALL_LINK.equals(e.getDescription())) {
        installCoverage(project, sdk);
      }
      else if (ENABLE_LINK.equals(e.getDescription())) {
        enableBundledCoverage(project);
      }
    }
  }

  /**
   * Turns on the bundled coverage option for the project, so later runs skip the importability
   * check in patchCommandLine.
   */
  private static void enableBundledCoverage(Project project) {
    PyCoverageOptionsProvider optionsProvider = PyCoverageOptionsProvider.getInstance(project);
    optionsProvider.setUseBundledCoveragePy(true);
  }

  /**
   * Installs the "coverage" requirement into the given SDK through the package manager UI. The
   * listener callbacks are empty, so neither progress nor errors are handled here.
   */
  private static void installCoverage(Project project, Sdk sdk) {
    final PyPackageManagerImpl.UI ui = new PyPackageManagerImpl.UI(
      project, sdk, new PyPackageManagerImpl.UI.Listener() {
        @Override
        public void started() {
        }

        @Override
        public void finished(List<ExecutionException> exceptions) {
        }
      }
    );

    ui.install(Lists.newArrayList(new PyRequirement("coverage")), Collections.<String>emptyList());
  }


  private static boolean isUseBundledCoverage(AbstractPythonRunConfiguration configuration) {
    PyCoverageOptionsProvider optionsProvider = PyCoverageOptionsProvider.getInstance(configuration.getProject());
    return optionsProvider.isUseBundledCoveragePy();
  }

  @Override
  public void validateConfiguration(@NotNull AbstractPythonRunConfiguration configuration, boolean check) throws Exception {
  }

  /**
   * Returns false when no SDK is registered at the interpreter path. Otherwise it returns true if
   * resolving the qualified name "coverage" from the module with that SDK yields at least one
   * result.
   */
  private static boolean isCoverageImportable(Module module, String path) {
    Sdk sdk = PythonSdkType.findSdkByPath(path);
    if (sdk == null) {
      return false;
    }
    return new QualifiedNameResolverImpl("coverage")
             .fromModule(module)
             .withSdk(sdk)
             .resultsAsList()
             .size() > 0;
  }

  @Override
  protected void extendCreatedConfiguration(@NotNull AbstractPythonRunConfiguration configuration, @NotNull Location location) {
  }

  @Override
  protected void extendTemplateConfiguration(@NotNull AbstractPythonRunConfiguration configuration) {
    // assertTrue only logs on failure; the calls below still dereference the configuration.
    final PyCoverageEnabledConfiguration coverageEnabledConfiguration = PyCoverageEnabledConfiguration.getFrom(configuration);
    logger.assertTrue(coverageEnabledConfiguration != null);
    coverageEnabledConfiguration.setTrackTestFolders(true);
    coverageEnabledConfiguration.setCoverageRunner(CoverageRunner.getInstance(PyCoverageRunner.class));
  }
}
