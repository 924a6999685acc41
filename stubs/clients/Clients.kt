// Stand-in for Play services' API clients: each holds the service it is connected to.
package clients

class ApiHost

/** Holds the connected [service]. */
open class ServiceClient(val service: Any)
