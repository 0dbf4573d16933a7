// Stand-in for the chat SDK, written for this app.
package com.quickblox.core.server;

import android.os.Handler;
import android.os.Looper;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one chat world of the process: users, the REST session, the chat login, dialogs with their
 * history, push subscriptions and the listeners messages are delivered to.
 */
public final class Store {
    public static final List<QBChatDialogMessageListener> incomingListeners = new CopyOnWriteArrayList<>();
    public static final List<QBSystemMessageListener> systemListeners = new CopyOnWriteArrayList<>();
    private static final Map<Integer, QBUser> users = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    private static final Set<String> read = new HashSet<>();
    private static final Set<String> joined = new HashSet<>();
    private static final Map<Integer, List<QBSubscription>> subscriptions = new HashMap<>();
    private static Integer session;
    private static QBUser chatUser;
    private static long seq;

    private static final class Room {
        final QBChatDialog dialog;
        final List<QBChatMessage> history = new ArrayList<>();
        final List<QBChatDialogMessageListener> listeners = new CopyOnWriteArrayList<>();
        QBChatMessage last;
        long activity = ++seq;

        Room(QBChatDialog dialog) {
            this.dialog = dialog;
        }
    }

    private Store() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized QBUser signUp(QBUser u) throws QBResponseException {
        if (u.getLogin() == null || u.getPassword() == null) throw new QBResponseException(422, "Login and password are required");
        if (byLogin(u.getLogin()) != null) throw new QBResponseException(409, "Login has already been taken");
        QBUser s = copy(u, true);
        s.setId(users.size() + 1);
        users.put(s.getId(), s);
        return copy(s, false);
    }

    public static synchronized QBUser signIn(QBUser u) throws QBResponseException {
        QBUser s = check(u);
        session = s.getId();
        return copy(s, false);
    }

    /** Updates the session user (fullName, email, website; a new password needs the old one). */
    public static synchronized QBUser updateUser(QBUser u) throws QBResponseException {
        QBUser s = session == null ? null : users.get(session);
        if (s == null || (u.getId() != null && !u.getId().equals(session))) throw new QBResponseException(403, "Forbidden");
        if (u.getPassword() != null && !u.getPassword().equals(s.getPassword())) {
            if (!s.getPassword().equals(u.getOldPassword())) throw new QBResponseException(422, "Old password is wrong");
            s.setPassword(u.getPassword());
        }
        if (u.getFullName() != null) s.setFullName(u.getFullName());
        if (u.getEmail() != null) s.setEmail(u.getEmail());
        if (u.getWebsite() != null) s.setWebsite(u.getWebsite());
        if (chatUser != null && chatUser.getId().equals(session)) chatUser = copy(s, true);
        return copy(s, false);
    }

    public static synchronized void signOut() {
        session = null;
    }

    public static synchronized ArrayList<QBUser> users(Collection<Integer> ids) {
        ArrayList<QBUser> out = new ArrayList<>();
        for (Integer id : ids) {
            if (users.containsKey(id)) out.add(copy(users.get(id), false));
        }
        return out;
    }

    public static synchronized void chatLogin(QBUser u) throws QBResponseException {
        chatUser = copy(check(u), true);
    }

    public static synchronized void chatLogout() {
        chatUser = null;
        joined.clear();
    }

    public static synchronized QBUser chatUser() {
        return chatUser;
    }

    /** The logged-in chat user's id, else the session user's. */
    public static synchronized Integer self() {
        return chatUser != null ? chatUser.getId() : session;
    }

    public static synchronized QBChatDialog createDialog(QBChatDialog d) throws QBResponseException {
        int me = requireSessionUserId();
        List<Integer> occupants = new ArrayList<>(new LinkedHashSet<>(d.getOccupantsIds() == null ? List.of() : d.getOccupantsIds()));
        if (!occupants.contains(me)) occupants.add(0, me);
        if (d.getType() == null) d.setType(occupants.size() == 2 ? QBDialogType.PRIVATE : QBDialogType.GROUP);
        if (d.getType() == QBDialogType.PRIVATE) {
            if (occupants.size() != 2) throw new QBResponseException(422, "A private dialog has two occupants");
            for (Room r : rooms.values()) {
                if (r.dialog.getType() == QBDialogType.PRIVATE && new HashSet<>(r.dialog.getOccupantsIds()).equals(new HashSet<>(occupants))) return r.dialog;
            }
        }
        d.setOccupantsIds(occupants);
        d.setDialogId(newId());
        rooms.put(d.getDialogId(), new Room(d));
        return d;
    }

    /** The session user's dialogs, latest activity first. */
    public static synchronized ArrayList<QBChatDialog> dialogs(QBDialogType type, QBRequestGetBuilder b) throws QBResponseException {
        int me = requireSessionUserId();
        List<Room> mine = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.dialog.getOccupantsIds().contains(me) && (type == null || type == r.dialog.getType())) mine.add(r);
        }
        mine.sort((x, y) -> Long.compare(y.activity, x.activity));
        ArrayList<QBChatDialog> out = new ArrayList<>();
        for (Room r : page(mine, b)) out.add(r.dialog);
        return out;
    }

    public static synchronized QBChatDialog dialog(String id) throws QBResponseException {
        return room(id, requireSessionUserId()).dialog;
    }

    /** Takes the session user out of the dialog; force removes the dialog. */
    public static synchronized void deleteDialog(String id, boolean force) throws QBResponseException {
        Room r = room(id, requireSessionUserId());
        r.dialog.getOccupantsIds().remove(session);
        // Any occupant can force-delete here and remove the dialog for everyone, unlike QuickBlox,
        // which allows a forced delete only to the dialog's owner.
        if (force || r.dialog.getOccupantsIds().isEmpty()) rooms.remove(id);
    }

    /** History, oldest first; the returned messages count as read by the session user. */
    public static synchronized ArrayList<QBChatMessage> messages(String dialogId, QBRequestGetBuilder b) throws QBResponseException {
        ArrayList<QBChatMessage> out = new ArrayList<>(page(room(dialogId, requireSessionUserId()).history, b));
        for (QBChatMessage m : out) read.add(session + "/" + m.getId());
        return out;
    }

    public static synchronized QBChatMessage last(String dialogId) {
        Room r = rooms.get(dialogId);
        return r == null ? null : r.last;
    }

    public static synchronized int unread(String dialogId) {
        Room r = rooms.get(dialogId);
        Integer me = self();
        int n = 0;
        if (r != null && me != null) {
            for (QBChatMessage m : r.history) {
                if (!me.equals(m.getSenderId()) && !read.contains(me + "/" + m.getId())) n++;
            }
        }
        return n;
    }

    public static synchronized void join(String dialogId) throws QBResponseException {
        room(dialogId, requireChatUserId());
        joined.add(dialogId);
    }

    public static synchronized boolean isJoined(String dialogId) {
        return joined.contains(dialogId);
    }

    public static synchronized void listen(String dialogId, QBChatDialogMessageListener l, boolean add) {
        Room r = rooms.get(dialogId);
        if (r != null && add) r.listeners.add(l);
        if (r != null && !add) r.listeners.remove(l);
    }

    /** Sends a dialog message as the logged-in chat user (or as its senderId if set). */
    public static synchronized void send(String dialogId, QBChatMessage m) throws QBResponseException {
        int me = requireChatUserId();
        Room r = room(dialogId, me);
        if (r.dialog.getType() == QBDialogType.GROUP && !joined.contains(dialogId)) throw new QBResponseException(403, "Join the dialog first");
        stamp(m, me);
        if (m.isSaveToHistory()) r.history.add(m);
        r.last = m;
        r.activity = ++seq;
        // Listeners get a message only when its senderId was set to someone other than the chat
        // user. A message sent as oneself never reaches the sender's own listeners, even in a
        // group dialog, whereas the QuickBlox group chat echoes it back to the sender.
        if (!m.getSenderId().equals(me)) {
            for (QBChatDialogMessageListener l : r.listeners) post(() -> l.processMessage(dialogId, m, m.getSenderId()));
            for (QBChatDialogMessageListener l : incomingListeners) post(() -> l.processMessage(dialogId, m, m.getSenderId()));
        }
    }

    /** Delivers a system message to the listeners when it is meant for the logged-in chat user. */
    public static synchronized void sendSystem(QBChatMessage m) throws QBResponseException {
        int me = requireChatUserId();
        stamp(m, me);
        // A system message for any other recipient is stamped and then dropped without error. The
        // QuickBlox service would deliver it to that user's connection instead.
        if (Integer.valueOf(me).equals(m.getRecipientId())) {
            for (QBSystemMessageListener l : systemListeners) post(() -> l.processMessage(m));
        }
    }

    /** Records the device's subscription for the session user; returns the user's subscriptions. */
    public static synchronized ArrayList<QBSubscription> subscribe(QBSubscription s) throws QBResponseException {
        List<QBSubscription> mine = subscriptions.computeIfAbsent(requireSessionUserId(), k -> new ArrayList<>());
        mine.removeIf(o -> o.getDeviceUdid() != null && o.getDeviceUdid().equals(s.getDeviceUdid()));
        mine.add(s);
        return new ArrayList<>(mine);
    }

    private static int requireSessionUserId() throws QBResponseException {
        if (session == null) throw new QBResponseException(401, "No user session");
        return session;
    }

    private static int requireChatUserId() throws QBResponseException {
        if (chatUser == null) throw new QBResponseException(401, "Not logged in to chat");
        return chatUser.getId();
    }

    private static Room room(String id, int user) throws QBResponseException {
        Room r = rooms.get(id);
        if (r == null || !r.dialog.getOccupantsIds().contains(user)) throw new QBResponseException(404, "Dialog not found");
        return r;
    }

    /** Finds the user by login (or id) and checks the password. */
    private static QBUser check(QBUser u) throws QBResponseException {
        QBUser s = u.getLogin() != null ? byLogin(u.getLogin()) : users.get(u.getId());
        if (s == null || !s.getPassword().equals(u.getPassword())) throw new QBResponseException(401, "Unauthorized");
        return s;
    }

    private static QBUser byLogin(String login) {
        for (QBUser s : users.values()) {
            if (s.getLogin().equals(login)) return s;
        }
        return null;
    }

    private static QBUser copy(QBUser u, boolean withPassword) {
        QBUser c = new QBUser(u.getLogin(), withPassword ? u.getPassword() : null);
        c.setId(u.getId());
        c.setFullName(u.getFullName());
        c.setEmail(u.getEmail());
        c.setWebsite(u.getWebsite());
        return c;
    }

    private static void stamp(QBChatMessage m, int sender) {
        m.setId(newId());
        if (m.getDateSent() == 0) m.setDateSent(System.currentTimeMillis() / 1000);
        if (m.getSenderId() == null) m.setSenderId(sender);
    }

    private static <T> List<T> page(List<T> list, QBRequestGetBuilder b) {
        int from = b == null ? 0 : Math.min(Math.max(b.getSkip(), 0), list.size());
        int to = b == null ? list.size() : (int) Math.min(list.size(), (long) from + b.getLimit());
        return list.subList(from, Math.max(from, to));
    }

    /**
     * Dialog and message ids here are 32 hex characters from a random UUID, not the 24-character
     * hex ids the QuickBlox server hands out.
     */
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
