/*
 * Stand-in for the push service's instance id (Firebase, not served here): gives a token made
 * once on the device and kept for the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId instance;
    /**
     * New each process; Firebase keeps its token across launches.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken()
    {
        return token;
    }
}
