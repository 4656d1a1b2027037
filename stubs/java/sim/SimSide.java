/*
 * Stand-in for the SIM side: the backend that the installer provides on the
 * phone, with the SIM card behind it. It listens on a loopback port, speaks
 * RsapClient's framing (type, flag, 16-bit length, payload; read through
 * Packet.create) and answers each request from a plain card it models: its
 * power, its ATR and a few APDUs.
 *
 * Start: java -cp target/classes sim.SimSide PORT   (PORT: res/values/config.xml sim_port)
 */
package sim;

import com.dordadex.rsap.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SimSide implements Runnable {
    static final byte[] ATR = { 0x3B, 0x02, 0x14, 0x50 };

    private final ServerSocket server;
    private final List<Socket> links = new ArrayList<Socket>();
    private boolean powered = true;

    public SimSide(int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        new SimSide(Integer.parseInt(args[0])).run();
    }

    /**
     * Serves each link that connects until close().
     */
    @Override
    public void run() {
        try {
            while (true) {
                final Socket link = server.accept();
                synchronized (links) {
                    links.add(link);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(link);
                    }
                }).start();
            }
        } catch (IOException closed) {
        }
    }

    /**
     * Stops listening and ends the links.
     */
    public void close() throws IOException {
        server.close();
        synchronized (links) {
            for (Socket link : links)
                link.close();
        }
    }

    private void serve(Socket link) {
        try (Socket s = link) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int type = in.readByte();
                byte flag = in.readByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                answer(Packet.create(type, flag, payload), out);
            }
        } catch (IOException ended) {
        }
    }

    private synchronized void answer(Packet request, DataOutputStream out) throws IOException {
        switch (request.getType()) {
        case -15: // the link: 0 fine, 1 not compatible
            send(out, -15, request.getFlag() == 1 ? 0 : 1, null);
            break;
        case 0: // connect
            send(out, 1, 0, null);
            break;
        case 2: // disconnect
            send(out, 3, 0, null);
            break;
        case 5: // APDU
            if (powered)
                send(out, 6, 0, respond(request.getPayload()));
            else
                send(out, 6, 3, null);
            break;
        case 7: // ATR
            send(out, 8, powered ? 0 : 3, powered ? ATR : null);
            break;
        case 9: // power off
            send(out, 10, powered ? 0 : 3, null);
            powered = false;
            break;
        case 11: // power on
            send(out, 12, powered ? 5 : 0, null);
            powered = true;
            break;
        case 13: // reset
            send(out, 14, powered ? 0 : 3, null);
            break;
        case 15: // card reader status: reader present, card present, card powered
            send(out, 16, 0, new byte[] { (byte) (powered ? 0xD0 : 0x50) });
            break;
        case 19: // transport protocol: the card speaks T=0 only (7: not supported)
            send(out, 20, request.getFlag() == 0 ? 0 : 7, null);
            break;
        default:
            break;
        }
    }

    /**
     * The response APDU to a command APDU: SELECT succeeds, READ BINARY gives Le
     * bytes counted from the offset in P1 P2, any other instruction is unknown.
     */
    static byte[] respond(byte[] command) {
        if (command.length < 4)
            return new byte[] { 0x67, 0x00 };
        switch (command[1] & 0xFF) {
        case 0xA4:
            return new byte[] { (byte) 0x90, 0x00 };
        case 0xB0:
            int length = command.length == 5 ? command[4] & 0xFF : 0;
            int offset = ((command[2] & 0xFF) << 8) | (command[3] & 0xFF);
            byte[] response = new byte[length + 2];
            for (int i = 0; i < length; i++)
                response[i] = (byte) (offset + i);
            response[length] = (byte) 0x90;
            return response;
        default:
            return new byte[] { 0x6D, 0x00 };
        }
    }

    private static void send(DataOutputStream out, int type, int flag, byte[] payload) throws IOException {
        byte[] data = payload == null ? new byte[0] : payload;
        out.writeByte(type);
        out.writeByte(flag);
        out.writeShort(data.length);
        out.write(data);
        out.flush();
    }
}
