// Stand-in for a text view helper of the support library.
package textviews

import android.widget.TextView

class TextViewHelper(val view: TextView?)
