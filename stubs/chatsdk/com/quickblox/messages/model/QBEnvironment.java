// Stand-in for the chat SDK, written for this app.
package com.quickblox.messages.model;

public enum QBEnvironment {
    DEVELOPMENT
}
