package unnamed;

import com.cynevia.im.service.XMPPController;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class XMPPMessageFilter implements PacketFilter {
    final XMPPController controller;

    public XMPPMessageFilter(XMPPController controller) {
        this.controller = controller;
    }

    @Override
    public boolean accept(Packet packet) {
        // Accepts only groupchat messages; the AndFilter in front already passed only Messages.
        return ((Message) packet).getType() == Message.Type.groupchat;
    }
}
