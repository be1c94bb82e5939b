/*
 * Keeps a group's participant list in step with presence updates. An available presence adds the
 * sender's address once, an unavailable one removes it, and other presence types are ignored.
 */
package unnamed;

import com.cynevia.im.activity.GroupChat;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import java.util.List;

public class GroupPresenceListener implements PacketListener {

    final List participants;

    /**
     * Uses the GroupChat's own participants list, so changes made here are seen wherever that list
     * is read.
     */
    public GroupPresenceListener(GroupChat chat) {
        this(GroupChat.getParticipants(chat));
    }

    public GroupPresenceListener(List participants) {
        this.participants = participants;
    }

    @Override
    public void processPacket(Packet packet) {
        Presence presence = (Presence) packet;

        String participant = presence.getFrom();

        if (presence.getType() == Presence.Type.available) {
            // Locks on the list itself, so other code must lock the same object to read it
            // consistently.
            synchronized (participants) {
                // The contains check keeps duplicates out when a participant announces itself more
                // than once.
                if (!participants.contains(participant))
                    participants.add(participant);
            }
        } else if (presence.getType() == Presence.Type.unavailable) {
            synchronized (participants) {
                participants.remove(participant);
            }
        }
    }
}
