package com.dordadex.rsap;

import com.OutputListener;

class NoOpResultHandler extends OutputListener {
    final Session owner;

    NoOpResultHandler(Session session, int id, String... commands) {
        super(id, commands);
        this.owner = session;
    }

    @Override
    public void onExitCode(int id, int exitCode) {
    }

    @Override
    public void onLine(int id, String line) {
    }

    @Override
    public void onError(int id, String message) {
    }
}
