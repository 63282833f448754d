/*
 * Builds and runs one restaurant hall scene on an isometric tile grid. loadGmContext parses a
 * context body, either the player's own or a friend's, into element groups. loadResources then
 * turns those groups into info entries, texture atlases, texture regions and finally sprites,
 * placed in a fixed order: base, floor, wall, door, counter with avatar, kitchen, food server,
 * table, chair, deco, food, tips. A FloorTile grid indexed [row][column] records which occupier
 * covers each cell, and the placement searches and door logic read it. Strings from makeKey tie
 * the info, atlas, region and sprite maps together, so all entries for one item share a key. The
 * class also edits the context's food, tip and store records, settles food sold while the player
 * was away, and sends server requests for tips, friend contexts and the current time.
 */
package com.rentevo.restaurant.glo.restaurant;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.rentevo.restaurant.glo.Constants;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.context.FoodElement;
import com.rentevo.restaurant.glo.context.FoodElementGroup;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.context.InteriorElementGroup;
import com.rentevo.restaurant.glo.context.StoreElement;
import com.rentevo.restaurant.glo.context.TipElement;
import com.rentevo.restaurant.glo.context.TipElementGroup;
import com.rentevo.restaurant.glo.localdb.CharacterInfo;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.GmContextInfo;
import com.rentevo.restaurant.glo.localdb.InfoBase;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.food.FoodManager;
import com.rentevo.restaurant.glo.restaurant.sprites.ChairSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.CounterSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.DecoSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.DoorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.FloorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.MuralDecoSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.TableSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.WallSprite;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.batch.SpriteBatch;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.ExternalStorageFileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.MathUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

public class Hall implements InteriorSprite.IInteriorSpriteTouchListener {

	/**
	 * Direction values double as tile indexes. addInteriorOccupier passes an element's direction
	 * as the tile index, and occupyFloorTile treats Direction_Up as unrotated and every other
	 * value as rotated, swapping range_x and range_y.
	 */
	public static final int Direction_Up = 0;
	public static final int Direction_Right = 1;
	public static final int Direction_Down = 2;
	public static final int Direction_Left = 3;

	private static final String TAG = "Hall";
	/**
	 * Daily tip cap. getPreviousTipCountFromServer clamps the server count to 0..6, and
	 * setDailyTipCount shows 6 minus the count on the HUD.
	 */
	private static final int FULL_TIP_COUNT = 6;
	/**
	 * Seconds per food per table in calSoldFoodCount. Elapsed seconds are divided by this,
	 * dropping the remainder, before being scaled by the table count.
	 */
	private static final int AVERAGE_CONSUME_TIME_BY_ONE_FOOD = 40;

	/**
	 * These flags are static, so they are shared by every Hall instance, including a friend's hall
	 * and the player's own.
	 */
	private static boolean mReceiveTipStarterClick = false;
	private static boolean mGiveTipStarterClick = false;

	public static String mMyContextBody = "";
	/**
	 * Written by getFriendGmContext and read by loadGmContext when visiting, so it must hold the
	 * friend's context before a visiting Hall is constructed.
	 */
	public static String mFriendContextBody = "";

	/**
	 * Asset folders indexed [kind][type]: kind 0 characters, kind 1 interiors, kind 2 food. For
	 * kind 1 the type index matches the type numbers used throughout this class (1 wall, 2 floor,
	 * 3 door, 4 table, 5 chair, 6 counter, 7 kitchen, 8 deco, 9 mural deco, 10 food server), so
	 * mFilePaths[1][4] is "/interior/table".
	 */
	public static String[][] mFilePaths = { {"/character/personal_avatar", "/character/chef", "/character/NPC"},
											{"/interior/background", "/interior/wall", "/interior/floor", "/interior/door", "/interior/table",
											 "/interior/chair", "/interior/counter", "/interior/kitchen", "/interior/deco", "/interior/mural_deco", "/interior/food_server"},
											{"/food/Korean", "/food/China", "/food/Japanese", "/food/Snack", "/food/Italian", "/food/Bakery", 
											 "/food/Fastfood", "/food/Cafe"} };

	/**
	 * Prefixes with the same [kind][type] layout as mFilePaths. An interior file name is prefix +
	 * item name + two-digit restaurant type + ".png", so prefix "dc_04", name "012" and restaurant
	 * type 3 give "dc_0401203.png".
	 */
	public static String[][] mFileNamePrefixes = { {"Ch_", "Ch_", "Ch_"},
												   {"dc_00", "dc_01", "dc_02", "dc_03", "dc_04", "dc_05", "dc_06", "dc_07", "dc_08", "dc_09", "dc_10"},
												   {"", "", "", "", "", "", "", ""} };

	/**
	 * None marks a free cell and Base marks the row-0 and column-0 edge cells set by setupBase.
	 * Floor, Wall, Door and MuralDeco sprites never write the tile grid through
	 * addInteriorOccupier.
	 */
	public enum OccupierType { None, Base, Floor, Wall, Door, PersonalAvatar, Counter, Kitchen, FoodServer, Table, Chair, Deco, MuralDeco	};

	protected MainActivity mMainActivity;
	protected Scene mScene;
	/**
	 * True while showing a friend's hall. It selects the friend's context, is passed inverted as
	 * the designable flag to every interior sprite, and limits foods to the served ones.
	 */
	protected boolean mVisiting = false;

	protected GmContext mGmContext;
	protected GmContextInfo mGmContextInfo;

	protected int mRestaurantId;
	protected RestaurantInfo mRestaurantInfo;

	/**
	 * Fixed bounds for mFloorTiles, which is always allocated as [27][30]. The column and row
	 * counts read from the context must stay within them.
	 */
	protected static final int 	sMaxColumns = 30;
	protected static final int 	sMaxRows = 27;

	/**
	 * Defaults only. loadResources replaces both with the context's column and row counts before
	 * anything is drawn.
	 */
	protected int 		mFloorTileColumns = 10;
	protected int 		mFloorTileRows = 8;

	protected HallOccupierMap	mHallOccupierMap;      
	/**
	 * Indexed [row][column], not [column][row]. Every accessor below takes (column, row) and swaps
	 * them when indexing.
	 */
	protected FloorTile[][]		mFloorTiles;
	/**
	 * Screen position of the center of tile (0,0). The origin and the two increments are set in
	 * loadResources and drive getFloorTileCenterX/Y and their inverses.
	 */
	protected float				mFloorTileOriginX;
	protected float				mFloorTileOriginY;
	protected float				mFloorTileIncrementX;
	protected float				mFloorTileIncrementY;

	/**
	 * The info, atlas and region maps share keys from makeKey(kind, type, name), and per-element
	 * regions add the element index. Regions exist only for indexes 0..size−1 of each group, so a
	 * region lookup for any other index returns null.
	 */
	protected HashMap<String, InfoBase> 				mInfoBaseMap = new HashMap<String, InfoBase>();
	protected HashMap<String, BitmapTextureAtlas> 		mTextureAtlasMap = new HashMap<String, BitmapTextureAtlas>();
	protected HashMap<String, BitmapTextureAtlas> 		mBorderTextureAtlasMap = new HashMap<String, BitmapTextureAtlas>();
	protected HashMap<String, TiledTextureRegion> 		mTextureRegionMap = new HashMap<String, TiledTextureRegion>();
	protected HashMap<String, TiledTextureRegion>		mBorderTextureRegionMap = new HashMap<String, TiledTextureRegion>();
	/**
	 * Extra regions, made only for chairs whose tile_count is 6. They are keyed like the chair's
	 * own indexed region.
	 */
	protected HashMap<String, TiledTextureRegion>		mChairBackPanelTextureRegionMap = new HashMap<String, TiledTextureRegion>();
	protected HashMap<String, TiledTextureRegion> 		mAvatarTextureRegionMap = new HashMap<String, TiledTextureRegion>();

	/**
	 * Holds every interior sprite of any type, alongside the per-type maps below. loadResources
	 * attaches everything in it to the scene and unloadResources detaches and clears it, so a
	 * sprite missing from this map is not shown by loading.
	 */
	protected HashMap<String, InteriorSprite>			mInteriorSpriteMap = new HashMap<String, InteriorSprite>();

	protected HashMap<String, WallSprite>				mWallSpriteMap = new HashMap<String, WallSprite>();
	/**
	 * Elements of pieced (non-fill) floor groups, appended by setupFloor and by the Floor branch
	 * of addInteriorOccupier. setupFloorReDraw does not append, so redraws do not grow the list.
	 */
	protected ArrayList<InteriorElement>				mFloorElementMap = new ArrayList<InteriorElement>();
	/**
	 * Holds the fill floor drawing. Pieced floor batches are attached to it as children, so it
	 * must exist before any pieced floor is drawn.
	 */
	protected SpriteBatch						mFloorSpriteBatch;
	/**
	 * Door info is read in setupWall before the base wall is drawn, because setupBaseWall uses its
	 * range_x to choose the door-side wall tile.
	 */
	private InteriorInfo 						mDoorInfo;
	protected HashMap<String, DoorSprite> 				mDoorSpriteMap = new HashMap<String, DoorSprite>();
	protected HashMap<String, CounterSprite> 			mCounterSpriteMap = new HashMap<String, CounterSprite>();
	protected HashMap<String, KitchenSprite> 			mKitchenSpriteMap = new HashMap<String, KitchenSprite>();
	protected HashMap<String, FoodServerSprite> 		mFoodServerSpriteMap = new HashMap<String, FoodServerSprite>();
	protected HashMap<String, TableSprite>				mTableSpriteMap = new HashMap<String, TableSprite>();
	protected HashMap<String, ChairSprite> 				mChairSpriteMap = new HashMap<String, ChairSprite>();
	protected HashMap<String, DecoSprite>				mDecoSpriteMap = new HashMap<String, DecoSprite>();
	protected HashMap<String, MuralDecoSprite>			mMuralDecoSpriteMap = new HashMap<String, MuralDecoSprite>();

	public	HashMap<String, Integer>	mCookAchievementMap = new HashMap<String, Integer>();
	public	HashMap<String, Integer>	mCookAchievementLevelMap = new HashMap<String, Integer>();

	protected InteriorSprite			mCurrentTouchedInteriorSprite = null;
	/**
	 * Table count, cached by calSoldFoodCount from the seat manager's rebuilt seat list.
	 */
	private int 						mTableCount = 0;
	private int 						mAgainStartGame = 0;

	private int 						dailyTipCount;
	/**
	 * Collects tip positions appended by addTipPosition until deleteTipPosition resets it.
	 * getTipBody wraps the collected text for sending.
	 */
	private String 						add_tip_context_body = "";

	protected SpriteBatch				mUpWallSpriteBatch;
	protected SpriteBatch				mRightWallSpriteBatch;

	private GoldenMenuApiRequest		mGoldenMenuApiRequest = null;

	protected DoorSprite				mDoorSprite;
	protected KitchenSprite				mCurrentSelectedKitchenSprite;//음식메뉴책 눌렀을때 현재 눌려있는 KitchenSprite
	protected AnimatedSprite			mAvatarSprite;   //지배인 아바타 Sprite
	protected TiledTextureRegion		mAvatarTextureRegion;

	/**
	 * Wall columns and rows found taken by getEmptyDoorPosition and getEmptyMuralDecoPosition,
	 * stored as decimal strings.
	 */
	private ArrayList<String> 			mOccufiedColumnList = new ArrayList<String>();
	private ArrayList<String> 			mOccufiedRowList = new ArrayList<String>();

	/**
	 * Millisecond time of the last door opening. setOpenDoor will not close the door within 2000
	 * ms of it unless design mode is on.
	 */
	protected long 						mDoorLastOpenTime = 0;
	protected boolean					mIsDoorOpen = false;

	/**
	 * Static like the tip starter flags, so the last touched tip starter is shared across
	 * instances.
	 */
	private static Sprite 				mTouchedTipStarter;
	private 	int 					mStoreItemIndex = 0;
	/**
	 * True only while setupFood is running. It is read through isSetupFood.
	 */
	private 	boolean 				isSetupFood	=false;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this Hall. A MSG_WHAT_SHOW_MENU_BOOK message shows the menu for whatever kitchen is
	 * in mCurrentSelectedKitchenSprite when the message is handled, not when it was sent.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WHAT_SHOW_MENU_BOOK:
					mFoodManager.showMenu(mCurrentSelectedKitchenSprite);
					break;
			}
		}
	};

	public boolean isVisiting()
	{
		return mVisiting;
	}

	public MainActivity getMainActivity()
	{
		return mMainActivity;
	}

	public Scene getScene()
	{
		return mScene;
	}

	public HallOccupierMap getHallOccupierMap()
	{
		return mHallOccupierMap;
	}

	public FoodManager getFoodManager() {
		return mFoodManager;
	}

	public SeatManager getSeatManager() {
		return mSeatManager;
	}

	public RestaurantInfo getRestaurantInfo()
	{
		return mRestaurantInfo;
	}

	public void setRestaurantInfo(RestaurantInfo restaurantInfo)
	{
		mRestaurantInfo = restaurantInfo;
	}

	public GmContextInfo getGmContextInfo()
	{
		return mGmContextInfo;
	}

	public GmContext getGmContext()
	{
		return mGmContext;
	}

	public int getFloorTileColumns()
	{
		return mFloorTileColumns;
	}

	public int getFloorTileRows()
	{
		return mFloorTileRows;
	}

	public FloorTile[][] getFloorTiles()
	{
		return mFloorTiles;
	}

	public float getFloorTileOriginX()
	{
		return mFloorTileOriginX;
	}

	public float getFloorTileOriginY()
	{
		return mFloorTileOriginY;
	}

	public float getFloorTileIncrementX()
	{
		return mFloorTileIncrementX;
	}

	public float getFloorTileIncrementY()
	{
		return mFloorTileIncrementY;
	}

	/**
	 * Isometric projection: each column step moves left by the X increment and down by the Y
	 * increment, and each row step moves right and down. With the loadResources values, column 2,
	 * row 3 has center X origin + (−2+3)·41 = origin + 41 and center Y −105 + (2+3)·23.6 = 13.
	 */
	public float getFloorTileCenterX(int tileX, int tileY)
	{
		return mFloorTileOriginX + (-tileX + tileY) * mFloorTileIncrementX;
	}

	public float getFloorTileCenterY(int tileX, int tileY)
	{
		return mFloorTileOriginY + (tileX + tileY) * mFloorTileIncrementY;
	}

	public HashMap<String, Integer> getCookAchievementMap()
	{
		return mCookAchievementMap;
	}

	public HashMap<String, Integer> getCookAchievementLevelMap()
	{
		return mCookAchievementLevelMap;
	}

	public HashMap<String, TiledTextureRegion> getTextureRegionMap()
	{
		return mTextureRegionMap;
	}

	public HashMap<String, TiledTextureRegion> getBorderTextureRegionMap()
	{
		return mBorderTextureRegionMap;
	}

	public HashMap<String, TiledTextureRegion> getChairBackPanelTextureRegionMap()
	{
		return mChairBackPanelTextureRegionMap;
	}

	public HashMap<String, FoodServerSprite> getFoodServerSpriteMap()
	{
		return mFoodServerSpriteMap;
	}

	public HashMap<String, TableSprite> getTableSpriteMap()
	{
		return mTableSpriteMap;
	}

	public HashMap<String, ChairSprite> getChairSpriteMap()
	{
		return mChairSpriteMap;
	}

	protected InteriorElement mDoorElement;
	public InteriorElement getDoorElement()
	{
		return mDoorElement;
	}

	/**
	 * These read and write the door element chosen in loadGmContext in place. A setter therefore
	 * changes the context element itself, and saveGmContext serializes the change.
	 */
	public int getDoorColumn()
	{
		return mDoorElement.column;
	}

	public int getDoorRow()
	{
		return mDoorElement.row;
	}

	public int getDoorDirection()
	{
		return mDoorElement.direction;
	}

	public void setDoorColumn(int column)
	{
		mDoorElement.column = column;
	}

	public void setDoorRow(int row)
	{
		mDoorElement.row = row;
	}

	public InteriorInfo getDoorInfo()
	{
		return mDoorInfo;
	}

	public void setDoorInfo(InteriorInfo doorInfo)
	{
		mDoorInfo = doorInfo;
	}

	public void setDoorDirection(int direction)
	{
		mDoorElement.direction = direction;
	}

	protected InteriorElement mCounterElement;
	/**
	 * First counter element, chosen in loadGmContext. startBusiness passes its cell to the guest
	 * manager.
	 */
	public int getCounterColumn()
	{
		return mCounterElement.column;
	}

	public int getCounterRow()
	{
		return mCounterElement.row;
	}

	public HashMap<String, WallSprite> getWallSpriteMap()
	{
		return mWallSpriteMap;
	}

	public ArrayList<InteriorElement> getFloorElementMap()
	{
		return mFloorElementMap;
	}

	public HashMap<String, DoorSprite> getDoorSpriteMap()
	{
		return mDoorSpriteMap;
	}

	public void setDoorSprite(DoorSprite sprite)
	{
		mDoorSprite = sprite;
	}

	public DoorSprite getDoorSprite()
	{
		return mDoorSprite;
	}

	public void setOccufiedMuralDecoColumnList(ArrayList<String> column) {
		mOccufiedColumnList = column;
	}

	public ArrayList<String> getOccufiedMuralDecoColumnList() {
		return mOccufiedColumnList;
	}

	public void setOccufiedMuralDecoRowList(ArrayList<String> row) {
		mOccufiedRowList = row;
	}

	public ArrayList<String> getOccufiedMuralDecoRowList() {
		return mOccufiedRowList;
	}

	public boolean isSetupFood()
	{
		return isSetupFood;
	}

	/**
	 * The chef is stored under kind 0, type 1 and the name that Constants.ChefNames gives for the
	 * restaurant's type. This matches how createInfoBaseMap stored it.
	 */
	public BitmapTextureAtlas getChefTextureAtlas()
	{
		return mTextureAtlasMap.get(makeKey(0, 1, Constants.ChefNames[mRestaurantInfo.type]));
	}

	public CharacterInfo getChefInfo()
	{
		return (CharacterInfo)mInfoBaseMap.get(makeKey(0, 1, Constants.ChefNames[mRestaurantInfo.type]));
	}
	
	public int getKitchenCount(){
		return mKitchenSpriteMap.size();
	}
	
	/**
	 * The context is parsed here rather than in loadResources. For a visit, mFriendContextBody
	 * must already hold the friend's context, and loadResources reads the groups this call
	 * produced.
	 */
	public Hall(MainActivity pMainActivity, Scene pScene, boolean pVisiting, RestaurantInfo pRestaurantInfo) {
		mMainActivity = pMainActivity;			//메인엑티비티 넘겨받음
		mScene = pScene;						//메인씬 넘겨받음
		mVisiting = pVisiting;
		
		mGoldenMenuApiRequest = new GoldenMenuApiRequest();
		setRestaurantInfo(pRestaurantInfo);

	    loadGmContext();
	}

	public HashMap<String, InfoBase> getInfoBaseMap() {
		return mInfoBaseMap;
	}

	/**
	 * Must run after construction, and its steps are ordered. Info entries come before atlases,
	 * atlases before regions, and regions before any setup method. setupWall comes before
	 * setupDoor, and setupTable before setupTip. Sprites are only attached at the end, in one
	 * update-thread pass.
	 */
	public void loadResources(int pRestaurantId) {
		Log.d(TAG, "loadResources");
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();

		// 서버에서 받아둔 팁을 컨텍스트에 넣는다
		try {
			// Tips cached on the application for this restaurant are added to the "tip01" group.
			// The cache entry is then removed, so the next load does not insert them a second
			// time. A NullPointerException anywhere in this block skips only the tip merge.
			String nameRoot = "tip01";
			ArrayList<TipElement> tipElements = GoldenMenuApiResponse.mGoldenMenuApplication.getTipArrayList(restaurantInfo.restaurant_id);
			if (tipElements != null) {
				for (int i = 0; i < tipElements.size(); i++) {
					insertTipElement(nameRoot, tipElements.get(i));
				}
				GoldenMenuApiResponse.mGoldenMenuApplication.removeTipArrayList(restaurantInfo.restaurant_id);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		createInfoBaseMap();

		// Tile geometry: each grid step moves 41 px horizontally and 23.6 px vertically. The
		// center of tile (0,0) is 95 px right of the camera width and 105 px above the scene's top
		// edge.
		mFloorTileIncrementX = 41.0f;
		mFloorTileIncrementY = 23.6f;
		mFloorTileOriginX = mMainActivity.getCameraWidth() + 95;
		mFloorTileOriginY = -105.0f;
		mFloorTileColumns = mGmContext.getColumns();
		mFloorTileRows = mGmContext.getRows();

		// Every cell of the full 27×30 grid gets a FloorTile, not only the hall's used columns and
		// rows. Lookups beyond the hall size but within the bounds therefore still find a cell.
		mFloorTiles = new FloorTile[sMaxRows][sMaxColumns];
		for (int i = 0; i < sMaxRows; i++) {
			for (int j = 0; j < sMaxColumns; j++) {
				mFloorTiles[i][j] = new FloorTile();
			}
		}

		// The occupier map is created before any sprite is placed. buildMap fills it only near the
		// end, after every occupier has written its cells.
		mHallOccupierMap = new HallOccupierMap(this);

		long startTick = System.currentTimeMillis();
		// Set to true locally to log the elapsed milliseconds after each stage.
		boolean logElapsedTime = false;

		mFoodManager = new FoodManager(this);
		mSeatManager = new SeatManager(this);
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 1 : " + (System.currentTimeMillis() - startTick));
		}

		createTextureAtlases();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 2 : " + (System.currentTimeMillis() - startTick));
		}

		createTextureRegions();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 3 : " + (System.currentTimeMillis() - startTick));
		}

		// The main activity creates the table sprite textures between the hall's own regions and
		// the setup calls that build the sprites.
		mMainActivity.createTextureAtlasOfTableSprite();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 4 : " + (System.currentTimeMillis() - startTick));
		}

		mMainActivity.createTextureRegionOfTableSprite();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 5 : " + (System.currentTimeMillis() - startTick));
		}

		// The base edges are marked first so later occupiers can overwrite them. The floor must
		// exist before other sprites, because the Floor branch of addInteriorOccupier takes its
		// z-index from mFloorSpriteBatch.
		setupBase();
		setupFloor();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 6 : " + (System.currentTimeMillis() - startTick));
		}

		setupWall();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 7 : " + (System.currentTimeMillis() - startTick));
		}

		setupDoor();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 8 : " + (System.currentTimeMillis() - startTick));
		}

		setupCounter();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 9 : " + (System.currentTimeMillis() - startTick));
		}

		setupKitchen();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 10 : " + (System.currentTimeMillis() - startTick));
		}

		setupFoodServer();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 11 : " + (System.currentTimeMillis() - startTick));
		}

		setupTable();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 12 : " + (System.currentTimeMillis() - startTick));
		}

		setupChair();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 13 : " + (System.currentTimeMillis() - startTick));
		}

		setupDeco();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 14 : " + (System.currentTimeMillis() - startTick));
		}

		// Sprites were built with pAttachedToScene false. This runnable attaches, shows and
		// registers all of them on the engine's update thread, then sorts the scene by z-index.
		mMainActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				Iterator<InteriorSprite> i = mInteriorSpriteMap.values().iterator();
				while (i.hasNext()) {
					InteriorSprite sprite = i.next();
					if (sprite != null) {
						sprite.setVisible(true);
						mScene.attachChild(sprite);
						mScene.registerTouchArea(sprite);
					}
				}
				mScene.sortChildren();
			}
		});
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 15 : " + (System.currentTimeMillis() - startTick));
		}

		// Foods and tips are set up after the kitchens and tables they belong to. setupTip matches
		// tips to TableSprites by cell.
		setupFood();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 16 : " + (System.currentTimeMillis() - startTick));
		}

		setupTip();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 17 : " + (System.currentTimeMillis() - startTick));
		}

		mScene.sortChildren();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 18 : " + (System.currentTimeMillis() - startTick));
		}

		// Built last, so it sees the tile grid after every occupier, including the avatar, has
		// claimed its cells.
		mHallOccupierMap.buildMap();
		if (logElapsedTime) {
			Log.d(TAG, "elapsed time 19 : " + (System.currentTimeMillis() - startTick));
		}

		showMenuBookSprites();
	}

	/**
	 * Texture buffers and atlases are released on the calling thread, and each map is cleared
	 * right after. Every scene detach is deferred to the update thread. The runnable still reads
	 * mInteriorSpriteMap, so that map is cleared only inside the runnable, after its sprites are
	 * detached.
	 */
	public void unloadResources() {
		Iterator<TiledTextureRegion> regionIter;
		Iterator<BitmapTextureAtlas> atlasIter;

		regionIter = mTextureRegionMap.values().iterator();
		while (regionIter.hasNext()) {
			TiledTextureRegion textureRegion = regionIter.next();
			if (textureRegion != null) {
				BufferObjectManager.getActiveInstance().unloadBufferObject(textureRegion.getTextureBuffer());
			}
		}
		mTextureRegionMap.clear();

		regionIter = mBorderTextureRegionMap.values().iterator();
		while (regionIter.hasNext()) {
			TiledTextureRegion textureRegion = regionIter.next();
			if (textureRegion != null) {
				BufferObjectManager.getActiveInstance().unloadBufferObject(textureRegion.getTextureBuffer());
			}
		}
		mBorderTextureRegionMap.clear();

		regionIter = mChairBackPanelTextureRegionMap.values().iterator();
		while (regionIter.hasNext()) {
			TiledTextureRegion textureRegion = regionIter.next();
			if (textureRegion != null) {
				BufferObjectManager.getActiveInstance().unloadBufferObject(textureRegion.getTextureBuffer());
			}
		}
		mChairBackPanelTextureRegionMap.clear();

		regionIter = mAvatarTextureRegionMap.values().iterator();
		while (regionIter.hasNext()) {
			TiledTextureRegion textureRegion = regionIter.next();
			if (textureRegion != null) {
				BufferObjectManager.getActiveInstance().unloadBufferObject(textureRegion.getTextureBuffer());
			}
		}
		mAvatarTextureRegionMap.clear();

		atlasIter = mTextureAtlasMap.values().iterator();
		while (atlasIter.hasNext()) {
			BitmapTextureAtlas textureAtlas = atlasIter.next();
			if (textureAtlas != null) {
				mMainActivity.getEngine().getTextureManager().unloadTexture(textureAtlas);
			}
		}
		mTextureAtlasMap.clear();

		atlasIter = mBorderTextureAtlasMap.values().iterator();
		while (atlasIter.hasNext()) {
			BitmapTextureAtlas textureAtlas = atlasIter.next();
			if (textureAtlas != null) {
				mMainActivity.getEngine().getTextureManager().unloadTexture(textureAtlas);
			}
		}
		mBorderTextureAtlasMap.clear();

		Iterator<InteriorSprite> spriteIter = mInteriorSpriteMap.values().iterator();
		while (spriteIter.hasNext()) {
			InteriorSprite sprite = spriteIter.next();
			if (sprite != null) {
				// Each sprite releases its own resources here, before the detaching runnable is
				// posted.
				sprite.unloadResources();
			}
		}

		mMainActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				Iterator<InteriorSprite> i = mInteriorSpriteMap.values().iterator();
				while (i.hasNext()) {
					InteriorSprite sprite = i.next();
					if (sprite != null) {
						sprite.detachChildren();
						mScene.detachChild(sprite);
					}
				}
				mInteriorSpriteMap.clear();

				mScene.detachChild(mAvatarSprite);
				mAvatarSprite = null;

				mFloorSpriteBatch.detachChildren();
				mScene.detachChild(mFloorSpriteBatch);
				mFloorSpriteBatch = null;

				mScene.detachChild(mUpWallSpriteBatch);
				mUpWallSpriteBatch = null;

				mScene.detachChild(mRightWallSpriteBatch);
				mRightWallSpriteBatch = null;

				// The hall scene itself is detached from the main scene last, after its children.
				mMainActivity.getMainScene().detachChild(mScene);
			}
		});
	}

	/**
	 * Only the pieced-floor child batches are removed; the fill floor drawn into the batch itself
	 * stays. setupFloorReDraw attaches fresh children.
	 */
	public void unloadFloorSpriteBatch() {
		mFloorSpriteBatch.detachChildren();
	}

	public int getSeatCount() {
		return mSeatManager.getSeatCount();
	}

	/**
	 * Toggles touch only for kitchens and food servers; all other interior sprites keep their
	 * registration.
	 */
	public void setButtonsEnabled(boolean enabled)
	{
		Iterator<? extends InteriorSprite> i;
		InteriorSprite sprite;

		if (enabled)
		{
			i = mKitchenSpriteMap.values().iterator();
			while (i.hasNext()) {
				sprite = i.next();
				if (sprite != null) {
					mScene.registerTouchArea(sprite);
				}
			}

			i = mFoodServerSpriteMap.values().iterator();
			while (i.hasNext()) {
				sprite = i.next();
				if (sprite != null) {
					mScene.registerTouchArea(sprite);
				}
			}
		}
		else
		{
			i = mKitchenSpriteMap.values().iterator();
			while (i.hasNext()) {
				sprite = i.next();
				if (sprite != null) {
					mScene.unregisterTouchArea(sprite);
				}
			}

			i = mFoodServerSpriteMap.values().iterator();
			while (i.hasNext()) {
				sprite = i.next();
				if (sprite != null) {
					mScene.unregisterTouchArea(sprite);
				}
			}
		}
	}

	/**
	 * Same as the food server half of setButtonsEnabled, without touching kitchens.
	 */
	public void registerServingTableTouchable(boolean touchable) {
		Iterator<FoodServerSprite> i;
		FoodServerSprite sprite;
		
		if (touchable)
		{
			i = mFoodServerSpriteMap.values().iterator();
			while (i.hasNext()) {
				sprite = i.next();
				if (sprite != null) {
					mScene.registerTouchArea(sprite);
				}
			}
		}
		else
		{
			i = mFoodServerSpriteMap.values().iterator();
			while (i.hasNext()) {
				sprite = i.next();
				if (sprite != null) {
					mScene.unregisterTouchArea(sprite);
				}
			}
		}
	}

	// 시작 할 때 음식점 데이터를 로드한다.
	public void loadGmContext() {
		// For the own restaurant, the context comes from the main activity's body and a record
		// read for the restaurant id. When visiting, it comes from the static friend body, and
		// mGmContextInfo is not set.
		if (!isVisiting())
		{
			mGmContextInfo = GmContextInfo.getInfoFromLocalDB(mMainActivity, mRestaurantInfo.restaurant_id);
			mGmContext = new GmContext(mMainActivity.getGmContextBody(), false);
		}
		else
		{
			mGmContext = new GmContext(mFriendContextBody, false);
		}

		// 문과 카운터는 첫 그룹의 첫 element를 사용한다
		Iterator<InteriorElementGroup> i;
		// The door and the counter are the first element of the first group in HashMap iteration
		// order, which is not insertion order. next() throws NoSuchElementException if the context
		// has no door or counter group, or if that group is empty.
		InteriorElementGroup doorElementGroup;
		i = mGmContext.getDoorGroupMap().values().iterator();
		doorElementGroup = i.next();
		mDoorElement = doorElementGroup.elementMap.values().iterator().next();
		
		InteriorElementGroup counterElementGroup;
		i = mGmContext.getCounterGroupMap().values().iterator();
		counterElementGroup = i.next();
		mCounterElement = counterElementGroup.elementMap.values().iterator().next();
	}

	/**
	 * Only writes the serialized context into mGmContextInfo.context_body. Storing that record is
	 * left to the caller.
	 */
	public void saveGmContext() {
		if (!isVisiting())
			mGmContextInfo.context_body = mGmContext.toString();
	}

	/**
	 * One info entry is looked up per group name. The first entry stored under a key is kept, so a
	 * repeated name does not replace it.
	 */
	protected void putInfoOfInteriorGroupToInfoBaseMap(HashMap<String, InteriorElementGroup> groupMap, int type) {
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		while (i.hasNext()) {
			InteriorElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, type, hallElementGroup.name);
				if (!mInfoBaseMap.containsKey(makeKey(info.kind, info.type, info.name))) {
					mInfoBaseMap.put(makeKey(info.kind, info.type, info.name), info);
				}
			}
		}
	}

	/**
	 * Same keep-first rule as the interior version, applied to food groups.
	 */
	protected void putInfoOfFoodGroupToInfoBaseMap(HashMap<String, FoodElementGroup> groupMap) {
		Iterator<FoodElementGroup> i = groupMap.values().iterator();
		while (i.hasNext()) {
			FoodElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null) {
				FoodInfo info = FoodInfo.getInfoFromLocalDB(mMainActivity, hallElementGroup.name);
				
				if (!mInfoBaseMap.containsKey(makeKey(info.kind, info.type, info.name))) {
					mInfoBaseMap.put(makeKey(info.kind, info.type, info.name), info);
				}
			}
		}
	}

	protected void createInfoBaseMap() {	// 아이템 종류별로 로컬 DB 정보를 mInfoBaseMap 에 넣는다
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getFloorGroupMap(), 2);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getWallGroupMap(), 1);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getDoorGroupMap(), 3);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getCounterGroupMap(), 6);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getKitchenGroupMap(), 7);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getFoodServerGroupMap(), 10);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getTableGroupMap(), 4);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getChairGroupMap(), 5);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getDecoGroupMap(), 8);
		putInfoOfInteriorGroupToInfoBaseMap(mGmContext.getMuralDecoGroupMap(), 9);
		
		InfoBase info;
		// The avatar is keyed under type 0 and the restaurant's avatar name, and the chef under
		// type 1. Both use put, so they replace any entry with the same key.
		info = CharacterInfo.getInfoFromLocalDB(mMainActivity, 0, mRestaurantInfo.avatar_name);
		mInfoBaseMap.put(makeKey(info.kind, 0, mRestaurantInfo.avatar_name), info);

		info = CharacterInfo.getInfoFromLocalDB(mMainActivity, 1, Constants.ChefNames[mRestaurantInfo.type]);
		mInfoBaseMap.put(makeKey(info.kind, 1, info.name), info);
		
		putInfoOfFoodGroupToInfoBaseMap(mGmContext.getFoodGroupMap());
	}

	/**
	 * Atlas sizes are the DB image dimensions rounded up to powers of two, so a 150×90 image gets
	 * 256×128. Two atlases of that size are created and loaded, one for the item and one for its
	 * border image. They are stored under the same key in separate maps.
	 */
	protected void createTextureAtlasOfInterior(InfoBase info) {
		int[] bufferSize = new int[2];

		if (info.kind == 0) {				//kind 0번 케릭터인가
			CharacterInfo characterInfo = CharacterInfo.getInfoFromLocalDB(mMainActivity, info.type, info.name);
			bufferSize[0] = MathUtils.nextPowerOfTwo(characterInfo.image_x);
			bufferSize[1] = MathUtils.nextPowerOfTwo(characterInfo.image_y);
		}

		else if (info.kind == 1) {			// kind 1번 인테리어인가 
			InteriorInfo interiorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, info.type, info.name);
			bufferSize[0] = MathUtils.nextPowerOfTwo(interiorInfo.image_x);
			bufferSize[1] = MathUtils.nextPowerOfTwo(interiorInfo.image_y);
		}

		if (bufferSize != null) {
			BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(bufferSize[0], bufferSize[1], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mMainActivity.getEngine().getTextureManager().loadTexture(textureAtlas);
			mTextureAtlasMap.put(makeKey(info.kind, info.type, info.name), textureAtlas);
			
			BitmapTextureAtlas borderTextureAtlas = new BitmapTextureAtlas(bufferSize[0], bufferSize[1], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mMainActivity.getEngine().getTextureManager().loadTexture(borderTextureAtlas);
			mBorderTextureAtlasMap.put(makeKey(info.kind, info.type, info.name), borderTextureAtlas);
		}
	}

	protected void createTextureAtlasOfFood(InfoBase infoBase) {
	}

	/**
	 * Food entries (kind 2) go to createTextureAtlasOfFood, whose body is empty here, and only for
	 * the own restaurant. Every other kind gets an interior or character atlas.
	 */
	protected void createTextureAtlases() {
		Iterator<InfoBase> i = mInfoBaseMap.values().iterator();
		while (i.hasNext()) {
			InfoBase info = i.next();
			
			if (info != null)
			{
				if (info.kind == 2) {								//kind 2 인가 음식 아이템
					if (!isVisiting()) {
						createTextureAtlasOfFood(info);
					}
				}
				else {					// kind 0 케릭터 || kind 1 인테리어 아이템
					createTextureAtlasOfInterior(info);
				}
			}
		}
	}

	/**
	 * The type numbers match createInfoBaseMap, so each region is drawn into the atlas created for
	 * its info entry.
	 */
	protected void createTextureRegions() {
		createInteriorGroupTextureRegions(mGmContext.getFloorGroupMap(), 2);
		createInteriorGroupTextureRegions(mGmContext.getWallGroupMap(), 1);
		createInteriorGroupTextureRegions(mGmContext.getDoorGroupMap(), 3);
		createInteriorGroupTextureRegions(mGmContext.getCounterGroupMap(), 6);
		createInteriorGroupTextureRegions(mGmContext.getKitchenGroupMap(), 7);
		createInteriorGroupTextureRegions(mGmContext.getFoodServerGroupMap(), 10);
		createInteriorGroupTextureRegions(mGmContext.getTableGroupMap(), 4);
		createInteriorGroupTextureRegions(mGmContext.getChairGroupMap(), 5);
		createInteriorGroupTextureRegions(mGmContext.getDecoGroupMap(), 8);
		createInteriorGroupTextureRegions(mGmContext.getMuralDecoGroupMap(), 9);
		
		createAvatarGroupTextureRegions();
	}

	/**
	 * A fill group gets one region under the unindexed key. Each element index 0..size−1 then gets
	 * its own region, plus a border region for counters, kitchens, food servers, tables, chairs
	 * and decos. Six-tile chairs also get a back-panel region. Every region of one item is loaded
	 * into the same atlas at offset (0,0).
	 */
	protected void createInteriorGroupTextureRegions(HashMap<String, InteriorElementGroup> groupMap, int type) {
		InteriorInfo info;

		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		while (i.hasNext()) {
			InteriorElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null) {
				info = InteriorInfo.getInfoFromLocalDB(mMainActivity, type, hallElementGroup.name);
				
				if (hallElementGroup.fill)
				{
					TiledTextureRegion textureRegion = createTiledTextureRegionOfInterior(info);
					mTextureRegionMap.put(makeKey(info.kind, info.type, info.name), textureRegion);
				}
				
				for (int j = 0; j < hallElementGroup.elementMap.size(); j++)
				{
					TiledTextureRegion textureRegion = createTiledTextureRegionOfInterior(info);
					// Indexed keys use the loop counter, not the element's stored index.
					// addInteriorOccupier looks regions up by element.index, so those indexes must
					// run 0..size−1.
					mTextureRegionMap.put(makeKey(info.kind, info.type, info.name, j), textureRegion);

					//bounding 용 텍스쳐이미지 생성
					if (info.kind == 1 && (info.type == 6 || info.type == 7 || info.type == 10 || info.type == 4 || info.type == 5 || info.type == 8))
					{
						textureRegion = createTiledTextureRegionOfInteriorBorder(info);
						mBorderTextureRegionMap.put(makeKey(info.kind, info.type, info.name, j), textureRegion);
					}

					// The back-panel region is a second copy of the chair image, kept for chairs
					// with six tiles only.
					if (type == 5 && info.tile_count == 6)
					{	
						textureRegion = createTiledTextureRegionOfInterior(info);
						mChairBackPanelTextureRegionMap.put(makeKey(info.kind, info.type, info.name, j), textureRegion);
					}
				}
			}
		}
	}

	/**
	 * One avatar region is made per counter element and keyed by its index. addCharacterOccupier
	 * reads only index 0.
	 */
	protected void createAvatarGroupTextureRegions() {
		CharacterInfo info = CharacterInfo.getInfoFromLocalDB(mMainActivity, 0, mRestaurantInfo.avatar_name);

		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getCounterGroupMap();
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;
		TiledTextureRegion textureRegion;
		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				for (int j = 0; j < hallElementGroup.elementMap.size(); j++) {
					textureRegion = createTiledTextureRegionOfCharacter(info);
					mAvatarTextureRegionMap.put(makeKey(info.kind, info.type, info.name, j), textureRegion);
				}
			}
		}
	}

	/**
	 * Replaces the avatar image in place. The atlas under the application's current avatar name is
	 * emptied, then refilled from external storage with the file named by avatarNameRoot, split
	 * into 2 tiles. Only "0000" to "0003" are loaded; any other value leaves the atlas emptied and
	 * mAvatarTextureRegion unchanged.
	 */
	public void changeAvatarTextureRegions(String avatarNameRoot) {
		ExternalStorageFileBitmapTextureAtlasSource bitmapTextureAtlasSource;
		int kind = 0;
		int type = 0;

		String name = ((GoldenMenuApplication) (mMainActivity.getApplicationContext())).getRestaurantAvatarName();
		String key = makeKey(kind, type, name);
		mTextureAtlasMap.get(key).clearTextureAtlasSources();

		if (avatarNameRoot.equals("0000")) {
			bitmapTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, mFilePaths[kind][type] + "/"
					+ mFileNamePrefixes[kind][type] + "0000" + ".png");
			mAvatarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mTextureAtlasMap.get(key),
																								bitmapTextureAtlasSource, 0, 0, 2, 1);
		} else if (avatarNameRoot.equals("0001")) {
			bitmapTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, mFilePaths[kind][type] + "/"
					+ mFileNamePrefixes[kind][type] + "0001" + ".png");
			mAvatarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mTextureAtlasMap.get(key),
																								bitmapTextureAtlasSource, 0, 0, 2, 1);
		} else if (avatarNameRoot.equals("0002")) {
			bitmapTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, mFilePaths[kind][type] + "/"
					+ mFileNamePrefixes[kind][type] + "0002" + ".png");
			mAvatarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mTextureAtlasMap.get(key),
																								bitmapTextureAtlasSource, 0, 0, 2, 1);
		} else if (avatarNameRoot.equals("0003")) {
			bitmapTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, mFilePaths[kind][type] + "/"
					+ mFileNamePrefixes[kind][type] + "0003" + ".png");
			mAvatarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mTextureAtlasMap.get(key),
																								bitmapTextureAtlasSource, 0, 0, 2, 1);
		}
	}

	/**
	 * Loads the character image into the atlas created under the same key. It reads from assets
	 * when external is 0 and from external storage otherwise, and splits the image horizontally
	 * into tile_count tiles. The file name is prefix + name + ".png", with no restaurant type.
	 */
	public TiledTextureRegion createTiledTextureRegionOfCharacter(CharacterInfo info) {
		ExternalStorageFileBitmapTextureAtlasSource 	bitmapTextureAtlasSource;
		TiledTextureRegion 								tiledTextureRegion;

		String key = makeKey(info.kind, info.type, info.name);
		if (info.external == 0) {
			// The factory's asset base path is a shared static setting, so it is set immediately
			// before each asset load.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx" + mFilePaths[info.kind][info.type] + "/");
			tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mTextureAtlasMap.get(key),
																							 mMainActivity,
																							 mFileNamePrefixes[info.kind][info.type]
																							 + info.name + ".png", 0, 0, info.tile_count, 1);
		} else {
			bitmapTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, mFilePaths[info.kind][info.type] + "/"
					+ mFileNamePrefixes[info.kind][info.type] + info.name + ".png");
			tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mTextureAtlasMap.get(key),
																							  bitmapTextureAtlasSource, 0, 0, info.tile_count, 1);
		}
		
		return tiledTextureRegion;
	}

	//info.type : 3 door 6 counter 7 kitchen 10 foodServer 4 table 5 chair 8 deco
	public TiledTextureRegion createTiledTextureRegionOfInterior(InteriorInfo info) {
		ExternalStorageFileBitmapTextureAtlasSource 	bitmapTextureAtlasSource;
		TiledTextureRegion 								tiledTextureRegion;
		// Unlike character files, interior file names carry the two-digit restaurant type after
		// the item name, so the image chosen depends on info.restaurant_type.
		String key = makeKey(info.kind, info.type, info.name);
		if (info.external == 0) 			//엑스턴널 디렉토리로 부터 읽느냐 어셋폴더로부터 읽느냐 
		{
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx" + mFilePaths[info.kind][info.type] + "/");
			tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mTextureAtlasMap.get(key), mMainActivity,
					mFileNamePrefixes[info.kind][info.type]
							+ info.name + String.format("%02d", info.restaurant_type) + ".png", 0, 0, info.tile_count, 1);
		} else {
			bitmapTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, mFilePaths[info.kind][info.type] + "/"
					+ mFileNamePrefixes[info.kind][info.type] + info.name + String.format("%02d", info.restaurant_type) + ".png");
			tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mTextureAtlasMap.get(key),
					bitmapTextureAtlasSource, 0, 0, info.tile_count, 1);
		}

		return tiledTextureRegion;
	}

	//bounding 용 이미지 로딩
	public TiledTextureRegion createTiledTextureRegionOfInteriorBorder(InteriorInfo info) {
		ExternalStorageFileBitmapTextureAtlasSource 	bitmapTextureAtlasSource;
		TiledTextureRegion 						tiledTextureRegion = null;
		String key;
		
		// Any exception, such as a missing "_b.png" image, is swallowed and null is returned. The
		// caller stores that null in mBorderTextureRegionMap.
		try
		{
			key = makeKey(info.kind, info.type, info.name);
			if (info.external == 0) {
				BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx" + mFilePaths[info.kind][info.type] + "/");
				tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBorderTextureAtlasMap.get(key), mMainActivity,
						mFileNamePrefixes[info.kind][info.type]
								+ info.name + String.format("%02d", info.restaurant_type) + "_b.png", 0, 0, info.tile_count, 1);
			} else {
				bitmapTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, mFilePaths[info.kind][info.type] + "/"
						+ mFileNamePrefixes[info.kind][info.type] + info.name + String.format("%02d", info.restaurant_type) + "_b.png");
				tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(mBorderTextureAtlasMap.get(key),
																									bitmapTextureAtlasSource, 0, 0, info.tile_count, 1);
			}			
		}
		catch (Exception e)
		{
		}

		return tiledTextureRegion;
	}

	/**
	 * Marks row 0 and column 0, the edges outside the hall's 1-based tile range, as Base with no
	 * occupier entity. Column 3 of row 0 is left None. Because the occupier is null,
	 * isFloorTileOccupied reports all these cells as free.
	 */
	protected void setupBase() {
		int i;

		for (i = 0; i < sMaxColumns; i++) {
			if(i!=3){
				occupyFloorTile(OccupierType.Base, null, i, 0, 0, 1, 1);
			}
		}

		for (i = 0; i < sMaxRows; i++) {
			occupyFloorTile(OccupierType.Base, null, 0, i, 1, 1, 1);
		}
	}

	/**
	 * Draws the fill image once per cell for (rows−1)×(columns−1) cells, 63 for the default 10×8.
	 * Row i, column j is drawn at x = (i−j)·41, y = (i+j)·23.6, the same diamond as
	 * getFloorTileCenterX/Y. The capacity 810 is 27×30, the whole grid. The batch is then placed
	 * one X increment left of the origin and raised by the image height minus two Y increments.
	 */
	protected void setupBaseFloor(InteriorElementGroup hallElementGroup) {
		//Fill 되어 있을 시 (하나의 이미지로 바닥을 채우게 되어 있는 구조) 바닥 비트맵 생성 및 출력
		InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 2, hallElementGroup.name);
		TiledTextureRegion textureRegion = mTextureRegionMap.get(makeKey(info.kind, info.type, info.name));

		float width = textureRegion.getWidth();
		float height = textureRegion.getHeight();

		mFloorSpriteBatch = new SpriteBatch(mTextureAtlasMap.get(makeKey(info.kind, info.type, info.name)), 810);
		float x = 0;
		float y = 0;

		for (int i = 0; i < mFloorTileRows - 1; i++) {
			for (int j = 0; j < mFloorTileColumns - 1; j++) {
				mFloorSpriteBatch.draw(textureRegion, x - j * mFloorTileIncrementX, j * mFloorTileIncrementY + y, width, height, 1, 1);
			}

			x += mFloorTileIncrementX;
			y += mFloorTileIncrementY;
		}

		mFloorSpriteBatch.submit();

		float positionX = mFloorTileOriginX - mFloorTileIncrementX;
		float positionY = mFloorTileOriginY - (height - mFloorTileIncrementY * 2);

		mFloorSpriteBatch.setPosition(positionX, positionY);
		mScene.attachChild(mFloorSpriteBatch);
	}
	
	/**
	 * Only the first fill group found is drawn. Without one, the "000" floor is added as a fill
	 * group, so setupBaseFloor always builds a base batch. Pieced groups are then drawn into their
	 * own batches, each attached to that base batch.
	 */
	protected void setupFloor() {
		// Floor 설치 부분. fill == true 일 때 하나의 이미지로 바닥을 채운다
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getFloorGroupMap();
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;
		boolean existFill = false;
		
		while (i.hasNext())
		{
			hallElementGroup = i.next();
			if (hallElementGroup != null)
			{
				if (hallElementGroup.fill)
				{
					existFill = true;
					setupBaseFloor(hallElementGroup);
					break;
				}
			}
		}

		// fill 로 구성된 바닥이 없으면 기본 바닥 이미지("000")를 사용한다
		if(!existFill)
		{
			int item_type = 2;
			String item_name = "000";
			InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, item_type, item_name);
			// A missing "000" group is created as a fill group with its info entry and atlas. The
			// unindexed region is made in either case, because an existing "000" group here is not
			// a fill group and so never got one in createInteriorGroupTextureRegions.
			hallElementGroup = groupMap.get(item_name);
			
			if (hallElementGroup == null) {
				hallElementGroup = new InteriorElementGroup();
				hallElementGroup.kind = 1;
				hallElementGroup.type = 2;
				hallElementGroup.name = item_name;
				hallElementGroup.fill = true;
				groupMap.put(item_name, hallElementGroup);
				
				mInfoBaseMap.put(makeKey(info.kind, info.type, info.name), info);
				createTextureAtlasOfInterior(info);
			}

			TiledTextureRegion textureRegion = createTiledTextureRegionOfInterior(info);
			mTextureRegionMap.put(makeKey(info.kind, info.type, info.name), textureRegion);
			
			setupBaseFloor(hallElementGroup);
		}
		
		// fill != true 인 조각형 바닥 타일 그리기
		i = groupMap.values().iterator();
		while (i.hasNext())
		{
			hallElementGroup = i.next();
			if (hallElementGroup != null && !hallElementGroup.fill)
			{
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 2, hallElementGroup.name);
				SpriteBatch floorSpriteBatch = new SpriteBatch(mTextureAtlasMap.get(makeKey(info.kind, info.type, info.name)), 810);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext())
				{
					InteriorElement hallElement = iter.next();
					if (hallElement != null) 
					{
						mFloorElementMap.add(hallElement);

						TiledTextureRegion textureRegion = mTextureRegionMap.get(makeKey(info.kind, info.type, info.name, hallElement.index));
						
						float width = textureRegion.getWidth();
						float height = textureRegion.getHeight();
						// An element at column c, row r draws at ((r−1)−(c−1))·41,
						// ((r−1)+(c−1))·23.6 inside the base batch. Column 1, row 1 therefore
						// lands at (0,0), like the base batch's first cell, because hall cells
						// start at 1.
						floorSpriteBatch.draw(textureRegion,  ( (hallElement.row-1) * mFloorTileIncrementX) - ((hallElement.column-1) * mFloorTileIncrementX),
													(hallElement.row-1) * mFloorTileIncrementY + ((hallElement.column-1) * mFloorTileIncrementY), width, height, 1, 1);
					}
				}

				floorSpriteBatch.submit();
				mFloorSpriteBatch.attachChild(floorSpriteBatch);
			}
		}
	}

	// 바닥 다시 그려주는 부분
	public void setupFloorReDraw() {
		// 조각형 타일 추가
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getFloorGroupMap();

		// Rebuilds the pieced floor batches after unloadFloorSpriteBatch. Unlike setupFloor, it
		// skips elements whose region is missing and does not append to mFloorElementMap.
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();

		while (i.hasNext()) {
			InteriorElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null && !hallElementGroup.fill) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 2, hallElementGroup.name);
				SpriteBatch floorSpriteBatch = new SpriteBatch(mTextureAtlasMap.get(makeKey(info.kind, info.type, info.name)), 810);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();

				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						TiledTextureRegion textureRegion = mTextureRegionMap.get(makeKey(info.kind, info.type, info.name, hallElement.index));

						if (textureRegion != null) 
						{
							float width = textureRegion.getWidth();
							float height = textureRegion.getHeight();
							floorSpriteBatch.draw(textureRegion, ( (hallElement.row-1) * mFloorTileIncrementX) - ((hallElement.column-1) * mFloorTileIncrementX),
														(hallElement.row-1) * mFloorTileIncrementY + ((hallElement.column-1) * mFloorTileIncrementY) , width, height, 1, 1);
						}
					}
				}

				floorSpriteBatch.submit();
				mFloorSpriteBatch.attachChild(floorSpriteBatch);
			}
		}
	}	

	/**
	 * The up wall gets one tile per column 0..columns−2: tile 0, tile 1 for the last, and tile 4
	 * at the door (door column −2 for a wide door, −1 otherwise). The right wall gets one tile per
	 * row 0..rows−2: tile 2, and tile 3 for the last. With 10 columns and a one-wide door at
	 * column 5, index 4 uses tile 4, indexes 0–3 and 5–7 use tile 0, and index 8 uses tile 1.
	 */
	protected void setupBaseWall(InteriorElementGroup pHallElementGroup) {
		//Fill 되어 있을 시 (하나의 이미지로 벽면을 채우게 되어 있는 구조) 벽면 비트맵 생성 및 출력
		InteriorInfo wallInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 1, pHallElementGroup.name);		
		TiledTextureRegion wallTextureRegion = mTextureRegionMap.get(makeKey(wallInfo.kind, wallInfo.type, wallInfo.name));

		float width = wallTextureRegion.getTileWidth();
		float height = wallTextureRegion.getTileHeight();

		// 벽면 세로 그리기
		mUpWallSpriteBatch = new SpriteBatch(mTextureAtlasMap.get(makeKey(wallInfo.kind, wallInfo.type, wallInfo.name)), Hall.sMaxColumns);

		for (int i = 0; i < mFloorTileColumns - 1; i++) {
			if (mDoorInfo.range_x > 1) {
				if (i == getDoorColumn() - 2) {
					wallTextureRegion.setCurrentTileIndex(4);
					mUpWallSpriteBatch.draw(wallTextureRegion, -mFloorTileIncrementX * i, (mFloorTileIncrementY + 0.1f) * i,
											width, height, 1.0f, 1.0f); 		// 창문
					continue;
				}
			}
			else {
				if (i == getDoorColumn() - 1) {
					wallTextureRegion.setCurrentTileIndex(4);
					mUpWallSpriteBatch.draw(wallTextureRegion, -mFloorTileIncrementX * i, (mFloorTileIncrementY + 0.1f) * i, 
											width, height, 1.0f, 1.0f); 		// 창문
					continue;
				}
			}

			if (i < mFloorTileColumns - 2) {
				wallTextureRegion.setCurrentTileIndex(0);
				mUpWallSpriteBatch.draw(wallTextureRegion, -mFloorTileIncrementX * i, (mFloorTileIncrementY) * i, 
										width, height, 1.0f, 1.0f);
			}
			else {
				wallTextureRegion.setCurrentTileIndex(1);
				mUpWallSpriteBatch.draw(wallTextureRegion, -mFloorTileIncrementX * i, (mFloorTileIncrementY) * i, 
										width, height, 1.0f, 1.0f);
			}
		}

		mUpWallSpriteBatch.submit();

		float positionX = mFloorTileOriginX - 49f + 2f;
		// Both wall batches share this position: 47 px left of the origin, with the wall image's
		// bottom one Y increment below the origin. Their z-indexes are 1 and 2.
		float positionY = mFloorTileOriginY + mFloorTileIncrementY - height;

		mUpWallSpriteBatch.setPosition(positionX, positionY);
		mScene.attachChild(mUpWallSpriteBatch);
		mUpWallSpriteBatch.setZIndex(1); 					// 벽을 가장 아래에 위치하도록

		// 벽면 오른쪽 그리기
		mRightWallSpriteBatch = new SpriteBatch(mTextureAtlasMap.get(makeKey(wallInfo.kind, wallInfo.type, wallInfo.name)), Hall.sMaxRows);
		
		for (int i = 0; i < mFloorTileRows - 1; i++) {
			if (i < mFloorTileRows - 2) {
				wallTextureRegion.setCurrentTileIndex(2);
				// Right-wall pieces start one X increment right and step 41 px right and 23.6 px
				// down per row, with a fixed 3 px vertical nudge.
				mRightWallSpriteBatch.draw(wallTextureRegion, mFloorTileIncrementX * (i+1), mFloorTileIncrementY * i+3, 
										   width, height, 1.0f, 1.0f);
			}
			else {
				wallTextureRegion.setCurrentTileIndex(3);
				mRightWallSpriteBatch.draw(wallTextureRegion, mFloorTileIncrementX * (i+1), mFloorTileIncrementY * i+3, 
										   width, height, 1.0f, 1.0f);
			}
		}

		mRightWallSpriteBatch.submit();

		mRightWallSpriteBatch.setPosition(positionX, positionY);
		mScene.attachChild(mRightWallSpriteBatch);
		mRightWallSpriteBatch.setZIndex(2);				// 벽을 가장 아래에 위치하도록
	}

	/**
	 * Pieced wall elements become WallSprite occupiers first. Then the first fill group, or a
	 * default "006" group added the same way as the default floor, is drawn by setupBaseWall.
	 * mDoorInfo is read from the first door element beforehand because setupBaseWall needs it.
	 */
	protected void setupWall() {
		// Wall 설치 부분. 조각형 또는 Fill(이미지 하나로 채우는 경우)

		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getWallGroupMap();

		Iterator<InteriorElementGroup> i;
		InteriorElementGroup hallElementGroup;
		boolean existFill = false;

		mDoorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 3, getDoorElement().name);

		// Fill 되지 않은 벽면 설치
		i = groupMap.values().iterator();
		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null && !hallElementGroup.fill) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 1, hallElementGroup.name);				

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						addInteriorOccupier(OccupierType.Wall, !mVisiting, info, hallElement, false);
					}
				}
			}
		}

		i = groupMap.values().iterator();
		while (i.hasNext())
		{
			hallElementGroup = i.next();
			if (hallElementGroup != null && hallElementGroup.fill) {
				existFill = true;
				
				//fill 되어 있을 시 (하나의 이미지로 벽면을 채우게 되어 있는 구조) 벽면 비트맵 생성 및 출력
				setupBaseWall(hallElementGroup);
				break;
			}
		}

		// fill 로 구성된 벽면이 없으면 기본 벽면 이미지("006")를 사용한다
		if (!existFill)
		{
			int item_type = 1;
			String item_name = "006";
			InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, item_type, item_name);
			hallElementGroup = groupMap.get(item_name);

			if (hallElementGroup == null) {
				hallElementGroup = new InteriorElementGroup();
				hallElementGroup.kind = 1;
				hallElementGroup.type = item_type;
				hallElementGroup.name = item_name;
				hallElementGroup.fill = true;
				groupMap.put(item_name, hallElementGroup);

				mInfoBaseMap.put(makeKey(info.kind, info.type, info.name), info);
				createTextureAtlasOfInterior(info);
			}

			TiledTextureRegion textureRegion = createTiledTextureRegionOfInterior(info);
			mTextureRegionMap.put(makeKey(info.kind, info.type, info.name), textureRegion);

			setupBaseWall(hallElementGroup);
		}
	}

	/**
	 * Each door element goes through addInteriorOccupier, and mDoorSprite ends up holding the last
	 * one iterated. Door sprites do not write the tile grid.
	 */
	protected void setupDoor() {
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getDoorGroupMap();
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;
		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info;
				info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 3, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();			
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();				
	
					if (hallElement != null) {
						mDoorSprite = (DoorSprite) addInteriorOccupier(OccupierType.Door, !mVisiting, info, hallElement, false);
					}
				}
			}
		}
	}

	/**
	 * After each counter sprite, the avatar is placed at row−1 for Direction_Up or at column−1 for
	 * Direction_Right. Down and Left place no avatar here.
	 */
	protected void setupCounter() {
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getCounterGroupMap();

		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;
		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo interiorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 6, hallElementGroup.name);
				
				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						AnimatedSprite counterSprite = addInteriorOccupier(OccupierType.Counter, !mVisiting, interiorInfo, hallElement, false);

						// The avatar info was stored by createInfoBaseMap under kind 0, type 0 and
						// the restaurant's avatar name.
						CharacterInfo characterInfo = (CharacterInfo) mInfoBaseMap.get(makeKey(0, 0, mRestaurantInfo.avatar_name));

						switch (hallElement.direction) {
						//안쪽
						case Direction_Up:
							mAvatarSprite = addCharacterOccupier(OccupierType.PersonalAvatar, characterInfo, hallElement.column, hallElement.row-1,
																	hallElement.direction);
							break;
						//오른쪽
						case Direction_Right:
							mAvatarSprite = addCharacterOccupier(OccupierType.PersonalAvatar, characterInfo, hallElement.column-1, hallElement.row,
																	hallElement.direction);
							break;
						//바깥쪽
						case Direction_Down:
							break;
						//왼쪽
						case Direction_Left:
							break;
						}
						
						((CounterSprite)counterSprite).attachPersonalAvatar(mAvatarSprite);
					}
				}
			}
		}
	}

	protected void setupKitchen() {
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getKitchenGroupMap();
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;

		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 7, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						addInteriorOccupier(OccupierType.Kitchen, !mVisiting, info, hallElement, false);
					}
				}
			}
		}
	}

	protected void setupFoodServer() {
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getFoodServerGroupMap();
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;
		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 10, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						addInteriorOccupier(OccupierType.FoodServer, !mVisiting, info, hallElement, false);
					}
				}
			}
		}
	}

	/**
	 * Tables and chairs take their info from mInfoBaseMap, filled by createInfoBaseMap, instead of
	 * a fresh DB lookup as the other setup methods do.
	 */
	protected void setupTable() {
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getTableGroupMap();
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;
		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = (InteriorInfo) mInfoBaseMap.get(makeKey(1, 4, hallElementGroup.name));
				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();

				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						addInteriorOccupier(OccupierType.Table, !mVisiting, info, hallElement, false);	
					}
				}
			}
		}
	}

	protected void setupChair() {
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getChairGroupMap();
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;
		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = (InteriorInfo) mInfoBaseMap.get(makeKey(1, 5, hallElementGroup.name));
				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();

				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						addInteriorOccupier(OccupierType.Chair, !mVisiting, info, hallElement, false);
					}
				}
			}
		}
	}

	/**
	 * Floor-standing decos are placed first, then mural decos from their own group map, both
	 * through addInteriorOccupier.
	 */
	protected void setupDeco() {
		HashMap<String, InteriorElementGroup> groupMap = mGmContext.getDecoGroupMap();
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		InteriorElementGroup hallElementGroup;
		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 8, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						addInteriorOccupier(OccupierType.Deco, !mVisiting, info, hallElement, false);
					}
				}
			}
		}
		
		groupMap =  mGmContext.getMuralDecoGroupMap();
		i = groupMap.values().iterator();

		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 9, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						addInteriorOccupier(OccupierType.MuralDeco, !mVisiting, info, hallElement, false);
					}
				}
			}
		}
	}

	/**
	 * Foods with no DB info are skipped. The collected served foods of the own restaurant go to
	 * checkResidualQuantity, which settles what sold while the player was away.
	 */
	protected void setupFood() {
		isSetupFood=true;
		
		HashMap<String, FoodElementGroup> groupMap = mGmContext.getFoodGroupMap();
		Iterator<FoodElementGroup> i = groupMap.values().iterator();
		FoodElementGroup foodElementGroup;
		FoodInfo foodInfo;
		Food food;
		ArrayList<Food> foods = new ArrayList<Food>();
		
		while (i.hasNext()) {
			foodElementGroup = i.next();
			if (foodElementGroup != null) {
				foodInfo = FoodInfo.getInfoFromLocalDB(mMainActivity, foodElementGroup.name);
				
				if (foodInfo != null)
				{
					Iterator<FoodElement> iter = foodElementGroup.elementMap.values().iterator();
					FoodElement foodElement;
					while (iter.hasNext()) {
						foodElement = iter.next();
						if (foodElement != null) {
							// When visiting, only foods in the Serve state are shown. For the own
							// restaurant all are added, and the Serve ones go to the residual
							// check.
							if((!isVisiting()||foodElement.food_state==Food.FoodState_Serve)) {
								food = getFoodManager().addFood(foodInfo, foodElement);
								if (!isVisiting() && foodElement.food_state == Food.FoodState_Serve) {
									foods.add(food);
								}	
							}
						}
					}
				}

			}
		}

		checkResidualQuantity(foods);
		isSetupFood=false;
	}

	/**
	 * Each tip goes onto the table at exactly the tip's column and row, and only if that table's
	 * tip sprite is not visible yet. A second tip for the same table is therefore not loaded, and
	 * a tip matching no table stays in the context unshown. setupTable must have run first.
	 */
	public void setupTip() 
	{
		HashMap<String, TipElementGroup> groupMap = mGmContext.getTipGroupMap();
		Iterator<TipElementGroup> i = groupMap.values().iterator();

		TipElementGroup hallElementGroup;

		while (i.hasNext()) {
			hallElementGroup = i.next();
			if (hallElementGroup != null) {
				Iterator<TipElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					TipElement hallElement = iter.next();
					if (hallElement != null) {

						int tipColumn	= hallElement.column;
						int tipRow 		= hallElement.row;

						Iterator<TableSprite> iterTable= getTableSpriteMap().values().iterator();
						while (iterTable.hasNext()) {
							TableSprite tableSprite= iterTable.next();
							if(tableSprite != null) {
								int tableColumn	= tableSprite.getColumn();
								int tableRow 	= tableSprite.getRow();

								if(tableColumn == tipColumn && tableRow == tipRow){
									Sprite tipSprite = tableSprite.getTipSprite();
									if(!tipSprite.isVisible()) {
										tableSprite.loadTip(hallElement);
										mScene.registerTouchArea(tipSprite);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Foods are handled from lowest to highest residual quantity, and each is charged the same
	 * sold count from calSoldFoodCount. When a food runs out, the unmet part carries to the next
	 * food as a negative moreQuantity, which raises that food's sold count. With 10 sold per food
	 * and residuals 4 and 20, the first gets 4−10 = −6 and is unloaded; the second gets 10+6 = 16
	 * sold and keeps 4. Income is added before the residual is updated, because calIncome reads
	 * the old residual.
	 */
	public void checkResidualQuantity(ArrayList<Food> foods)
	{
		int sold_quantity;
		int residual_quantity;
		int moreQuantity = 0;
		final Comparator<Food> COMPARATOR = new Comparator<Food>()
		{
			public int compare(Food preFood, Food nextFood)
			{
				return (preFood.getResidualQuantity() <= nextFood.getResidualQuantity() ? -1 : 1);
			}
		};

		Collections.sort(foods, COMPARATOR);

		Time currentTime = mMainActivity.getTime(getCurrentTimeFromServer());
		
		for (int i = 0; i < foods.size(); i++)
		{
			Food food = foods.get(i);
			sold_quantity = calSoldFoodCount(foods.size(), currentTime.toMillis(true)) - moreQuantity;
			residual_quantity = food.getResidualQuantity()-sold_quantity;
			
			mMainActivity.setEarnedMoneyWhenOut(mMainActivity.getEarnedMoneyWhenOut() + calIncome(food, residual_quantity));

			if (residual_quantity > 0)
			{
				food.setResidualQuantity(residual_quantity);
				moreQuantity = 0;
			}
			else 
			{
				food.unloadResourcesAll();
				moreQuantity = residual_quantity;
			}
		}
	}

	/**
	 * Elapsed seconds are divided by 40 with the remainder dropped, multiplied by the table count,
	 * then divided by the number of ready foods. 4000 s, 3 tables and 2 foods give 4000/40 = 100,
	 * ×3 = 300, /2 = 150. The seat list is rebuilt on each call. readyFoodCount is at least 1
	 * here, because checkResidualQuantity calls this only inside its loop over the foods.
	 */
	private int calSoldFoodCount(int readyFoodCount, long currentTime)
	{
		int soldFoodCount;

		this.mTableCount = mSeatManager.createSeatList();			//각각의 손님 혹은 팁은 각 한개의 의자,pos를 할당받으므로 이것은 테이블 객체 수
		// Both times are converted to whole seconds before subtracting, so elapsed time is counted
		// from getEndGameMillisTime in seconds.
		long sleepTime = (mMainActivity.getEndGameMillisTime()/1000);
		soldFoodCount = (int)((((currentTime/1000) - sleepTime) / AVERAGE_CONSUME_TIME_BY_ONE_FOOD)
							 * mTableCount
							 / readyFoodCount);
		
		return soldFoodCount;
	}

	/**
	 * The unit price is coin_acquired / quantity in integer division. While stock remains, income
	 * is the price times the units sold; once it runs out, it is the price times the whole old
	 * residual. 300 coins for 10 units gives 30: residual 8 falling to 5 earns 90, and falling to
	 * −2 earns 240.
	 */
	private int calIncome(Food food, int afterQuantity) 
	{
		int foodPrice = 0, productionCost = 0, income = 0;

		if(food == null) 
		{
			return 0;
		}
		else 
		{
			productionCost = food.getFoodInfo().coin_acquired / food.getFoodInfo().quantity;
			foodPrice = productionCost;

			if(afterQuantity > 0)
			{
				income = (foodPrice * (food.getResidualQuantity() - afterQuantity));
			}
			else {
				income = (foodPrice * food.getResidualQuantity()); 	
			}
		}

		return income;
	}
 
	/**
	 * Placement starts from the tile center: x centers the region's tile width on it, and y puts
	 * the tile's bottom at the center plus 5 px. Each type then adjusts this. Every type except
	 * Floor, Wall, Door and MuralDeco writes its range_x × range_y footprint to the grid, rotated
	 * by direction, with the sprite as occupier. Sprites go into their per-type map and
	 * mInteriorSpriteMap under makeKey(1, type, name, index).
	 */
	protected AnimatedSprite addInteriorOccupier(OccupierType occupierType, boolean pDesignable, InteriorInfo pInfoFromDb,
												 InteriorElement pElementFromContext, boolean pAttachedToScene) {

		int column			= pElementFromContext.column;
		int row 			= pElementFromContext.row;
		int kind			= pInfoFromDb.kind;
		int type			= pInfoFromDb.type;
		String name			= pInfoFromDb.name;
		int index			= pElementFromContext.index;
		
		TiledTextureRegion textureRegion	= mTextureRegionMap		  .get(makeKey(kind, type, name, index));
		// Null for types without a border, or when the border image failed to load.
		TiledTextureRegion borderRegion 	= mBorderTextureRegionMap .get(makeKey(kind, type, name, index));
		
		int tileCount	= pInfoFromDb.tile_count;
		int tileIndex	= pElementFromContext.direction;
		int touch_left	= pInfoFromDb.touch_left;
		int touch_top	= pInfoFromDb.touch_top;
		int touch_right	= pInfoFromDb.touch_right;
		int touch_bottom= pInfoFromDb.touch_bottom;
		int range_x		= pInfoFromDb.range_x;

		float positionX = getOccupierCoordinateX(column, row, textureRegion.getTileWidth(), 1);		
		float positionY = getOccupierCoordinateY(column, row, textureRegion.getTileHeight(), 1) + 5;
		
		AnimatedSprite sprite = null;
		
		switch (occupierType) 
		{
			case Floor:
				// Floor sprites are centered on an 83 px footprint and sit one z-step above the
				// floor batch, so they draw over the fill floor.
				positionX += (textureRegion.getTileWidth()-83f)/2;
				positionY -= 5;
				sprite = new FloorSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
				sprite.setZIndex(mFloorSpriteBatch.getZIndex() + 1);
				pElementFromContext.name = name;

				mFloorElementMap.add(pElementFromContext);

				break;
			case Wall:
			case MuralDeco:   //벽면꾸미기는 떼낼 수 있다는 점을 제외하고는 Wall과 A Type이 같다.
			{
				// Wall tiles 0, 1 and 4 belong to the up wall and take their z from the column;
				// the others belong to the right wall and take row+1. Both center on a 49 px piece
				// rather than the region width.
				if(occupierType == OccupierType.Wall){
					if (tileIndex == 0 || tileIndex == 1 || tileIndex == 4) {
						positionX = getOccupierCoordinateX(column, row, 49, 1) - mFloorTileIncrementX/2 ;
						positionX -= 2;
	
						positionY -= 5;
						positionY -= mFloorTileIncrementY;
					}
					else {
						positionX = getOccupierCoordinateX(column, row, 49, 1) + mFloorTileIncrementX/2;
						positionX -= 2;
	
						positionY -= 5;
						positionY = positionY - mFloorTileIncrementY + 3;
					}
				}else{
					// Mural decos with tile 0 sit like up-wall pieces. The others are placed by
					// range_x: a one-wide piece goes half an X increment right of its region, a
					// two-wide one is centered on a 98 px span, and wider ones go half an
					// increment left of their span.
					if (tileIndex == 0 ) {
						positionX = getOccupierCoordinateX(column, row, 49, 1) - mFloorTileIncrementX/2 ;
	
						positionY -= 5;
						positionY -= mFloorTileIncrementY;
						
					}
					else {
						positionX = getOccupierCoordinateX(column, row, textureRegion.getTileWidth(), 1) + mFloorTileIncrementX/2;
						if(range_x == 1) { //각도 90도 
							positionX = getOccupierCoordinateX(column, row, textureRegion.getTileWidth(), 1) + getFloorTileIncrementX()/2;
						} else if(range_x == 2) {
							positionX = getOccupierCoordinateX(column, row, range_x*49, 1);
							if(pInfoFromDb.item_name.equals("\ud654\u5360\uc3d9\uc619\ud2b8\u5360\uc3d9\uc619\u5360\uc3d9\uc619")){
								positionX = positionX-28;
							}
						} else {	//각도 45도
							positionX = getOccupierCoordinateX(column, row, range_x*49, 1) - getFloorTileIncrementX()/2;
						}
	
						positionX += 2;
	
						positionY = positionY - mFloorTileIncrementY + 3;
					}
				}
				
				if(occupierType == OccupierType.Wall) {
					sprite = new WallSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
					mWallSpriteMap.put(makeKey(1, 1, name, index), (WallSprite)sprite);
					mInteriorSpriteMap.put(makeKey(1, 1, name, index), (WallSprite)sprite);
				}else{
					sprite = new MuralDecoSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
					mMuralDecoSpriteMap.put(makeKey(1, 9, name, index), (MuralDecoSprite) sprite);
					mInteriorSpriteMap.put(makeKey(1, 9, name, index), (MuralDecoSprite) sprite);
				}
				
				if(occupierType == OccupierType.Wall){
					if (tileIndex == 0 || tileIndex == 1 || tileIndex == 4) {
						sprite.setZIndex(column);
					}else{
						sprite.setZIndex(row + 1);
					}
				}else{
					if (tileIndex == 0) {
						sprite.setZIndex(getStandardZIndex(column - range_x + 1, 0));  // 뮤럴디코는 Wall과 달리 직각 사각형이므로 (column - range +1, 0)로 zindex를 준다.
					}else{
						sprite.setZIndex(getStandardZIndex(row - range_x + 1, 0));
					}
				}
				
				break;
			}

			case Door:

				// Doors are placed from the column alone along the row-0 wall: x = origin −
				// 41·(column−1) − 48, and y climbs with the column like the up wall. The z-index
				// is the standard z of (column, 0), minus 5 for wide doors and plus 5 otherwise,
				// so column 5 gives 45 or 55.
				float spriteWidth = 48;
				float newColumn = column-1;

				positionX = mFloorTileOriginX - mFloorTileIncrementX * newColumn - spriteWidth;
				
				positionY = mFloorTileOriginY + mFloorTileIncrementY * newColumn - textureRegion.getTileHeight() + mFloorTileIncrementY * 2 + 7;

				positionY += 3;
				sprite = new DoorSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);

				if (range_x > 1)
				{
					sprite.setZIndex(getStandardZIndex(column, 0) - 5);
				}else{
					sprite.setZIndex(getStandardZIndex(column, 0) + 5);
				}

				mDoorSpriteMap.put(makeKey(1, 3, name, index), (DoorSprite)sprite);
				mInteriorSpriteMap.put(makeKey(1, 3, name, index), (DoorSprite)sprite);
				
				break;

			case Counter:
				sprite = new CounterSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
				sprite.setZIndex(getStandardZIndex(column, row));
				
				mCounterSpriteMap.put(makeKey(1, 6, name, index), (CounterSprite) sprite);
				mInteriorSpriteMap.put(makeKey(1, 6, name, index), (CounterSprite) sprite);
				break;

			case Kitchen:
				sprite = new KitchenSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
				sprite.setZIndex(getStandardZIndex(column, row));
				mKitchenSpriteMap.put(makeKey(1, 7, name, index), (KitchenSprite)sprite);
				mInteriorSpriteMap.put(makeKey(1, 7, name, index), (KitchenSprite)sprite);
				break;

			case FoodServer:
				sprite = new FoodServerSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
				sprite.setZIndex(getStandardZIndex(column, row));

				mFoodServerSpriteMap.put(makeKey(1, 10, name, index), (FoodServerSprite) sprite);
				mInteriorSpriteMap.put(makeKey(1, 10, name, index), (FoodServerSprite) sprite);
				break;

			case Table:
				sprite = new TableSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
				sprite.setZIndex(getStandardZIndex(column, row));

				mTableSpriteMap.put(makeKey(1, 4, name, index), (TableSprite) sprite);
				mInteriorSpriteMap.put(makeKey(1, 4, name, index), (TableSprite) sprite);
				break;

			case Chair:
				sprite = new ChairSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
				sprite.setZIndex(getStandardZIndex(column, row));
				((ChairSprite)sprite).setBackPanelZIndex(sprite.getZIndex() + 2);			// sprite.setZIndex 보다 먼저 호출되면 등받이의 z-Index가 변경이 안 된다.
				((ChairSprite)sprite).showHideBackPanel();

				mChairSpriteMap.put(makeKey(1, 5, name, index), (ChairSprite) sprite);
				mInteriorSpriteMap.put(makeKey(1, 5, name, index), (ChairSprite) sprite);
				break;

			// Deco z depends on the footprint. 2×1 pieces drop 5 below the standard z, and 1×1
			// pieces use it unchanged. Longer pieces move the row back by the footprint length for
			// their direction, then add a small per-case offset.
			case Deco:
				sprite = new DecoSprite(pDesignable, positionX, positionY, pInfoFromDb, pElementFromContext, this);
				
				if (pInfoFromDb.range_x == 2 && pInfoFromDb.range_y == 1) { // 가로 2칸 세로 1칸
					sprite.setZIndex(getStandardZIndex(column, row) - 5);
					
				} else if (pInfoFromDb.range_x <= 1 && pInfoFromDb.range_y <= 1) { // 가로 1칸 세로 1칸
					sprite.setZIndex(getStandardZIndex(column, row));
					
				} else if (pInfoFromDb.range_y > pInfoFromDb.range_x) { //세로 길이가 긴 경우
					if(pElementFromContext.direction == 0){
						sprite.setZIndex(getStandardZIndex(column, row - pInfoFromDb.range_x +1) - 3 );
					}else{
						sprite.setZIndex(getStandardZIndex(column, row - pInfoFromDb.range_y +1) + 1 );
					}
				} else {
					if( pElementFromContext.direction == 0) {
						sprite.setZIndex(getStandardZIndex(column, row - pInfoFromDb.range_y +1) - 1);
					}else{
						sprite.setZIndex(getStandardZIndex(column, row - pInfoFromDb.range_x +1) + 3);
					}
				}

				mDecoSpriteMap.put(makeKey(1, 8, name, index), (DecoSprite) sprite);
				mInteriorSpriteMap.put(makeKey(1, 8, name, index), (DecoSprite) sprite);
				break;
		}

		// True attaches, shows and registers the sprite immediately. loadResources passes false
		// and attaches all sprites together later.
		if (pAttachedToScene) {
			sprite.setVisible(true);
			mScene.registerTouchArea(sprite);
			mScene.attachChild(sprite);
		}

		switch (occupierType) {
			case Floor:
			case Wall:
			case Door:
			case MuralDeco:
				break;

			default:
				// The direction is passed as the tile index, so the footprint rotates for elements
				// not facing Direction_Up.
				occupyFloorTile(occupierType, sprite, column, row, tileIndex, pInfoFromDb.range_x, pInfoFromDb.range_y);
				break;
		}

		return sprite;
	}

	/**
	 * Only PersonalAvatar builds a sprite. It uses avatar region index 0, is shifted 4 px left and
	 * half a Y increment up, shows tile index direction, and claims one cell.
	 */
	protected AnimatedSprite addCharacterOccupier(OccupierType occupierType, CharacterInfo characterInfo, int column, int row, int direction) {
		String key = makeKey(characterInfo.kind, characterInfo.type, characterInfo.name, 0);
		
		mAvatarTextureRegion	= mAvatarTextureRegionMap.get(key);
		
		float positionX = getOccupierCoordinateX(column, row, mAvatarTextureRegion.getTileWidth(), 1);
		float positionY = getOccupierCoordinateY(column, row, mAvatarTextureRegion.getTileHeight(), 1) + 5;
		
		AnimatedSprite sprite = null;

		switch (occupierType) {
		case PersonalAvatar:
			positionX-= 4;
			positionY-=getFloorTileIncrementY()/2;
			sprite = new AnimatedSprite(positionX, positionY, mAvatarTextureRegion);
			sprite.setCurrentTileIndex(direction);

			sprite.setZIndex(getStandardZIndex(column, row));
			break;
		}

		// Unlike interior sprites, the avatar is attached here directly and is not in
		// mInteriorSpriteMap; unloadResources detaches it separately.
		mScene.attachChild(sprite);
		occupyFloorTile(occupierType, sprite, column, row, direction, 1, 1);

		return sprite;
	}

	/**
	 * The type argument is the item name used in the keys. Door entries are set to null rather
	 * than removed. Types that claim cells when added have range_x × range_y cells written back to
	 * None with no occupier.
	 */
	protected void removeOccupier(int kind, String type, int typeIndex, int column, int row, OccupierType occupierType,
								  AnimatedSprite sprite, int range_x , int range_y) {
		mScene.detachChild(sprite);

		switch (occupierType) {
			case Wall:
			{
				mWallSpriteMap.remove(makeKey(1, 1, type, typeIndex));
				mInteriorSpriteMap.remove(makeKey(1, 1, type, typeIndex));

				break;
			}
			case Door:
			{
				// 문은 여러 개 있을 수 없고, 기존 문을 지우고 새로 설치하는 경우이므로 null 로 둔다
				mDoorSpriteMap.put(makeKey(1, 3, type, typeIndex), null);
				mInteriorSpriteMap.put(makeKey(1, 3, type, typeIndex), null);

				break;
			}
			case Counter:
			{
				mCounterSpriteMap.remove(makeKey(1, 6, type, typeIndex));
				mInteriorSpriteMap.remove(makeKey(1, 6, type, typeIndex));

				break;
			}
			case Kitchen:
			{
				mKitchenSpriteMap.remove(makeKey(1, 7, type, typeIndex));
				mInteriorSpriteMap.remove(makeKey(1, 7, type, typeIndex));

				break;
			}
			case FoodServer:
			{
				mFoodServerSpriteMap.remove(makeKey(1, 10, type, typeIndex));
				mInteriorSpriteMap.remove(makeKey(1, 10, type, typeIndex));

				break;
			}
			case Table:
			{
				mTableSpriteMap.remove(makeKey(1, 4, type, typeIndex));
				mInteriorSpriteMap.remove(makeKey(1, 4, type, typeIndex));

				break;
			}
			case Chair:
			{
				mChairSpriteMap.remove(makeKey(1, 5, type, typeIndex));
				mInteriorSpriteMap.remove(makeKey(1, 5, type, typeIndex));

				break;
			}
			case Deco:
			{
				mDecoSpriteMap.remove(makeKey(1, 8, type, typeIndex));
				mInteriorSpriteMap.remove(makeKey(1, 8, type, typeIndex));

				break;
			}
			case MuralDeco:
			{
				mMuralDecoSpriteMap.remove(makeKey(1, 9, type, typeIndex));
				mInteriorSpriteMap.remove(makeKey(1, 9, type, typeIndex));

				break;
			}
		}

		switch (occupierType) {
			case Floor:
			case Wall:
			case Door:
			case MuralDeco:
				break;
			
			default:
				occupyFloorTile(OccupierType.None, null, column, row, 0, range_x , range_y);
				break;
		}
	}

	/**
	 * Maps a DB kind and type to an occupier type: kind 0 type 0 is the avatar, kind 1 types 1–10
	 * are the interior types, and anything else is None.
	 */
	public static OccupierType getOccupierTypeByKindAndType(int kind, int type) {
		OccupierType occupierType;

		switch (kind) {
		case 0:
			switch (type) {
			case 0:
				occupierType = OccupierType.PersonalAvatar;
				break;
			default:
				occupierType = OccupierType.None;
				break;
			}
			break;
		case 1:
			switch (type) {
			case 1:
				occupierType = OccupierType.Wall;
				break;
			case 2:
				occupierType = OccupierType.Floor;
				break;
			case 3:
				occupierType = OccupierType.Door;
				break;
			case 4:
				occupierType = OccupierType.Table;
				break;
			case 5:
				occupierType = OccupierType.Chair;
				break;
			case 6:
				occupierType = OccupierType.Counter;
				break;
			case 7:
				occupierType = OccupierType.Kitchen;
				break;
			case 8:
				occupierType = OccupierType.Deco;
				break;
			case 9:
				occupierType = OccupierType.MuralDeco;
				break;
			case 10:
				occupierType = OccupierType.FoodServer;
				break;
			default:
				occupierType = OccupierType.None;
				break;
			}
			break;
		default:
			occupierType = OccupierType.None;
			break;
		}

		return occupierType;
	}

	/**
	 * Decodes the image only to size an atlas, rounding width and height up to powers of two, so
	 * 100×60 gives 128×64. Food names are name + "_A" + two-digit type + "00.png", and interiors
	 * add the two-digit restaurant type. External files are read under the app's files directory
	 * on external storage. Returns null if opening or decoding throws.
	 */
	public int[] getTextureAtlasBufferSize(InfoBase pInfoBase) {
		int[] bufferSize = null;
		Bitmap bitmap;
		if (pInfoBase.external == 0) {
			try {
				AssetManager assetManager = mMainActivity.getAssets();

				InputStream inputStream;
				switch (pInfoBase.kind) {
				case 0:
					inputStream = assetManager.open("gfx" + mFilePaths[pInfoBase.kind][pInfoBase.type] + "/"
							+ mFileNamePrefixes[pInfoBase.kind][pInfoBase.type] + pInfoBase.name + ".png");
					break;
				case 2:
					inputStream = assetManager.open("gfx" + mFilePaths[pInfoBase.kind][pInfoBase.type] + "/" + pInfoBase.name + "_A"
							+ String.format("%02d", pInfoBase.type) + "00" + ".png");
					break;
				default:
					inputStream = assetManager.open("gfx" + mFilePaths[pInfoBase.kind][pInfoBase.type] + "/"
							+ mFileNamePrefixes[pInfoBase.kind][pInfoBase.type] + pInfoBase.name
							+ String.format("%02d", ((InteriorInfo) pInfoBase).restaurant_type) + ".png");
					break;
				}

				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				return bufferSize;
			}
		} else {
			String filename;
			String prefix = Environment.getExternalStorageDirectory().getAbsolutePath();

			switch (pInfoBase.kind) {
			case 0:
				filename = prefix + "/Android/data/com.rentevo.restaurant.glo/files" + mFilePaths[pInfoBase.kind][pInfoBase.type] + "/"
						+ mFileNamePrefixes[pInfoBase.kind][pInfoBase.type] + pInfoBase.name + ".png";
				break;
			case 2:
				filename = prefix + "/Android/data/com.rentevo.restaurant.glo/files" + mFilePaths[pInfoBase.kind][pInfoBase.type]
						+ "/" + pInfoBase.name + "_A" + String.format("%02d", pInfoBase.type) + "00" + ".png";
				break;
			default:
				filename = prefix + "/Android/data/com.rentevo.restaurant.glo/files" + mFilePaths[pInfoBase.kind][pInfoBase.type] + "/"
						+ mFileNamePrefixes[pInfoBase.kind][pInfoBase.type] + pInfoBase.name
						+ String.format("%02d", ((InteriorInfo) pInfoBase).restaurant_type) + ".png";
				break;
			}

			try {
				bitmap = BitmapFactory.decodeFile(filename);
			} catch (Exception e) {
				e.printStackTrace();
				return bufferSize;
			}
		}

		bufferSize = new int[] { MathUtils.nextPowerOfTwo(bitmap.getWidth()), MathUtils.nextPowerOfTwo(bitmap.getHeight()) };

		return bufferSize;
	}

	/**
	 * Left edge of an occupier centered on the tile: center X minus half the scaled width.
	 */
	public float getOccupierCoordinateX(int tileColumn, int tileRow, float occupierWidth, float occupierScale)
	{
		float cordinate = getFloorTileCenterX(tileColumn, tileRow);
		return cordinate - occupierWidth / 2 * occupierScale;
	}

	/**
	 * Top edge that puts the occupier's bottom on the tile center: center Y minus the scaled
	 * height.
	 */
	public float getOccupierCoordinateY(int tileColumn, int tileRow, float occupierHeight, float occupierScale)
	{
		float cordinate = getFloorTileCenterY(tileColumn, tileRow);
		return cordinate + -occupierHeight * occupierScale;
	}

	/**
	 * Inverts the projection: rx ≈ row − column and ry ≈ column + row, so (ry − rx)/2 gives the
	 * column and (ry + rx)/2 the row. Half a Y increment is added before the truncating cast. For
	 * an 80 px one-tile sprite placed at tile (2,3): rx = 1, ry = 5.5, column (int)2.25 = 2, row
	 * (int)3.25 = 3.
	 */
	public int getOccupierTileColumn(float occupierX, float occupierY, float occupierWidth, float occupierHeight, float occupierScale,float range_x)
	{
		float rx = occupierWidth * occupierScale / range_x / 2 + occupierX - getFloorTileOriginX();
		float ry = getFloorTileIncrementY() / 2 + occupierY + occupierHeight - getFloorTileOriginY();
		
		rx /= getFloorTileIncrementX();
		ry /= getFloorTileIncrementY();
		
		return (int) ((ry - rx) / 2);
	}
	
	public int getOccupierTileRow(float occupierX, float occupierY, float occupierWidth, float occupierHeight, float occupierScale,float range_y)
	{
		float rx = occupierWidth * occupierScale / range_y / 2 + occupierX - getFloorTileOriginX();
		float ry = getFloorTileIncrementY() / 2 + occupierY + occupierHeight - getFloorTileOriginY();

		rx /= getFloorTileIncrementX();
		ry /= getFloorTileIncrementY();
		
		return (int) ((ry + rx) / 2);
	}
	
	/**
	 * Collects wall columns taken by row-0 doors and by tile-0 mural decos on row 1; wide items
	 * cover column, column−1 and so on. The list is stored with setOccufiedMuralDecoColumnList. It
	 * then scans from column columns−2 down to 1 for the first column where the door's full width
	 * is clear and returns {column, 1}, or null. With 10 columns, a one-wide door and taken {8,
	 * 7}, column 6 is returned.
	 */
	public int[] getEmptyDoorPosition(InteriorInfo pInfo, int pColumn, int pRow)
	{
		
		HashMap<String, InteriorElementGroup> 	groupMap = mGmContext.getDoorGroupMap();
		Iterator<InteriorElementGroup> 			i;
		
		ArrayList<String> occupiedWallColumns = new ArrayList<String>();

		// 현재 깔려있는 문 위치 얻어오기
		i = groupMap.values().iterator();
		while (i.hasNext()) {
			InteriorElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 3, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
						// Only doors on row 0 take wall columns.
						if (hallElement.row == 0) {
							if(info.range_x > 1){

								for(int a=0;a<info.range_x ; a++)
									occupiedWallColumns.add(Integer.toString(hallElement.column-a)) ;
							} else{
								occupiedWallColumns.add(Integer.toString(hallElement.column));
							}

						}
					}
				}
			}
		}
		
		i = mGmContext.getMuralDecoGroupMap().values().iterator();		// 벽면꾸미기 맵을 가져온다.
		while (i.hasNext()) {
			InteriorElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 9, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {										
						if(hallElement.direction == 0){					// 가로로 긴 벽면꾸미기
							if (hallElement.row == 1) {		// 가로일때에는 row가 1 일 때만
								if(info.range_x > 1){
									for(int a=0;a<info.range_x ; a++){																				
										occupiedWallColumns.add(Integer.toString(hallElement.column-a)) ;
									}								
									
								}else{															
									occupiedWallColumns.add(Integer.toString(hallElement.column));
								}								
							}							
						}							
					}
				}
			}	
		}
		
		setOccufiedMuralDecoColumnList(occupiedWallColumns);		
				
		for(int x=mFloorTileColumns - 2; x>=1; x--){
			boolean isOccupy = false;
			for(int o=0; o<occupiedWallColumns.size(); o++){
				if(x == Integer.parseInt(occupiedWallColumns.get(o)) || x < pInfo.range_x){
					isOccupy = true;
					break;
				}

				if(pInfo.range_x > 1){ //문이 1개 이상 점유 할 때.
					for(int i2=0; i2<pInfo.range_x; i2++){
						if(x-i2 == Integer.parseInt(occupiedWallColumns.get(o))){
							isOccupy = true;
							break;
						}
					}
					if(isOccupy){
						break;
					}
				}
			}
			if(!isOccupy){
				return new int[] {x, 1};
			}
		}	
		return null;
	}
	
	/**
	 * Runs the same scan for a mural deco, along the up wall from column columns−1. If that wall
	 * is full, it scans the side wall from row range_x to rows−1 and returns {1, row}. Tile-0
	 * decos on row 1 and row-0 doors count toward columns, and other decos on column 1 count
	 * toward rows. Both lists are published through the setters.
	 */
	public int[] getEmptyMuralDecoPosition(InteriorInfo pInfo, int pColumn, int pRow)
	{
		setOccufiedMuralDecoColumnList(null);			//ArrayList 초기화.
		setOccufiedMuralDecoRowList(null);		
		
		HashMap<String, InteriorElementGroup> 	groupMap = mGmContext.getMuralDecoGroupMap();		
		ArrayList<String> occupiedWallColumns = new ArrayList<String>();
		ArrayList<String> occupiedWallRows = new ArrayList<String>();
		Iterator<InteriorElementGroup> 			i;

		// 현재 깔려있는 벽면꾸미기 위치 얻어오기
		i = groupMap.values().iterator();
		while (i.hasNext()) {
			InteriorElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 9, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null)
					{													
						if(hallElement.direction == 0){													
							if (hallElement.row == 1)
							{								
								if(info.range_x > 1){																				
									for(int a=0;a<info.range_x ; a++){
										occupiedWallColumns.add(Integer.toString(hallElement.column-a)) ;
									}					
								}else{									
									occupiedWallColumns.add(Integer.toString(hallElement.column));
								}								
							}							
						}
						else
						{							
							if (hallElement.column == 1)
							{								
								if(info.range_x > 1){																				
									for(int a=0;a<info.range_x ; a++){
										occupiedWallRows.add(Integer.toString(hallElement.row-a)) ;
									}								
								}else{																		
									occupiedWallRows.add(Integer.toString(hallElement.row));
								}								
							}							
						}							
					}
				}
			}	
		}

		// 현재 깔려있는 문 위치 얻어오기
		i = mGmContext.getDoorGroupMap().values().iterator();
		while (i.hasNext()) {
			InteriorElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null) {
				InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 3, hallElementGroup.name);

				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null) {
							if (hallElement.row == 0) {
								if(info.range_x > 1){																				
									for(int a=0;a<info.range_x ; a++){
										occupiedWallColumns.add(Integer.toString(hallElement.column-a)) ;
									}								
								}else{																		
									occupiedWallColumns.add(Integer.toString(hallElement.column));
								}								
							}
					}
				}
			}	
		}		

		setOccufiedMuralDecoColumnList(occupiedWallColumns);				
		setOccufiedMuralDecoRowList(occupiedWallRows);
				
		boolean isOccupy = false;	
		for(int x=mFloorTileColumns - 1; x>=1; x--){
			isOccupy = false;
			for(int o=0; o<occupiedWallColumns.size(); o++){
				if(x == Integer.parseInt(occupiedWallColumns.get(o)) || x < pInfo.range_x){
					isOccupy = true;
					break;
				}

				if(pInfo.range_x > 1){ //1칸 이상 점유 할 때.
					for(int i2=0; i2<pInfo.range_x; i2++){
						if(x-i2 == Integer.parseInt(occupiedWallColumns.get(o))){
							isOccupy = true;
							break;
						}
					}
					if(isOccupy){
						break;
					}
				}				
			}
			if(!isOccupy){
				return new int[] {x, 1};
			}
		}				
		
		for(int x = pInfo.range_x; x<=mFloorTileRows -1; x++){			
			isOccupy = false;
			for(int o=0; o<occupiedWallRows.size(); o++){													
			
				if(x == Integer.parseInt(occupiedWallRows.get(o))){
					isOccupy = true;
					break;
				}
				
				if(pInfo.range_x > 1){ //1칸 이상 점유 할 때.
					for(int i2=0; i2<pInfo.range_x; i2++){
						if(x-i2 == Integer.parseInt(occupiedWallRows.get(o)) ){
							isOccupy = true;
							break;
						}
					}
					if(isOccupy){
						break;
					}
				}				
			}
			if(!isOccupy){
				return new int[] {1, x};
			}
		}
		
		return null;
	}
	
	/**
	 * Steps to the next wall slot. From (1,1) heading Down it goes to (1,2). Along row 1 it moves
	 * one column left, stopping at column 1. Along column 1 it moves one row down, or back one row
	 * past the last row. With 8 rows, (5,1) → (4,1) and (1,7) → (1,6). A position on neither wall
	 * returns null.
	 */
	public int[] getEmptyWallPosition(int direction, int lastCol, int lastRow)
	{
		if (lastRow == 1 && lastCol == 1 && direction == Hall.Direction_Down) {
			return new int[] { 1, lastRow + 1 };
		}

		if (lastRow == 1) {
			int IncColumn = lastCol - 1;

			if (IncColumn <= mFloorTileColumns - 1 && IncColumn >= 1) {
				return new int[] { IncColumn, 1 };
			}
			if (IncColumn < 1) {
				return new int[] { 1, 1 };
			}
		}

		if (lastCol == 1) {
			int IncRow = lastRow + 1;

			if (IncRow <= mFloorTileRows - 1 && IncRow >= 1) {
				return new int[] { 1, IncRow };
			}
			if (IncRow > mFloorTileRows - 1 ) {
				return new int[] { 1, lastRow - 1 };
			}
		}

		return null;
	}	
	
	/**
	 * Gives the next floor cell in column-major order: one row down, wrapping to row 1 of the
	 * column to the left past the last row. In column 1 past the last row it stays put. With 8
	 * rows, (4,7) → (3,1) and (1,7) → (1,7). A next row below 1, as from row −2, returns null.
	 */
	public int[] getEmptyFloorPosition(int pColumn, int pRow)
	{
		int lastCol = pColumn;
		int lastRow = pRow;

		lastRow++;

		if ((lastRow <= mFloorTileRows - 1 && lastRow >= 1)) {
			lastCol = pColumn;				
		}
		else if (lastCol != 1 && lastRow > mFloorTileRows - 1) {
			lastRow = 1;
			lastCol = pColumn - 1;
			
		}
		else if (lastCol == 1 && lastRow > mFloorTileRows - 1) {
			lastRow = pRow;
			lastCol = pColumn;
		}
		else {
			return null;
		}

		return new int[] { lastCol, lastRow };
	}

	/**
	 * Searches square rings around the last placement, checking up to 2i cells on each of the four
	 * sides of ring i. Coordinates are clamped to 1..columns−1 and 1..rows−1, and the first cell
	 * the occupier map accepts is returned. Ring 0 checks nothing. The ring count is the largest
	 * distance to an edge: last (3,4) in a 10×8 hall gives max(max(2,7), max(3,4)) = 7 rings. Each
	 * while loop runs at most once because of its break.
	 */
	public int[] getEmptyFloorTileAroundLastInterior(InteriorInfo hallElementInfo, int lastCol, int lastRow, OccupierType occupierType, int direction, int range_x , int range_y)
	{
		int maxColumnRound;
		int maxRowRound;
		int maxRound;

		if (lastCol - 1 > mFloorTileColumns - lastCol) {
			maxColumnRound = lastCol - 1;
		} else {
			maxColumnRound = mFloorTileColumns - lastCol;
		}

		if (lastRow - 1 > mFloorTileRows - lastRow) {
			maxRowRound = lastRow - 1;
		} else {
			maxRowRound = mFloorTileRows - lastRow;
		}

		if (maxColumnRound > maxRowRound) {
			maxRound = maxColumnRound;
		} else {
			maxRound = maxRowRound;
		}

		for (int i = 0; i < maxRound; i++) 
		{
			int col = lastCol + i;
			int row = lastRow - i;

			while (col <= mFloorTileColumns - 1) 
			{
				for (int j = 0; j < i * 2; j++) 
				{
					int availableRow;

					if(row <= 1) {
						availableRow = 1;
					}

					else {
						availableRow = row;
					}

					availableRow += j;

					if(availableRow >= mFloorTileRows - 1) {
						availableRow = mFloorTileRows - 1;
					}

					if(getHallOccupierMap().isOccupiable(hallElementInfo, col, availableRow)) {
						return new int[] { col, availableRow };
					}
				}
				break;
			}

			col = lastCol + i;
			row = lastRow + i;

			while (row <= mFloorTileRows - 1) 
			{
				for (int j = 0; j < i * 2; j++) 
				{
					int availableCol;

					if(col >= mFloorTileColumns - 1) {
						availableCol = mFloorTileColumns - 1;
					}

					else {
						availableCol = col;
					}

					availableCol -= j;

					if(availableCol <= 1) {
						availableCol = 1;
					}

					if(getHallOccupierMap().isOccupiable(hallElementInfo, availableCol, row)) {
						return new int[] { availableCol, row };
					}
				}
				break;
			}

			col = lastCol - i;
			row = lastRow + i;

			while (col >= 1) 
			{
				for (int j = 0; j < i * 2; j++) 
				{
					int availableRow;


					if(row >= mFloorTileRows - 1) {
						availableRow = mFloorTileRows - 1;
					}

					else {
						availableRow = row;
					}

					availableRow -= j;

					if(availableRow <= 1) {
						availableRow = 1;
					}

					if(getHallOccupierMap().isOccupiable(hallElementInfo, col, availableRow)) {
						return new int[] { col, availableRow };
					}
				}
				break;
			}

			col = lastCol - i;
			row = lastRow - i;

			while (row >= 1) 
			{
				for (int j = 0; j < i * 2; j++) 
				{
					int availableCol;

					if(col <= 1) {
						availableCol = 1;
					}

					else {
						availableCol = col;
					}

					availableCol += j;

					if(availableCol >= mFloorTileColumns - 1) {
						availableCol = mFloorTileColumns - 1;
					}

					if(getHallOccupierMap().isOccupiable(hallElementInfo, availableCol, row)) {
						return new int[] { availableCol, row };
					}
				}
				break;
			}
		}

		return null;
	}

	/**
	 * Walks the same rings without clamping, for at most pRow rings, using isFloorTileOccupied as
	 * the test. The rings must stay inside the 27×30 array, since an index outside it throws.
	 */
	public int[] getEmptyFloorTile(int pColumn, int pRow, OccupierType occupierType, int direction, int range_x , int range_y)	
	{
		int maxRound = pRow;

		for (int i = 0; i < maxRound; i++) {
			int col = pColumn + i;
			int row = pRow - i;

			for (int j = 0; j < i * 2; j++) {
				if (!isFloorTileOccupied(col, row + j)) {
					return new int[] { col, row + j };
				}
			}

			col = pColumn + i;
			row = pRow + i;

			for (int j = 0; j < i * 2; j++) {
				if (!isFloorTileOccupied(col - j, row)) {
					return new int[] { col - j, row };
				}
			}

			col = pColumn - i;
			row = pRow + i;

			for (int j = 0; j < i * 2; j++) {
				if (!isFloorTileOccupied(col, row - j)) {
					return new int[] { col, row - j };
				}
			}

			col = pColumn - i;
			row = pRow - i;

			for (int j = 0; j < i * 2; j++) {
				if (!isFloorTileOccupied(col + j, row)) {
					return new int[] { col + j, row };
				}
			}
		}
		
		return null;
	}

	/**
	 * One grid cell: its occupier type, the occupying entity and its direction. Hall's methods
	 * write these fields directly rather than through the setters.
	 */
	public class FloorTile {
		private OccupierType	occupierType = OccupierType.None;
		private Entity 			occupier;
		private int				direction;

		public OccupierType getOccupierType() {
			return occupierType;
		}

		public void setOccupierType(OccupierType occupierType) {
			this.occupierType = occupierType;
		}

		public Entity getOccupier() {
			return occupier;
		}

		/**
		 * This overload stores the occupier entity, not the type.
		 */
		public void setOccupierType(Entity occupier) {
			this.occupier = occupier;
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}

		public void clear() {
			occupierType = OccupierType.None;
			occupier = null;
			direction = 0;
		}

		/**
		 * Copies references, so both cells then point to the same occupier entity.
		 */
		public void copyFrom(FloorTile source) {
			occupierType = source.occupierType;
			occupier = source.occupier;
			direction = source.direction;
		}
	}

	/**
	 * Direction_Up covers rows row down to row−range_y+1 and columns column down to
	 * column−range_x+1; any other direction swaps the two spans. A 2×1 item at column 5, row 4
	 * covers (5,4) and (4,4) facing up, and (5,4) and (5,3) otherwise. The footprint grows toward
	 * lower indexes, so the anchor must be at least the span minus 1 on each axis.
	 */
	public void occupyFloorTile(OccupierType occupierType, Entity occupier, int column, int row, int direction, int range_x , int range_y){
		if (direction == Direction_Up) {
			for(int i = 0; i < range_y; i++){                                        //오른쪽 라인
				for(int j=0; j < range_x; j++){                                        //왼쪽 라인
					mFloorTiles[row-i][column-j].occupierType = occupierType;
					mFloorTiles[row-i][column-j].occupier = occupier;
					mFloorTiles[row-i][column-j].direction = direction;
				}
			}
			
		}
		else {
			for(int i = 0; i < range_y; i++){
				for(int j=0; j < range_x; j++){
					mFloorTiles[row-j][column-i].occupierType = occupierType;
					mFloorTiles[row-j][column-i].occupier = occupier;
					mFloorTiles[row-j][column-i].direction = direction;
				}
			}
		}
	}

	/**
	 * Resets one cell but keeps its stored direction, unlike FloorTile.clear.
	 */
	public void recoverFloorTile(int column, int row) {
		mFloorTiles[row][column].occupierType = OccupierType.None;
		mFloorTiles[row][column].occupier = null;
	}

	/**
	 * A cell counts as occupied only when it holds an entity that is not a Floor, Wall or
	 * MuralDeco sprite. Base edge cells and None cells hold no entity, so they count as free.
	 */
	public boolean isFloorTileOccupied(int column, int row) {
		if (getOccupierOfFloorTile(column, row) != null) {
			OccupierType occupierType = getOccupierTypeOfFloorTile(column, row);
			if (occupierType != OccupierType.Floor && occupierType != OccupierType.Wall && occupierType != OccupierType.MuralDeco) {
				return true;
			}
		}

		return false;
	}

	public OccupierType getOccupierTypeOfFloorTile(int column, int row) {
		return mFloorTiles[row][column].occupierType;
	}

	public int getOccupierDirectionOfFloorTile(int column, int row) {
		return mFloorTiles[row][column].direction;
	}

	public Entity getOccupierOfFloorTile(int column, int row) {
		return mFloorTiles[row][column].occupier;
	}

	/**
	 * Only the stored direction is written; the type and occupier stay as they were.
	 */
	public void setOccupierOfFloorTile(int column, int row, int direction) {
		mFloorTiles[row][column].direction = direction;
	}

	/**
	 * Uses the same type numbers as mFilePaths[1]; any other value returns null.
	 */
	public HashMap<String, InteriorElementGroup> getInteriorGroupListByType(int type) {
		HashMap<String, InteriorElementGroup> groupMap = null;
		
		switch (type) {
		case 1:
			groupMap = mGmContext.getWallGroupMap();
			break;
		case 2:
			groupMap = mGmContext.getFloorGroupMap();   
			break;
		case 3:
			groupMap = mGmContext.getDoorGroupMap();
			break;
		case 4: 
			groupMap = mGmContext.getTableGroupMap();
			break;
		case 5:
			groupMap = mGmContext.getChairGroupMap();
			break;
		case 6:
			groupMap = mGmContext.getCounterGroupMap();
			break;
		case 7:
			groupMap = mGmContext.getKitchenGroupMap();
			break;
		case 8:
			groupMap = mGmContext.getDecoGroupMap();
			break;
		case 9:
			groupMap = mGmContext.getMuralDecoGroupMap();
			break;
		case 10:
			groupMap = mGmContext.getFoodServerGroupMap();
			break;
		}

		return groupMap;
	}

	public void onInteriorSpriteAreaTouched(InteriorSprite pInteriorSprite, float pX, float pY) {
	}

	/**
	 * Checks the cell one row inside the door, also one column left for wide doors. If that cell
	 * is None, Base, Floor, Wall or Door, the door follows open, but closes only 2000 ms after the
	 * last opening or in design mode. Any other occupant forces it closed. Every branch resets the
	 * door's z to the value addInteriorOccupier gave it.
	 */
	protected void setOpenDoor(boolean open)
	{
		int checkOccupierColumn = getDoorColumn();
		int checkOccupierRow = getDoorRow() + 1;
		
		if(getDoorInfo().range_x > 1){
			checkOccupierColumn = getDoorColumn() - 1;
		}

		OccupierType currentType = getOccupierTypeOfFloorTile(checkOccupierColumn, checkOccupierRow);

		if (currentType == OccupierType.None || currentType == OccupierType.Base ||
			currentType == OccupierType.Floor || currentType == OccupierType.Wall ||
			currentType == OccupierType.Door)
		{
			if(mIsDoorOpen != open)
			{
				if (open) 
				{
					mIsDoorOpen = true;
					mDoorLastOpenTime = System.currentTimeMillis();
					mDoorSprite.setCurrentTileIndex(1);			// door open

					if (mDoorSprite.getInfoFromDb().range_x > 1) {
						mDoorSprite.setZIndex(getStandardZIndex(getDoorColumn(), 0) - 5);
					}
					else {
 						mDoorSprite.setZIndex(getStandardZIndex(getDoorColumn(), 0) + 5);
					}
				}
				else
				{
					if (System.currentTimeMillis() - mDoorLastOpenTime > 2000 || mMainActivity.isDesignMode())
					{
						mIsDoorOpen = false;
						mDoorSprite.setCurrentTileIndex(0);			// door close

						if (mDoorSprite.getInfoFromDb().range_x > 1) {
							mDoorSprite.setZIndex(getStandardZIndex(getDoorColumn(), 0) - 5);
						}
						else {
 							mDoorSprite.setZIndex(getStandardZIndex(getDoorColumn(), 0) + 5);
						}
					}
				}		
			}
		}		
		else
		{
			mIsDoorOpen = false;
			mDoorSprite.setCurrentTileIndex(0);			// door close

			if (mDoorSprite.getInfoFromDb().range_x > 1) {
				mDoorSprite.setZIndex(getStandardZIndex(getDoorColumn(), 0) - 5);
			}
			else {
 				mDoorSprite.setZIndex(getStandardZIndex(getDoorColumn(), 0) + 5);
			}
		}
	}

	/**
	 * Draw order grows with column + row, ten per step. This leaves room for the ±1 to ±5 offsets
	 * used in addInteriorOccupier and setOpenDoor. (3,4) gives 70.
	 */
	public int getStandardZIndex( int column, int row ) {
		return ( row * 10 + column * 10 );
	}

	/**
	 * Does nothing when the same sprite is passed again. Otherwise it hides the old border and
	 * shows the new one.
	 */
	public void replaceCurrentSelectedInteriorSprite(InteriorSprite IntSprite) {
		// 이미 선택되어 있는 것과 동일하다면 선택받지 않아도 무방
		if (mCurrentTouchedInteriorSprite != IntSprite) {
			// 현재 선택되어 있는 것들 선택 해제
	 		if (mCurrentTouchedInteriorSprite != null)
	 			mCurrentTouchedInteriorSprite.hideBorder();

	 		// 새로운 것 선택
	 		mCurrentTouchedInteriorSprite = IntSprite;
	 		mCurrentTouchedInteriorSprite.showBorder();
	 	}
	}

 	/**
 	 * Returns false only when a selection exists and the touch is inside it. A touch outside
 	 * clears the selection, and having no selection also returns true.
 	 */
 	public boolean resetCurrentSelectedInteriorSprite(float x, float y)
 	{
		boolean	isDeselected = true;

	 	// 선택되어 있는 인테리어가 없으면 무시함
	 	if (mCurrentTouchedInteriorSprite != null)
	 	{
	 		// 유효 범위 체크
	 		if (mCurrentTouchedInteriorSprite.contains(x, y))
	 		{
	 			// 현재 선택되어 있는 인테리어를 다시 터치한 경우
	 			isDeselected = false;
	 		}
	 		else
	 		{
 				mCurrentTouchedInteriorSprite.hideBorder();
	 			mCurrentTouchedInteriorSprite = null;
	 		}
	 	}

	 	return isDeselected;
 	}

	/**
	 * Keys join kind·100 + type with the name: kind 1, type 4, name "012" gives "104_012", and
	 * with index 2 "104_012_2". The type-and-name form used for store items gives "4_012". The
	 * column/row form used for foods gives "200_3_5_" plus the name for kind 2 at column 3, row 5.
	 */
	public static String makeKey(int kind, int type, String name) {
		return Integer.toString(kind * 100 + type) + "_" + name;
	}

	public static String makeKey(int type, String name) {
		return Integer.toString(type) + "_" + name;
	}

	public static String makeKey(int kind, int type, String name, int index) {
		return Integer.toString(kind * 100 + type) + "_" + name + "_" + index;
	}

	public static String makeKey(int kind, int column, int row, String name) {
		return Integer.toString(kind * 100) + "_" + column + "_" + row + "_" + name;
	}

	public void showPersonalAvatars() {
		CounterSprite counterSprite;
		Iterator<CounterSprite> i = mCounterSpriteMap.values().iterator();
		while (i.hasNext()) {
			counterSprite = i.next();
			if (counterSprite != null) {
				counterSprite.showAvatarSprite();
			}
		}
	}

	public void hidePersonalAvatars() {
		CounterSprite counterSprite;
		Iterator<CounterSprite> i = mCounterSpriteMap.values().iterator();
		while (i.hasNext()) {
			counterSprite = i.next();
			if (counterSprite != null) {
				counterSprite.hideAvatarSprite();
			}
		}
	}

	/**
	 * Only kitchens that have no food show their menu book.
	 */
	public void showMenuBookSprites() {
		KitchenSprite kitchenSprite;
		Iterator<KitchenSprite> i = mKitchenSpriteMap.values().iterator();
		while (i.hasNext()) {
			kitchenSprite = i.next();
			if (kitchenSprite != null && kitchenSprite.getFood() == null) {
				kitchenSprite.setMenuBookVisible(true);
			}
		}
	}

	/**
	 * The seat list is rebuilt first so getSeatCount is current. The guest count is the seat
	 * count, raised to the number of type-2 characters in the DB if that is larger: 3 seats and 5
	 * characters give 5.
	 */
	public void startBusiness() {
		mSeatManager.createSeatList();
		int guestCount = getSeatCount();

		ArrayList<CharacterInfo> characterInfos = CharacterInfo.getArrayFromLocalDB(mMainActivity, 2);
		if (guestCount < characterInfos.size()) {
			guestCount = characterInfos.size();
		}

		mMainActivity.getGuestManager().setupGuests(this, guestCount, getDoorColumn(), getDoorRow(), getCounterColumn(), getCounterRow());
		mMainActivity.getGuestManager().startBusiness();
	}

	public void stopBusiness() {
		mMainActivity.getGuestManager().stopBusiness();
		mSeatManager.releaseSeatAll();
	}

	/**
	 * The first element of a food creates its group and its info entry. The index is the group
	 * size before insertion. The key is the cell, so a second element on the same cell replaces
	 * the first.
	 */
	public void insertFoodElement(String foodName, FoodElement foodElement) {
		HashMap<String, FoodElementGroup> groupMap = mGmContext.getFoodGroupMap();
		FoodElementGroup elements = groupMap.get(foodName);
		if (elements == null) {
			elements = new FoodElementGroup();
			elements.kind = 2;
			elements.type = 0;
			elements.name = foodName;
			groupMap.put(foodName, elements);

			FoodInfo info = FoodInfo.getInfoFromLocalDB(mMainActivity, foodName);

			
			if(mInfoBaseMap == null) {
				Log.d("Hall", "mInfoBaseMap is null");
			}

			if(info == null) {
				Log.d("Hall", "info is null");
			}

			mInfoBaseMap.put(makeKey(info.kind, info.type, info.name), info);
		}

		foodElement.index = elements.elementMap.size();

		elements.elementMap.put(makeKey(2, foodElement.column, foodElement.row, foodName), foodElement);
	}

	/**
	 * Removing the last element also drops the group and the food's info entry.
	 * deleteOldFoodElement below keeps both.
	 */
	public void deleteFoodElement(String foodName, FoodElement foodElement) {
		HashMap<String, FoodElementGroup> groupMap = mGmContext.getFoodGroupMap();
		FoodElementGroup elements = groupMap.get(foodName);
		if (elements != null) {
			elements.elementMap.remove(makeKey(2, foodElement.column, foodElement.row, foodName));
			if (elements.elementMap.isEmpty()) {
				groupMap.remove(foodName);

				FoodInfo info = FoodInfo.getInfoFromLocalDB(mMainActivity, foodName);
				mInfoBaseMap.remove(makeKey(info.kind, info.type, info.name));
			}
		}
	}

	public void deleteOldFoodElement(String foodName, FoodElement foodElement) {
		HashMap<String, FoodElementGroup> groupMap = mGmContext.getFoodGroupMap();
		FoodElementGroup elements = groupMap.get(foodName);
		if (elements != null) {
			elements.elementMap.remove(makeKey(2, foodElement.column, foodElement.row, foodName));
		}
	}

	/**
	 * Positions are concatenated exactly as given, with no separator added.
	 */
	public void addTipPosition(String tipPosition) {
		add_tip_context_body += tipPosition;
	}

	public void deleteTipPosition() {
		add_tip_context_body = "";
	}

	public String getTipPosition() {
		return add_tip_context_body;
	}

	/**
	 * Wraps the collected positions in a CDATA section: "p" becomes "<![CDATA[p]]>".
	 */
	public String getTipBody() {
		String tip_context_body = getTipPosition();
		tip_context_body = "<![CDATA[" + tip_context_body;
		tip_context_body = tip_context_body + "]]>";
		return tip_context_body;
	}

	//친구 팁 개수 서버로부터 받아오는 함수
	public void getPreviousTipCountFromServer(int FriendRestaurantId, int giverId) {
		int tipCount;
		String tipCountString = mMainActivity.getFriendReceivedTipCount(FriendRestaurantId, giverId);

		if(tipCountString == null) {
			tipCount = 0;
		}
		else {
			tipCount = Integer.parseInt(tipCountString);
		}

		if(tipCount < 0) {
			tipCount = 0;
		}

		else if(tipCount > FULL_TIP_COUNT) {
			tipCount = FULL_TIP_COUNT;
		}

		setDailyTipCount(tipCount);
	}

	public int getDailyTipCount() {
		return dailyTipCount;
	}

	/**
	 * The HUD is updated before the field, showing 6 minus the new count.
	 */
	public void setDailyTipCount(int count) {
		mMainActivity.getHUD().setTipCountText(FULL_TIP_COUNT - count);
		dailyTipCount = count;
	}

	public boolean getReceiveTipStarterOnClick() {
		return mReceiveTipStarterClick;
	}

	public void setReceiveTipStarterOnClick(boolean tipStarter) {
		mReceiveTipStarterClick = tipStarter;
	}

	public boolean getGiveTipStarterOnClick() {
		return mGiveTipStarterClick;
	}

	public void setGiveTipStarterOnClick(boolean tipStarter) {
		mGiveTipStarterClick = tipStarter;
	}

	public Sprite getTouchedTipStarter() {
		return mTouchedTipStarter;
	}

	public void setTouchedTipStarter(Sprite tipStarter) {
		mTouchedTipStarter = tipStarter;
	}

	public void setTipStarterSpriteVisible(boolean pVisible, Sprite tipstarterSprite) {
		if(tipstarterSprite != null) {
			tipstarterSprite.setVisible(pVisible);
			mMainActivity.getHUD().unregisterTouchArea(tipstarterSprite);
		}
	}

	/**
	 * Network errors are only logged. The empty response still goes to the parser, and the
	 * parser's result string is returned.
	 */
	public String RequestForPutTip(int requester_id, int count, String position) {
		String response = "";

		try {
			HttpRequestBase request_put_tip = mGoldenMenuApiRequest.getRequestForPutTip(requester_id,
																						 mMainActivity.getRestaurantInfo().restaurant_id, 
																						 count, 
																						 position);

			response = mGoldenMenuApiRequest.httpRequest(request_put_tip);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) mMainActivity.getApplicationContext(), response);		
		return xmlParser.reqeustResult();
	}

	/**
	 * The index and key start at the group size at insertion and move up to the first unused
	 * number: "0", "1" and so on.
	 */
	public void insertTipElement(String tipName, TipElement tipElement) {
		HashMap<String, TipElementGroup> groupMap = mGmContext.getTipGroupMap();
		TipElementGroup elements = groupMap.get(tipName);
		if (elements == null) {
			elements = new TipElementGroup();
			elements.kind = 3;
			elements.type = 0;
			elements.name = tipName;
			groupMap.put(tipName, elements);
		}

		// With keys "0" and "2" the group size is 2; "2" is taken, so the new element gets index
		// 3.
		tipElement.index = elements.elementMap.size();
		while (elements.elementMap.containsKey(Integer.toString(tipElement.index))) {
			tipElement.index++;
		}

		elements.elementMap.put(Integer.toString(tipElement.index), tipElement);
	}

	/**
	 * Removal uses the element's stored index, so it must be the index insertTipElement assigned.
	 */
	public void deleteTipElement(String tipName, TipElement tipElement) {
		HashMap<String, TipElementGroup> groupMap = mGmContext.getTipGroupMap();
		TipElementGroup elements = groupMap.get(tipName);
		if (elements != null) {
			elements.elementMap.remove(Integer.toString(tipElement.index));

			if (elements.elementMap.isEmpty()) {
				groupMap.remove(tipName);
			}
		}
	}

	/**
	 * storeItemIndex is added to the item's count, and a new item starts at that count. The entry
	 * is stored under makeKey(type, name), such as "4_012", replacing itself when it already
	 * exists.
	 */
	public void insertStoreElement(String name, int type, int storeItemIndex) {
		HashMap<String, StoreElement> storeElementMap = mGmContext.getStoreMap();
		StoreElement storeElement;	

		mStoreItemIndex = storeElementMap.size();

		storeElement = getSameItemInStore(storeElementMap, name, type);
		if (storeElement == null) {
			storeElement = new StoreElement();
			storeElement.name = name;
			storeElement.type = type;
			storeElement.count = storeItemIndex;
		}
		else {
			storeElement.count += storeItemIndex;
		}

		storeElementMap.put(makeKey(type, name), storeElement);
	}

	/**
	 * A count above 1 drops by one; a count of 1 or less removes the entry.
	 */
	public void deleteStoreElement(String name, int type) {
		HashMap<String, StoreElement> storeElementMap = mGmContext.getStoreMap();
		StoreElement storeElement = getSameItemInStore(storeElementMap, name, type);
		
		if (storeElement != null) {
			if (storeElement.count > 1) {
				storeElement.count--;

				storeElementMap.put(makeKey(type, name), storeElement);
			}
			else {
				storeElementMap.remove(makeKey(type, name));
			}
		}
	}
	
	/**
	 * Matches by a linear scan on name and type, not by map key.
	 */
	private StoreElement getSameItemInStore(HashMap<String, StoreElement> storeElementMap, String name, int type) {
		StoreElement storeElement;
		
		if (storeElementMap != null) {
			Iterator<StoreElement> i = storeElementMap.values().iterator();

			while (i.hasNext()) {
				storeElement = i.next();

				if (storeElement != null && storeElement.name.equals(name) && storeElement.type == type) {
					return storeElement;
				}
			}
		}
		
		return null;
	}
	
	public int getItemCountInStore(String name, int type) {
		HashMap<String, StoreElement> storeElementMap = mGmContext.getStoreMap();
		StoreElement storeElement = getSameItemInStore(storeElementMap, name, type);
		
		int	itemCount = 0;
		if (storeElement != null) {
			itemCount = storeElement.count;
		}
		
		return itemCount;
	}

	/**
	 * Stores the parsed friend context in the static mFriendContextBody, which a Hall constructed
	 * with pVisiting true then reads. Returns true only for a non-empty body. Network errors leave
	 * the response empty, and it still reaches the parser.
	 */
	public boolean getFriendGmContext(RestaurantInfo restaurantInfo) {
		String response_hall_context = "";

		try {
			HttpRequestBase request_hall_context = mGoldenMenuApiRequest.getRequestForGetFriendGmContext(restaurantInfo.restaurant_id); 

			response_hall_context = mGoldenMenuApiRequest.httpRequest(request_hall_context);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) mMainActivity.getApplicationContext(),
																		response_hall_context);


		String result = xmlParser.inputFriendGmContextInfoToLocalDB();
		mFriendContextBody = result;

		if(result != null && !result.equals("")) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns null unless the response was not "timeout" and the parser reports "OK".
	 * checkResidualQuantity passes the result to the main activity's getTime.
	 */
	public String getCurrentTimeFromServer() {
		String current_time_from_server = null;

		String response_time = "";

		HttpRequestBase request_current_time = mGoldenMenuApiRequest.getRequestForGetCurrentTime(); 

		try {
			response_time = mGoldenMenuApiRequest.httpRequest(request_current_time);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On a "timeout" response the parser is never created.
		if(!response_time.equals("timeout")) {
			GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) mMainActivity.getApplicationContext(), response_time);		
			String rResult = xmlParser.reqeustResult();

			if (rResult.equals("OK"))
			{
				current_time_from_server = xmlParser.getCurrentTimeFromServer();
			}
			else if (rResult.equals("Fail"))
			{
				Log.d(TAG, "request fail");
			}
			else
			{
				Log.d(TAG, "request send fail");
			}
		}

		return current_time_from_server;
	}

	/**
	 * Both managers are created in loadResources, so their getters return null before it runs.
	 */
	protected FoodManager mFoodManager;

	protected SeatManager mSeatManager;
	/**
	 * Message code handled by mHandler to show the menu book.
	 */
	protected static final int MSG_WHAT_SHOW_MENU_BOOK = 0;
}
