/*
 * Process-wide settings held in plain mutable statics, so any code, tests included, can reassign
 * them before the next request.
 */
package com.elrelin.utills;

public class commonVariables
{
    /**
     * The server's authority (host[:port]) that APIs builds every URL on. Runs and tests point it
     * at the stub server on this machine.
     */
    public static String STRING_SERVER_URL_FOR_GET_METHOD = "localhost:8080";

    /**
     * The device id sent with callGetfcmDetailsAPI. MainActivity sets it at start.
     */
    public static String uuid;
}
