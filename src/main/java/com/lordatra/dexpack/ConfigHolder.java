package com.lordatra.dexpack;

import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The settings part of the config the server sends: whether the SDK's requests go direct (no proxy),
 * a host that replaces the SDK's own, and the endpoint the device events are read from.
 */
public final class ConfigHolder {

    /** How many device ids the app info carries. */
    public enum ConnectionType {
        SINGLE,
        DUAL,
        DEFAULT
    }

    /** The endpoint the device events are read from, when the config names one. */
    public static final class EndpointConfig {
        private final String url;
        private final boolean enabled;

        EndpointConfig(String url, boolean enabled) {
            this.url = url;
            this.enabled = enabled;
        }

        public final String getUrl() {
            return url;
        }

        public final boolean isEnabled() {
            return enabled;
        }
    }

    private final JSONObject json;
    private boolean direct;
    private String host;
    private EndpointConfig endpointConfig;

    public ConfigHolder() {
        this(new JSONObject());
    }

    public ConfigHolder(JSONObject json) {
        this.json = json;
        refresh();
    }

    /** Reads the settings again from the config. */
    public final void refresh() {
        direct = json.optBoolean("direct", false);
        host = json.optString("host", "");
        JSONObject endpoint = json.optJSONObject("endpoint");
        endpointConfig = endpoint == null ? new EndpointConfig(null, false)
                : new EndpointConfig(endpoint.optString("url", null), endpoint.optBoolean("enabled", false));
    }

    /** Whether the SDK's requests bypass the proxy. */
    public final boolean isEnabled() {
        return direct;
    }

    public final EndpointConfig getEndpointConfig() {
        return endpointConfig;
    }

    /** The URL on the host the config names, or the URL itself. */
    public static String resolveUrl(String url) {
        ConfigHolder settings = BootstrapThread.settings;
        if (settings == null || settings.host.isEmpty()) {
            return url;
        }
        try {
            URI uri = new URI(url);
            return new URI(uri.getScheme(), settings.host, uri.getPath(), uri.getQuery(), null).toString();
        } catch (URISyntaxException e) {
            return url;
        }
    }
}
