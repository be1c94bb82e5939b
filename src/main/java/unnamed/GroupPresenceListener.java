package unnamed;

import com.cynevia.im.activity.GroupChat;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class GroupPresenceListener implements PacketListener {

    final GroupChat chat;

    public GroupPresenceListener(GroupChat chat) {
        this.chat = chat;
    }

    @Override
    public void processPacket(Packet packet) {
        Presence presence = (Presence) packet;

        String participant = presence.getFrom();

        // "available" adds the sender once, and the contains check keeps duplicates out.
        // "unavailable" removes it, and other presence types change nothing. Locking on the list
        // keeps check and add together.
        if (presence.getType() == Presence.Type.available) {
            synchronized (GroupChat.getParticipants(chat)) {
                if (!GroupChat.getParticipants(chat).contains(participant))
                    GroupChat.getParticipants(chat).add(participant);
            }
        } else if (presence.getType() == Presence.Type.unavailable) {
            synchronized (GroupChat.getParticipants(chat)) {
                GroupChat.getParticipants(chat).remove(participant);
            }
        }
    }
}
