/*
 * Smack packet filter that accepts a packet only when it is a message of groupchat type.
 */
package unnamed;

import com.cynevia.im.activity.GroupChat;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class GroupMessageFilter implements PacketFilter {

    final GroupChat chat;

    public GroupMessageFilter(GroupChat chat) {
        this.chat = chat;
    }

    @Override
    public boolean accept(Packet packet) {
        // Only the type decides; sender and body are not checked.
        return ((Message) packet).getType()== Message.Type.groupchat;
    }
}
