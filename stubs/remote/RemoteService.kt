// Stand-in for a Play services remote service proxy and its client.
package remote

import android.os.IBinder
import binder.ServiceProxy
import clients.ServiceClient

class RemoteService(remote: IBinder) : ServiceProxy(remote)

class RemoteClient(service: RemoteService) : ServiceClient(service)
