/*
 * Declares the TestRail setting fields, all in the TestRail group, with defaults computed lazily.
 * The testrail.* system properties take priority. The URL and login fall back to values derived
 * from the host by TestRailImportServiceDefaults.
 */
package com.jetbrains.integrations.testrail.imports.settings

import com.jetbrains.settings.model.BasicFieldDescriptor
import com.jetbrains.settings.model.FieldDescriptorType

object TestRailImportServiceSettingsFields {

    private const val GROUP: String = "TestRail"

    /**
     * The default lambda runs on each defaultValue() call, so a property set later is still seen.
     * With neither the property nor a host domain, the default is null.
     */
    val urlDescriptor = BasicFieldDescriptor(
        GROUP,
        "URL",
        "The URL of your TestRail instance",
        FieldDescriptorType.String,
        defaultValue = { System.getProperty("testrail.url", TestRailImportServiceDefaults.defaultTestRailUrl) }
    )

    val loginDescriptor =
        BasicFieldDescriptor(
            GROUP,
            "login",
            "Your TestRail user name",
            FieldDescriptorType.String,
            defaultValue = {
                System.getProperty(
                    "testrail.user",
                    TestRailImportServiceDefaults.defaultTestRailUser
                )
            }
        )

    /**
     * This field is masked and has no derived fallback. Without testrail.password its default is
     * null, and the factory then uses an empty password.
     */
    val passwordDescriptor = BasicFieldDescriptor(
        GROUP,
        "password",
        "Your TestRail password",
        FieldDescriptorType.String,
        isMasked = true,
        defaultValue = { System.getProperty("testrail.password") }
    )

    val destinationPackage = BasicFieldDescriptor(
        GROUP,
        "Destination Package",
        "The destination package (affects test ids)",
        FieldDescriptorType.String,
        defaultValue = { "com.jetbrains.tests" }
    )

    /**
     * Its default comes only from the testrail.project.id system property.
     */
    val projectId:BasicFieldDescriptor =
        BasicFieldDescriptor(
            GROUP,
            "Project ID",
            "",
            FieldDescriptorType.Integer,
            defaultValue = {
                System.getProperty("testrail.project.id")
            }
        )
}
