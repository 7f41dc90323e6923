/*
 * A single-method callback, so tests can pass a method reference such as AtomicReference::set.
 */
package com.elrelin.utills;

import org.json.JSONObject;

/**
 * Receives each server answer from APIs, or null when the request failed.
 */
public interface OnResult
{
    void onResult(JSONObject object);
}
