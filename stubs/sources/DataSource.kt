// Stand-in for a Play services data source.
package sources

class DataSource
