package `in`.galvivex.earn.ui.screens

/**
 * In-memory dismissal flag that lasts for the rest of the process.
 */
object DiwaliCelebrationState {
    /**
     * Never persisted, so it returns to false on every process restart.
     */
    var hasDismissed = false
}
