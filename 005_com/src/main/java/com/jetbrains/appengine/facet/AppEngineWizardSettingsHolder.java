/*
 * Holds the values collected for a new App Engine project on top of the generic Python project
 * settings: application id, SDK folder, templates folder, Django project and app names, and Python
 * runtime. The SDK folder is also kept as an application-wide property. The constructor seeds the
 * instance from the stored or auto-detected default, and setting the folder writes a non-blank
 * value back, so the next holder starts from it.
 */
package com.jetbrains.appengine.facet;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.newProject.PyNewProjectSettings;
import com.jetbrains.python.sdk.WinPythonSdkFlavor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppEngineWizardSettingsHolder extends PyNewProjectSettings {
  private static final String APP_ENGINE_SDK_PATH_KEY = "python.app.engine.sdk.path";

  private String myApplicationId;
  private String myAppEngineSdkFolder;
  private String myTemplatesFolder;
  private String myDjangoProjectName;
  private String myDjangoAppName;
  /**
   * Runtime name used until setPythonRuntime changes it.
   */
  private String myPythonRuntime = "python";

  public AppEngineWizardSettingsHolder() {
    myAppEngineSdkFolder = getDefaultAppEngineSdkFolder();
  }

  public static String getDefaultAppEngineSdkFolder() {
    PropertiesComponent propertiesComponent = PropertiesComponent.getInstance();
    // When nothing is stored yet, the detected folder (possibly the empty string) is stored first
    // and then read back through the same key.
    if (!propertiesComponent.isValueSet(APP_ENGINE_SDK_PATH_KEY)) {
      String detectedFolder = detectDefaultSdkFolder();
      propertiesComponent.setValue(APP_ENGINE_SDK_PATH_KEY, detectedFolder);
    }
    return propertiesComponent.getValue(APP_ENGINE_SDK_PATH_KEY);
  }

  /**
   * Probes per platform. On macOS a fixed install folder is accepted only if AppEngineUtil
   * recognises it as an SDK. On Windows it uses the folder of the first dev_appserver.py that
   * WinPythonSdkFlavor.findInPath finds; for example, C:\sdk\dev_appserver.py gives C:\sdk.
   * Otherwise it returns the empty string.
   */
  private static String detectDefaultSdkFolder() {
    if (SystemInfo.isMac) {
      String appEngineSdkFolder = "/usr/local/google_appengine";
      if (AppEngineUtil.isAppEngineSdkFolder(appEngineSdkFolder)) {
        return appEngineSdkFolder;
      }
    }
    if (SystemInfo.isWindows) {
      List<String> result = new ArrayList<String>();
      WinPythonSdkFlavor.findInPath(result, "dev_appserver.py");
      if (!result.isEmpty()) {
        return new File(result.get(0)).getParent();
      }
    }
    return "";
  }

  public String getApplicationId() {
    return myApplicationId;
  }

  public void setApplicationId(String applicationId) {
    myApplicationId = applicationId;
  }

  public String getAppEngineSdkFolder() {
    return myAppEngineSdkFolder;
  }

  public void setAppEngineSdkFolder(String appEngineSdkFolder) {
    myAppEngineSdkFolder = appEngineSdkFolder;
    // Keeps the shared default in step with the chosen folder, so later wizards start from it.
    setDefaultAppEngineSdkFolder(appEngineSdkFolder);
  }

  public static void setDefaultAppEngineSdkFolder(String newValue) {
    // Blank or whitespace-only input leaves the stored default unchanged, even though
    // setAppEngineSdkFolder still stores it in the instance field.
    if (!StringUtil.isEmptyOrSpaces(newValue)) {
      PropertiesComponent.getInstance().setValue(APP_ENGINE_SDK_PATH_KEY, newValue);
    }
  }

  @NotNull
  public String getTemplatesFolder() {
    return myTemplatesFolder;
  }

  public void setTemplatesFolder(String templatesFolder) {
    myTemplatesFolder = templatesFolder;
  }

  public String getDjangoProjectName() {
    return myDjangoProjectName;
  }

  public void setDjangoProjectName(String djangoProjectName) {
    myDjangoProjectName = djangoProjectName;
  }

  public String getDjangoAppName() {
    return myDjangoAppName;
  }

  public void setDjangoAppName(String djangoAppName) {
    myDjangoAppName = djangoAppName;
  }

  public String getPythonRuntime() {
    return myPythonRuntime;
  }

  public void setPythonRuntime(final String pythonRuntime) {
    myPythonRuntime = pythonRuntime;
  }
}
