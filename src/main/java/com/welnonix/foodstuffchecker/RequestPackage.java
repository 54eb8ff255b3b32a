/*
 * Read by HttpManager.getData; method starts as GET, and uri stays null until setUri is called.
 */
package com.welnonix.foodstuffchecker;

/**
 * The method and URI of one request that HttpManager sends.
 */
public class RequestPackage {
    private String method = "GET";
    private String uri;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
