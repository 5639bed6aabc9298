package com.jetbrains.rd.platform.codeWithMe.portForwarding

import javax.swing.Icon

/** How a forwarded port is shown to the users. */
interface PortPresentation {
  var name: String?
  var description: String?
  var icon: Icon?
  var tooltip: String?
}
