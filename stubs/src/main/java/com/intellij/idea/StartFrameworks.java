// Stand-in for the IDE host: the Add Framework Support dialog and the framework detection, as the start reaches them.
package com.intellij.idea;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.framework.detection.FacetBasedFrameworkDetector;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportProviderBase;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

final class StartFrameworks {
  private StartFrameworks() {
  }

  /**
   * The registered framework (com.intellij.frameworkSupport) whose provider class has that short name, or false: its options
   * (as the dialog shows them, left as they are) add the framework to the project's first module.
   */
  static boolean addSupport(Project project, String[] command, PrintStream out) {
    for (Registry.Entry entry : Registry.entries("com.intellij.frameworkSupport")) {
      if (entry.instance instanceof FrameworkSupportProviderBase provider && provider.getClass().getSimpleName().equals(command[1])) {
        Module module = ModuleManager.getInstance(project).getModules()[0];
        FrameworkSupportModel model = () -> project;
        FrameworkSupportConfigurableBase configurable = provider.createConfigurable(model);
        ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
        com.intellij.openapi.application.ApplicationManager.getApplication().invokeAndWait(() -> configurable.addSupport(module, rootModel));
        rootModel.commit();
        out.println("added framework support " + command[1] + " to module " + module.getName() + "; facets: " + facets(module));
        return true;
      }
    }
    return false;
  }

  /**
   * The registered module builder (com.intellij.moduleBuilder) whose class has that short name, or false: the new-module
   * wizard's steps (their options as the wizard shows them, left as they are) are committed on the project's first module.
   */
  static boolean makeModule(Project project, String[] command, PrintStream out) {
    for (Registry.Entry entry : Registry.entries("com.intellij.moduleBuilder")) {
      if (entry.instance instanceof ModuleBuilder builder && builder.getClass().getSimpleName().equals(command[1])) {
        Module module = ModuleManager.getInstance(project).getModules()[0];
        WizardContext context = new WizardContext(project);
        List<ModuleWizardStep> steps = new ArrayList<>();
        ModuleWizardStep options = builder.getCustomOptionsStep(context, project);
        if (options != null) steps.add(options);
        steps.addAll(Arrays.asList(builder.createWizardSteps(context, new ModulesProvider() {})));
        for (ModuleWizardStep step : steps) step.updateDataModel();
        ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
        com.intellij.openapi.application.ApplicationManager.getApplication().invokeAndWait(() -> builder.setupRootModel(module, rootModel));
        rootModel.commit();
        out.println("made module " + module.getName() + " with " + builder.getPresentableName() + " (group " + builder.getParentGroup() +
                    "); facets: " + facets(module));
        return true;
      }
    }
    return false;
  }

  /** The registered detectors (com.intellij.framework.detector) add the facets of the frameworks they find in each module. */
  static void detect(Project project, PrintStream out) {
    for (Registry.Entry entry : Registry.entries("com.intellij.framework.detector")) {
      if (!(entry.instance instanceof FacetBasedFrameworkDetector<?, ?> detector)) continue;
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        Facet facet = detector.detect(module);
        if (facet != null) out.println("  framework detected: " + detector.getDetectorId() + " in module " + module.getName() + ": facet " + facet.getName());
      }
    }
  }

  private static String facets(Module module) {
    return Arrays.stream(FacetManager.getInstance(module).getAllFacets()).map(Facet::getName).collect(Collectors.joining(", "));
  }
}
