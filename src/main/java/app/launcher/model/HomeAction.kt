package app.launcher.model

/**
 * Actions routed to the home activity through [HomeController.emitAction] and
 * [HomeController.queueAction]; model.HomeAction and common.HomeAction name this same type.
 */
enum class HomeAction {
    SCROLL_TO_TOP,
    RECREATE_HOME_ACTIVITY,
    HIDE_HOME_ACTIVITY,
    SCROLL_ITEM,
    OPEN_MENU,
    SHOW_PANEL,
    HIDE_PANEL,
    PANEL_TO_TOP,
    PANEL_NOTIFY,
    WIDGET_ACTION,
    DIALOG_ACTION,
    SHOW_BAR,
    HIDE_BAR,
    OPEN_STREAM,
    PURCHASE,
    SESAME_DIALOG,
    OPEN_CHOOSER,
    MOVE_POINT,
    SET_TEXT,
    SHORTCUT,
    NON_HOME_CALLBACK,
    NON_HOME_EVENT,
    /** Tip explaining the most-used row. */
    MOST_USED_EXPLANATION,
    SCROLL_CANCEL,
    SCROLL_TO_ITEM_INFO,
    SCROLL_RECYCLER_VIEW_CANCEL,
    LAUNCH_SETTINGS,
}
