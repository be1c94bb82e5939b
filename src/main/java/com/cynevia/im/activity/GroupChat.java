package com.cynevia.im.activity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCInitialPresence;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupMessageFilter;
import unnamed.GroupPresenceListener;

/**
 * One group chat room on a connection (not a screen): room messages are buffered for
 * nextMessage, and room presence keeps the participant list.
 */
public class GroupChat {

    private final XMPPConnection xmpp;
    private final String room;
    private final PacketCollector collector;
    private final List participants = new ArrayList();
    private String nickname = null;

    public GroupChat(XMPPConnection xmpp, String room) {
        this.xmpp = xmpp;
        this.room = room;
        PacketFilter messageFilter = new AndFilter(new FromContainsFilter(room),
                new PacketTypeFilter(Message.class), new GroupMessageFilter(this));
        collector = xmpp.createPacketCollector(messageFilter);
        xmpp.addPacketListener(new GroupPresenceListener(this), new AndFilter(new FromContainsFilter(room),
                new PacketTypeFilter(Presence.class)));
    }

    public static List getParticipants(GroupChat chat) {
        return chat.participants;
    }

    public String getRoom() {
        return room;
    }

    public synchronized void join(String nickname) throws XMPPException {
        join(nickname, SmackConfiguration.getPacketReplyTimeout());
    }

    /**
     * Sends presence to "room/nickname" and waits up to timeout ms for the room's answer.
     */
    public synchronized void join(String nickname, long timeout) throws XMPPException {
        if (nickname == null || nickname.equals("")) {
            throw new IllegalArgumentException("Nickname must not be null or blank.");
        }
        leave();
        Presence joinPresence = new Presence(Presence.Type.available);
        joinPresence.setTo(room + "/" + nickname);
        joinPresence.addExtension(new MUCInitialPresence());
        PacketCollector response = xmpp.createPacketCollector(new AndFilter(
                new FromContainsFilter(room + "/" + nickname), new PacketTypeFilter(Presence.class)));
        xmpp.sendPacket(joinPresence);
        Presence presence = (Presence) response.nextResult(timeout);
        response.cancel();
        if (presence == null) {
            throw new XMPPException("No response from server.");
        } else if (presence.getError() != null) {
            throw new XMPPException(presence.getError());
        }
        this.nickname = nickname;
    }

    public synchronized void leave() {
        if (nickname != null) {
            Presence presence = new Presence(Presence.Type.unavailable);
            presence.setTo(room + "/" + nickname);
            xmpp.sendPacket(presence);
            synchronized (participants) {
                participants.clear();
            }
            nickname = null;
        }
    }

    public void sendMessage(String body) {
        Message message = new Message(room, Message.Type.groupchat);
        message.setBody(body);
        xmpp.sendPacket(message);
    }

    public Message nextMessage(long timeout) {
        return (Message) collector.nextResult(timeout);
    }
}
