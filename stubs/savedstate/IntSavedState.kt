// Stand-in for a view's saved state that keeps one int beside its super state.
package savedstate

import android.os.Parcel
import android.view.AbsSavedState
import app.health.parcel.MultiTypeCreator

class IntSavedState(source: Parcel) : AbsSavedState(source) {
    var savedValue = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(savedValue)
    }

    companion object {
        @JvmField val CREATOR = MultiTypeCreator(8)
    }
}
