// Stand-in for the map library's unchecked wrapper of a RemoteException.
package remoteerrors

import android.os.RemoteException

class RuntimeRemoteException(cause: RemoteException) : RuntimeException(cause)
