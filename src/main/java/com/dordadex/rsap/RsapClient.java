/*
 * Connects the server to the SIM side. Every request is queued on a single-thread executor, which
 * opens the loopback link on demand and writes the packet, so requests leave in call order. One
 * reader thread per link turns incoming bytes into Packets and either reports the link state or
 * forwards the packet to the response callback. A link failure closes the socket and reports state
 * 2, and the next request tries to connect again.
 */
package com.dordadex.rsap;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.dordadex.BluetoothRSAP.R;
import com.dordadex.plugins.IRSAPResponse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the SIM side, a loopback socket on the port that R.integer.sim_port
 * sets. Each packet on it is its type, its flag, a 16-bit payload length and the
 * payload. Requests go out as packets; each answer is read through Packet.create
 * and handed to the response callback. The link's state (0 fine, 1 not compatible,
 * 2 not installed) goes to the SessionMessageHandler.
 */
public class RsapClient
{
	/** The link packet: sent with the link's version, answered with its state. */
	static final int LINK = -15;
	/**
	 * Travels in the flag byte of the link packet, so it must fit in one byte.
	 */
	static final int LINK_VERSION = 1;

	public RsapClient(Context context)
	{
		this.context = context;
		// The handler runs on the main looper, so state reports reach SessionMessageHandler on the
		// UI thread, whichever thread calls report.
		this.handler = new SessionMessageHandler(this, context.getMainLooper());
		// Opening on the executor keeps network work out of the constructor. Because the executor
		// has one thread, this open finishes before any queued request runs.
		sender.execute(new Runnable()
		{
			@Override
			public void run()
			{
				open();
			}
		});
	}

	public void setResponseCallback(IRSAPResponse callback)
	{
		// The field is volatile because the reader thread reads it; answers that arrive while it
		// is null are dropped.
		this.callback = callback;
	}

	public void connect()
	{
		send(new ConnectRequest());
	}

	public void sendReset()
	{
		send(new Packet(2, (byte) 0, null));
	}

	public void sendData(byte[] data)
	{
		send(new Packet(5, (byte) 0, data));
	}

	public void sendQueryCard()
	{
		send(new Packet(7, (byte) 0, null));
	}

	public void sendPowerOff()
	{
		send(new StatusFrame());
	}

	public void sendPowerOn()
	{
		send(new ReadyFrame());
	}

	public void sendSetProtocol()
	{
		send(new ValueResponseB());
	}

	public void sendQueryStatus()
	{
		send(new EmptyPacket());
	}

	public void sendByteCommand(byte value)
	{
		// The byte travels in the flag field with no payload, so the packet is four bytes: 19,
		// value, 0, 0.
		send(new Packet(19, value, null));
	}

	public void sendIntCommand(int value)
	{
		// Only the low byte of the int goes into the flag, so 258 is sent as 2.
		send(new IndexMessage(-14, (byte) value, null));
	}

	private void send(final Packet packet)
	{
		sender.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// open is tried again for each packet, so a link that dropped is reopened by the
				// next request.
				if ( open() && write(packet) )
					return;
				// a connect that cannot reach the SIM side is answered: unable to establish
				if ( packet.getType() == 0 )
					answer(Packet.create(1, (byte) 1, null));
			}
		});
	}

	/**
	 * Opens the link unless it is open: connects, sends the link packet and starts
	 * reading the answers. Reports "not installed" when the SIM side is not there.
	 */
	private synchronized boolean open()
	{
		// A non-null socket means the link counts as open; close clears the field.
		if ( socket != null )
			return true;
		try
		{
			// The port comes from resources, so both sides must agree on that value.
			final Socket link = new Socket(InetAddress.getLoopbackAddress(), context.getResources().getInteger(R.integer.sim_port));
			socket = link;
			out = new DataOutputStream(link.getOutputStream());
			// Each link gets its own reader thread bound to that socket, so a reader from an
			// earlier link cannot read from a newer one.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					read(link);
				}
			}).start();
			// The link packet carries LINK_VERSION as its flag. If this write fails, write has
			// already closed the socket and reported 2.
			return write(new ConfigMessage(LINK, (byte) LINK_VERSION, null));
		}
		catch (IOException e)
		{
			Log.e(RsapManager.tag, e.toString());
			// A failed connect is reported as state 2, the same state used for a SIM side that is
			// not there.
			report(2);
			return false;
		}
	}

	private synchronized boolean write(Packet packet)
	{
		// A null payload is written with length 0, so a packet without payload takes exactly four
		// bytes.
		byte[] payload = packet.getPayload() == null ? new byte[0] : packet.getPayload();
		try
		{
			// writeByte keeps the low 8 bits, so LINK (-15) goes out as 0xF1; writeShort then
			// sends the length big-endian.
			out.writeByte(packet.getType());
			out.writeByte(packet.getFlag());
			out.writeShort(payload.length);
			out.write(payload);
			// Flushing after every packet keeps requests from waiting in the stream buffer.
			out.flush();
			return true;
		}
		catch (IOException e)
		{
			// The socket is closed under the same lock, so the next open builds a new link.
			close(socket);
			report(2);
			return false;
		}
	}

	private synchronized void close(Socket link)
	{
		try
		{
			link.close();
		}
		catch (IOException ignored)
		{
		}
		// Clears the field only for the link being closed, so a late close from an old reader
		// leaves a newer link alone.
		if ( socket == link )
			socket = null;
	}

	private void read(Socket link)
	{
		try
		{
			DataInputStream in = new DataInputStream(link.getInputStream());
			while (true)
			{
				// readByte is signed, so the link answer reads back as -15 and matches LINK in
				// answer.
				int type = in.readByte();
				byte flag = in.readByte();
				// The length is unsigned (0 to 65535), and readFully blocks until the whole
				// payload has arrived.
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				answer(Packet.create(type, flag, payload));
			}
		}
		catch (IOException e)
		{
			// Only a failure on the current link is reported. A link that was replaced, or that
			// write closed after reporting, stays quiet.
			if ( socket == link )
				report(2);
			close(link);
		}
	}

	private void report(int state)
	{
		// Message code 0 with the state in arg1 is the form SessionMessageHandler receives.
		handler.obtainMessage(0, state, 0).sendToTarget();
	}

	/**
	 * Hands an answer of the SIM side on.
	 */
	private void answer(Packet packet)
	{
		// The link answer's flag is the state itself; a flag of 1, for example, reports not
		// compatible.
		if ( packet.getType() == LINK )
		{
			report(packet.getFlag());
			return;
		}
		// Read once into a local so a concurrent setResponseCallback cannot change it during
		// dispatch.
		IRSAPResponse callback = this.callback;
		if ( callback == null )
			return;
		try
		{
			// Types not listed here are dropped. The casts rely on Packet.create returning that
			// particular subclass for the type.
			switch (packet.getType())
			{
				case 1:
					callback.notifyStatus(((TypedPacket) packet).getStatus());
					break;
				case 3:
					callback.notifyConnected();
					break;
				case 4:
					callback.notifyError(packet.getFlag());
					break;
				case 6:
					callback.notifyData(packet.getFlag(), packet.getPayload());
					break;
				case 8:
					callback.notifyDataChunk(((DataPacket) packet).getResultCode(), ((DataPacket) packet).getAtr());
					break;
				case 10:
					callback.notifyPresence(((TypedFrame) packet).getResultCode());
					break;
				case 12:
					callback.notifyVolume(((ValueResponseA) packet).getValueByte());
					break;
				case 14:
					callback.notifyBattery(((ValueResponseC) packet).getValueByte());
					break;
				case 16:
					// Uses the first payload byte, so a type 16 answer must carry at least one
					// byte of payload.
					callback.notifyStatusPair(packet.getFlag(), packet.getPayload()[0]);
					break;
				case 17:
					callback.notifyMode(packet.getFlag());
					break;
				case 18:
					callback.notifyDisconnected();
					break;
				case 20:
					callback.notifyState(packet.getFlag());
					break;
				default:
					break;
			}
		}
		catch (RemoteException e)
		{
			Log.e(RsapManager.tag, e.toString());
		}
	}

	private final Context context;
	private final Handler handler;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private volatile IRSAPResponse callback;
	private volatile Socket socket;
	private DataOutputStream out;
}
