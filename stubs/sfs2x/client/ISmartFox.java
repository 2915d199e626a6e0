/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client), which no registry serves.
 * The client as requests see it when they are validated and executed; they need nothing of it.
 */
package sfs2x.client;

public interface ISmartFox {
}
