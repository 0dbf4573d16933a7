// Stand-in for the chat SDK, written for this app.
package com.quickblox.users;

import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Store;
import com.quickblox.users.model.QBUser;
import java.util.ArrayList;
import java.util.Collection;

/** User requests: 409 on sign-up of a taken login, 401 on sign-in with an unknown login or wrong password. */
public final class QBUsers {
    private QBUsers() {
    }

    public static Performer<QBUser> signUp(QBUser user) {
        return () -> Store.signUp(user);
    }

    /** The signed-in user becomes the session user. */
    public static Performer<QBUser> signIn(QBUser user) {
        return () -> Store.signIn(user);
    }

    public static Performer<QBUser> updateUser(QBUser user) {
        return () -> Store.updateUser(user);
    }

    public static Performer<Void> signOut() {
        return () -> {
            Store.signOut();
            return null;
        };
    }

    public static Performer<ArrayList<QBUser>> getUsersByIDs(Collection<Integer> ids) {
        return () -> Store.users(ids);
    }
}
