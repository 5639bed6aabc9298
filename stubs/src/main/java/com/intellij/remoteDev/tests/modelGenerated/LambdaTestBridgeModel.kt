// Stand-in for the IDE host: the lambda tests' protocol model (its sync call) and its accessor on a protocol
package com.intellij.remoteDev.tests.modelGenerated

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

class LambdaTestBridgeModel {
  val syncCall: RdCall<Unit, Unit> = RdCall(FrameworkMarshallers.Void, FrameworkMarshallers.Void)
}

val IProtocol.lambdaTestBridgeModel: LambdaTestBridgeModel
  get() = getOrCreateExtension(LambdaTestBridgeModel::class) { LambdaTestBridgeModel() }
