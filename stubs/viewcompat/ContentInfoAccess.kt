// Stand-in for the support library's access to an android.view.ContentInfo.
package viewcompat

import android.content.ClipData
import android.view.ContentInfo

interface ContentInfoAccess {
    fun getFlags(): Int

    fun getClip(): ClipData?

    fun getSource(): Int

    fun getContentInfo(): ContentInfo
}
