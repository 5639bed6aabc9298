/*
 * Describes the TestRail integration, taking its id and name from a single
 * TestRailIntegrationService that every createIntegrationService call returns, whatever project is
 * passed.
 */
package com.jetbrains.test.ide.tms.data.testrail

import com.intellij.openapi.project.Project
import com.jetbrains.integrations.testrail.TestRailIntegrationService
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.data.TmsIntegrationServiceFactory
import javax.swing.Icon

class TestRailTmsIntegrationServiceFactory : TmsIntegrationServiceFactory {
    private val service by lazy { TestRailIntegrationService() }

    /**
     * Reading id here evaluates the lazy service during construction.
     */
    override val id: String = service.id
    override val name: String = service.name
    override val description: String? = null
    override val icon: Icon = TestManagementIcons.TestRail
    override fun createIntegrationService(project: Project?): TestRailIntegrationService = service
}
