/*
 * Builds an HTTP/1.1 request line from the method, a space, the target and the protocol. The
 * target is the request path's own string form for plain requests through an HTTP proxy, and path
 * plus query otherwise.
 */
package app.launcher.model

import java.net.Proxy

object RequestLineFormatter {

    fun formatRequestLine(request: HttpRequestInfo, proxyType: Proxy.Type): String {
        val result = StringBuilder()
        result.append(request.method)
        result.append(' ')

        if (shouldUseAbsoluteForm(request, proxyType)) {
            result.append(request.requestPath)
        } else {
            result.append(buildRequestPath(request.requestPath))
        }

        result.append(" HTTP/1.1")
        return result.toString()
    }

    // A plain request sent through an HTTP proxy carries the full URL in its request line.
    private fun shouldUseAbsoluteForm(
        request: HttpRequestInfo,
        proxyType: Proxy.Type,
    ): Boolean = !request.isSecure && proxyType == Proxy.Type.HTTP

    /**
     * Joins path and query with a question mark: path /a with query b=1 gives /a?b=1, a null query
     * leaves the path bare, and an empty query still adds the mark.
     */
    fun buildRequestPath(requestPath: RequestPathInfo): String {
        val path = requestPath.path
        val query = requestPath.query
        return if (query != null) "$path?$query" else path
    }
}
