package com.dordadex.rsap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Pattern;

class ProcessReaderThread extends Thread {
    final ServiceHandler owner;
    private BufferedWriter writer;
    private BufferedReader reader;
    private boolean running;
    private Process process;
    private String[] command;
    private Pattern pattern;

    ProcessReaderThread(ServiceHandler owner) {
        this.running = false;
        this.process = null;
        this.owner = owner;
    }

    boolean isRunning() {
        return this.running;
    }

    boolean configure(String[] command, String logFile, Pattern pattern) {
        this.command = command;
        this.pattern = pattern;
        try {
            this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile)), 1024);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    void stopProcess() {
        this.running = false;
        if (this.process != null) {
            this.process.destroy();
        }
    }

    @Override
    public void run() {
        boolean debug = Packet.debug;
        int lineCount = 0;
        try {
            this.process = Runtime.getRuntime().exec(this.command);
            this.reader = new BufferedReader(new InputStreamReader(this.process.getInputStream()), 1024);
            while (this.running) {
                String line = this.reader.readLine();
                if (line == null) {
                    break;
                }
                if (this.pattern == null || this.pattern.matcher(line).matches()) {
                    this.writer.write(line);
                    this.writer.newLine();
                    // Flush after every 21 written lines; in debug mode reading stops there.
                    if (++lineCount > 20) {
                        this.writer.flush();
                        if (debug) {
                            break;
                        }
                        lineCount = 0;
                    }
                }
            }
            this.writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (this.process != null) {
                this.process.destroy();
            }
            try {
                this.writer.close();
                if (this.reader != null) {
                    this.reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ServiceHandler.setReaderThread(this.owner, null);
    }

    @Override
    public synchronized void start() {
        this.running = true;
        super.start();
    }
}
