// Stand-in for Play services' location availability.
package com.google.android.gms.location

class LocationAvailability
