/*
 * An empty internal interface with no members, usable only as a type tag.
 */
package app.launcher.model

internal interface TaskMarker
