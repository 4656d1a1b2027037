package com.dordadex.rsap;

import java.util.Hashtable;
import java.util.Map;

public class Packet {

    private static final Map<Integer, String> packetNames;
    public static boolean debug;

    static {
        packetNames = new Hashtable<Integer, String>();
        debug = false;
    }

    public static Packet create(int type, byte flag, byte[] bytes) {
        switch (type) {
            case -17:
                return new TextFrame(type, flag, bytes);
            case -15:
                return new ConfigMessage(type, flag, bytes);
            case -14:
            case -13:
            case -12:
                return new IndexMessage(type, flag, bytes);
            case 1:
                return new TypedPacket(type, flag, bytes);
            case 3:
                return new RequestPacket(type, flag, bytes);
            case 4:
                return new ResponsePacket(type, flag, bytes);
            case 6:
                return new NotifyPacket(type, flag, bytes);
            case 8:
                return new DataPacket(type, flag, bytes);
            case 10:
                return new TypedFrame(type, flag, bytes);
            case 12:
                return new ValueResponseA(type, flag, bytes);
            case 14:
                return new ValueResponseC(type, flag, bytes);
            case 17:
                return new ByteMessage(type, flag, bytes);
            case 18:
                return new DataFrame(type, flag, bytes);
            case 20:
                return new CloseCodePacket(type, flag, bytes);
            case 48:
                return new TextPacket(type, flag, bytes);
            default:
                return new Packet(type, flag, bytes);
        }
    }

    public static String nameOf(int type) {
        return packetNames.get(type);
    }

    private int type;
    private byte flag;
    private byte[] payload;

    protected Packet(int type, byte flag, byte[] payload) {
        this.type = type;
        this.flag = flag;
        this.payload = payload;
    }

    public int getType() {
        return this.type;
    }

    public byte getFlag() {
        return this.flag;
    }

    public byte[] getPayload() {
        return this.payload;
    }
}
