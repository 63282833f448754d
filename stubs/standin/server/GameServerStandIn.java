// Stand-in for the game's server and publisher servers (game API, image root, purchase/gift PDU server), on loopback.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the game API (port 8080, path /RestaurantStar2Api/) over HTTPS with the certificate in tls.p12,
 * the image root (port 8081, path /rhfemsapsb/) over HTTP, and the purchase/gift PDU server (port 17081),
 * all on 127.0.0.1.
 * With a data directory the state is kept in state.ser there; notice.properties,
 * settings.properties and publisher_gifts.properties (uuid=index:amount,...) in it are taken in at start.
 */
public class GameServerStandIn {
	public static final int HTTP_PORT = 8080;
	public static final int IMAGE_PORT = 8081;
	public static final int PDU_PORT = 17081;

	private static HttpServer sHttpServer;
	private static State sState;
	private static File sDataDir;

	public static void main(String[] pArgs) throws Exception {
		start(pArgs.length > 0 ? new File(pArgs[0]) : null);
		System.out.println("Game server stand-in listening on 127.0.0.1:" + HTTP_PORT + ", :" + IMAGE_PORT + " and :" + PDU_PORT);
		Thread.currentThread().join();
	}

	public static void start() throws IOException {
		start(null);
	}

	/** Returns once listening; does nothing when already started (also by another class loader). */
	public static synchronized void start(File pDataDir) throws IOException {
		if (sHttpServer != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpsServer http;
		try {
			http = HttpsServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
		} catch (BindException e) {
			return;
		}
		http.setHttpsConfigurator(new HttpsConfigurator(tls()));
		HttpServer images = HttpServer.create(new InetSocketAddress(loopback, IMAGE_PORT), 0);
		sDataDir = pDataDir;
		sState = load();
		http.createContext("/RestaurantStar2Api/", new GameApi(sState));
		images.createContext("/rhfemsapsb/", new HttpHandler() {
			@Override
			public void handle(HttpExchange pExchange) throws IOException {
				serveImage(pExchange);
			}
		});
		try {
			new PduServer(sState, loopback, PDU_PORT);
		} catch (IOException e) {
			http.stop(0);
			images.stop(0);
			throw e;
		}
		http.start();
		images.start();
		sHttpServer = http;
	}

	/** The key and self-signed certificate in tls.p12 beside this class (password "standin"), made for both server names. */
	private static SSLContext tls() throws IOException {
		char[] password = "standin".toCharArray();
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			InputStream in = GameServerStandIn.class.getResourceAsStream("tls.p12");
			store.load(in, password);
			in.close();
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Stores the notice that notice/get answers (keys type, force, message_body, version_glo). */
	public static void putNotice(Map<String, String> pNotice) {
		synchronized (sState) {
			sState.notice = new HashMap<String, String>(pNotice);
			save();
		}
	}

	/** Holds a publisher gift for the player (uuid = the device's Android id); index 1 coin, 2 candy. */
	public static void addPublisherGift(String pUuid, int pIndex, int pAmount) {
		synchronized (sState) {
			if (!sState.publisherGifts.containsKey(pUuid)) {
				sState.publisherGifts.put(pUuid, new ArrayList<int[]>());
			}
			sState.publisherGifts.get(pUuid).add(new int[] { pIndex, pAmount });
			save();
		}
	}

	/** The purchase registrations the PDU server has taken, oldest first. */
	public static List<String> purchases() {
		synchronized (sState) {
			return new ArrayList<String>(sState.purchases);
		}
	}

	/** Sets when the restaurant was last put ("yyyy-MM-dd HH:mm:ss"), as by a player away since then. */
	public static void setLastRecordTime(int pRestaurantId, String pTime) {
		synchronized (sState) {
			sState.restaurants.get(pRestaurantId).lastRecordTime = pTime;
			save();
		}
	}

	/** Dates every gift sent so far at pTime ("yyyy-MM-dd HH:mm:ss"), as gifts of an earlier day. */
	public static void setGiftTimes(String pTime) {
		synchronized (sState) {
			for (State.Row gift : sState.gifts) {
				gift.time = pTime;
			}
			save();
		}
	}

	/** Writes the state to the data directory, if one was given; callers hold the state's lock. */
	static void save() {
		if (sDataDir == null) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(sDataDir, "state.ser")));
			out.writeObject(sState);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static State load() throws IOException {
		State state = new State();
		if (sDataDir == null) {
			return state;
		}
		sDataDir.mkdirs();
		File file = new File(sDataDir, "state.ser");
		if (file.exists()) {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				state = (State) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			} finally {
				in.close();
			}
		}
		Properties notice = properties("notice.properties");
		if (notice != null) {
			state.notice = new HashMap<String, String>();
			for (String key : notice.stringPropertyNames()) {
				state.notice.put(key, notice.getProperty(key));
			}
		}
		Properties settings = properties("settings.properties");
		if (settings != null) {
			for (String key : settings.stringPropertyNames()) {
				state.settings.put(key, settings.getProperty(key));
			}
		}
		Properties gifts = properties("publisher_gifts.properties");
		if (gifts != null) {
			for (String uuid : gifts.stringPropertyNames()) {
				ArrayList<int[]> list = new ArrayList<int[]>();
				for (String gift : gifts.getProperty(uuid).split(",")) {
					String[] pair = gift.trim().split(":");
					list.add(new int[] { Integer.parseInt(pair[0]), Integer.parseInt(pair[1]) });
				}
				state.publisherGifts.put(uuid, list);
			}
			new File(sDataDir, "publisher_gifts.properties").delete();
		}
		sState = state;
		save();
		return state;
	}

	private static Properties properties(String pName) throws IOException {
		File file = new File(sDataDir, pName);
		if (!file.exists()) {
			return null;
		}
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		properties.load(in);
		in.close();
		return properties;
	}

	/** Serves <dataDir>/images/<path> when stored, else a 64x64 solid PNG whose colour comes from the path. */
	private static void serveImage(HttpExchange pExchange) throws IOException {
		String path = pExchange.getRequestURI().getPath().substring("/rhfemsapsb/".length());
		File stored = sDataDir == null ? null : new File(new File(sDataDir, "images"), path);
		byte[] body;
		if (stored != null && stored.isFile() && !path.contains("..")) {
			body = Files.readAllBytes(stored.toPath());
		} else {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			body = out.toByteArray();
		}
		pExchange.getResponseHeaders().set("Content-Type", "image/png");
		pExchange.sendResponseHeaders(200, body.length);
		OutputStream out = pExchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
