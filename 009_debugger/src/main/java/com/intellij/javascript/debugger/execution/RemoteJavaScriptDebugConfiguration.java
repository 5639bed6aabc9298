/*
 * A run configuration that owns one settings object holding the page URL, the browser and the list
 * of mappings from local paths to remote URLs. Its editor is a RemoteJavaScriptDebugSettingsEditor
 * for the same project. getSettings returns that object itself, so editors and callers change the
 * configuration through it.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * "JavaScript Debug (remote)": debugs the scripts of a page served from elsewhere; its mappings say which URL each
 * local file or folder is served under.
 */
public class RemoteJavaScriptDebugConfiguration extends RunConfigurationBase {
  private final JSRemoteDebuggerConfigurationSettings mySettings = new JSRemoteDebuggerConfigurationSettings();

  public RemoteJavaScriptDebugConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public JSRemoteDebuggerConfigurationSettings getSettings() {
    return mySettings;
  }

  public SettingsEditor<RemoteJavaScriptDebugConfiguration> getConfigurationEditor() {
    return new RemoteJavaScriptDebugSettingsEditor(getProject());
  }

  public static class JSRemoteDebuggerConfigurationSettings {
    /**
     * No page URL is set until setFileUrl is called, so getFileUrl returns null before then.
     */
    private String myFileUrl;
    /**
     * A new configuration uses Firefox until another browser is set.
     */
    private BrowserFamily myBrowser = BrowserFamily.FIREFOX;
    private List<RemoteUrlMappingBean> myMappings = new ArrayList<RemoteUrlMappingBean>();

    public String getFileUrl() {
      return myFileUrl;
    }

    public void setFileUrl(String fileUrl) {
      myFileUrl = fileUrl;
    }

    public BrowserFamily getBrowser() {
      return myBrowser;
    }

    public void setBrowser(BrowserFamily browser) {
      myBrowser = browser;
    }

    public List<RemoteUrlMappingBean> getMappings() {
      return myMappings;
    }

    /**
     * The list passed in is kept as it is, not copied, so later changes to it show up in the
     * settings.
     */
    public void setMappings(List<RemoteUrlMappingBean> mappings) {
      myMappings = mappings;
    }
  }

  /** A local file or folder and the URL it is served under. */
  public static class RemoteUrlMappingBean {
    private String myLocalFilePath;
    private String myRemoteUrl;

    /**
     * The no-argument constructor leaves both fields null, and no setters are shown to fill them
     * later.
     */
    public RemoteUrlMappingBean() {
    }

    public RemoteUrlMappingBean(String localFilePath, String remoteUrl) {
      myLocalFilePath = localFilePath;
      myRemoteUrl = remoteUrl;
    }

    public String getLocalFilePath() {
      return myLocalFilePath;
    }

    public String getRemoteUrl() {
      return myRemoteUrl;
    }
  }
}
