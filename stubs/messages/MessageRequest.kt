// Stand-in for Play services' message request parcelable.
package messages

import requests.ValueRequest

class MessageRequest(value: String?) : ValueRequest(value)
