package com.lordatra.dexpack;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Points a request of the SDK at the server of its endpoint, keeping the request's path and query.
 */
public final class UrlResolver {

    public static String resolveUrl(String url, Endpoints endpoint, int attempt) {
        try {
            URI server = new URI(endpoint.getUrl());
            URI request = new URI(url);
            return new URI(server.getScheme(), server.getAuthority(), request.getPath(), request.getQuery(), null)
                    .toString();
        } catch (URISyntaxException e) {
            return endpoint.getUrl();
        }
    }
}
