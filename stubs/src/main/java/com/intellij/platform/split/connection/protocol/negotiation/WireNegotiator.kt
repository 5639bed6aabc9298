// Stand-in for the IDE host's split-mode connection layer: a wire's extra negotiation step
package com.intellij.platform.split.connection.protocol.negotiation

interface WireNegotiator
