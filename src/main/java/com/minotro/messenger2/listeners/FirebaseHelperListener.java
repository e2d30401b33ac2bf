package com.minotro.messenger2.listeners;

import com.minotro.messenger2.models.FireMessage;

import java.util.List;

/**
 * Callback interface that receives a list of FireMessage objects through onMessagesLoaded.
 */
public interface FirebaseHelperListener {
    void onMessagesLoaded(List<FireMessage> messages);
}
