/*
 * Stand-in for the root-command library the app is built with (no registry
 * serves it under this name). It runs the commands with sh, one listener after
 * another as one shell would, and reports each output line, the exit code and
 * errors to the listener, on the shell's thread.
 */
package com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class OutputListener {
    private static final ExecutorService SHELL = Executors.newSingleThreadExecutor();

    private final int id;
    private final String[] commands;

    public OutputListener(int id, String... commands) {
        this(id, true, commands);
    }

    /**
     * @param handlerEnabled the library's choice of delivering on a handler; this
     *            stand-in always delivers on the shell's thread
     */
    public OutputListener(int id, boolean handlerEnabled, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    public abstract void onLine(int id, String line);

    public abstract void onExitCode(int id, int exitCode);

    public abstract void onError(int id, String message);

    /**
     * Queues the commands on the shell.
     */
    public void execute() {
        SHELL.execute(new Runnable() {
            @Override
            public void run() {
                runCommands();
            }
        });
    }

    private void runCommands() {
        try {
            Process process = new ProcessBuilder("sh", "-c", String.join("\n", commands))
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                onLine(id, line);
            }
            onExitCode(id, process.waitFor());
        } catch (IOException | InterruptedException e) {
            onError(id, e.toString());
        }
    }
}
