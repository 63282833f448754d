// Stand-in for the game's server (the RestaurantStar2Api calls of GoldenMenuApiRequest), on loopback.
package standin.server;

import android.os.Bundle;

import com.google.android.c2dm.C2dmService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import standin.server.State.Restaurant;
import standin.server.State.Row;

/**
 * Answers each call from what it has stored. Parameters come from the form-encoded last path
 * segment and, for POST, the form body; the route is the path before it. Every answer is
 * <response><request/><result>OK|Fail</result>...</response>.
 */
class GameApi implements HttpHandler {
	private static final String BASE = "/RestaurantStar2Api/";
	private static final int PAGE_SIZE = 20;
	private static final int RANDOM_LIST_SIZE = 10;
	private static final int GIFT_DAILY_LIMIT = 30;
	private static final Timer PUSH_TIMER = new Timer("PushTimer", true);

	private final State mState;
	private Properties mStartTotals;

	GameApi(State pState) {
		mState = pState;
	}

	@Override
	public void handle(HttpExchange pExchange) throws IOException {
		String path = pExchange.getRequestURI().getRawPath().substring(BASE.length());
		Map<String, String> params = new HashMap<String, String>();
		List<String> segments = new ArrayList<String>();
		for (String segment : path.split("/")) {
			if (segment.contains("=")) {
				parseForm(segment, params);
			} else if (segment.length() > 0) {
				segments.add(segment);
			}
		}
		parseForm(new String(readAll(pExchange.getRequestBody()), StandardCharsets.UTF_8), params);
		String route = String.join("/", segments);
		StringBuilder out = new StringBuilder();
		boolean ok;
		synchronized (mState) {
			try {
				ok = answer(route, params, out);
			} catch (RuntimeException e) {
				e.printStackTrace();
				out.setLength(0);
				ok = fail(out, 400, "bad request: " + e);
			}
			GameServerStandIn.save();
		}
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><request>" + esc(route)
				+ "</request><result>" + (ok ? "OK" : "Fail") + "</result>";
		byte[] body = (head + out + "</response>").getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		pExchange.sendResponseHeaders(200, body.length);
		OutputStream response = pExchange.getResponseBody();
		response.write(body);
		response.close();
	}

	/** Writes the payload elements into pOut and returns whether the call succeeded. */
	private boolean answer(String pRoute, Map<String, String> p, StringBuilder pOut) {
		Restaurant r = find(p.containsKey("restaurantId") ? p.get("restaurantId") : p.get("id"));
		if (pRoute.equals("restaurant/current_time")) {
			currentTime(pOut);
			return true;
		} else if (pRoute.equals("notice/get")) {
			if (mState.notice == null) {
				return fail(pOut, 404, "no notice");
			}
			pOut.append("<notice>");
			for (Map.Entry<String, String> entry : mState.notice.entrySet()) {
				el(pOut, entry.getKey(), entry.getValue());
			}
			pOut.append("</notice>");
			return true;
		} else if (pRoute.equals("setting/get")) {
			String value = mState.settings.get(p.get("name"));
			if (value == null) {
				return fail(pOut, 404, "no setting");
			}
			pOut.append("<setting>");
			el(pOut, "value", value);
			pOut.append("</setting>");
			return true;
		} else if (pRoute.equals("user/find")) {
			r = byUser(p.get("userId"));
			if (r == null) {
				return fail(pOut, 404, "no restaurant for this user");
			}
			restaurant(pOut, "restaurant", r);
			return true;
		} else if (pRoute.equals("user/find_restaurant_list")) {
			for (int i = 0; p.containsKey("userId_" + i); i++) {
				Restaurant friend = byUser(p.get("userId_" + i));
				if (friend != null) {
					restaurant(pOut, "restaurantList", friend);
				}
			}
			return true;
		} else if (pRoute.equals("restaurant/register")) {
			String name = p.get("restaurantName");
			if (name == null || name.length() == 0 || byName(name) != null) {
				return fail(pOut, 409, "restaurant name already exists");
			}
			r = new Restaurant();
			r.id = mState.nextId++;
			r.name = name;
			r.avatar = Integer.parseInt(p.get("avatarNameRoot"));
			r.coin = 10000;
			r.cash = 10;
			if (!startHall(r, Integer.parseInt(p.get("restaurantType")))) {
				mState.nextId--;
				return fail(pOut, 400, "unknown restaurant type");
			}
			mState.restaurants.put(r.id, r);
			linkUser(r, p.get("userId"));
			restaurant(pOut, "restaurant", r);
			gmContext(pOut, r);
			return true;
		}
		if (pRoute.equals("gift/receive") || pRoute.equals("gift/decline") || pRoute.equals("gift/use")) {
			for (Row gift : mState.gifts) {
				if (gift.id == Integer.parseInt(p.get("id")) && gift.state == (pRoute.endsWith("use") ? 1 : 0)) {
					gift.state = pRoute.endsWith("receive") ? 1 : pRoute.endsWith("decline") ? 2 : 3;
					return true;
				}
			}
			return fail(pOut, 404, "no such gift");
		} else if (pRoute.equals("restaurant/random_list")) {
			List<Restaurant> others = new ArrayList<Restaurant>(mState.restaurants.values());
			others.remove(find(p.get("excludedId")));
			Collections.shuffle(others);
			for (int i = 0; i < others.size() && i < RANDOM_LIST_SIZE; i++) {
				restaurant(pOut, "restaurantList", others.get(i));
			}
			return true;
		} else if (pRoute.equals("comment/remove")) {
			int before = mState.comments.size();
			removeRows(mState.comments, -1, Integer.parseInt(p.get("id")));
			return before != mState.comments.size() || fail(pOut, 404, "no such comment");
		}
		if (r == null) {
			if (pRoute.equals("gm_context/get/friend")) {
				pOut.append("<gmContext><restaurant_id>0</restaurant_id><context_body></context_body></gmContext>");
			} else if (pRoute.equals("terminal/get")) {
				pOut.append("<terminal></terminal>");
			}
			return fail(pOut, 404, "restaurant does not exist");
		}
		String today = LocalDate.now().toString();
		if (pRoute.equals("restaurant/reset")) {
			Restaurant other = byName(p.get("restaurantName"));
			if ((other != null && other != r) || p.get("restaurantName").length() == 0) {
				return fail(pOut, 409, "restaurant name already exists");
			}
			int saveIndex = r.saveIndex;
			if (!startHall(r, Integer.parseInt(p.get("restaurantType")))) {
				return fail(pOut, 400, "unknown restaurant type");
			}
			r.name = p.get("restaurantName");
			r.coin = Integer.parseInt(p.get("coin"));
			r.cash = Integer.parseInt(p.get("cash"));
			r.version = p.get("version");
			r.saveIndex = saveIndex + 1;
			r.cook = "";
			removeRows(mState.tips, r.id, -1);
			return true;
		} else if (pRoute.equals("restaurant/get")) {
			restaurant(pOut, "restaurant", r);
		} else if (pRoute.equals("restaurant/get_info_all")) {
			restaurant(pOut, "restaurant", r);
			gmContext(pOut, r);
			cookAchievement(pOut, r);
			currentTime(pOut);
			setting(pOut);
			tips(pOut, r);
		} else if (pRoute.equals("restaurant/get_require_info")) {
			currentTime(pOut);
			setting(pOut);
			tips(pOut, r);
			restaurant(pOut, "restaurant", r);
		} else if (pRoute.equals("restaurant/put")) {
			Restaurant other = byName(p.get("restaurantName"));
			if (other == null) {
				r.name = p.get("restaurantName");
			}
			r.type = Integer.parseInt(p.get("restaurantType"));
			r.avatar = Integer.parseInt(p.get("avatarNameRoot"));
			r.coin = Integer.parseInt(p.get("coin"));
			r.cash = Integer.parseInt(p.get("cash"));
			r.experience = Integer.parseInt(p.get("experience"));
			r.level = Integer.parseInt(p.get("level"));
			r.satisfaction = Integer.parseInt(p.get("satisfaction"));
			r.popularity = Integer.parseInt(p.get("popularity"));
			r.version = p.get("version");
			r.interiorCoin = Integer.parseInt(p.get("possessed_interior_total_coin"));
			r.interiorCandy = Integer.parseInt(p.get("possessed_interior_total_candy"));
			r.grade = Integer.parseInt(p.get("restaurant_grade"));
			r.lastRecordTime = now();
		} else if (pRoute.equals("restaurant/change_name")) {
			String name = p.get("restaurantName");
			if (name == null || name.length() == 0 || byName(name) != null) {
				return fail(pOut, 409, "restaurant name already exists");
			}
			r.name = name;
		} else if (pRoute.equals("user/put")) {
			linkUser(r, p.get("userId"));
		} else if (pRoute.equals("user/get")) {
			if (r.userId == null) {
				return fail(pOut, 404, "no user for this restaurant");
			}
		} else if (pRoute.equals("gm_context/get/index")) {
			pOut.append("<gmContextIndex>");
			el(pOut, "saveIndex", r.saveIndex);
			pOut.append("</gmContextIndex>");
		} else if (pRoute.equals("gm_context/get")) {
			gmContext(pOut, r);
		} else if (pRoute.equals("gm_context/get/friend")) {
			if (!today.equals(r.visitorDay)) {
				r.visitorDay = today;
				r.visitorCount = 0;
			}
			r.visitorCount++;
			r.visitorTotal++;
			gmContext(pOut, r);
		} else if (pRoute.equals("gm_context/put")) {
			r.context = p.get("contextBody");
			r.saveIndex = Integer.parseInt(p.get("save_index"));
		} else if (pRoute.equals("cook_achievement/put")) {
			r.cook = p.get("dataBody");
		} else if (pRoute.equals("cook_achievement/get")) {
			cookAchievement(pOut, r);
		} else if (pRoute.equals("terminal/put")) {
			r.platform = Integer.parseInt(p.get("platform"));
			r.deviceId = p.get("deviceId");
		} else if (pRoute.equals("terminal/get")) {
			pOut.append("<terminal>");
			if (r.deviceId != null) {
				el(pOut, "device_id", r.deviceId);
			}
			pOut.append("</terminal>");
			if (r.deviceId == null) {
				return fail(pOut, 404, "no device id");
			}
		} else if (pRoute.equals("food_complete/put")) {
			r.foodComplete = p.get("completeTime");
			pushFoodComplete(r, r.foodComplete);
		} else if (pRoute.equals("food_complete/remove")) {
			r.foodComplete = null;
		} else if (pRoute.equals("neighbor/count")) {
			neighborTotalCount(pOut, friends(r).size());
		} else if (pRoute.equals("neighbor/list")) {
			List<Restaurant> friends = friends(r);
			for (Restaurant friend : page(friends, p.get("page"))) {
				restaurant(pOut, "restaurantList", friend);
			}
			neighborTotalCount(pOut, friends.size());
		} else if (pRoute.equals("neighbor/list/as_a_requester") || pRoute.equals("neighbor/list/as_a_accepter")) {
			boolean asRequester = pRoute.endsWith("requester");
			for (Row row : mState.neighbors) {
				if (row.state == 0 && (asRequester ? row.a : row.b) == r.id) {
					restaurant(pOut, "restaurantList", mState.restaurants.get(asRequester ? row.b : row.a));
				}
			}
		} else if (pRoute.equals("neighbor/request")) {
			Restaurant accepter = byName(p.get("accepterName"));
			if (accepter == null || accepter == r || neighbor(r.id, accepter.id) != null) {
				return fail(pOut, 404, "cannot invite this restaurant");
			}
			Row row = new Row();
			row.a = r.id;
			row.b = accepter.id;
			row.time = now();
			mState.neighbors.add(row);
		} else if (pRoute.equals("neighbor/accept") || pRoute.equals("neighbor/decline")) {
			Row row = neighbor(r.id, Integer.parseInt(p.get("requesterId")));
			if (row == null || row.state != 0 || row.b != r.id) {
				return fail(pOut, 404, "no such invitation");
			}
			if (pRoute.endsWith("accept")) {
				row.state = 1;
			} else {
				mState.neighbors.remove(row);
			}
		} else if (pRoute.equals("neighbor/delete")) {
			Row row = neighbor(r.id, Integer.parseInt(p.get("deleteId")));
			if (row == null || row.state != 1) {
				return fail(pOut, 404, "not friends");
			}
			mState.neighbors.remove(row);
		} else if (pRoute.equals("gift/list/friend_gift_info")) {
			for (Restaurant friend : page(friends(r), p.get("page"))) {
				pOut.append("<friendGiftInfo>");
				el(pOut, "id", friend.id);
				el(pOut, "restaurant_name", friend.name);
				el(pOut, "level", friend.level);
				el(pOut, "count", giftsToday(r.id, friend.id, today));
				el(pOut, "total_count", giftsToday(-1, friend.id, today));
				pOut.append("</friendGiftInfo>");
			}
		} else if (pRoute.equals("gift/send")) {
			Restaurant receiver = find(p.get("receiverId"));
			Row friendship = receiver == null ? null : neighbor(r.id, receiver.id);
			if (friendship == null || friendship.state != 1 || giftsToday(r.id, receiver.id, today) > 0
					|| giftsToday(-1, receiver.id, today) >= GIFT_DAILY_LIMIT) {
				return fail(pOut, 403, "gift not allowed");
			}
			Row gift = new Row();
			gift.id = mState.nextId++;
			gift.a = r.id;
			gift.b = receiver.id;
			gift.kind = Integer.parseInt(p.get("kind"));
			gift.type = Integer.parseInt(p.get("type"));
			gift.text = p.get("nameRoot");
			gift.time = now();
			mState.gifts.add(gift);
		} else if (pRoute.equals("gift/list/pending") || pRoute.equals("gift/list/received")) {
			int state = pRoute.endsWith("pending") ? 0 : 1;
			for (Row gift : mState.gifts) {
				if (gift.b == r.id && gift.state == state) {
					Restaurant sender = mState.restaurants.get(gift.a);
					pOut.append("<gift>");
					el(pOut, "id", gift.id);
					el(pOut, "item_kind", gift.kind);
					el(pOut, "item_name_root", gift.text);
					el(pOut, "item_type", gift.type);
					el(pOut, "receiver_id", gift.b);
					el(pOut, "send_time", gift.time);
					el(pOut, "sender_id", gift.a);
					el(pOut, "state", gift.state);
					el(pOut, "neighbor_restaurant_name", sender == null ? "" : sender.name);
					pOut.append("</gift>");
				}
			}
		} else if (pRoute.equals("gift/useInRestaurant")) {
			for (Row gift : mState.gifts) {
				if (gift.b == r.id && gift.state == 1 && gift.kind == Integer.parseInt(p.get("kind"))
						&& gift.type == Integer.parseInt(p.get("type")) && gift.text.equals(p.get("nameRoot"))) {
					gift.state = 3;
				}
			}
		} else if (pRoute.equals("gift/get_today_count")) {
			pOut.append("<gift_count>");
			el(pOut, "count", giftsToday(Integer.parseInt(p.get("giverId")), r.id, today));
			pOut.append("</gift_count>");
		} else if (pRoute.equals("tip/put")) {
			int giver = Integer.parseInt(p.get("giverId"));
			String positions = p.get("positions");
			if (positions != null && positions.length() > 0) {
				Row tip = new Row();
				tip.a = r.id;
				tip.b = giver;
				tip.text = positions;
				tip.time = now();
				mState.tips.add(tip);
			}
			mState.tipCounts.put(r.id + ":" + giver + ":" + today, Integer.valueOf(p.get("count")));
			trace(r.id, giver, 1);
		} else if (pRoute.equals("tip/get")) {
			tips(pOut, r);
		} else if (pRoute.equals("tip/get_today_count")) {
			Integer count = mState.tipCounts.get(r.id + ":" + p.get("giverId") + ":" + today);
			pOut.append("<tipCount>");
			el(pOut, "count", count == null ? 0 : count);
			pOut.append("</tipCount>");
		} else if (pRoute.equals("comment/put")) {
			Row comment = new Row();
			comment.id = mState.nextId++;
			comment.a = r.id;
			comment.b = Integer.parseInt(p.get("commenterId"));
			comment.text = p.get("comment");
			comment.time = now();
			mState.comments.add(comment);
			if (comment.b != r.id) {
				trace(r.id, comment.b, 2);
			}
		} else if (pRoute.equals("comment/get") || pRoute.equals("trace/get")) {
			boolean comments = pRoute.startsWith("comment");
			List<Row> rows = comments ? mState.comments : mState.traces;
			for (int i = rows.size() - 1; i >= 0; i--) {
				Row row = rows.get(i);
				if (row.a == r.id) {
					Restaurant author = mState.restaurants.get(row.b);
					String tag = comments ? "comment" : "trace";
					pOut.append('<').append(tag).append('>');
					el(pOut, "id", row.id);
					el(pOut, "restaurant_id", row.a);
					el(pOut, comments ? "commenter_id" : "visitor_id", row.b);
					if (comments) {
						el(pOut, "comment", row.text);
						el(pOut, "comment_time", row.time);
					} else {
						el(pOut, "trace_type", row.type);
						el(pOut, "visit_time", row.time);
						el(pOut, "additional_data", row.text);
					}
					el(pOut, "restaurant_name", author == null ? "" : author.name);
					el(pOut, "avatar_name_root", author == null ? 0 : author.avatar);
					pOut.append("</").append(tag).append('>');
				}
			}
		} else {
			return fail(pOut, 404, "unknown request");
		}
		return true;
	}

	private Restaurant find(String pId) {
		return pId == null ? null : mState.restaurants.get(Integer.valueOf(pId));
	}

	private Restaurant byName(String pName) {
		for (Restaurant r : mState.restaurants.values()) {
			if (r.name.equals(pName)) {
				return r;
			}
		}
		return null;
	}

	private Restaurant byUser(String pUserId) {
		for (Restaurant r : mState.restaurants.values()) {
			if (pUserId != null && pUserId.equals(r.userId)) {
				return r;
			}
		}
		return null;
	}

	private void linkUser(Restaurant pRestaurant, String pUserId) {
		if (pUserId == null || pUserId.length() == 0) {
			return;
		}
		Restaurant old = byUser(pUserId);
		if (old != null) {
			old.userId = null;
		}
		pRestaurant.userId = pUserId;
	}

	/** Gives the restaurant the starting hall of a new restaurant of this type; false if there is none. */
	private boolean startHall(Restaurant pRestaurant, int pType) {
		InputStream in = GameApi.class.getResourceAsStream("/standin/server/start/" + pType + ".xml");
		if (in == null) {
			return false;
		}
		String now = now();
		try {
			pRestaurant.context = new String(readAll(in), StandardCharsets.UTF_8)
					.replace("@RESTAURANT_ID@", String.valueOf(pRestaurant.id)).replace("@NOW@", now);
			if (mStartTotals == null) {
				mStartTotals = new Properties();
				InputStream totals = GameApi.class.getResourceAsStream("/standin/server/start/totals.properties");
				if (totals != null) {
					mStartTotals.load(totals);
					totals.close();
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		pRestaurant.type = pType;
		pRestaurant.experience = 0;
		pRestaurant.level = 1;
		pRestaurant.satisfaction = 50;
		pRestaurant.popularity = 0;
		pRestaurant.grade = 1;
		pRestaurant.interiorCoin = Integer.parseInt(mStartTotals.getProperty(pType + ".coin", "0"));
		pRestaurant.interiorCandy = Integer.parseInt(mStartTotals.getProperty(pType + ".candy", "0"));
		pRestaurant.saveIndex = 0;
		pRestaurant.lastRecordTime = now;
		return true;
	}

	private List<Restaurant> friends(Restaurant pRestaurant) {
		List<Restaurant> friends = new ArrayList<Restaurant>();
		for (Row row : mState.neighbors) {
			if (row.state == 1 && (row.a == pRestaurant.id || row.b == pRestaurant.id)) {
				Restaurant friend = mState.restaurants.get(row.a == pRestaurant.id ? row.b : row.a);
				if (friend != null) {
					friends.add(friend);
				}
			}
		}
		return friends;
	}

	/** The pending or accepted row between the two restaurants, either way round. */
	private Row neighbor(int pOne, int pOther) {
		for (Row row : mState.neighbors) {
			if ((row.a == pOne && row.b == pOther) || (row.a == pOther && row.b == pOne)) {
				return row;
			}
		}
		return null;
	}

	private static <T> List<T> page(List<T> pList, String pPage) {
		int from = Math.max(0, (Integer.parseInt(pPage) - 1) * PAGE_SIZE);
		return pList.subList(Math.min(from, pList.size()), Math.min(from + PAGE_SIZE, pList.size()));
	}

	/** Gifts sent today to pReceiver, by pSender (any sender when -1). */
	private int giftsToday(int pSender, int pReceiver, String pToday) {
		int count = 0;
		for (Row gift : mState.gifts) {
			if (gift.b == pReceiver && (pSender == -1 || gift.a == pSender) && gift.time.startsWith(pToday)) {
				count++;
			}
		}
		return count;
	}

	private void trace(int pOwner, int pVisitor, int pType) {
		Row trace = new Row();
		trace.id = mState.nextId++;
		trace.a = pOwner;
		trace.b = pVisitor;
		trace.type = pType;
		trace.time = now();
		mState.traces.add(trace);
	}

	private static void removeRows(List<Row> pRows, int pA, int pId) {
		for (Iterator<Row> i = pRows.iterator(); i.hasNext();) {
			Row row = i.next();
			if (row.a == pA || row.id == pId) {
				i.remove();
			}
		}
	}

	/** Hands over the tips left at the restaurant since it last fetched them, one <tip> per visit. */
	private void tips(StringBuilder pOut, Restaurant pRestaurant) {
		for (Row tip : mState.tips) {
			if (tip.a == pRestaurant.id) {
				pOut.append("<tip>");
				el(pOut, "positions", tip.text);
				pOut.append("</tip>");
			}
		}
		removeRows(mState.tips, pRestaurant.id, -1);
	}

	private void restaurant(StringBuilder pOut, String pTag, Restaurant r) {
		if (!LocalDate.now().toString().equals(r.visitorDay)) {
			r.visitorCount = 0;
		}
		pOut.append('<').append(pTag).append('>');
		el(pOut, "id", r.id);
		el(pOut, "restaurant_name", r.name);
		el(pOut, "restaurant_type", r.type);
		el(pOut, "avatar_name_root", r.avatar);
		el(pOut, "coin", r.coin);
		el(pOut, "cash", r.cash);
		el(pOut, "experience", r.experience);
		el(pOut, "level", r.level);
		el(pOut, "satisfaction", r.satisfaction);
		el(pOut, "popularity", r.popularity);
		el(pOut, "encrypted", 0);
		el(pOut, "visitor_total_count", r.visitorTotal);
		el(pOut, "visitor_count", r.visitorCount);
		el(pOut, "possessed_interior_total_coin", r.interiorCoin);
		el(pOut, "possessed_interior_total_candy", r.interiorCandy);
		el(pOut, "restaurant_grade", r.grade);
		el(pOut, "last_record_time", r.lastRecordTime);
		pOut.append("</").append(pTag).append('>');
	}

	private static void gmContext(StringBuilder pOut, Restaurant r) {
		pOut.append("<gmContext>");
		el(pOut, "restaurant_id", r.id);
		el(pOut, "encrypted", 0);
		el(pOut, "index", r.saveIndex);
		el(pOut, "context_body", r.context);
		pOut.append("</gmContext>");
	}

	private static void cookAchievement(StringBuilder pOut, Restaurant r) {
		pOut.append("<cookAchievement>");
		el(pOut, "restaurant_id", r.id);
		el(pOut, "encrypted", 0);
		el(pOut, "data_body", r.cook);
		pOut.append("</cookAchievement>");
	}

	private static void currentTime(StringBuilder pOut) {
		pOut.append("<currentTime>");
		el(pOut, "currentTime", now());
		pOut.append("</currentTime>");
	}

	/** The push auth token, when one is stored. */
	private void setting(StringBuilder pOut) {
		String token = mState.settings.get("push_auth_token");
		if (token != null) {
			pOut.append("<setting>");
			el(pOut, "value", token);
			pOut.append("</setting>");
		}
	}

	private static void neighborTotalCount(StringBuilder pOut, int pCount) {
		pOut.append("<neighborTotalCount>");
		el(pOut, "totalCount", pCount);
		pOut.append("</neighborTotalCount>");
	}

	private static boolean fail(StringBuilder pOut, int pCode, String pMessage) {
		pOut.append("<error>");
		el(pOut, "code", pCode);
		el(pOut, "message", pMessage);
		pOut.append("</error>");
		return false;
	}

	private static void el(StringBuilder pOut, String pName, Object pValue) {
		pOut.append('<').append(pName).append('>').append(esc(pValue == null ? "" : pValue.toString()))
				.append("</").append(pName).append('>');
	}

	private static String esc(String pText) {
		return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	/** At pTime the restaurant's device gets the "food" push, unless the time was taken back or put again. */
	private void pushFoodComplete(final Restaurant pRestaurant, final String pTime) {
		long delay = Duration.between(LocalDateTime.now(), LocalDateTime.parse(pTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).toMillis();
		PUSH_TIMER.schedule(new TimerTask() {
			@Override
			public void run() {
				String deviceId, token;
				synchronized (mState) {
					if (!pTime.equals(pRestaurant.foodComplete)) {
						return;
					}
					pRestaurant.foodComplete = null;
					deviceId = pRestaurant.deviceId;
					token = mState.settings.get("push_auth_token");
				}
				try {
					Bundle data = new Bundle();
					data.putString("type", "food");
					C2dmService.send(token, deviceId, "food", data);
				} catch (LinkageError e) {
					// Started by itself, without Android: there is no device to push to.
				}
			}
		}, Math.max(0, delay));
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** Adds the form-encoded pairs; values the client wrapped as <![CDATA[...]]> are unwrapped. */
	private static void parseForm(String pForm, Map<String, String> pParams) {
		for (String pair : pForm.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
				value = value.substring(9, value.length() - 3);
			}
			pParams.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value);
		}
	}

	private static byte[] readAll(InputStream pIn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = pIn.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		pIn.close();
		return out.toByteArray();
	}
}
