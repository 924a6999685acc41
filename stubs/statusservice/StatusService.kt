// Stand-in for Play services' status service proxy and its client.
package statusservice

import android.os.IBinder
import binder.ServiceProxy
import clients.ServiceClient

class StatusService(remote: IBinder) : ServiceProxy(remote)

class StatusClient(service: StatusService) : ServiceClient(service)
