// Stand-in for a Play services service handle.
package handles

class ServiceHandle
