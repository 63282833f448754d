// Stand-in for the publisher's purchase and gift PDU server (the TCP protocol of RenteVoPduRecorder), on loopback.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Packets are [u16le total length][u16le command][body], little-endian, strings NUL-padded to fixed
 * widths; an encrypting client sends the body as Base64 text. Purchase registrations are recorded;
 * a gift request hands over, and clears, the publisher gifts held for the player's uuid.
 */
class PduServer implements Runnable {
	private static final int CS_GET_EXCEPTION_MESSAGE = 0x0104;
	private static final int CS_BUY_ITEM_REG_V3 = 0x0212;
	private static final int CS_GET_GIFT_REQUEST = 0x0303;
	private static final int ACK_OK = 1;
	private static final int ACK_NO_DATA = -3;
	private static final int MAX_GIFTS = 100;

	private final State mState;
	private final ServerSocket mServerSocket;

	PduServer(State pState, InetAddress pAddress, int pPort) throws IOException {
		mState = pState;
		mServerSocket = new ServerSocket(pPort, 50, pAddress);
		Thread thread = new Thread(this, "pdu-stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while (!mServerSocket.isClosed()) {
			try {
				final Socket socket = mServerSocket.accept();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "pdu-connection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket pSocket) {
		try {
			DataInputStream in = new DataInputStream(pSocket.getInputStream());
			OutputStream out = pSocket.getOutputStream();
			while (true) {
				int length = (in.readUnsignedByte() | (in.readUnsignedByte() << 8)) - 2;
				byte[] packet = new byte[length];
				in.readFully(packet);
				int command = (packet[0] & 0xff) | ((packet[1] & 0xff) << 8);
				ByteBuffer body = ByteBuffer.wrap(body(packet)).order(ByteOrder.LITTLE_ENDIAN);
				ByteBuffer reply = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
				reply.putShort((short) 0).putShort((short) (command + 1));
				if (command == CS_BUY_ITEM_REG_V3) {
					String uuid = string(body, 64);
					String phone = string(body, 64);
					String device = string(body, 64);
					String model = string(body, 20);
					int gid = body.getInt();
					String item = string(body, 40);
					int price = body.getInt();
					String paycode = string(body, 12);
					synchronized (mState) {
						mState.purchases.add(GameApi.now() + " uuid=" + uuid + " phone=" + phone + " device=" + device
								+ " model=" + model + " gid=" + gid + " item=" + item + " price=" + price + " paycode=" + paycode);
						GameServerStandIn.save();
					}
					reply.put((byte) ACK_OK);
				} else if (command == CS_GET_GIFT_REQUEST) {
					String uuid = string(body, 64);
					synchronized (mState) {
						List<int[]> gifts = mState.publisherGifts.remove(uuid);
						if (gifts == null || gifts.isEmpty()) {
							reply.put((byte) ACK_NO_DATA);
						} else {
							int count = Math.min(gifts.size(), MAX_GIFTS);
							reply.put((byte) ACK_OK).put((byte) count);
							for (int i = 0; i < count; i++) {
								reply.putInt(gifts.get(i)[0]).putInt(gifts.get(i)[1]);
							}
							if (count < gifts.size()) {
								mState.publisherGifts.put(uuid, new ArrayList<int[]>(gifts.subList(count, gifts.size())));
							}
						}
						GameServerStandIn.save();
					}
				} else if (command == CS_GET_EXCEPTION_MESSAGE) {
					body.getInt();
					byte[] text = new byte[205];
					byte[] message = ("Publisher server error " + body.getInt()).getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(message, 0, text, 0, message.length);
					reply.put((byte) ACK_OK).put(text);
				} else {
					break;
				}
				reply.putShort(0, (short) reply.position());
				out.write(reply.array(), 0, reply.position());
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				pSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The body after the command; Base64 text (an encrypting client) is decoded. */
	private static byte[] body(byte[] pPacket) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(pPacket, 2, pPacket.length - 2);
		String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
		if (text.length() > 0 && text.matches("[A-Za-z0-9+/=\\s]+")) {
			return Base64.getMimeDecoder().decode(text);
		}
		return body.toByteArray();
	}

	private static String string(ByteBuffer pBody, int pWidth) {
		byte[] bytes = new byte[pWidth];
		pBody.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8).replace("\0", "").trim();
	}
}
