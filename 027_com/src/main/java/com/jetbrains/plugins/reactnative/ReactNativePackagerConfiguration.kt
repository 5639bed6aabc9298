/*
 * Keeps the project's packager settings in one persisted state object and exposes them as typed
 * properties. Each property reads or writes a field of the current ReactNativePackagerState, so
 * values set here are what getState returns. loadState swaps in a whole new object, so every later
 * read sees the loaded values. The interpreter and the package are stored as strings and rebuilt
 * into objects on each read.
 */
package com.jetbrains.plugins.reactnative

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project

@State(name = "ReactNativePackager")
@Service(Service.Level.PROJECT)
class ReactNativePackagerConfiguration(val project: Project) : PersistentStateComponent<ReactNativePackagerState> {

    private var state: ReactNativePackagerState = ReactNativePackagerState()

    @Suppress("UnstableApiUsage")
    override fun getState(): ReactNativePackagerState = state

    override fun loadState(state: ReactNativePackagerState) {
        // The loaded object becomes the state itself, so the properties below read and write that
        // same instance from now on.
        this.state = state
    }

    var scripts: MutableList<String>
        get() = state.scripts
        set(value) { state.scripts = value }

    var arguments: String?
        get() = state.arguments
        set(value) { state.arguments = value }

    var nodeInterpreter: NodeJsInterpreterRef
        get() = NodeJsInterpreterRef.create(state.nodePath)
        set(interpreterRef) { state.nodePath = interpreterRef.referenceName }

    var reactNativePackage: NodePackage?
        get() {
            // A stored path wins. Only when none is stored is the package looked up from the
            // resolved interpreter, inside a read action, and that result is not saved unless the
            // setter is called.
            return state.reactNativePackagePath?.let { NodePackage(it) } ?:
                runReadAction { findReactNativePackage(project, nodeInterpreter.resolve(project)) }
        }
        set(nodePackage: NodePackage?) {
            // Null clears the stored path, so the next read falls back to the lookup.
            state.reactNativePackagePath = nodePackage?.systemIndependentPath
        }

    var workingDirectory: String?
        get() = state.workingDirectory
        set(value) { state.workingDirectory = value }

    var envData: EnvironmentVariablesData
        get() = EnvironmentVariablesData.create(state.envs, state.passParentEnv)
        set(envData: EnvironmentVariablesData) {
            state.envs = envData.envs
            state.passParentEnv = envData.isPassParentEnvs
        }

    companion object {
        fun getInstance(project: Project): ReactNativePackagerConfiguration {
            return project.getService(ReactNativePackagerConfiguration::class.java)
        }
    }
}
