/*
 * Puts a "Goto template" gutter marker on Pyramid view functions whose view_config decorator names
 * a renderer template that can be found. For each decorator matching view_config or
 * view.view_config, the renderer value is looked up first under a folder named after the project
 * in the base directory. If that fails, it is looked up in each template folder of the function's
 * module. A resolved file yields a marker that navigates to that single template.
 */
package com.jetbrains.pyramid.annotator;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ConstantFunction;
import com.jetbrains.pyramid.project.PyramidUtils;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.pyramid.PyramidNames.VIEW;
import static com.jetbrains.pyramid.PyramidNames.VIEW_CONFIG;

public class PyramidViewLineMarkerProvider extends RelatedItemLineMarkerProvider {
    @Override
    protected void collectNavigationMarkers(@NotNull PsiElement element, Collection<? super RelatedItemLineMarkerInfo<?>> result) {
        collectLineMarkersForElement(result, element);
    }

    public static void collectLineMarkersForElement(Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiElement e) {
        // Only PyFunction elements in Pyramid projects are considered, and a function without a
        // decorator list returns at once.
        if (!(e instanceof PyFunction)) return;
        if (!PyramidUtils.isPyramidProject(e)) return;
        final PyFunction function = (PyFunction)e;
        PyDecoratorList decoratorList = function.getDecoratorList();
        if (decoratorList == null) return;

        for (PyDecorator decorator : decoratorList.getDecorators()) {
            QualifiedName qualifiedName = decorator.getQualifiedName();
            if (qualifiedName == null) continue;
            // Accepts the decorator written either as view_config or as view.view_config, compared
            // component by component through QualifiedName.matches.
            if (qualifiedName.matches(VIEW_CONFIG) || qualifiedName.matches(VIEW, VIEW_CONFIG)) {
                // The renderer is taken from positional index 1 or the renderer keyword, and only
                // when it is a string literal. A matching decorator without one ends the whole
                // method, so later decorators are not examined.
                PyStringLiteralExpression argument = decorator.getArgument(1, "renderer", PyStringLiteralExpression.class);
                if (argument == null) return;
                Project project = e.getProject();
                String filePath = argument.getStringValue();
                // First lookup: base directory, then project name, then the renderer value.
                // Project "shop" with renderer "templates/home.pt" looks for
                // shop/templates/home.pt under the base directory.
                VirtualFile virtualFile = project.getBaseDir().findFileByRelativePath(project.getName() + File.separator + filePath);
                if (virtualFile == null) {
                    // fall back to the module's template folders
                    Module module = ModuleUtilCore.findModuleForPsiElement(e);
                    TemplatesService templatesService = TemplatesService.getInstance(module);
                    // Template folders are tried in the service's order, and the first one
                    // containing the relative path wins.
                    for (VirtualFile folder : templatesService.getTemplateFolders()) {
                        virtualFile = folder.findFileByRelativePath(filePath);
                        if (virtualFile != null) {
                            break;
                        }
                    }
                }
                // An unresolved template also ends the method instead of moving on to the next
                // decorator.
                if (virtualFile == null) return;

                PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
                if (file == null) return;

                final String msg = "Goto template";
                // The marker spans the whole function and uses the HTML file-type icon with the
                // "Goto template" tooltip. The gutter click and the related-items list both lead
                // to the one resolved file.
                RelatedItemLineMarkerInfo<PyFunction> info = new RelatedItemLineMarkerInfo<PyFunction>(
                        function,
                        function.getTextRange(),
                        AllIcons.FileTypes.Html, 6,
                        new ConstantFunction<PyFunction, String>(msg),
                        new DefaultGutterIconNavigationHandler(Lists.newArrayList(file), msg),
                        GutterIconRenderer.Alignment.RIGHT,
                        GotoRelatedItem.createItems(Lists.newArrayList(file), "Views")
                );
                // Added inside the loop, so each matching decorator handled before any early
                // return contributes its own marker.
                result.add(info);
            }
        }
    }

}
