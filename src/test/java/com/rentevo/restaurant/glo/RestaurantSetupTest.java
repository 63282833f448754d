/*
 * Robolectric tests of the setup flow: choosing a restaurant type, naming and registering a
 * restaurant, and the title's two-step reset with its compensation. Before each test, setUp starts
 * the server, gives the app a fresh database and the expansion file, and sets a random ANDROID_ID,
 * so each test runs as a new device user. Restaurants that must already exist are registered
 * through GameHost.register, either under that device user or under another one. The flows are
 * driven by clicks and touches on views, and the polling helpers wait for a toast, the next
 * activity or a popup.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.popup.InitializeFailPopup;
import com.rentevo.restaurant.glo.restaurant.popup.InitializePopup;
import com.rentevo.restaurant.glo.restaurant.popup.InitializeWarningPopup;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing a restaurant type, registering a restaurant, asking for a reset and resetting (J07, J08, J10, J11). */
@RunWith(RobolectricTestRunner.class)
public class RestaurantSetupTest
{
	/**
	 * The Robolectric application, which the activities launched by mHost also use.
	 */
	private final GoldenMenuApplication mApp = (GoldenMenuApplication) RuntimeEnvironment.getApplication();
	private final GameHost mHost = new GameHost();

	@Before
	public void setUp() throws Exception
	{
		GameHost.startServer();
		GameHost.freshDatabase(mApp);
		GameHost.placeExpansionFile(mApp);
		// The ANDROID_ID is what deviceUser reads back. A fresh random one means no restaurant is
		// registered for this device until a test registers one.
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, unique("device"));
	}

	private static String unique(String pPrefix)
	{
		// Adds the first 8 characters of a random UUID, so names and ids are very unlikely to
		// repeat between tests on the same server.
		return pPrefix + UUID.randomUUID().toString().substring(0, 8);
	}

	/** Types pName on the naming screen and presses OK, then waits for a message or the next screen. */
	private void nameAndOk(String pName) throws Exception
	{
		// The cast requires the naming screen to be on top.
		RestaurantEdit edit = (RestaurantEdit) mHost.top();
		// The toast count is recorded first, so the wait below can tell that a new toast appeared.
		int toasts = ShadowToast.shownToastCount();
		((EditText) edit.findViewById(R.id.ET_RESTAURANT_NAME)).setText(pName);
		edit.findViewById(R.id.IB_OK).performClick();
		// Waits up to 150 × 100 ms = 15 s, stopping as soon as a new toast shows or another
		// activity replaces the naming screen.
		for (int i = 0; i < 150 && ShadowToast.shownToastCount() == toasts && mHost.top() == edit; i++)
			mHost.run(100);
	}

	private RestaurantEdit choose(int pChoiceId)
	{
		mHost.top().findViewById(pChoiceId).performClick();
		// After follow the cast expects the naming screen on top.
		mHost.follow();
		return (RestaurantEdit) mHost.top();
	}

	// Touches the title's reset button and waits for the popup it opens.
	private <T extends View> T touchReset(GameTitleActivity pTitle, Class<T> pPopup) throws Exception
	{
		GameHost.touch(pTitle, 60, 430);
		// Polls up to 50 × 100 ms. find can return null before the popup exists, or a view that is
		// not yet shown.
		for (int i = 0; i < 50 && (GameHost.find(pTitle, pPopup) == null || !GameHost.find(pTitle, pPopup).isShown()); i++)
			mHost.run(100);
		return GameHost.find(pTitle, pPopup);
	}

	// OK on the first reset popup; returns the warning popup it opens.
	private InitializeWarningPopup confirmReset(GameTitleActivity pTitle) throws Exception
	{
		touchReset(pTitle, InitializePopup.class).findViewById(R.id.IB_OK).performClick();
		return GameHost.find(pTitle, InitializeWarningPopup.class);
	}

	private String deviceUser()
	{
		// Reads back the id set in setUp. Registering under it ties that restaurant to this test's
		// device.
		return Settings.Secure.getString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// J08
	@Test
	public void j08ChosenTypeOpensNamingScreenWithItsIndexAndType()
	{
		SelectRestaurantActivity select = mHost.launch(SelectRestaurantActivity.class);
		View tutorial = select.findViewById(R.id.Tutoial);
		tutorial.performClick();
		// Clicking the tutorial overlay hides it.
		assertEquals(View.GONE, tutorial.getVisibility());

		RestaurantEdit edit = choose(R.id.FrameLayout02);
		// FrameLayout02 leads to type 4 and the Italian image.
		assertEquals(4, edit.getIntent().getIntExtra("RESTAURANT_TYPE", -1));
		ImageView image = (ImageView) edit.findViewById(R.id.IV_RESTAURANT);
		assertEquals(R.drawable.restauran_s_italian, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	// J10
	@Test
	public void j10NewNamesOpenTheHallOfTheirTypeWithPrologue() throws Exception
	{
		mApp.setMyUsesrId(unique("user"));
		// Each pair holds a type's view and the type it should register: FrameLayout01 gives 0,
		// FrameLayout08 gives 5.
		int[][] choices = { { R.id.FrameLayout01, 0 }, { R.id.FrameLayout08, 5 } };
		for (int[] choice : choices)
		{
			// The prologue flag is cleared each round, so the check after naming shows that
			// registration set it.
			mApp.setPrologue(false);
			mHost.launch(SelectRestaurantActivity.class);
			choose(choice[0]);
			String name = unique("Pot");
			nameAndOk(name);
			MainActivity main = (MainActivity) mHost.top();

			assertTrue(mApp.getPrologue());
			RestaurantInfo info = RestaurantInfo.getInfoFromLocalDBById(main, mApp.getMyRestaurantId());
			assertEquals(name, info.name);
			assertEquals(choice[1], info.type);
			// The type of the hall's first deco group has to match the chosen restaurant type.
			String deco = main.getMyHall().getGmContext().getDecoGroupMap().keySet().iterator().next();
			assertEquals(choice[1], InteriorInfo.getInfoFromLocalDB(main, 8, deco).restaurant_type);
			assertTrue(GameHost.texts(main).contains(name));
		}
	}

	// J10
	@Test
	public void j10TakenOrEmptyNameKeepsNamingScreenWithItsMessage() throws Exception
	{
		String taken = unique("Pot");
		// Registered under a different user, so the name is taken for this device.
		GameHost.register(taken, 0, unique("other"));
		mHost.launch(SelectRestaurantActivity.class);
		RestaurantEdit edit = choose(R.id.FrameLayout03);

		nameAndOk(taken);
		assertEquals(mApp.getString(R.string.restaurantedit_toast_msg_already_restaurant), ShadowToast.getTextOfLatestToast());
		// After the failure the progress bar is hidden again.
		assertEquals(View.GONE, edit.findViewById(R.id.progressbar_layout).getVisibility());
		// A name of only spaces counts as empty and gives the enter-name message.
		nameAndOk("  ");
		assertEquals(mApp.getString(R.string.restaurantedit_toast_msg_enter_name), ShadowToast.getTextOfLatestToast());
		assertTrue(mHost.top() == edit && !edit.isFinishing());
	}

	// J07
	@Test
	public void j07UnknownUserGetsFailPopup() throws Exception
	{
		GameTitleActivity title = mHost.launch(GameTitleActivity.class);
		// The random device user from setUp has no restaurant, so the reset touch opens the fail
		// popup.
		InitializeFailPopup fail = touchReset(title, InitializeFailPopup.class);
		assertTrue(GameHost.texts(title).contains(mApp.getString(R.string.initialize_fail_comment)));
		fail.findViewById(R.id.IB_OK).performClick();
		assertFalse(fail.isShown());
		// Closing it does not go on to the reset question.
		assertTrue(GameHost.find(title, InitializePopup.class) == null);
	}

	// J07 (restaurant registered with coin 10000, candy 10 and interiors worth 7650 coin)
	@Test
	public void j07KnownRestaurantShowsAssetsThenOpensTypeChoiceForReset() throws Exception
	{
		GameHost.register(unique("Pot"), 0, deviceUser());
		GameTitleActivity title = mHost.launch(GameTitleActivity.class);
		View ask = touchReset(title, InitializePopup.class);
		ask.findViewById(R.id.IB_CANCEL).performClick();
		assertFalse(ask.isShown());
		InitializeWarningPopup warning = confirmReset(title);
		warning.findViewById(R.id.IB_CANCEL).performClick();
		assertFalse(warning.isShown());

		warning = confirmReset(title);
		assertEquals("10000", ((Button) warning.findViewById(R.id.BT_COIN)).getText().toString());
		assertEquals("10", ((Button) warning.findViewById(R.id.BT_CASH)).getText().toString());
		// The second row is half the interiors' value: 7650 / 2 = 3825 coin, with 0 candy.
		assertEquals("3825", ((Button) warning.findViewById(R.id.BT_COIN2)).getText().toString());
		assertEquals("0", ((Button) warning.findViewById(R.id.BT_CASH2)).getText().toString());
		warning.findViewById(R.id.IB_OK).performClick();
		mHost.follow();
		assertFalse(warning.isShown());

		// FrameLayout06 gives type 1. The reset flag and the current restaurant id go to the
		// naming screen with it.
		Intent intent = choose(R.id.FrameLayout06).getIntent();
		assertTrue(intent.getBooleanExtra("initialize", false));
		assertEquals(mApp.getMyRestaurantId(), intent.getIntExtra("restaurantId", 0));
		assertEquals(1, intent.getIntExtra("RESTAURANT_TYPE", -1));
	}

	// J11
	@Test
	public void j11ResetGivesCompensationAndHallOfNewType() throws Exception
	{
		String taken = unique("Pot");
		GameHost.register(taken, 0, unique("other"));
		String name = unique("Pot");
		GameHost.register(name, 0, deviceUser());
		confirmReset(mHost.launch(GameTitleActivity.class)).findViewById(R.id.IB_OK).performClick();
		mHost.follow();
		choose(R.id.FrameLayout06);

		nameAndOk(taken);
		// A name taken by another user gives the reset-specific message.
		assertEquals(mApp.getString(R.string.restaurantedit_toast_msg_reset_already_restaurant), ShadowToast.getTextOfLatestToast());
		assertTrue(mHost.top() instanceof RestaurantEdit);
		// The restaurant's own name can be used again when resetting.
		nameAndOk(name);
		MainActivity main = (MainActivity) mHost.top();

		RestaurantInfo info = RestaurantInfo.getInfoFromLocalDBById(main, mApp.getMyRestaurantId());
		// The starting 10000 coin plus half the interiors' worth: 10000 + 3825 = 13825.
		assertEquals(10000 + 7650 / 2, info.coin);
		assertEquals(1, info.type);
		assertTrue(main.getMyHall().getGmContext().getDecoGroupMap().containsKey("210"));
	}
}
