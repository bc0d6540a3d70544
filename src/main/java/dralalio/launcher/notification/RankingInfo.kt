package dralalio.launcher.notification

/** A notification's ranking snapshot: one thing with [dralalio.launcher.util.IconPackSelection]. */
typealias RankingInfo = dralalio.launcher.util.IconPackSelection
