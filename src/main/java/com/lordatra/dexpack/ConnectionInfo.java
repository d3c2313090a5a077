/*
 * Holds a connection's label, url, token, secret and region, set by the constructor; label, token
 * and secret have public getters, and url and region are package-visible fields.
 */
package com.lordatra.dexpack;

public final class ConnectionInfo {
  String region;

  public final String getLabel() {
    return this.label;
  }

  private String secret;

  private String token;

  String url;

  private String label;

  public ConnectionInfo(String label, String url, String token, String secret, String region) {
    this.label = label;
    this.url = url;
    this.token = token;
    this.secret = secret;
    this.region = region;
  }

  public final String getSecret() {
    return this.secret;
  }

  public final String getToken() {
    return this.token;
  }
}
