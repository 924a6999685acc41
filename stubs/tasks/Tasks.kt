// Stand-in for Play services' tasks: a result that arrives later, and the source that sets it.
package tasks

interface CompletionListener {
    fun onTaskComplete(task: Task)
}

class Task {
    private val listeners = ArrayList<CompletionListener>()
    private var complete = false

    /**
     * Reads null before completion or after failure, where Play services' getResult throws
     * instead.
     */
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set
    val isSuccessful: Boolean
        get() = complete && exception == null

    /** A listener added to a finished task runs at once. */
    fun addOnCompleteListener(listener: CompletionListener): Task {
        if (complete) listener.onTaskComplete(this) else listeners.add(listener)
        return this
    }

    internal fun complete(result: Any?, exception: Exception?) {
        this.result = result
        this.exception = exception
        complete = true
        listeners.forEach { it.onTaskComplete(this) }
        listeners.clear()
    }
}

class TaskSource {
    val task = Task()

    /**
     * Completing twice silently overwrites here; Play services throws IllegalStateException.
     */
    fun setResult(result: Any?) = task.complete(result, null)

    fun setException(exception: Exception?) = task.complete(null, exception)
}
