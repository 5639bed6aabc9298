// Stand-in for the maker's RPC library (fleet.rpc): bytes sent over RPC
package fleet.rpc.core

class Blob(val bytes: ByteArray)
