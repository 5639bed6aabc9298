/*
 * Settings page for the SSH terminal, with id sshConsole. It builds an SshConsoleSettingsPanel
 * over the project's SshConsoleOptionsProvider and forwards the modified, apply and reset calls to
 * that panel.
 */
package com.jetbrains.python.remote.console;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class SshConsoleOptionsConfigurable implements SearchableConfigurable, Configurable.NoScroll, Disposable {
  public static final String CONSOLE_SETTINGS_HELP_REFERENCE = "reference.settings.ssh.terminal";

	private SshConsoleSettingsPanel myPanel;
	private final SshConsoleOptionsProvider myOptionsProvider;
  private Project myProject;

  public SshConsoleOptionsConfigurable(final Project project) {
    myOptionsProvider = SshConsoleOptionsProvider.getInstance(project);
    myProject = project;
	}

	@NotNull
	public String getId() {
    return "sshConsole";
  }

	@Override
	public Runnable enableSearch(final String option) {
		return null;
	}

	@Nls
	public String getDisplayName() {
		return "SSH Terminal";
	}

  public String getHelpTopic() {
    return CONSOLE_SETTINGS_HELP_REFERENCE;
  }

	/**
	 * Each call replaces any earlier panel. isModified, apply and reset depend on this method
	 * having run, because myPanel is set only here.
	 */
	public JComponent createComponent() {
    myPanel = new SshConsoleSettingsPanel(this);
		return myPanel.createPanel(myOptionsProvider);
	}

	public boolean isModified() {
		return myPanel.isModified();
	}

	public void apply() throws ConfigurationException {
		myPanel.apply();
	}

	public void reset() {
		myPanel.reset();
	}

	/**
	 * Disposer.dispose invokes dispose below, which drops the panel reference; the panel itself is
	 * created with this configurable as its argument.
	 */
	public void disposeUIResources() {
    Disposer.dispose(this);
	}

  public void dispose() {
    myPanel = null;
  }

}
