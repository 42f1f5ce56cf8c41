/*
 * Tags the three kinds of message peers exchange, used for dispatch.
 */
package app.audio.client;

public enum MessageType {
    ClientConfigC, ImageC, VersionC
}
