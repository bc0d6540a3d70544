package model

/** Turns a notification's title and channel into the key its history record is kept under. */
interface HistoryKeyProvider {
    fun getKey(title: String, channel: String?): String
}
