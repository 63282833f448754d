/*
 * Robolectric tests that drive the game's main screen through GameHost and check Facebook sign-in
 * and posting, screenshots, the settings, profile and game-info popups and the news banner. Each
 * test first writes the Facebook settings file with facebook(), then creates mMain with
 * mHost.enterMain. Only after that does it use the tap, tab, click and openSettings helpers, which
 * act on the screen mMain shows. Every helper action is followed by mHost.run(1000) before the
 * test checks views, shared preferences, Facebook.getRecords() or the server's saved context.
 * JUnit makes a new instance for each test, so mHost and mMain are never shared between tests.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.rentevo.lib.news.GvNews;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.facebook.FacebookLogInFailPopup;
import com.rentevo.restaurant.glo.facebook.FriendListPopup;
import com.rentevo.restaurant.glo.facebook.RewardForPostWallPopup;
import com.rentevo.restaurant.glo.facebook.ScreenShotCompletePopup;
import com.rentevo.restaurant.glo.facebook.ScreenShotFramePopup;
import com.rentevo.restaurant.glo.facebook.ScreenShotPopup;
import com.rentevo.restaurant.glo.facebook.Utility;
import com.rentevo.restaurant.glo.restaurant.popup.FriendPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.GameInfoPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.ProfilePopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.SettingPopupLayout;
import com.rentevo.restaurant.glo.util.SystemUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J61-J67: Facebook (through the sign-in stand-in), screenshot, settings, profile, game info and news. */
@RunWith(RobolectricTestRunner.class)
public class SocialSettingsTest
{
	/**
	 * Absolute file: URI of the app icon. It is the picture of the account and of every friend in
	 * the settings file, and setUp also puts it in the system property facebook.picture.
	 */
	private static final String PICTURE = new File("src/main/res/drawable/app_icon.png").getAbsoluteFile().toURI().toString();
	private final GameHost mHost = new GameHost();
	/**
	 * Null until a test calls enterMain, so tap, openSettings and openFacebookFriends can only run
	 * after that call.
	 */
	private MainActivity mMain;

	@Before
	public void setUp()
	{
		System.setProperty("facebook.picture", PICTURE);
	}

	/** The Facebook stand-in's settings file: the account (none when null) and its friends. */
	private static void facebook(String pAccount) throws Exception
	{
		// Template with three %s: the id, the name, and extra text spliced in after the picture.
		// For example, String.format(user, "201", name, ",\"installed\":true") gives
		// {"id":"201","name":...,"picture":"...","installed":true}.
		String user = "{\"id\":\"%s\",\"name\":\"%s\",\"picture\":\"" + PICTURE + "\"%s}";
		// A null account leaves the "account" key out, so sign-in finds none. Friend 201 is the
		// only one marked installed; 202 and 203 are not.
		String json = "{" + (pAccount == null ? "" : "\"account\":" + String.format(user, "100", pAccount, "") + ",") + "\"friends\":["
				+ String.format(user, "201", "김철수", ",\"installed\":true") + "," + String.format(user, "202", "이영희", "") + ","
				+ String.format(user, "203", "박민수", "") + "]}";
		File file = File.createTempFile("facebook", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		// The Facebook class reads the file this property names on every authorize, request and
		// dialog call, so the latest facebook() call decides every later answer. The file is
		// therefore removed only when the JVM exits.
		System.setProperty(Facebook.FILE_PROPERTY, file.getPath());
	}

	private void tap(String pSprite) throws Exception
	{
		GameHost.tapHud(mMain, pSprite);
		mHost.run(1000);
	}

	private void tab(View pPopup, int pIndex) throws Exception
	{
		GameHost.tab(pPopup, pIndex);
		mHost.run(1000);
	}

	private void click(View pView, int pId) throws Exception
	{
		// performClick returns true only when a click listener ran, so a button with no listener
		// fails here instead of silently doing nothing.
		assertTrue(pView.findViewById(pId).performClick());
		mHost.run(1000);
	}

	private static boolean shown(View pView)
	{
		// A null view counts as not shown, the same as one that is hidden.
		return pView != null && pView.isShown();
	}

	private int backgroundOf(View pView, int pId)
	{
		// Robolectric's drawable shadow records which resource id built the drawable, so the
		// button's state can be compared with R.drawable ids.
		return shadowOf(pView.findViewById(pId).getBackground()).getCreatedFromResId();
	}

	private SettingPopupLayout openSettings() throws Exception
	{
		// The settings popup is reached through the main menu: the main button first, then the
		// setting button.
		tap("mMainButtonSprite");
		tap("mSettingButtonSprite");
		return GameHost.find(mMain, SettingPopupLayout.class);
	}

	@Test
	public void j61LoginFetchesNameAndSwapsButtonThenLogout() throws Exception
	{
		// J61
		facebook("Kim Facebook");
		mMain = mHost.enterMain("Fb 61", 0);
		SettingPopupLayout settings = openSettings();
		// Before sign-in the Facebook button shows the login image.
		assertEquals(R.drawable.login_button, backgroundOf(settings, R.id.Setting_Facebook_Button));
		click(settings, R.id.Setting_Facebook_Button);
		assertTrue(Utility.mFacebook.isSessionValid());
		assertEquals(R.drawable.logout_button, backgroundOf(settings, R.id.Setting_Facebook_Button));
		// After the click, the name and the user id "100" come from the account written by
		// facebook("Kim Facebook"), and the token is kept in the "facebook-session" preferences.
		assertEquals("Kim Facebook", ((GoldenMenuApplication) mMain.getApplication()).getFacebookMyName());
		assertEquals("100", Utility.userUID);
		assertTrue(mMain.getSharedPreferences("facebook-session", 0).contains("access_token"));

		// The same button now logs out: the session ends, the image returns to login and the
		// stored token is removed.
		click(settings, R.id.Setting_Facebook_Button);
		assertFalse(Utility.mFacebook.isSessionValid());
		assertEquals(R.drawable.login_button, backgroundOf(settings, R.id.Setting_Facebook_Button));
		assertFalse(mMain.getSharedPreferences("facebook-session", 0).contains("access_token"));
	}

	@Test
	public void j61LoginWithoutAccountFailsWithTheGamesMessage() throws Exception
	{
		// J61
		facebook(null);
		mMain = mHost.enterMain("Fb 61b", 0);
		SettingPopupLayout settings = openSettings();
		click(settings, R.id.Setting_Facebook_Button);
		// With no account in the file, authorize reports "no account". The button keeps the login
		// image and the login-failed popup shows the game's own message.
		assertFalse(Utility.mFacebook.isSessionValid());
		assertEquals(R.drawable.login_button, backgroundOf(settings, R.id.Setting_Facebook_Button));
		assertTrue(shown(GameHost.find(mMain, FacebookLogInFailPopup.class)));
		assertTrue(GameHost.texts(mMain).contains(mMain.getString(R.string.facebook_login_comment)));
	}

	private void openFacebookFriends() throws Exception
	{
		tap("mSocialButtonSprite");
		tap("mCommunityButtonSprite");
		FriendPopupLayout friends = GameHost.find(mMain, FriendPopupLayout.class);
		tab(friends, 4); // invite
		click(friends, R.id.facebookLoginBtn);
	}

	private void postTo(View pPopup, String pFriend) throws Exception
	{
		// Clicks facebookSend on every row whose inviteFriendID text equals pFriend. No match
		// posts nothing, and a name on two rows would be posted to twice.
		ViewGroup rows = (ViewGroup) pPopup.findViewById(R.id.friendScroll);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.inviteFriendID)).getText().toString().equals(pFriend))
				click(rows.getChildAt(i), R.id.facebookSend);
	}

	@Test
	public void j62FriendsSearchAndWallPostRewardOncePerDay() throws Exception
	{
		// J62
		facebook("Kim Facebook");
		mMain = mHost.enterMain("Fb 62", 0);
		openFacebookFriends(); // no session yet: the login-failed popup offers the settings
		// OK on the login-failed popup leads to the settings popup, where the Facebook button
		// signs in.
		click(GameHost.find(mMain, FacebookLogInFailPopup.class), R.id.IB_OK);
		click(GameHost.find(mMain, SettingPopupLayout.class), R.id.Setting_Facebook_Button);
		assertTrue(Utility.mFacebook.isSessionValid());

		openFacebookFriends();
		FriendListPopup popup = GameHost.find(mMain, FriendListPopup.class);
		assertTrue(shown(popup));
		assertEquals(1, ((ViewGroup) popup.findViewById(R.id.myFriendScroll)).getChildCount()); // the friend who plays
		tab(popup, 2); // friends who don't play
		// Friends 202 and 203, neither of which is marked installed in the settings file.
		assertEquals(2, ((ViewGroup) popup.findViewById(R.id.friendScroll)).getChildCount());
		((EditText) popup.findViewById(R.id.searchFriendName)).setText("ㅇ영");
		// Typing in the search box narrows the list to one row at once, without another run.
		assertEquals(1, ((ViewGroup) popup.findViewById(R.id.friendScroll)).getChildCount());

		// Coins are read before posting so that the 250 reward can be checked as a difference.
		int coins = mMain.getHUD().getCoin();
		postTo(popup, "이영희");
		List<String> posts = Facebook.getRecords();
		// The last record is the feed post, and its "to" is the id of the friend whose row was
		// clicked.
		assertTrue(posts.toString(), posts.get(posts.size() - 1).contains("\"to\":\"202\""));
		click(GameHost.find(mMain, RewardForPostWallPopup.class), R.id.reward_ok);
		assertEquals(coins + 250, mMain.getHUD().getCoin());
		// A second post to the same friend is still recorded, one more than the copy taken before
		// it, but no reward popup appears.
		postTo(popup, "이영희");
		assertEquals(posts.size() + 1, Facebook.getRecords().size());
		assertFalse(shown(GameHost.find(mMain, RewardForPostWallPopup.class)));
	}

	@Test
	public void j63ScreenshotIsSavedAndUploaded() throws Exception
	{
		// J63
		facebook("Kim Facebook");
		mMain = mHost.enterMain("Fb 63", 0);
		// Signs in directly through the API, without the settings popup.
		MainActivity.mFacebookApi.fbLogin();
		mHost.run(500);
		tap("mSocialButtonSprite");
		tap("mSnapShotSprite");
		click(GameHost.find(mMain, ScreenShotFramePopup.class), R.id.snap);
		click(GameHost.find(mMain, ScreenShotPopup.class), R.id.gotoGalary);
		// The gallery button must leave exactly one non-empty file in the external Pictures
		// folder.
		File[] saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		tap("mSocialButtonSprite");
		tap("mSnapShotSprite");
		click(GameHost.find(mMain, ScreenShotFramePopup.class), R.id.snap);
		// Number of records before the upload, so get(posts) is the record the upload adds; its
		// path is me/photos.
		int posts = Facebook.getRecords().size();
		click(GameHost.find(mMain, ScreenShotPopup.class), R.id.gotoFacebook);
		assertTrue(Facebook.getRecords().get(posts).contains("photos"));
		assertTrue(shown(GameHost.find(mMain, ScreenShotCompletePopup.class)));
	}

	@Test
	public void j64SettingsToggleMusicSoundPushAndSaveOnClose() throws Exception
	{
		// J64
		facebook(null);
		mMain = mHost.enterMain("Set 64", 0);
		SettingPopupLayout settings = openSettings();
		// Each of the five toggles is clicked once and all are expected off afterwards, so the
		// test relies on a new restaurant starting with them on.
		click(settings, R.id.Setting_Bgm_Button);
		click(settings, R.id.Setting_Sound_Button);
		click(settings, R.id.Setting_Cook_Button);
		click(settings, R.id.Setting_Gift_Button);
		click(settings, R.id.Setting_Msg_Button);
		assertFalse(mMain.getBackgroundMusic());
		assertFalse(mMain.mBackgroundMusic.isPlaying());
		click(settings, R.id.Setting_Close_Btn);
		// An extra wait after closing, before the saved settings are read back.
		mHost.run(2000);
		GoldenMenuApplication app = (GoldenMenuApplication) mMain.getApplication();
		assertFalse(app.getSettingElementFoodCompletion() || app.getSettingElementGiftNotification() || app.getSettingElementMsgNotification());
		String context = GameHost.serverContext(mMain.getRestaurantInfo().restaurant_id);
		// The match is on the exact element text, so attribute order and spacing must stay as
		// written.
		assertTrue(context, context.contains("<settings background_music=\"0\" food_completion=\"0\" sound_effect=\"0\" gift_notification=\"0\" message_notification=\"0\" />"));
	}

	@Test
	public void j65ProfileShowsStatsRenamesAndRefusesAnEmptyName() throws Exception
	{
		// J65
		facebook(null);
		mMain = mHost.enterMain("Profile 65", 0);
		tap("mProfileButtonSprite");
		ProfilePopupLayout profile = GameHost.find(mMain, ProfilePopupLayout.class);
		assertEquals("" + mMain.getHUD().getLevel(), ((TextView) profile.findViewById(R.id.Level)).getText().toString());
		assertEquals("0", ((TextView) profile.findViewById(R.id.Friend)).getText().toString());
		((EditText) profile.findViewById(R.id.Profile_Change_Id)).setText("  ");
		// A name of spaces only is refused with a toast, and the title stays the restaurant's
		// name.
		click(profile, R.id.Profile_Change_Bt);
		assertEquals(mMain.getString(R.string.profile_popup_text_enter_restaurant), ShadowToast.getTextOfLatestToast());
		assertEquals("Profile 65", mMain.getHUD().getTitle());

		((EditText) profile.findViewById(R.id.Profile_Change_Id)).setText("New Name 65");
		// GameHost fills onMain while the click runs, and the test requires its first entry to be
		// false for the "webServer" work.
		boolean[] onMain = GameHost.watchMainThread(profile, "webServer");
		click(profile, R.id.Profile_Change_Bt);
		assertFalse(onMain[0]);
		// The spaces in "New Name 65" are removed before the name is used.
		assertEquals("NewName65", mMain.getHUD().getTitle());
		assertTrue(GameHost.texts(mMain).contains("NewName65"));
		GoldenMenuApiRequest api = new GoldenMenuApiRequest();
		// A separate request reads the restaurant from the server, so the new name must have been
		// sent there, not just shown.
		assertTrue(api.httpRequest(api.getRequestForGetRestaurantInfo(mMain.getRestaurantInfo().restaurant_id)).contains("NewName65"));
		click(profile, R.id.Profile_Avatar_02);
		// Choosing the second avatar sets the avatar name root to "0002".
		assertEquals("0002", mMain.getHUD().getAvatarNameRoot());
	}

	@Test
	public void j66j67InfoShowsVersionAndSupportCodeNewsShowsBanner() throws Exception
	{
		// J66, J67
		facebook(null);
		mMain = mHost.enterMain("Info 66", 0);
		tap("mSocialButtonSprite");
		tap("mInfoButtonSprite");
		GameInfoPopupLayout info = GameHost.find(mMain, GameInfoPopupLayout.class);
		assertTrue(GameHost.texts(mMain).contains(mMain.getString(R.string.game_info_comment)));
		tab(info, 2);
		assertTrue(GameHost.texts(mMain).contains("Version 2.0.0"));
		// The support code line ends with a space followed by the device's Android id.
		assertTrue(((TextView) info.findViewById(R.id.TV_App_CSCode)).getText().toString().endsWith(" " + SystemUtil.getAndroidID(mMain)));
		tap("mMainButtonSprite");
		tap("mNewsButtonSprite");
		assertTrue(GvNews.isNewsBannerShown(1394));
	}
}
