/*
 * Only holds the reference; the static setter lets the thread change the field through its owner.
 */
package com.dordadex.rsap;

/**
 * Owner of a ProcessReaderThread, which clears it when its process ends.
 */
class ServiceHandler {
	private ProcessReaderThread readerThread;

	static void setReaderThread(ServiceHandler owner, ProcessReaderThread thread) {
		owner.readerThread = thread;
	}
}
