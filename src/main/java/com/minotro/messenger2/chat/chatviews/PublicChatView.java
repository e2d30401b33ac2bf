/*
 * Public chat variant of ChatView: reports the "open_chat" type, which selects the shared chat
 * provider, and reads its title from resources.
 */
package com.minotro.messenger2.chat.chatviews;

import android.content.Context;

import com.minotro.messenger2.R;

public class PublicChatView extends ChatView {
    
    public PublicChatView(Context context) {
        super(context);
    }

    @Override
    protected String getChatType() {
        return "open_chat";
    }

    public String getTitle() {
        return getContext().getString(R.string.public_chat_title);
    }
}
