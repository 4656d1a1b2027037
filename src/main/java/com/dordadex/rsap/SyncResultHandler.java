package com.dordadex.rsap;

import com.Logger;
import com.OutputListener;

import java.util.concurrent.Semaphore;

final class SyncResultHandler extends OutputListener {
    private static final String[] strings;

    static {
        strings = new String[]{decode(""), decode(""), decode(""), decode("")};
    }

    // Reverses the per-character XOR applied to the embedded strings.
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    private Semaphore resultReady;
    private int exitCode;
    private String error;
    private StringBuilder output;

    SyncResultHandler(int id, String... commands) {
        super(id, false, commands);
        this.resultReady = new Semaphore(0);
        this.output = new StringBuilder();
        this.exitCode = -1;
    }

    public int awaitExitCode() throws Exception {
        try {
            this.resultReady.acquire();
            if (error != null) {
                throw new Exception(strings[0] + error);
            }
            return this.exitCode;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void onExitCode(int id, int exitCode) {
        this.exitCode = exitCode;
        this.resultReady.release();
    }

    @Override
    public void onLine(int id, String line) {
        this.output.append(line).append('\n');
        Logger.log(strings[3], strings[2] + id + strings[1] + line);
    }

    @Override
    public void onError(int id, String error) {
        this.error = error;
        this.resultReady.release();
    }

    @Override
    public String toString() {
        return output.toString();
    }
}
