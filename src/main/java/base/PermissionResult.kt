package base

/** Outcome of a runtime permission request. */
enum class PermissionResult {
    GRANTED,
    DENIED,
    /** Denied and the system will not ask again. */
    DENIED_FOREVER,
}
