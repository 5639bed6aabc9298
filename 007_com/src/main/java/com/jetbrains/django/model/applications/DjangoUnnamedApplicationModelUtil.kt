package com.jetbrains.django.model.applications

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.jetbrains.django.model.modelApi.DjangoModelApi
import com.jetbrains.python.psi.types.TypeEvalContext
import java.nio.file.Path
import java.nio.file.Paths
import org.jetbrains.annotations.ApiStatus

object DjangoUnnamedApplicationModelUtil {

    /**
     * Create an unnamed application model for a given file.
     * It finds application root starting from the file and going upwards.
     */
    fun createFromFileInsideApp(
        psiFile: PsiFile,
        installedApps: List<DjangoApplicationModel> = emptyList(),
    ): DjangoUnnamedApplicationModel? {
        // A set keeps the membership test cheap while walking up the directory tree.
        val installedAppsVirtualFilesSet = installedApps.map { it.applicationRootFolder.virtualFile }.toSet()
        var currentDirectory = psiFile.parent

        // find the first directory that prevents from looking for the app root further
        while (currentDirectory != null && !(hasAppConfigFile(currentDirectory) || currentDirectory.virtualFile in installedAppsVirtualFilesSet)) {
            currentDirectory = currentDirectory.parent
        }

        // Walking past the top directory without a match means the file is not inside any app.
        if (currentDirectory == null) return null
        // return if python module with the file not found
        val module = ModuleUtilCore.findModuleForPsiElement(psiFile) ?: return null
        return DjangoUnnamedApplicationModel(currentDirectory, module)
    }

    private fun hasAppConfigFile(psiDirectory: PsiDirectory): Boolean {
        return DjangoAppConfigClassUtil.getAppConfigFileFromApplicationRootFolder(psiDirectory) != null
    }

    /**
     * Finds installed applications used in the $moduleWithDjango module.
     */
    @ApiStatus.Internal
    suspend fun collectInstalledAppsInProject(moduleWithDjango: Module): List<DjangoApplicationModel> {
        val psiManager = PsiManager.getInstance(moduleWithDjango.project)
        // Runs as a read action in smart mode; applications whose root folder is outside the
        // project are dropped.
        return smartReadAction(moduleWithDjango.project) {
            val applications = DjangoModelApi.create(moduleWithDjango).successOrNull?.applications
            // installed apps
            applications.orEmpty().filter { psiManager.isInProject(it.applicationRootFolder) }
        }
    }

    @ApiStatus.Internal
    @RequiresReadLock
    fun collectInstalledAppsInProjectSync(moduleWithDjango: Module): List<DjangoApplicationModel> {
        val psiManager = PsiManager.getInstance(moduleWithDjango.project)
        val applications = DjangoModelApi.create(moduleWithDjango).successOrNull?.applications
        // installed apps
        return applications.orEmpty().filter { psiManager.isInProject(it.applicationRootFolder) }
    }

    /**
     * Returns path to the file relative to the [djangoRoot].
     * Works as [VfsUtilCore.getRelativePath] + converting to [Path], but it returns `null`
     * if [psiFile] is not inside [djangoRoot]
     */
    fun evaluateRelativePathFromAppRoot(psiFile: PsiFile, djangoRoot: PsiDirectory): Path? {
        val virtualFile = psiFile.virtualFile ?: return null
        val relativePath = VfsUtilCore.getRelativePath(virtualFile, djangoRoot.virtualFile) ?: return null
        val path = Paths.get(relativePath)
        if (path.nameCount <= 0) {
            return null
        }
        return path
    }

    fun DjangoUnnamedApplicationModel.transformToApplicationModel(): DjangoApplicationModel {
        val typeEvalContext = TypeEvalContext.codeInsightFallback(applicationRootFolder.project)
        // Without an AppConfig class, the config is built from the folder name used as a qualified
        // name.
        val appConfig = DjangoAppConfigClassUtil.getAppConfigFromApplicationRootFolder(applicationRootFolder, typeEvalContext)
                        ?: DjangoAppConfig.createFromQualifiedName(applicationRootFolder.name)
        // Throws instead of returning null, so call this only on folders that belong to a module.
        val module = ModuleUtilCore.findModuleForPsiElement(applicationRootFolder)
                     ?: error("Django module was not found")
        return DjangoApplicationModel(appConfig, module, applicationRootFolder)
    }
}
