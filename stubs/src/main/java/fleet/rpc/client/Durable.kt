// Stand-in for the maker's RPC library (fleet.rpc): a call retried across reconnects; here there is one connection, so it runs once
package fleet.rpc.client

suspend fun <T> durable(body: suspend () -> T): T = body()
