/*
 * Resolves every HTTP request to null and never yields request info.
 */
package app.launcher.model

internal class NullRequestResolver : HttpRequestResolver {
    override fun resolve(request: HttpRequest, config: HttpConfig): HttpRequestInfo? {
        return null
    }
}
