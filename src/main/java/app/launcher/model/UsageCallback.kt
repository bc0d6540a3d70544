/*
 * Callbacks for a task's lifecycle: subclasses must handle start, status, completion and failure,
 * while message and intermediate progress updates do nothing by default.
 */
package app.launcher.model

abstract class UsageCallback {
    abstract fun onStart(
            task : Task,
            message: String,
    )

    open fun onMessage(
            task : Task,
            code: Int,
            message: String,
    ) {}

    open fun onIntermediate(
            task : Task,
            progress: Progress,
    ) {}

    abstract fun onStatus(
            task : Task,
            code: Int,
            message: String,
    )

    abstract fun onComplete(
            task : Task,
            response: Response,
    )

    /**
     * The response is passed alongside the error.
     */
    abstract fun onFailure(
            task: Task,
            error: Throwable,
            response: Response,
    )
}
