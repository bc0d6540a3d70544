/*
 * Combines ItemModel and SerializableEntry into one type, adding no members.
 */
package app.launcher.model

interface SerializableItem : ItemModel, SerializableEntry
