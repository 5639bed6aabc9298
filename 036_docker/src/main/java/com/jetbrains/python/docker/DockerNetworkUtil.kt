/*
 * Works out the addresses a process inside a Docker container uses to reach the IDE host, and the
 * address the IDE uses to reach the Docker engine, from the connection type of a
 * DockerCloudConfiguration. getHostAddress chooses one fixed strategy per connection kind and
 * throws for any kind it does not recognize. getDockerCloudConfiguration turns the account name in
 * plain or compose credentials into the configuration of the matching registered remote server.
 * getDockerEngineAddress yields the API URL host, or null when the engine is reached over a Unix
 * socket. Apart from the logger, nothing here keeps state between calls.
 */
package com.jetbrains.python.docker

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.run.runtime.DockerUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.remoteServer.configuration.RemoteServersManager
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URI

private val LOG = Logger.getInstance("#com.jetbrains.python.docker.DockerNetworkUtilKt")

private const val DOCKER_FOR_MAC_LOCALHOST_DNS_NAME = "docker.for.mac.localhost"
private const val DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME = "docker0"
private const val DOCKER_FOR_WINDOWS_DEFAULT_HOST_IP_ADDRESS = "10.0.75.1"
private const val VIRTUAL_BOX_HOST_IP = "10.0.2.2"

/**
 * Wildcard IPv4 address; the console creator uses it both as the client listen host and as the
 * host side of the published port.
 */
val INADDR_ANY = "0.0.0.0"

/**
 * Branch order matters: the Unix socket test wins even when a machine is set, and a machine-based
 * setup wins over the Windows legacy URL check.
 */
fun getHostAddress(configuration: DockerCloudConfiguration): String {
  return when {
    DockerUtil.isUnixSocket(configuration) -> when {
      SystemInfo.isWindows -> throw IllegalStateException("Unix domain socket ${configuration.apiUrl} is not supported on Windows")
      SystemInfo.isMac -> getDockerForMacHostAddress()
      else -> getDockerForLinuxHostAddress()
    }
    // A non-null machine means the engine runs in a VirtualBox VM, so the container reaches the
    // host through that VM's fixed host IP.
    configuration.machine != null -> getVirtualBoxHostAddress()
    isDockerForWindowsLegacyClientConnection(configuration) -> getDockerForWindowsHostAddress()
    else -> throw IllegalStateException("Host address cannot be detected for ${configuration.apiUrl} Docker connection")
  }
}

private fun getDockerForLinuxHostAddress(): String {
  val hostIPAddress = getInterfaceHostAddress(DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME)
  LOG.debug("Using $hostIPAddress host machine address taken from $DOCKER_FOR_LINUX_NETWORK_INTERFACE_NAME network interface")
  return hostIPAddress
}

private fun getDockerForMacHostAddress(): String {
  LOG.debug("Using $DOCKER_FOR_MAC_LOCALHOST_DNS_NAME host machine address available for Docker 17.06+")
  return DOCKER_FOR_MAC_LOCALHOST_DNS_NAME
}

private fun getVirtualBoxHostAddress(): String {
  LOG.debug("Using VirtualBox host machine default IP address $VIRTUAL_BOX_HOST_IP")
  return VIRTUAL_BOX_HOST_IP
}

fun getDockerForWindowsHostAddress(): String {
  LOG.debug("Using Docker for Windows default host machine IP address $DOCKER_FOR_WINDOWS_DEFAULT_HOST_IP_ADDRESS")
  return DOCKER_FOR_WINDOWS_DEFAULT_HOST_IP_ADDRESS
}

fun isDockerForWindowsLegacyClientConnection(configuration: DockerCloudConfiguration): Boolean {
  return SystemInfo.isWindows
         && configuration.apiUrl
             ?.lowercase()
             ?.let { it.contains("127.0.0.1:2375") || it.contains("localhost:2375") } == true
}

fun getDockerCloudConfiguration(credentials: DockerCredentialsHolder): DockerCloudConfiguration {
  return getDockerCloudConfiguration(credentials.accountName)
}

fun getDockerCloudConfiguration(credentials: DockerComposeCredentialsHolder): DockerCloudConfiguration {
  return getDockerCloudConfiguration(credentials.accountName)
}

/**
 * A null or blank name and an unknown account both throw IllegalStateException; the final cast
 * assumes every server of DockerCloudType carries a DockerCloudConfiguration.
 */
private fun getDockerCloudConfiguration(accountName: String?): DockerCloudConfiguration {
  if (accountName.isNullOrBlank()) throw IllegalStateException("Docker account not specified")
  val dockerServer = RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance())
                     ?: throw IllegalStateException("Docker account not found")
  return dockerServer.configuration as DockerCloudConfiguration
}

@Throws(SocketException::class)
fun getInterfaceHostAddress(networkInterfaceName: String): String {
  // NetworkInterface.getByName returns null for an unknown name, which is turned into
  // IllegalStateException; it can also throw SocketException itself.
  val networkInterface = NetworkInterface.getByName(networkInterfaceName)
                         ?: throw IllegalStateException("Network interface $networkInterfaceName could not be found")
  return getInterfaceHostAddress(networkInterface.interfaceAddresses)
         ?: throw IllegalStateException("Host address for network interface $networkInterfaceName is absent")
}

/**
 * Returns the first address that has a broadcast address, otherwise the last address seen, or null
 * for an empty list; with [A no broadcast, B broadcast] it returns B, and with [A, C] both lacking
 * one it returns C.
 */
private fun getInterfaceHostAddress(interfaceAddresses: Iterable<InterfaceAddress>): String? {
  var result: String? = null
  for (interfaceAddress in interfaceAddresses) {
    if (interfaceAddress.broadcast != null) {
      return interfaceAddress.address.hostAddress
    }
    else {
      result = interfaceAddress.address.hostAddress
    }
  }
  return result
}

fun getDockerEngineAddress(configuration: DockerCloudConfiguration): String? {
  val apiUrl: String? = configuration.apiUrl
  if (apiUrl == null) throw IllegalArgumentException("Docker Engine API URL must be specified")
  return when {
    DockerUtil.isUnixSocket(configuration) -> when {
      SystemInfo.isWindows -> throw IllegalStateException("Unix domain socket $apiUrl is not supported on Windows")
      else -> null
    }
    else -> URI(apiUrl).host
  }
}
