package com.minotro.messenger2.listeners;

/**
 * Callback interface with one no-argument notification method, onChatLayerChanged.
 */
public interface ChatLayerListener {
	void onChatLayerChanged();
}
