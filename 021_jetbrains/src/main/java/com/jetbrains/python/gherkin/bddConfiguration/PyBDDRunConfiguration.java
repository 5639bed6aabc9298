package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A run of BDD (Gherkin) tests: what to run (feature files or folders), the scenarios to run of them (all when none),
 * the runner's additional arguments and the working folder; {@link PyBDDTestCommandLineState} hands them to the
 * framework's runner script. Kept in the element as options, one per path and scenario.
 */
public abstract class PyBDDRunConfiguration<T extends PyBDDRunConfiguration<T>> extends AbstractPythonRunConfiguration<T> {
  private static final String WHAT_TO_RUN_KEY = "whatToRun";
  private static final String SCENARIO_KEY = "scenario";
  private static final String ADDITIONAL_ARGUMENTS_KEY = "additionalArguments";
  private static final String WORKING_DIRECTORY_KEY = "workingDirectory";
  private final List<String> myWhatRun = new ArrayList<>();
  private final List<String> myScenarios = new ArrayList<>();
  private String myAdditionalArguments = "";
  private String myWorkingDirectory;

  protected PyBDDRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(name, new RunConfigurationModule(project), factory);
  }

  public void setWhatRun(@NotNull List<String> whatRun) {
    myWhatRun.clear();
    myWhatRun.addAll(whatRun);
  }

  /** The feature files and folders to run; the working folder when none is set. */
  @NotNull
  public List<String> getWhatRunSafe() {
    return myWhatRun.isEmpty() ? Collections.singletonList(getWorkingDirectorySafe()) : Collections.unmodifiableList(myWhatRun);
  }

  public void setScenarios(@NotNull List<String> scenarios) {
    myScenarios.clear();
    myScenarios.addAll(scenarios);
  }

  /** The names of the scenarios to run (empty: all of them). */
  @NotNull
  public List<String> getScenariosAsString() {
    return Collections.unmodifiableList(myScenarios);
  }

  @NotNull
  public String getAdditionalArguments() {
    return myAdditionalArguments;
  }

  public void setAdditionalArguments(@NotNull String additionalArguments) {
    myAdditionalArguments = additionalArguments;
  }

  @Override
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void setWorkingDirectory(String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  /** The working folder, else the project's folder. */
  @NotNull
  public String getWorkingDirectorySafe() {
    return StringUtil.isEmptyOrSpaces(myWorkingDirectory) ? getProject().getBasePath() : myWorkingDirectory;
  }

  @Override
  public SettingsEditor<T> getConfigurationEditor() {
    return null;
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    myWhatRun.clear();
    myScenarios.clear();
    for (Object child : element.getChildren("option")) {
      Element option = (Element)child;
      String value = option.getAttributeValue("value");
      if (value == null) continue;
      if (WHAT_TO_RUN_KEY.equals(option.getAttributeValue("name"))) myWhatRun.add(value);
      if (SCENARIO_KEY.equals(option.getAttributeValue("name"))) myScenarios.add(value);
    }
    myAdditionalArguments = StringUtil.notNullize(JDOMExternalizerUtil.readField(element, ADDITIONAL_ARGUMENTS_KEY));
    myWorkingDirectory = JDOMExternalizerUtil.readField(element, WORKING_DIRECTORY_KEY);
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);
    for (String path : myWhatRun) JDOMExternalizerUtil.writeField(element, WHAT_TO_RUN_KEY, path);
    for (String scenario : myScenarios) JDOMExternalizerUtil.writeField(element, SCENARIO_KEY, scenario);
    JDOMExternalizerUtil.writeField(element, ADDITIONAL_ARGUMENTS_KEY, myAdditionalArguments);
    JDOMExternalizerUtil.writeField(element, WORKING_DIRECTORY_KEY, myWorkingDirectory);
  }
}
