// Stand-in for the maker's RPC library (fleet.rpc): marks an interface served over RPC
package fleet.rpc

@Target(AnnotationTarget.CLASS)
annotation class Rpc
