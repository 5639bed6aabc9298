/*
 * Identifies one connection by id, service and project; toString joins the four fields with
 * slashes, printing "null" for a missing projectId.
 */
package com.jetbrains.test.ide.tms.settings

import com.jetbrains.test.ide.tms.TmsConnectionId
import org.jetbrains.annotations.NonNls

data class TmsConnectionDescriptor(
  val id: TmsConnectionId,
  val serviceId: String,
  val projectId: String?,
  @NonNls val projectName: String
) {

  override fun toString() = "$id / $serviceId / $projectId / $projectName"
}
