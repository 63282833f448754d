package com.rentevo.restaurant.glo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.localdb.DatabaseOpenHelper;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.popup.InteriorPopupLayout;
import com.rentevo.restaurant.glo.util.SystemUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.apache.http.client.methods.HttpRequestBase;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

import standin.server.GameServerStandIn;

/**
 * The device around the game, for the job tests and the start command: the server stand-in on
 * loopback, the expansion file a store install leaves, and the activities the game starts and
 * finishes carried on as a device carries them (results given back to the caller).
 */
public class GameHost
{
	/** The main expansion file's size in bytes, as the title screen checks it. */
	private static final long EXPANSION_SIZE = 84955580L;
	private static final String[] FOOD_IMAGES = { "A0", "A1", "A2", "B0", "B1", "B2", "C0", "D0", "D1", "E0", "E1", "F0" };
	private static final int RESUMED = 2, PAUSED = 1, STOPPED = 0;

	private final List<Screen> mStack = new ArrayList<Screen>();
	private final boolean mPrintScreens;
	private int mScreensReached;

	private static class Screen
	{
		final ActivityController<? extends Activity> mController;
		final int mRequestCode;
		int mState = RESUMED;

		Screen(ActivityController<? extends Activity> pController, int pRequestCode)
		{
			mController = pController;
			mRequestCode = pRequestCode;
		}
	}

	public GameHost()
	{
		this(false);
	}

	/** With pPrintScreens, each screen reached is printed: its activity and the texts it shows. */
	public GameHost(boolean pPrintScreens)
	{
		mPrintScreens = pPrintScreens;
	}

	/** A change to the server's starting context body, made before login. */
	public interface ContextEdit
	{
		String apply(String pBody) throws Exception;
	}

	public static void startServer() throws IOException
	{
		GameServerStandIn.start();
	}

	/**
	 * Places the main expansion file where the store leaves it: a zip of placeholder images for the
	 * characters, foods and interiors the database keeps outside the APK, after zeros (unwritten,
	 * so the file takes no room) that bring it to the size the title checks.
	 */
	public static File placeExpansionFile(Context pContext) throws Exception
	{
		int version = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
		File file = new File(Helpers.generateSaveFileName(pContext, Helpers.getExpansionAPKFileName(pContext, true, version)));
		file.getParentFile().mkdirs();
		byte[] zip = Files.readAllBytes(expansionZip().toPath());
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.setLength(EXPANSION_SIZE - zip.length);
		out.seek(EXPANSION_SIZE - zip.length);
		out.write(zip);
		out.close();
		return file;
	}

	// Built once per build of the database, into target/.
	private static synchronized File expansionZip() throws IOException
	{
		File db = new File("target/assets/db/goldenmenu.db");
		File zip = new File("target/expansion.zip");
		if (zip.lastModified() > db.lastModified())
			return zip;
		System.setProperty("java.awt.headless", "true");
		File part = File.createTempFile("expansion", ".zip", zip.getParentFile());
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(part));
		SQLiteDatabase base = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = base.rawQuery("SELECT name, type, image_x, image_y FROM CharacterInfo WHERE external = ?", new String[] { "1" });
		while (c.moveToNext())
		{
			String path = Hall.mFilePaths[0][c.getInt(1)] + "/Ch_" + c.getString(0);
			int w = c.getInt(2), h = c.getInt(3);
			if (c.getInt(1) == 2)
			{
				// A guest walks on an 8x4 sheet and stands on a 4x1 sheet of the same tiles.
				putImage(out, path + "_2.png", w, h, 8, 4, Color.ORANGE);
				putImage(out, path + "_1.png", w / 2, h / 4, 4, 1, Color.ORANGE);
			}
			else
				putImage(out, path + ".png", w, h, 2, 1, Color.MAGENTA);
		}
		c.close();
		c = base.rawQuery("SELECT name, type FROM FoodInfo WHERE external = ?", new String[] { "1" });
		while (c.moveToNext())
			for (String image : FOOD_IMAGES)
				putImage(out, Hall.mFilePaths[2][c.getInt(1)] + "/" + c.getString(0) + "_" + image.charAt(0)
						+ String.format("%02d", c.getInt(1)) + "0" + image.charAt(1) + ".png", 64, 64, 1, 1, Color.GREEN);
		c.close();
		c = base.rawQuery("SELECT name, restaurant_type, interior_type, image_x, image_y FROM InteriorInfo WHERE external = ?", new String[] { "1" });
		while (c.moveToNext())
			putImage(out, Hall.mFilePaths[1][c.getInt(2)] + "/" + Hall.mFileNamePrefixes[1][c.getInt(2)] + c.getString(0)
					+ String.format("%02d", c.getInt(1)) + ".png", c.getInt(3), c.getInt(4), 1, 1, Color.CYAN);
		c.close();
		base.close();
		out.close();
		part.renameTo(zip);
		return zip;
	}

	// One filled oval per tile, its shade taken from the path.
	private static void putImage(ZipOutputStream pOut, String pPath, int pWidth, int pHeight, int pColumns, int pRows, Color pColor) throws IOException
	{
		BufferedImage image = new BufferedImage(pWidth, pHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		float[] hsb = Color.RGBtoHSB(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), null);
		g.setColor(Color.getHSBColor(hsb[0], hsb[1], 0.5f + (pPath.hashCode() & 63) / 128f));
		int w = pWidth / pColumns, h = pHeight / pRows;
		for (int x = 0; x < pColumns; x++)
			for (int y = 0; y < pRows; y++)
				g.fillOval(x * w + 2, y * h + 2, w - 4, h - 4);
		g.dispose();
		pOut.putNextEntry(new ZipEntry(pPath.substring(1)));
		ImageIO.write(image, "png", pOut);
		pOut.closeEntry();
	}

	/** Starts pClass as the system starts an activity and brings it to the front. */
	public <T extends Activity> T launch(Class<T> pClass)
	{
		push(new Intent(RuntimeEnvironment.getApplication(), pClass), -1);
		return pClass.cast(top());
	}

	/**
	 * Starts MainActivity as the title's login starts it, for a restaurant newly registered on the
	 * server stand-in (pName, pType) under the device's user id: with the expansion file unpacked
	 * and a fresh local database (as the intro leaves it), a touch on the title logs in, fills the
	 * local database from the server and starts MainActivity for result over the title.
	 */
	public MainActivity enterMain(String pName, int pType) throws Exception
	{
		return enterMain(pName, pType, null);
	}

	/** As enterMain(pName, pType), the server's starting context first changed by pEditContext (when not null). */
	public MainActivity enterMain(String pName, int pType, ContextEdit pEditContext) throws Exception
	{
		startServer();
		GoldenMenuApplication app = (GoldenMenuApplication) RuntimeEnvironment.getApplication();
		placeExpansionFile(app);
		app.setUnzipCheck(true);
		int id = register(pName, pType, SystemUtil.getAndroidID(app));
		if (pEditContext != null)
		{
			GoldenMenuApiRequest api = new GoldenMenuApiRequest();
			api.httpRequest(api.getRequestForPutGmContext(id, 0, pEditContext.apply(serverContext(id))));
		}
		return enterMain(id);
	}

	/** Registers a restaurant on the server stand-in for the user pUserId, as a title registers one; returns its id. */
	public static int register(String pName, int pType, String pUserId) throws Exception
	{
		GoldenMenuApiRequest api = new GoldenMenuApiRequest();
		String answer = api.httpRequest(api.getRequestForRegister(pName, Integer.toString(pType), "0", pUserId));
		return Integer.parseInt(answer.replaceFirst("(?s).*?<id>(\\d+)</id>.*", "$1"));
	}

	/** The restaurant id a context body names. */
	public static int restaurantId(String pBody)
	{
		return Integer.parseInt(pBody.replaceFirst("(?s).*<restaurant id=\"(\\d+)\".*", "$1"));
	}

	/** A fresh local database, copied from the APK as the intro copies it. */
	public static void freshDatabase(Context pContext) throws Exception
	{
		Field instance = DatabaseOpenHelper.class.getDeclaredField("sDatabaseOpenHelper");
		instance.setAccessible(true);
		instance.set(null, null);
		DatabaseOpenHelper.getInstance(pContext).initDatabase();
	}

	/** Logs the device in to the server's restaurant pRestaurantId (linked to it) through the title, as a fresh install with a fresh local database. */
	public MainActivity enterMain(int pRestaurantId) throws Exception
	{
		GoldenMenuApplication app = (GoldenMenuApplication) RuntimeEnvironment.getApplication();
		GoldenMenuApiRequest api = new GoldenMenuApiRequest();
		api.httpRequest(api.getRequestForPutUserId(pRestaurantId, SystemUtil.getAndroidID(app)));
		app.setMyRestaurantId(0);
		freshDatabase(app);
		touch(launch(GameTitleActivity.class), 400, 240);
		for (int i = 0; i < 300 && !(top() instanceof MainActivity); i++)
			run(50);
		return (MainActivity) top();
	}

	/** The context body the server stand-in holds for the restaurant. */
	public static String serverContext(int pRestaurantId) throws Exception
	{
		GoldenMenuApiRequest api = new GoldenMenuApiRequest();
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(api.httpRequest(
				api.getRequestForGetGmContext(pRestaurantId))))).getElementsByTagName("context_body").item(0).getTextContent();
	}

	/** The player goes to the home screen: the front screen pauses and stops. */
	public void goHome()
	{
		Screen screen = mStack.get(mStack.size() - 1);
		screen.mController.pause().stop();
		screen.mState = STOPPED;
	}

	/** The player comes back from the home screen: the front screen restarts and resumes. */
	public void comeBack()
	{
		Screen screen = mStack.get(mStack.size() - 1);
		screen.mController.restart().resume();
		screen.mState = RESUMED;
	}

	public Activity top()
	{
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).mController.get();
	}

	/**
	 * Lets pMillis pass, in real time for the game's timers and on the main looper, carrying on
	 * what the game starts and finishes; returns whether the front screen changed.
	 */
	public boolean run(long pMillis) throws InterruptedException
	{
		Activity front = top();
		for (long passed = 0; passed < pMillis; passed += 50)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
		return front != top();
	}

	/** Starts the activities the game asked for and takes down the ones it finished; returns whether the front one changed. */
	public boolean follow()
	{
		Activity front = top();
		boolean changed = true;
		while (changed && !mStack.isEmpty())
		{
			// The started activities are kept for the whole process, the last first.
			ShadowActivity log = shadowOf(top());
			List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
			ShadowActivity.IntentForResult next;
			while ((next = log.getNextStartedActivityForResult()) != null)
			{
				log.getNextStartedActivity();
				started.add(next);
			}
			Collections.reverse(started);
			for (ShadowActivity.IntentForResult intent : started)
				push(intent.intent, intent.requestCode);
			changed = !started.isEmpty();
			for (int i = mStack.size() - 1; i >= 0; i--)
				if (mStack.get(i).mController.get().isFinishing())
				{
					pop(i);
					changed = true;
				}
		}
		return front != top();
	}

	private void push(Intent pIntent, int pRequestCode)
	{
		Class<? extends Activity> activityClass;
		try
		{
			activityClass = Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class);
		}
		catch (Exception e)
		{
			System.out.println("(leaves the game: " + pIntent + ")");
			return;
		}
		Screen below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		if (below != null && below.mController.get().getClass() == activityClass && (pIntent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
		{
			below.mController.newIntent(pIntent);
			return;
		}
		if (below != null && below.mState == RESUMED)
		{
			below.mController.pause();
			below.mState = PAUSED;
		}
		Screen screen = new Screen(Robolectric.buildActivity(activityClass, pIntent).setup(), pRequestCode);
		mStack.add(screen);
		TypedArray theme = screen.mController.get().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		if (below != null && below.mState == PAUSED && !theme.getBoolean(0, false))
		{
			below.mController.stop();
			below.mState = STOPPED;
		}
		theme.recycle();
		if (below != null && (below.mController.get().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0)
			below.mController.get().finish();
		reached(screen.mController.get());
	}

	private void pop(int pIndex)
	{
		Screen screen = mStack.remove(pIndex);
		if (screen.mState == RESUMED)
			screen.mController.pause();
		if (screen.mState >= PAUSED)
			screen.mController.stop();
		screen.mController.destroy();
		if (pIndex == 0 || pIndex < mStack.size())
			return;
		Screen caller = mStack.get(pIndex - 1);
		if (caller.mState == STOPPED)
			caller.mController.restart();
		if (screen.mRequestCode >= 0)
		{
			ShadowActivity result = shadowOf(screen.mController.get());
			shadowOf(caller.mController.get()).callOnActivityResult(screen.mRequestCode, result.getResultCode(), result.getResultIntent());
		}
		caller.mController.resume();
		caller.mState = RESUMED;
		reached(caller.mController.get());
	}

	/** How many times a screen has come to the front. */
	public int screensReached()
	{
		return mScreensReached;
	}

	private void reached(Activity pScreen)
	{
		mScreensReached++;
		if (mPrintScreens)
			System.out.println("== " + pScreen.getClass().getSimpleName() + ": " + texts(pScreen));
	}

	/** A touch (down, then up) on the game's surface at pX, pY in camera coordinates. */
	public static void touch(BaseGameActivity pActivity, float pX, float pY)
	{
		pActivity.getEngine().onTouch(TouchEvent.obtain(pX, pY, TouchEvent.ACTION_DOWN, 0, null));
		pActivity.getEngine().onTouch(TouchEvent.obtain(pX, pY, TouchEvent.ACTION_UP, 0, null));
	}

	/** A touch action at pSceneX, pSceneY in the hall, where the camera shows that point. */
	public static void touchScene(MainActivity pMain, int pAction, float pSceneX, float pSceneY)
	{
		float[] at = pMain.getZoomCamera().convertSceneToCameraCoordinates(pSceneX, pSceneY);
		pMain.getEngine().onTouch(TouchEvent.obtain(at[0], at[1], pAction, 0, null));
	}

	/** A tap on the middle of pShape: a HUD sprite (camera coordinates) or one in the hall. */
	public static void tap(MainActivity pMain, Object pShape, boolean pHud)
	{
		RectangularShape shape = (RectangularShape) pShape;
		float[] at = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
		if (!pHud)
			at = pMain.getZoomCamera().convertSceneToCameraCoordinates(at[0], at[1]);
		touch(pMain, at[0], at[1]);
	}

	/** A tap on the HUD's sprite held in MainHUD's field pField. */
	public static void tapHud(MainActivity pMain, String pField)
	{
		tap(pMain, field(pMain.getHUD(), pField), true);
	}

	/** The HUD's main button, then the shop button on the bar it opens, then the shop's tab pTab. */
	public InteriorPopupLayout openShop(MainActivity pMain, int pTab) throws InterruptedException
	{
		touch(pMain, 740, 420);
		run(500);
		touch(pMain, 745, 200);
		run(300);
		InteriorPopupLayout shop = pMain.getInteriorPopupLayout();
		tab(shop, pTab * 2);
		run(300);
		return shop;
	}

	/** A click on the tab button pIndex of the TabHost inside pPopup. */
	public static void tab(View pPopup, int pIndex)
	{
		((TabHost) pPopup.findViewById(R.id.tabHost)).getTabWidget().getChildAt(pIndex).performClick();
	}

	/** The text of the TextView pId inside pView. */
	public static String text(View pView, int pId)
	{
		return ((TextView) pView.findViewById(pId)).getText().toString();
	}

	/** The scene the engine shows (read from the engine, which keeps it to itself). */
	public static Scene scene(BaseGameActivity pActivity)
	{
		return (Scene) field(pActivity.getEngine(), "mScene");
	}

	/** The engine's camera, whose HUD lies over the scene. */
	public static Camera camera(BaseGameActivity pActivity)
	{
		return (Camera) field(pActivity.getEngine(), "mCamera");
	}

	/** A field of pObject or of one of its superclasses, read past its access. */
	public static Object field(Object pObject, String pName)
	{
		for (Class<?> c = pObject.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field field = c.getDeclaredField(pName);
				field.setAccessible(true);
				return field.get(pObject);
			}
			catch (NoSuchFieldException e)
			{
				// on to the superclass
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(pName);
	}

	/** Clicks the view pId inside pView (it must take the click), then lets 300 ms pass. */
	public void click(View pView, int pId) throws InterruptedException
	{
		if (!pView.findViewById(pId).performClick())
		{
			throw new AssertionError("no click listener on " + pView.getResources().getResourceEntryName(pId));
		}
		run(300);
	}

	/** Gives pPopup (its GoldenMenuApiRequest field pField) requests that note in the returned flag whether one ran on the main thread. */
	public static boolean[] watchMainThread(View pPopup, String pField) throws Exception
	{
		final boolean[] onMain = { false };
		Field field = pPopup.getClass().getDeclaredField(pField);
		field.setAccessible(true);
		field.set(pPopup, new GoldenMenuApiRequest()
		{
			@Override
			public String httpRequest(HttpRequestBase pRequest) throws IOException
			{
				onMain[0] |= Looper.myLooper() == Looper.getMainLooper();
				return super.httpRequest(pRequest);
			}
		});
		return onMain;
	}

	/** The first view of pClass on the screen. */
	public static <T extends View> T find(Activity pActivity, Class<T> pClass)
	{
		List<View> views = new ArrayList<View>();
		views.add(pActivity.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++)
		{
			if (pClass.isInstance(views.get(i)))
				return pClass.cast(views.get(i));
			if (views.get(i) instanceof ViewGroup)
				for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++)
					views.add(((ViewGroup) views.get(i)).getChildAt(j));
		}
		return null;
	}

	/** The texts a player sees: the screen's views, the game's scene and HUD, and a dialog in front. */
	public static List<String> texts(Activity pActivity)
	{
		List<String> texts = new ArrayList<String>();
		addTexts(pActivity.getWindow().getDecorView(), texts);
		if (pActivity instanceof BaseGameActivity && scene((BaseGameActivity) pActivity) != null)
			addTexts(scene((BaseGameActivity) pActivity), texts);
		if (pActivity instanceof BaseGameActivity && camera((BaseGameActivity) pActivity).getHUD() != null)
			addTexts(camera((BaseGameActivity) pActivity).getHUD(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			addTexts(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void addTexts(View pView, List<String> pTexts)
	{
		if (pView.getVisibility() != View.VISIBLE)
			return;
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0)
			pTexts.add(((TextView) pView).getText().toString());
		if (pView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
				addTexts(((ViewGroup) pView).getChildAt(i), pTexts);
	}

	private static void addTexts(Entity pEntity, List<String> pTexts)
	{
		if (!pEntity.isVisible())
			return;
		if (pEntity instanceof Text && ((Text) pEntity).getText().length() > 0)
			pTexts.add(((Text) pEntity).getText());
		for (int i = 0; i < pEntity.getChildCount(); i++)
			addTexts((Entity) pEntity.getChild(i), pTexts);
	}
}
