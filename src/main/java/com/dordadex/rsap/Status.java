/*
 * Lists the server's lifecycle and error states in declaration order.
 */
package com.dordadex.rsap;

/**
 * States an AcceptTask reports while it serves.
 */
public enum Status {
	INIT, OFF, ERROR_CREATE_SOCKET, ERROR_ACCEPT, ACCEPTING, CONNECTED, DISCONNECTED
}
