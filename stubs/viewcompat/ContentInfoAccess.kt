// Stand-in for the support library's access to an android.view.ContentInfo.
package viewcompat

import android.content.ClipData
import android.view.ContentInfo

interface ContentInfoAccess {
    fun getFlags2(): Int

    fun getClip2(): ClipData?

    fun getSource(): Int

    fun getContentInfo(): ContentInfo
}
