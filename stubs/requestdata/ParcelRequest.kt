// Stand-in for Play services' parcel request.
package requestdata

import requests.ValueRequest

class ParcelRequest(value: String?) : ValueRequest(value)
