// Stand-in for the chat SDK, written for this app.
package com.quickblox.core.request;

/** Paging of a list request. */
public class QBRequestGetBuilder {
    private int skip;
    private int limit = 100;

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
