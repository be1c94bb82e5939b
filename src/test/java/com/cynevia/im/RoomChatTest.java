/*
 * Tests room chat and user blocking against the XMPP server that TestSupport connects to. One room
 * member is driven through XMPPController's per-room instance methods and the other through
 * GroupChat. A second test checks that a block set through XMPPController stops one-to-one chat
 * messages, even after the blocker reconnects. Each connection opened through peer goes into a
 * shared list that tearDown disconnects. Presence and messages arrive asynchronously, so the tests
 * wait with TestSupport.idleUntil and a timeout.
 */
package com.cynevia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynevia.im.activity.GroupChat;
import com.cynevia.im.service.XMPPController;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Room chat over Prosody's conference.chatapp (XMPPController's instance half, GroupChat) and blocking a user. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
    /**
     * Every connection that peer opens is added here, including ones a test disconnects itself, so
     * tearDown reaches each one.
     */
    private final List<XMPPConnection> connections = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        for (XMPPConnection c : connections) TestSupport.disconnect(c);
    }

    /**
     * The display name is built from the number, so number N gets "Peer N", and the connection is
     * registered for tearDown.
     */
    private XMPPConnection peer(String number) throws Exception {
        XMPPConnection c = TestSupport.peer(number, "Peer " + number);
        connections.add(c);
        return c;
    }

    @Test
    public void twoMembersJoinTalkAndLeave() throws Exception {
        // The random eight-character suffix gives each run its own room, so occupants from an
        // earlier run cannot change the participant count of two checked below.
        String room = "room-" + UUID.randomUUID().toString().substring(0, 8) + "@conference.chatapp";
        XMPPController alice = new XMPPController(peer(TestSupport.newNumber()), room);
        GroupChat bob = new GroupChat(peer(TestSupport.newNumber()), room);
        try {
            // An empty nickname must throw before any join happens, and the next assertion
            // confirms that the refused attempt left the controller unjoined.
            alice.join("");
            fail("an empty nickname must be refused");
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(alice.isJoined());

        List<String> presences = new CopyOnWriteArrayList<>();
        List<String> heard = new CopyOnWriteArrayList<>();
        // The listeners are attached before join so that bob's presence and bob's message are both
        // captured; they keep only the sender address or the body.
        alice.addParticipantListener(p -> presences.add(p.getFrom()));
        alice.addMessageListener(p -> heard.add(((Message) p).getBody()));
        alice.join("alice");
        assertTrue(alice.isJoined());
        assertEquals("alice", alice.getNickname());
        bob.join("bob", 5000);
        // Occupant addresses take the form room/nickname, so the room plus "/alice" identifies
        // alice. Waiting until both are listed puts both members in the room before any message is
        // sent.
        TestSupport.idleUntil("both in bob's participant list", 5000, () ->
                GroupChat.getParticipants(bob).contains(room + "/alice")
                        && GroupChat.getParticipants(bob).contains(room + "/bob"));
        TestSupport.idleUntil("bob's presence at alice", 5000, () -> presences.contains(room + "/bob"));
        TestSupport.idleUntil("both in alice's participants", 5000, () -> alice.getParticipantCount() == 2);

        Message hello = alice.createMessage();
        hello.setBody("hello room");
        alice.sendMessage(hello);
        // next skips any other room message until this body arrives. The sender must be alice's
        // occupant address in the room, not her account.
        assertEquals(room + "/alice", next(bob, "hello room").getFrom());
        bob.sendMessage("hi alice");
        Message got;
        // This is the same skip loop written inline; a null result after 5000 ms ends it, and
        // getFrom then fails the test.
        do {
            got = alice.nextMessage(5000);
        } while (got != null && !"hi alice".equals(got.getBody()));
        assertEquals(room + "/bob", got.getFrom());
        // Taking the message through nextMessage is not enough; the registered listener must also
        // have seen the body.
        TestSupport.idleUntil("alice's message listener", 5000, () -> heard.contains("hi alice"));

        alice.leave();
        assertFalse(alice.isJoined());
        assertNull(alice.getNickname());
        assertEquals(0, alice.getParticipantCount());
        TestSupport.idleUntil("alice gone from bob's list", 5000, () ->
                !GroupChat.getParticipants(bob).contains(room + "/alice"));
    }

    /**
     * Waits up to 5000 ms for each message and discards any that don't match. A null means the
     * wait ran out, and it becomes an AssertionError that names the missing body.
     */
    private static Message next(GroupChat chat, String body) {
        Message m;
        do {
            m = chat.nextMessage(5000);
        } while (m != null && !body.equals(m.getBody()));
        if (m == null) throw new AssertionError("no message \"" + body + "\"");
        return m;
    }

    @Test
    public void blockedUsersMessagesNoLongerArrive() throws Exception {
        String blockedNumber = TestSupport.newNumber(), blockerNumber = TestSupport.newNumber();
        XMPPConnection blocker = peer(blockerNumber);
        XMPPConnection blocked = peer(blockedNumber);
        // The collector is created before any send, so it captures every chat-type message the
        // blocker receives from this point on.
        PacketCollector inbox = blocker.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Message before = new Message(blocker.getUser(), Message.Type.chat);
        before.setBody("before");
        blocked.sendPacket(before);
        // Delivery is shown to work before the block, so the later empty results can only come
        // from the block.
        assertEquals("before", ((Message) inbox.nextResult(5000)).getBody());

        // The room is never joined; the controller is built only to call blockUser, which must
        // report success.
        assertTrue(new XMPPController(blocker, "none@conference.chatapp").blockUser(blockedNumber));
        Message after = new Message(blocker.getUser(), Message.Type.chat);
        after.setBody("after");
        blocked.sendPacket(after);
        assertNull(inbox.nextResult(2000));

        // the block outlasts the session
        TestSupport.disconnect(blocker);
        // Reconnecting with the same number starts a new session, and the blocked user sends the
        // same message again. Nothing may arrive, so the block cannot live only in the closed
        // connection.
        PacketCollector nextSession = peer(blockerNumber).createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        blocked.sendPacket(after);
        assertNull(nextSession.nextResult(2000));
    }
}
