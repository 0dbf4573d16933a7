// Stand-in for the chat SDK, written for this app.
package com.quickblox.chat.model;

public enum QBDialogType {
    PRIVATE, GROUP
}
