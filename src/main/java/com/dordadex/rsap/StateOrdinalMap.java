package com.dordadex.rsap;

class StateOrdinalMap {
    static final int[] stateOrdinals;

    static {
        stateOrdinals = new int[Status.values().length];
        try {
            stateOrdinals[Status.INIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateOrdinals[Status.OFF.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            stateOrdinals[Status.ERROR_CREATE_SOCKET.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            stateOrdinals[Status.ERROR_ACCEPT.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            stateOrdinals[Status.ACCEPTING.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            stateOrdinals[Status.CONNECTED.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            stateOrdinals[Status.DISCONNECTED.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
    }
}
