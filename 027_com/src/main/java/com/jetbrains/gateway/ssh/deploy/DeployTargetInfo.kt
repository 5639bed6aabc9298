package com.jetbrains.gateway.ssh.deploy

/**
 * What is to be deployed on a host; its callers hand it on without reading it.
 */
interface DeployTargetInfo
