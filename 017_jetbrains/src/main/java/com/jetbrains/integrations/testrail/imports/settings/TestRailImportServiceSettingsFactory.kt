/*
 * Turns a map of user-entered field values into TestRail connection and integration settings.
 * Callers read the two descriptor lists to learn which fields to ask for. They build connection
 * settings first and then pass those to getIntegrationSettings, which casts them back to
 * TestRailConnectionSettings.
 */
package com.jetbrains.integrations.testrail.imports.settings

import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.integrations.core.settings.IntegrationSettings
import com.jetbrains.integrations.core.settings.TmsIntegrationServiceSettingsFactory
import com.jetbrains.integrations.testrail.TestRailConnectionSettings
import com.jetbrains.settings.model.FieldDescriptor

class TestRailImportServiceSettingsFactory : TmsIntegrationServiceSettingsFactory {

    /**
     * These are the URL, login and password fields that make up the connection.
     */
    override val connectionSettingsFields: List<FieldDescriptor> = listOf(
        TestRailImportServiceSettingsFields.urlDescriptor,
        TestRailImportServiceSettingsFields.loginDescriptor,
        TestRailImportServiceSettingsFields.passwordDescriptor
    )

    /**
     * The package and project ID are asked for separately, as import options.
     */
    override val importSettingsFields: List<FieldDescriptor> = listOf(
        TestRailImportServiceSettingsFields.destinationPackage,
        TestRailImportServiceSettingsFields.projectId
    )

    /**
     * A key missing from the map falls back to the descriptor's default, then to an empty string.
     * getOrDefault only checks whether a key is present, so a key mapped to null keeps its null.
     * The password string is spread into the constructor as individual chars.
     */
    override fun getConnectionSettings(values: Map<FieldDescriptor, Any?>): ConnectionSettings =
        TestRailConnectionSettings(
            values.getOrDefault(
                TestRailImportServiceSettingsFields.urlDescriptor,
                (TestRailImportServiceSettingsFields.urlDescriptor.defaultValue() as String?) ?: ""
            ) as String,
            values.getOrDefault(
                TestRailImportServiceSettingsFields.loginDescriptor,
                (TestRailImportServiceSettingsFields.loginDescriptor.defaultValue() as String?) ?: ""
            ) as String,
            *(values.getOrDefault(
                TestRailImportServiceSettingsFields.passwordDescriptor,
                (TestRailImportServiceSettingsFields.passwordDescriptor.defaultValue() as String?) ?: "") as String
                ).toCharArray()
        )

    /**
     * A missing project ID becomes -1 and, like any negative value, maps to null, while 0 and
     * above are kept. The projectId descriptor's own default is not used here. The
     * connectionSettings argument must be a TestRailConnectionSettings.
     */
    override fun getIntegrationSettings(
        connectionSettings: ConnectionSettings,
        values: Map<FieldDescriptor, Any?>
    ): IntegrationSettings =
        TestRailIntegrationSettings(
            connectionSettings as TestRailConnectionSettings,
            (values.getOrDefault(
                TestRailImportServiceSettingsFields.projectId,
                -1
            ) as Int).let { if (it >= 0) it else null },
            values.getOrDefault(
                TestRailImportServiceSettingsFields.destinationPackage,
                (TestRailImportServiceSettingsFields.destinationPackage.defaultValue() as String?) ?: ""
            ) as String
        )
}
