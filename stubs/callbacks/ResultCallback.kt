// Stand-in for Play services' result callback binder: the same binder as binder.TaskCallback.
package callbacks

typealias ResultCallback = binder.TaskCallback
