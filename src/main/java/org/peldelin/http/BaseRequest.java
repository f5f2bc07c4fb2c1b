/*
 * Base for requests queued on HttpManager; buildRequest runs on the manager's worker thread each
 * time the request is added.
 */
package org.peldelin.http;

/**
 * A named request that HttpManager turns into an HttpRequest when it runs.
 */
public abstract class BaseRequest {
    private final String name;

    public BaseRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract HttpRequest buildRequest();
}
