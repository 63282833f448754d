/*
 * Tests GoldenMenuApiRequest and GoldenMenuApiResponse against the local game server started
 * before each test. A restaurant is registered and then read back, and its context is saved and
 * read back with its save index. A second registration under a taken name must come back "Fail".
 */
package com.rentevo.restaurant.glo.api;

import static org.junit.Assert.assertEquals;

import com.rentevo.restaurant.glo.localdb.RestaurantInfo;

import java.util.UUID;

import org.apache.http.client.methods.HttpRequestBase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServerStandIn;

/** The game's own request and response classes against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoldenMenuApiTest {
	private final GoldenMenuApiRequest mRequest = new GoldenMenuApiRequest();

	@Before
	public void startServer() throws Exception {
		GameServerStandIn.start();
	}

	private GoldenMenuApiResponse call(HttpRequestBase pRequest) throws Exception {
		// The response is built with a null first argument, straight from the raw reply text.
		return new GoldenMenuApiResponse(null, mRequest.httpRequest(pRequest));
	}

	private GoldenMenuApiResponse register(String pName) throws Exception {
		// Registers with the two "0" arguments and a user id made from the name; the read-back
		// test then expects type 0 and avatar "0000".
		return call(mRequest.getRequestForRegister(pName, "0", "0", pName + "-user"));
	}

	private static String uniqueName() {
		// Eight characters of a random UUID, so names from different tests and runs do not
		// collide; only takenNameIsReadAsFail registers a name twice, on purpose.
		return "Pot" + UUID.randomUUID().toString().substring(0, 8);
	}

	@Test
	public void registeredRestaurantReadsBack() throws Exception {
		String name = uniqueName();
		GoldenMenuApiResponse registered = register(name);
		assertEquals("OK", registered.reqeustResult());
		int id = registered.getRestaurantInfoToLocalDB().restaurant_id;

		RestaurantInfo read = call(mRequest.getRequestForGetRestaurantInfo(id)).getRestaurantInfoToLocalDB();
		assertEquals(id, read.restaurant_id);
		assertEquals(name, read.name);
		assertEquals(0, read.type);
		assertEquals("0000", read.avatar_name);
	}

	@Test
	public void savedContextReadsBackWithItsSaveIndex() throws Exception {
		GoldenMenuApiResponse registered = register(uniqueName());
		int id = registered.getRestaurantInfoToLocalDB().restaurant_id;
		// The marker is appended so the context read back can only match the saved one, not the
		// one registration returned.
		String saved = registered.inputFriendGmContextInfoToLocalDB() + "\n<!-- saved -->";
		assertEquals("OK", call(mRequest.getRequestForPutGmContext(id, 3, saved)).reqeustResult());

		assertEquals("3", call(mRequest.getRequestForGetIndex(id)).getSaveIndex());
		assertEquals(saved, call(mRequest.getRequestForGetGmContext(id)).inputFriendGmContextInfoToLocalDB());
	}

	@Test
	public void takenNameIsReadAsFail() throws Exception {
		String name = uniqueName();
		assertEquals("OK", register(name).reqeustResult());
		assertEquals("Fail", register(name).reqeustResult());
	}
}
