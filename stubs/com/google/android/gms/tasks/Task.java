package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task, which the Firebase database stand-in hands back from writes;
 * the writes are done when it is returned and nothing here reads it.
 */
public class Task<TResult> {
}
