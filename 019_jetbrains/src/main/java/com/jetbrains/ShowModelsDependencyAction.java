/*
 * Picks the diagram provider for a models dependency diagram and decides when the action is
 * enabled. getProvider checks the module from the event for an App Engine facet first, then for a
 * Django facet. It falls back to the SQLAlchemy provider when neither facet is present or no
 * module is in context, so a module with both facets gets the App Engine diagram.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.uml.core.actions.ShowDiagram;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.uml.AppEngineUmlDiagramProvider;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.uml.DjangoUmlDiagramProvider;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.sqlalchemy.uml.AlchemyUmlDiagramProvider;

public class ShowModelsDependencyAction extends ShowDiagram {

    @Override
    public DiagramProvider getProvider(final AnActionEvent e) {
        Module module = (Module)e.getData(LangDataKeys.MODULE);
        if (module != null && AppEngineFacet.isPresent(module))
            return AppEngineUmlDiagramProvider.getInstance();
        if (module != null && DjangoFacet.isPresent(module))
            return DjangoUmlDiagramProvider.getInstance();
        return AlchemyUmlDiagramProvider.getInstance();
    }

    @Override
    public void update(AnActionEvent e) {
        //enabled for any module with a Python SDK
        Module module = e.getData(LangDataKeys.MODULE);
        // Without a module in context, such as from a project-wide view, the project's Django
        // module is used instead, so the action can still be enabled for a Django project.
        if (module == null) {
            Project project = e.getData(PlatformDataKeys.PROJECT);
            if (project != null)
                module = DjangoUtil.getDjangoModule(project);
        }

        Sdk sdk = PythonSdkType.findPythonSdk(module);
        // The action is enabled only when a module was found and that module has a Python SDK.
        boolean isEnabled = module != null && sdk != null;
        e.getPresentation().setEnabled(isEnabled);
    }
}
