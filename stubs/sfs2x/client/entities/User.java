/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): a user the server told of.
 */
package sfs2x.client.entities;

public interface User {
    int getId();

    String getName();

    boolean isItMe();
}
