/*
 * Drives the chat screen from login to a second officer on the same device. Rahim opens chat from
 * the main menu, sees his loaded conversation, is refused an empty message and then sends one. He
 * returns to the menu and logs out, and karim then checks that his conversation and his sender
 * name are his own. The server's chat list is the one record both halves assert against, so its
 * indexes carry on from rahim's messages into karim's.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.bellara.paywell.collectionofficer.activity.ChatActivity;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;

import org.junit.Test;

/** Chat, each officer his own. */
public class ChatTest extends AppTestCase {

    @Test
    public void conversationIsShownAndAMessageIsSentButNotAnEmptyOne() {
        MainMenuActivity menu = logIn("rahim", "1234");
        menu.findViewById(R.id.menu_chat).performClick();
        ChatActivity chat = next(menu, ChatActivity.class);
        ListView list = chat.findViewById(R.id.listView_chat);
        // Rahim's conversation loads as two rows, and the greeting is the text2 of row 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Good morning, how can we help?", text(row(list, 0), android.R.id.text2));

        EditText message = chat.findViewById(R.id.chat_message);
        click(chat, R.id.btn_send);
        // Sending with the field empty sets an error on it, and the server still holds only the
        // two loaded messages.
        assertNotNull(message.getError());
        assertEquals(2, server.chats.size());

        message.setText("Request 9001 is still pending");
        tap(chat, R.id.btn_send);
        // The sent message is added both as row 2 of the list and as server entry 2, and the field
        // is then emptied.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Request 9001 is still pending", text(row(list, 2), android.R.id.text2));
        assertEquals("Request 9001 is still pending", server.chats.get(2).get("message"));
        assertEquals("", message.getText().toString());

        chat.onBackPressed();
        assertEquals(MainMenuActivity.class.getName(), startedScreen(chat));

        // the next officer on this device sees his own conversation, and sends under his own name
        shadowOf(menu).clickMenuItem(R.id.action_log_out);
        MainMenuActivity other = logIn("karim", "5678");
        other.findViewById(R.id.menu_chat).performClick();
        ChatActivity hisChat = next(other, ChatActivity.class);
        ListView hisList = hisChat.findViewById(R.id.listView_chat);
        // Karim's list is empty even though the server already holds three of rahim's messages, so
        // the conversation loaded depends on who is logged in.
        assertEquals(0, hisList.getAdapter().getCount());
        ((EditText) hisChat.findViewById(R.id.chat_message)).setText("Collected Tk 150 at Zaman Traders, please confirm");
        tap(hisChat, R.id.btn_send);
        assertEquals(1, hisList.getAdapter().getCount());
        // His message is server entry 3, after rahim's two loaded messages and one sent one.
        assertEquals("karim", server.chats.get(3).get("sender"));
    }
}
