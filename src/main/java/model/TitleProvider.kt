package model

/** Turns a notification's title and channel into the key its history record is kept under. */
interface TitleProvider {
    fun getTitle(title: String, channel: String?): String
}
