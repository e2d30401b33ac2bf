/*
 * Marker event with no fields; its type alone carries the signal.
 */
package com.minotro.messenger2.events;

public class MinimizeChatOverlayEvent {
}
