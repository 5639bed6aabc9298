/*
 * Picks a target environment factory for an SDK that holds remote Python SDK data, by dispatching
 * on the type of its connection credentials. For web-deployment credentials, the named server
 * configuration is copied into a new SSH target configuration, which then backs an SSH environment
 * factory.
 */
package com.jetbrains.python.remote

import com.intellij.execution.target.TargetEnvironmentFactory
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Ref
import com.intellij.remote.ext.CredentialsCase
import com.jetbrains.plugins.remotesdk.SshCredentialsType
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshEnvironmentFactory
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import java.util.function.Consumer

class PySshTargetEnvironmentFactory : PythonInterpreterTargetEnvironmentFactory {
  override fun getTargetEnvironmentFactory(sdk: Sdk): TargetEnvironmentFactory? {
    // SDKs whose additional data is not remote Python data get null.
    return (sdk.sdkAdditionalData as? PyRemoteSdkAdditionalData)?.let { data ->
      val ref = Ref<TargetEnvironmentFactory>()
      data.connectionCredentials().switchType(
        CredentialsCase.create(
          SshCredentialsType.getInstance(),
          Consumer {
            TODO("[targets-api.py] `SshCredentialsType` seems to be deprecated! check it!")
          }),
        CredentialsCase.create(
          WebDeploymentCredentialsType.getInstance(),
          Consumer {
            val serializer = SshTargetEnvironmentConfiguration.MyState().also { state -> state.serverName = it.webServerConfigName }
            val configuration = SshTargetEnvironmentConfiguration()
            // The configuration takes its server name from the state object.
            configuration.loadState(serializer)
            ref.set(SshEnvironmentFactory(null, configuration))
          })
      )
      // The ref is set only in the web-deployment case, so for other credentials get() returns
      // null; this return exits the whole function from inside let.
      return ref.get()
    }
  }
}
