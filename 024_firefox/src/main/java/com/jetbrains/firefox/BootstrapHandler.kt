package com.jetbrains.firefox

import com.jetbrains.firefox.rdp.Tab
import org.jetbrains.concurrency.AsyncPromise

/** Sets up a connection to Firefox: vmResult is settled with the VM, or rejected when the connection fails. */
internal class BootstrapHandler(val connection: FirefoxConnection) {
  val vmResult = AsyncPromise<FirefoxVm>()

  interface FirefoxConnection {
    fun describeTab(tab: Tab): String = "${tab.title()} ${tab.url()}"
  }
}
