// Stand-in for Play services' API plumbing: a call run against a connected client, a notifier of
// listeners, and the key a listener is registered under.
package api

import location.LocationCallback

interface RemoteCall {
    fun accept(target: Any?, completion: Any?)
}

interface ListenerNotifier {
    fun reportAvailability(callback: LocationCallback)
}

class ListenerKey
