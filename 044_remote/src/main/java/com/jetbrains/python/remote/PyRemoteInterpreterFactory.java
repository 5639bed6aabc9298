/*
 * Builds ProjectJdkImpl SDKs of the Python type whose home path is the data's SDK id and whose
 * additional data is the data itself. createRemoteSdk first fetches the interpreter's version,
 * which may throw RemoteSdkException, and uses it in the default name. createUnfinished skips that
 * step and uses a fixed name. Both go through create, which makes the name distinct from the
 * existing SDKs' names.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.sdk.PythonSdkType;

import java.awt.Component;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the SDKs of remote Python interpreters: named after the interpreter's version and address, with the address
 * as the home path.
 */
public class PyRemoteInterpreterFactory {
  public static final String DEFAULT_UNFINISHED_NAME = "Remote Python";

  @NotNull
  public Sdk createRemoteSdk(@Nullable Project project, @NotNull PyRemoteSdkAdditionalData data, @Nullable String suggestedName,
                             Collection<Sdk> existingSdks) throws RemoteSdkException {
    final String version = PyRemoteInterpreterUtil.getInterpreterVersion(project, data);
    // A suggested name is used as given; otherwise version V and id X give "Remote V (X)".
    final String name = suggestedName != null ? suggestedName : "Remote " + version + " (" + generateSdkHomePath(data) + ")";
    final ProjectJdkImpl sdk = create(name, data, existingSdks);
    // Only this path sets a version, so an unfinished SDK has none.
    sdk.setVersionString(version);
    return sdk;
  }

  public String generateSdkHomePath(@NotNull PyRemoteSdkAdditionalData data) {
    return data.getSdkId();
  }

  /** An SDK whose interpreter couldn't be reached yet (no version). */
  public Sdk createUnfinished(PyRemoteSdkAdditionalData data, Collection<Sdk> existingSdks) {
    return create(getDefaultUnfinishedName(), data, existingSdks);
  }

  public String getDefaultUnfinishedName() {
    return DEFAULT_UNFINISHED_NAME;
  }

  @NotNull
  public String sdkName() {
    return "Python";
  }

  public boolean canSaveUnfinished() {
    return true;
  }

  public void initSdk(@NotNull Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent) {
    PythonSdkType.setupSdkPaths(sdk, project);
  }

  @NotNull
  private ProjectJdkImpl create(String name, PyRemoteSdkAdditionalData data, Collection<Sdk> existingSdks) {
    // SdkConfigurationUtil alters the name when an existing SDK already uses it.
    final ProjectJdkImpl sdk = new ProjectJdkImpl(SdkConfigurationUtil.createUniqueSdkName(name, existingSdks), PythonSdkType.getInstance());
    sdk.setHomePath(generateSdkHomePath(data));
    sdk.setSdkAdditionalData(data);
    return sdk;
  }
}
