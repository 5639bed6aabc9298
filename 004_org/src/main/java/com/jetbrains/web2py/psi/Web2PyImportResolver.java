/*
 * Web2PyImportResolver resolves import names against a web2py modules folder. In a web2py app
 * project that folder sits in the base directory. In a web2py project it is found by walking up
 * from the importing file to its application folder. The name is looked up first as a .py file and
 * then as a directory.
 */
package com.jetbrains.web2py.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.impl.PyImportResolver;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.web2py.Web2PyUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyImportResolver implements PyImportResolver {
    @Override
    @Nullable
    public PsiElement resolveImportReference(@NotNull QualifiedName name,
                                             @NotNull PyQualifiedNameResolveContext context,
                                             boolean withRoots) {
        final Project project = context.getProject();
        final String nameString = name.toString();
        // It stays null when the project is neither kind, and then the method returns null.
        VirtualFile modules = null;
        if (Web2PyUtils.isWeb2PyApp(project)) {
            // The app check runs first, so a project that passes both checks uses the modules
            // folder of the base directory.
            modules = project.getBaseDir().findChild("modules");
        }
        else if (Web2PyUtils.isWeb2PyProject(project)) {
            PsiFileSystemItem file = context.getFootholdFile();
            // Without a foothold file there is nowhere to start the walk.
            if (file == null)
                return null;
            // The parent is cast to a directory. If it is null, the loop is skipped and the
            // foothold itself is searched for modules.
            PsiDirectory parent = (PsiDirectory)file.getParent();
            // The walk climbs until parent is the base directory or a folder named applications,
            // and leaves file as the item just below it. Take
            // base/applications/blog/controllers/x.py. The loop steps file to controllers and then
            // to blog, stops at parent applications, and so looks for modules inside blog.
            while (parent != null) {
                if (Comparing.equal(parent.getVirtualFile(), project.getBaseDir()) || parent.getName().equals("applications")) {
                    break;
                }
                file = parent;
                parent = parent.getParent();
            }
            VirtualFile f = file.getVirtualFile();
            if (f != null) {
                modules = f.findChild("modules");
            }
        }

        if (modules != null) {
            // A file match is returned before any directory match, so a module file wins over a
            // package folder of the same name.
            VirtualFile f = modules.findFileByRelativePath(nameString + ".py");
            if (f != null) {
                return PsiManager.getInstance(project).findFile(f);
            }
            f = modules.findFileByRelativePath(nameString);
            if (f != null) {
                return PsiManager.getInstance(project).findDirectory(f);
            }
        }
        return null;
    }
}
