// Stand-in for the map renderer's projection delegate proxy.
package mapdelegates

import android.os.IBinder
import binder.ServiceProxy

class ProjectionDelegate(remote: IBinder) : ServiceProxy(remote)
