/*
 * Adds Django support to a Python module from the framework-support wizard. createConfigurable
 * hands this provider to a CreateProjectSettingsEditor, and onFacetCreated reads the SDK folder,
 * templates folder and template language from mySettingsHolder. That holder must already be set
 * through setSettingsHolder, or onFacetCreated fails with a NullPointerException when it records
 * the SDK. The Django project skeleton and the server run configuration are both deferred until
 * the project is initialized, while template settings are applied at once.
 */
package com.jetbrains.django.facet;

import com.intellij.execution.ExecutionException;
import com.intellij.facet.FacetManager;
import com.intellij.facet.ui.FacetBasedFrameworkSupportProvider;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportConfigurableBase;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.frameworkSupport.FrameworkVersion;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.django.model.DjangoAdmin;
import com.jetbrains.django.run.DjangoServerRunConfigurationType;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.ModuleUtil;
import com.jetbrains.python.PythonModuleTypeBase;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoFacetSupportProvider extends FacetBasedFrameworkSupportProvider<DjangoFacet> {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.django.facet.DjangoFacetSupportProvider");
  /**
   * Wizard choices shared with the settings editor; it stays null until setSettingsHolder is
   * called.
   */
  private DjangoWizardSettingsHolder mySettingsHolder;

  public DjangoFacetSupportProvider() {
    super(DjangoFacetType.getInstance());
  }


  @Override
  protected void setupConfiguration(DjangoFacet facet, ModifiableRootModel modifiableRootModel, FrameworkVersion frameworkVersion) {
  }

  @Nullable
  private static VirtualFile getContentRoot(ModifiableRootModel model) {
    return ModuleUtil.getFirstContentRoot(model);
  }

  /**
   * Offers Django support only for Python modules.
   */
  public boolean isEnabledForModuleType(@NotNull ModuleType moduleType) {
    return moduleType.equals(PythonModuleTypeBase.getInstance());
  }

  @NotNull
  @Override
  public FrameworkSupportConfigurableBase createConfigurable(@NotNull FrameworkSupportModel model) {
    return new CreateProjectSettingsEditor(this, model);
  }

  @Nullable
  static String getDjangoPath(Sdk sdk, String customSdkFolder) {
    if (customSdkFolder != null) {
      return customSdkFolder;
    }
    return DjangoUtil.getDjangoPath(sdk);
  }

  /**
   * True when the module has at least one App Engine facet; the result is passed to
   * DjangoAdmin.createProject.
   */
  private static boolean isAppEngineFacetExists(DjangoFacet facet) {
    FacetManager facetManager = FacetManager.getInstance(facet.getModule());
    final Collection<?> facets = facetManager.getFacetsByType(AppEngineFacetType.getInstance().getId());
    return facets.size() > 0;
  }

  @Override
  protected void onFacetCreated(final DjangoFacet facet, final ModifiableRootModel rootModel, FrameworkVersion version) {
    super.onFacetCreated(facet, rootModel, version);
    final Sdk sdk = rootModel.getSdk();
    // Everything below needs a Python SDK; any other SDK, or none, only shows an info message and
    // creates nothing.
    if (sdk != null && sdk.getSdkType() instanceof PythonSdkType) {
      mySettingsHolder.setSdk(sdk);

      String templatesFolderPath = mySettingsHolder.getTemplatesFolder();
      final VirtualFile contentRoot = getContentRoot(rootModel);

      // Project generation waits until the project is initialized and then runs inside a write
      // action, because it changes files under the content root. A failure is logged, not
      // rethrown.
      StartupManager.getInstance(facet.getModule().getProject()).runWhenProjectIsInitialized(() -> {
        ApplicationManager.getApplication().runWriteAction(() -> {
          try {
            DjangoAdmin.createProject(contentRoot, getDjangoPath(sdk, mySettingsHolder.getSdkFolder()), mySettingsHolder,
                                      facet.getModule(), isAppEngineFacetExists(facet));
          } catch (ExecutionException e) {
            LOG.error("Error creating Django Facet", e);
          }
        });
      });

      final Module module = rootModel.getModule();
      TemplatesService service = TemplatesService.getInstance(module);
      if (!StringUtil.isEmptyOrSpaces(templatesFolderPath)) {
        // The templates folder is looked up by name as a direct child of the content root; a name
        // that does not match is ignored silently.
        VirtualFile templatesFolder = contentRoot.findChild(templatesFolderPath);
        if (templatesFolder != null) {
          service.setTemplateFolders(templatesFolder);
        }
      }

      String templateLanguage = mySettingsHolder.getTemplateLanguage();
      // Uses "Django" as the template language when the wizard gave none.
      service.setTemplateLanguage(templateLanguage != null ? templateLanguage : "Django");

      StartupManager.getInstance(rootModel.getProject()).runWhenProjectIsInitialized(() -> {
        PyRunConfigurationFactory.getInstance().createRunConfiguration(module, DjangoServerRunConfigurationType.getInstance().getDjangoFactory());
      });
    }
    else {
      Messages.showInfoMessage(DjangoBundle.message("need-python-sdk"), DjangoBundle.message("project-create-error"));
    }
  }
  void setSettingsHolder(DjangoWizardSettingsHolder settingsHolder) {
    mySettingsHolder = settingsHolder;
  }
}
