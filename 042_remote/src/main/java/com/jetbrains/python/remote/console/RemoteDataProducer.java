/*
 * Resolves the remote connection an SSH console should use and hands its RemoteSdkData to a
 * consumer supplied by the caller. The builder-style setters (withActionEvent, or withProject and
 * withModule) must fill the project, module and event fields first. produceRemoteData then tries
 * the stored connection kind through getRemoteConnector, which either looks up a deployment server
 * by id or takes the Python interpreter of the current module or project. When that gives no
 * connector or no data, selectConnectionInPopup lists the available connectors and later feeds the
 * chosen one's data to the same consumer on the Swing event queue.
 */
package com.jetbrains.python.remote.console;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.remotesdk.RemoteSdkData;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.remotesdk.RemoteConnectionType;
import com.jetbrains.plugins.remotesdk.RemoteConnector;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.python.sdk.PythonSdkType;

import java.awt.MouseInfo;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteDataProducer {

  /**
   * Title of the warning dialogs shown when no usable connection is found.
   */
  public static final String NO_HOST_TO_CONNECT = "No Host To Connect";

  private Project myProject;

  private Module myModule;

  /**
   * Set only by withActionEvent; its input event decides where the popup appears.
   */
  private AnActionEvent myActionEvent;

  public RemoteDataProducer withProject(@NotNull Project project) {
    myProject = project;
    return this;
  }

  public RemoteDataProducer withModule(@Nullable Module module) {
    myModule = module;
    return this;
  }

  /**
   * Takes the project and module from the event's data context, overwriting values set earlier by
   * withProject or withModule, so the order of calls matters.
   */
  public RemoteDataProducer withActionEvent(@NotNull AnActionEvent event) {
    myActionEvent = event;
    myProject = event.getData(PlatformDataKeys.PROJECT);
    myModule = event.getData(LangDataKeys.MODULE);
    return this;
  }

  /**
   * Returns null when type is null, when no deployment server has the id, or when no SDK is found.
   * For a local interpreter it also shows a warning before returning null. Example: DEFAULT_SDK
   * with a module whose Python SDK has non-remote additional data gives the warning and then null.
   */
  @Nullable
  public RemoteConnector getRemoteConnector(@Nullable RemoteConnectionType type, @Nullable final String id) {
    if (type == RemoteConnectionType.DEPLOYMENT_SERVER) {
      final WebServerConfig config = findDeploymentServerById(id);
      if (config != null) {
        return new WebServerConnector(config);
      }
    }
    else if (type == RemoteConnectionType.DEFAULT_SDK) {
      SdkAdditionalData data = getCurrentSdkAdditionalData(myProject, myModule);
      if (data != null) {
        if (data instanceof RemoteSdkData) {
          return new RemoteSdkConnector((RemoteSdkData)data);
        }
        Messages.showWarningDialog(myProject, "Current project interpreter is not remote", NO_HOST_TO_CONNECT);
      }
    }
    return null;
  }

  @Nullable
  private static WebServerConfig findDeploymentServerById(@NotNull final String name) {
    for (WebServerConfig config : RemoteSdkUtil.getSftpServerList()) {
      if (name.equals(config.getId())) {
        return config;
      }
    }
    return null;
  }

  /**
   * The consumer is called directly here when the stored connection resolves to data; otherwise it
   * is called only if the user picks an entry in the popup.
   */
  public void produceRemoteData(@Nullable RemoteConnectionType type, @Nullable final String id, final Consumer<RemoteSdkData> consumer) {
    final RemoteConnector connector = getRemoteConnector(type, id);
    if (connector != null) {
      RemoteSdkData data = connector.getRemoteSdkData();
      if (data != null) {
        consumer.consume(data);
        return;
      }
    }
    selectConnectionInPopup(consumer);
  }

  /**
   * When no connector exists at all, a warning is shown instead of a popup.
   */
  public void selectConnectionInPopup(final Consumer<RemoteSdkData> consumer) {
    final List<RemoteConnector> connectors = RemoteConnectionUtil.getUniqueRemoteConnectors();
    if (connectors.isEmpty()) {
      Messages.showWarningDialog(myProject, "Please specify SFTP server in Deployment settings or add Python remote interpreter",
                                 NO_HOST_TO_CONNECT);
    }
    else {
      final ListPopupStep sdkHomesStep =
        new BaseListPopupStep<RemoteConnector>("Select host to connect", connectors) {
          @NotNull
          @Override
          public String getTextFor(RemoteConnector value) {
            return value.getName();
          }

          @Override
          public PopupStep onChosen(final RemoteConnector selected, boolean finalChoice) {
            // invokeLater runs the consumer on a later event, after onChosen has returned
            // FINAL_CHOICE to the popup.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                consumer.consume(selected.getRemoteSdkData());
              }
            });
            return FINAL_CHOICE;
          }
        };
      ListPopup popup = JBPopupFactory.getInstance().createListPopup(sdkHomesStep);
      if (myProject != null) {
        // A keyboard-triggered action centres the popup on the focus; otherwise the popup opens at
        // the mouse pointer relative to the project's frame.
        if (myActionEvent != null && myActionEvent.getInputEvent() instanceof KeyEvent) {
          popup.showInFocusCenter();
        } else {
          popup.showInScreenCoordinates(WindowManager.getInstance().getIdeFrame(myProject).getComponent(),
                                      MouseInfo.getPointerInfo().getLocation());
        }
      }
      else {
        popup.showInFocusCenter();
      }
    }
  }

  @Nullable
  private static SdkAdditionalData getCurrentSdkAdditionalData(final Project project, final Module contextModule) {
    final Sdk sdk = findCurrentSdk(project, contextModule).first;
    if (sdk != null) {
      return sdk.getSdkAdditionalData();
    }
    return null;
  }

  /**
   * Prefers the Python SDK of the context module; if that module has none, takes the first project
   * module that has one. When no module has a Python SDK the SDK is null, and the module stays the
   * context module, or null if there was none.
   */
  @NotNull
  private static Pair<Sdk, Module> findCurrentSdk(@NotNull final Project project, @Nullable final Module contextModule) {
    Sdk sdk = null;
    Module module = null;
    if (contextModule != null) {
      module = contextModule;
      sdk = PythonSdkType.findPythonSdk(contextModule);
    }
    if (sdk == null) {
      for (Module m : ModuleManager.getInstance(project).getModules()) {
        if (PythonSdkType.findPythonSdk(m) != null) {
          sdk = PythonSdkType.findPythonSdk(m);
          if (sdk != null) {
            module = m;
            break;
          }
        }
      }
    }
    return Pair.create(sdk, module);
  }

}
