// Stand-in for the game's server and publisher servers: what they store, on loopback.
package standin.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Everything the stand-in holds; guarded by its own lock. */
class State implements Serializable {
	private static final long serialVersionUID = 1L;

	static class Restaurant implements Serializable {
		private static final long serialVersionUID = 1L;
		int id, type, avatar, coin, cash, experience, level, satisfaction, popularity, grade;
		int interiorCoin, interiorCandy, visitorTotal, visitorCount, saveIndex, platform;
		String name, visitorDay, lastRecordTime, version, context, cook = "", deviceId, foodComplete, userId;
	}

	/**
	 * One stored row. gift: a sender, b receiver, kind, type, text nameRoot, state 0 pending 1 received
	 * 2 declined 3 used; comment: a board owner, b commenter; trace: a owner, b visitor, type, text data;
	 * neighbor: a requester, b accepter, state 0 pending 1 friends; tip: a restaurant, b giver, text positions.
	 */
	static class Row implements Serializable {
		private static final long serialVersionUID = 1L;
		int id, a, b, kind, type, state;
		String text = "", time;
	}

	int nextId = 1;
	Map<Integer, Restaurant> restaurants = new LinkedHashMap<Integer, Restaurant>();
	List<Row> gifts = new ArrayList<Row>();
	List<Row> comments = new ArrayList<Row>();
	List<Row> traces = new ArrayList<Row>();
	List<Row> neighbors = new ArrayList<Row>();
	List<Row> tips = new ArrayList<Row>();
	/** "restaurant:giver:yyyy-MM-dd" to the count the giver last put that day. */
	Map<String, Integer> tipCounts = new HashMap<String, Integer>();
	Map<String, String> settings = new HashMap<String, String>();
	Map<String, String> notice;
	Map<String, List<int[]>> publisherGifts = new HashMap<String, List<int[]>>();
	List<String> purchases = new ArrayList<String>();
}
