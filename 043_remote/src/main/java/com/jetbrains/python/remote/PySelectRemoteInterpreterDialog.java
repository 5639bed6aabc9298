/*
 * Dialog that collects a remote interpreter's connection settings, interpreter path and helpers
 * path, and turns them into a Python SDK. doValidate runs quick local field checks. doOKAction
 * then tests the connection, queries the interpreter version and builds the SDK, and on any
 * failure it keeps the dialog open with an error message. Callers read the result through getSdk,
 * which uploads helpers and sets up paths, or through getEditedSdk, which does that only when the
 * host or either path changed.
 */
package com.jetbrains.python.remote;

import com.google.common.collect.Lists;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PySelectRemoteInterpreterDialog extends DialogWrapper {
  private Project myProject;
  private final PySelectRemoteInterpreterForm myInterpreterForm;
  private Sdk mySdk;
  /**
   * Used only to make the new SDK's name unique.
   */
  private Sdk[] myExistingSdks;

  public PySelectRemoteInterpreterDialog(Project project, Sdk[] existingSdks) {
    super(project, true);
    setTitle("Configure Remote Python Interpreter");

    myProject = project;

    myInterpreterForm = new PySelectRemoteInterpreterForm();
    myExistingSdks = existingSdks;

    // init() builds the content through createCenterPanel, so the form must be assigned before
    // this call.
    init();
  }

  protected JComponent createCenterPanel() {
    JPanel result = new JPanel(new BorderLayout());
    result.add(myInterpreterForm, BorderLayout.CENTER);
    return result;
  }

  /**
   * Valid only after a successful OK. It forces a helpers check that also counts matching snapshot
   * builds as outdated, and the upload comes before the SDK paths are set up.
   */
  public Sdk getSdk() {
    assert mySdk != null;
    PyRemoteTransferUtil.uploadHelpers(myProject, (PythonRemoteSdkAdditionalData)mySdk.getSdkAdditionalData(), true);
    PythonSdkType.setupSdkPaths(mySdk, myProject);
    return mySdk;
  }

  public Sdk getEditedSdk(PythonRemoteSdkAdditionalData oldData) {
    PythonRemoteSdkAdditionalData newData = (PythonRemoteSdkAdditionalData)mySdk.getSdkAdditionalData();
    // When host, interpreter path and helpers path all match the old data, the SDK is returned as
    // is with no upload; any change, or missing new data, goes through getSdk.
    if (newData != null && newData.getHost().equals(oldData.getHost())
        && newData.getInterpreterPath().equals(oldData.getInterpreterPath())
        && newData.getPyCharmHelpersPath().equals(oldData.getPyCharmHelpersPath())) {
      return mySdk;
    }
    else {
      return getSdk();
    }
  }

  /**
   * The version query may throw PyRemoteInterpreterException back to doOKAction. A name typed in
   * the form wins over the generated one, and either name is made unique against the existing
   * SDKs.
   */
  private Sdk createSdk() throws PyRemoteInterpreterException {
    PythonRemoteSdkAdditionalData data = createSdkData();
    String interpreterVersion = getInterpreterVersion(data);
    String name;
    if (myInterpreterForm.getSdkName() != null) name = myInterpreterForm.getSdkName();
    else {
      name = getInterpreterName(data, interpreterVersion);
    }
    SdkType sdkType = PythonSdkType.getInstance();
    ProjectJdkImpl sdk = new ProjectJdkImpl(SdkConfigurationUtil.createUniqueSdkName(name, Lists.newArrayList(myExistingSdks)), sdkType);

    sdk.setHomePath(data.getFullInterpreterPath());
    sdk.setVersionString(interpreterVersion);
    sdk.setSdkAdditionalData(data);
    return sdk;
  }

  @NotNull
  private String getInterpreterName(PythonRemoteSdkAdditionalData data, String version) throws PyRemoteInterpreterException {
    // For a null version and the path /usr/bin/python the result is "Remote  unknown
    // interpreter(/usr/bin/python)", because the replacement text starts with a space.
    if (version == null) version = " unknown interpreter";
    String result = "Remote " + version + "(" + data.getFullInterpreterPath() + ")";
    return result;
  }

  @Nullable
  private String getInterpreterVersion(PythonRemoteSdkAdditionalData data) throws PyRemoteInterpreterException {
    return PyRemoteSdkUtil.getInterpreterVersion(myProject, data);
  }

  private PythonRemoteSdkAdditionalData createSdkData() {
    // Builds fresh SDK data from the form on each call. The helpers path is stored through
    // setPyCharmTempFilesPath, and the connection settings come from the form's transfer config.
    PythonRemoteSdkAdditionalData data = new PythonRemoteSdkAdditionalData(myInterpreterForm.getInterpreterPath());
    data.setPyCharmTempFilesPath(myInterpreterForm.getPycharmHelpersPath());
    PyRemoteSdkUtil.initRemoteSdkData(data, myInterpreterForm.getCurrentState().getFileTransferConfig());
    return data;
  }

  @Override
  protected void doOKAction() {
    // The slower check, a real connection test, runs only on OK; super.doOKAction, which closes
    // the dialog, is reached only after the SDK was built.
    String validation = validateInterpreterForm();
    if (validation != null) {
      validationFailed(validation);
      return;
    }

    try {
      mySdk = createSdk();
    }
    catch (PyRemoteInterpreterException e) {
      // Cleared so that a failed attempt does not leave an SDK from an earlier attempt in place.
      mySdk = null;
      validationFailed(e.getMessage());
      return;
    }

    super.doOKAction();
  }

  public void setSdkName(String name) {
    myInterpreterForm.setSdkName(name);
  }

  private static void validationFailed(String validation) {
    // A null or empty message, such as one from an exception without a message, falls back to a
    // generic text.
    if (StringUtil.isEmpty(validation)) {
      validation = "Communication error";
    }
    Messages.showErrorDialog(validation, "Can't Add Python SDK");
  }

  @Nullable
  private String fastValidateForm() {
    // Local checks only: the connection fields come first, then the interpreter and helpers paths,
    // and the first problem found is returned.
    String validation = myInterpreterForm.validateConnection();
    if (validation != null) {
      return validation;
    }

    if (StringUtil.isEmpty(myInterpreterForm.getInterpreterPath())) {
      return "Specify Python interpreter path";
    }

    if (StringUtil.isEmpty(myInterpreterForm.getPycharmHelpersPath())) {
      return "Specify path for PyCharm helpers";
    }


    return null;
  }

  @Nullable
  private String validateInterpreterForm() {
    // Returns null on success, a fixed message when the test fails, or the exception's message,
    // which may be null and is then replaced in validationFailed.
    try {
      return PyRemoteSdkUtil.testConnection(myProject, createSdkData(), "Connecting to remote host")
             ? null
             : "Can't connect to remote host";
    }
    catch (FileSystemException e) {
      return e.getMessage();
    }
  }

  @Override
  protected ValidationInfo doValidate() {
    String validation = fastValidateForm();
    if (validation != null) {
      return new ValidationInfo(validation);
    }
    return null;
  }

  public void init(PythonRemoteSdkAdditionalData data) {
    // Fills the form from existing SDK data so it can be edited.
    myInterpreterForm.init(data);
  }
}
