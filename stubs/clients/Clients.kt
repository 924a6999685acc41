// Stand-in for Play services' API clients: each holds the service it is connected to.
package clients

class ApiHost

open class ServiceClient(private val service: Any) {
    /** The connected service. */
    fun q(): Any = service
}
