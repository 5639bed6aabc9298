/*
 * Project-level service whose module service factory methods are delegated to
 * PyModuleServiceFactoryImpl, which is given the DjangoTemplateManager constructor to build
 * managers. getInstance looks the service up on the project.
 */
package com.jetbrains.django.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.python.defaultProjectAwareService.PyModuleServiceFactory
import com.jetbrains.python.defaultProjectAwareService.PyModuleServiceFactoryImpl
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class DjangoTemplateManagerFactory :
  PyModuleServiceFactory<DjangoTemplateManager> by PyModuleServiceFactoryImpl(::DjangoTemplateManager) {

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DjangoTemplateManagerFactory = project.service()
    }
}
