/*
 * Holds the packager settings as a bean that ReactNativePackagerConfiguration persists. Lists and
 * maps are written as collections and strings as attributes. passParentEnv starts from the
 * platform's default environment setting.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.CollectionBean

class ReactNativePackagerState : BaseState() {
    @get:CollectionBean
    var scripts by list<String>()

    @get:Attribute
    var arguments by string()

    @get:Attribute
    var nodePath by string()

    @get:Attribute
    var reactNativePackagePath by string()

    @get:Attribute
    var workingDirectory by string()

    @get:CollectionBean
    var envs by map<String, String>()

    @get:Attribute
    var passParentEnv by property(EnvironmentVariablesData.DEFAULT.isPassParentEnvs)
}
