// Stand-in for the chat SDK, written for this app.
package com.quickblox.chat.request;

import com.quickblox.core.request.QBRequestGetBuilder;

/** Paging of a dialog's history. */
public class QBMessageGetBuilder extends QBRequestGetBuilder {
}
