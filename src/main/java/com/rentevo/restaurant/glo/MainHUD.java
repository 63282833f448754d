/*
 * Drives the game's on-screen overlay. It holds the bottom status bar with title, coin, cash,
 * level, satisfaction, visitor and grade readouts, two slide-out button bars, the mission and
 * snapshot buttons, and a friend panel shown while visiting another restaurant. onLoadResources
 * must run before onLoadScene, which builds every sprite and text from the loaded regions and
 * attaches the HUD to the activity's zoom camera; unloadResources tears them down again. Setters
 * write values both to the on-screen text and to the RestaurantInfo returned by MainActivity, and
 * most also persist it to the local database. Experience and popularity changes feed level checks,
 * the mission manager and two progress bars, and visiting and design modes switch sprite
 * visibility and touch registration as groups.
 */
package com.rentevo.restaurant.glo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InfoBase;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.mission.MissionManager;
import com.rentevo.restaurant.glo.push.GoldenMenuPushSender;
import com.rentevo.restaurant.glo.util.CookMasterLicenseLevel;
import com.rentevo.restaurant.glo.util.FoodLevel;
import com.rentevo.restaurant.glo.util.Level;
import com.rentevo.restaurant.glo.util.Popularity;

import java.io.IOException;
import java.util.HashMap;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Entities are kept in fields so that setters and mode switches can reach them after onLoadScene.
 * Most setters dereference those fields, so they need onLoadScene to have run first.
 */
public class MainHUD extends HUD{
	
	private static final String TAG = "MainHUD";
	
	public static boolean isOtherPopupOpend = false;
	/**
	 * Level table used both to turn experience into a level and to look up the experience each
	 * level needs.
	 */
	private Level mLevel;
	/**
	 * Index of the popularity step reached. It is set from the stored popularity in the
	 * constructor and raised only by comparePopularityLevel.
	 */
	private int mCurrentPopularityLevel = 0;
	private Popularity mPopularity;
	private FoodLevel mFoodLevel;
	private CookMasterLicenseLevel mCookLicenseLevel;
	/**
	 * Number of dishes that getCookAchievementCount found at achievement level 4; checkCookLicense
	 * turns it into a license icon frame.
	 */
	private int mCookMasterCount = 0;
	/**
	 * Count of foods of the restaurant's type in the local database, used by checkCookLicense as
	 * its top threshold.
	 */
	private int mTotalCookCountByRestaurantType	= 0;
	/**
	 * Food name mapped to its raw completion count, filled by getCookAchievementCount; the level
	 * map below holds the derived level, 1 to 4, for the same names.
	 */
	public HashMap<String, Integer> mCookAchievementMap			= new HashMap<String, Integer>();
	public HashMap<String, Integer> mCookAchievementLevelMap  	= new HashMap<String, Integer>();
	
	/**
	 * Selects which ChangeableText setTextPosition moves and which anchor constants it uses.
	 */
	public enum TextType {
		Level, Coin, Cash, Experience, Satisfaction, RestaurantGrade, VisitorCount, FriendLevel, FriendVisitorCount, FriendPopularty, FriendPopularty1,
	}
	
	/**
	 * Owning activity. It supplies the restaurant data, the engine and managers, the sounds and
	 * every popup these buttons open.
	 */
	private MainActivity mMainActivity;
	
	// ===========================================================
	// Statusbar
	// ===========================================================
	
	private BitmapTextureAtlas mStatusBarBackTextureAtlas;
	private TextureRegion mStatusBarBackTextureRegion;
	private Sprite mStatusBarBackSprite;
	
	//상태표시바 string
	private BitmapTextureAtlas mTitleFontTexture;
	private BitmapTextureAtlas mCoinFontTexture;
	private BitmapTextureAtlas mCashFontTexture;
	private BitmapTextureAtlas mExperienceFontTexture;
	private BitmapTextureAtlas mSatisfactionFontTexture;
	private Font mTitleFont;
	private Font mCoinFont;
	private Font mCashFont;
	private Font mExperienceFont;
	private Font mSatisfactionFont;
	private ChangeableText mTitleText;
	private ChangeableText mCoinText;
	private ChangeableText mCashText;
	private ChangeableText mLevelText;
	private ChangeableText mSatisfactionText;

	//상태표시바
	private BitmapTextureAtlas mStatusBarTextureAtlas;
	private TextureRegion mStatusBarTextureRegion;
	private Sprite mStatusBarSprite;
	private BitmapTextureAtlas mStatusBarCandyTextureAtlas;
	private TextureRegion mStatusBarCandyTextureRegion;
	private Sprite mStatusBarCandySprite;
	private BitmapTextureAtlas mStatusBarCoinTextureAtlas;
	private TextureRegion mStatusBarCoinTextureRegion;
	private Sprite mStatusBarCoinSprite;

	//프로필버튼
	private AnimatedSprite mProfileButtonSprite;
	private BitmapTextureAtlas mProfileButtonTextureAtlas;
	private TiledTextureRegion mProfileButtonTextureRegion;

	//경험치바
	private BitmapTextureAtlas mExperienceProgressTextureAtlas;
	private TextureRegion mExperienceProgressTextureRegion;
	private Sprite mExperienceProgressSprite;
	
	//왼쪽버튼
	private AnimatedSprite mSocialButtonSprite;
	private BitmapTextureAtlas mSocialButtonTextureAtlas;
	private TiledTextureRegion mSocialButtonTextureRegion;
	
	//오른쪽버튼
	private AnimatedSprite mMainButtonSprite;
	private BitmapTextureAtlas mMainButtonTextureAtlas;
	private TiledTextureRegion mMainButtonTextureRegion;
	
	/**
	 * The what codes posted to mHandler by the profile button and by the left and right bar
	 * toggles.
	 */
	static final int MSG_WHAT_OPEN_PROFILE_POPUP = 0;
	static final int MSG_WHAT_OPEN_LEFTBAR_SPRITE = 1;
	static final int MSG_WHAT_OPEN_RIGHTBAR_SPRITE = 2;
	
	//소셜버튼아이콘 배열
	private BitmapTextureAtlas mLeftBarTextureAtlas;
	private TextureRegion mLeftBarTextureRegion;
	private Sprite mLeftBarSprite;
	private BitmapTextureAtlas mRightBarTextureAtlas;
	private TextureRegion mRightBarTextureRegion;
	private Sprite mRightBarSprite;
	
	//스냅샷버튼
	private AnimatedSprite mSnapShotSprite;
	private BitmapTextureAtlas mSnapShotTextureAtlas;
	private TiledTextureRegion mSnapShotTextureRegion;

	private AnimatedSprite mCommunityButtonSprite;
	private BitmapTextureAtlas mCommunityButtonTextureAtlas;
	private TiledTextureRegion mCommunityButtonTextureRegion;
	
	private AnimatedSprite mInfoButtonSprite;
	private BitmapTextureAtlas mInfoButtonTextureAtlas;
	private TiledTextureRegion mInfoButtonTextureRegion;
	
	private AnimatedSprite mNewsButtonSprite;
	private BitmapTextureAtlas mNewsButtonTextureAtlas;
	private TiledTextureRegion mNewsButtonTextureRegion;

	private AnimatedSprite mMessageButtonSprite;
	private BitmapTextureAtlas mMessageButtonTextureAtlas;
	private TiledTextureRegion mMessageButtonTextureRegion;
	
	private AnimatedSprite mShopButtonSprite;
	private BitmapTextureAtlas mShopButtonTextureAtlas;
	private TiledTextureRegion mShopButtonTextureRegion;
	
	private AnimatedSprite mGiftButtonSprite;
	private BitmapTextureAtlas mGiftButtonTextureAtlas;
	private TiledTextureRegion mGiftButtonTextureRegion;
	
	private AnimatedSprite mSettingButtonSprite;
	private BitmapTextureAtlas mSettingButtonTextureAtlas;
	private TiledTextureRegion mSettingButtonTextureRegion;
	
	private AnimatedSprite mMissionButtonSprite;
	private BitmapTextureAtlas mMissionButtonTextureAtlas;
	private TiledTextureRegion mMissionButtonTextureRegion;
	
	private Sprite mNewMissionSprite;
	private BitmapTextureAtlas mNewMissionTextureAtlas;
	private TextureRegion mNewMissionTextureRegion;
	
	private ChangeableText mRestaurantGradeText;
	private Font mRestaurantGradeFont;
	private BitmapTextureAtlas mRestaurantGradeFontTexture;
	
	private ChangeableText mVisitorCountText;
	private Font mVisitorCountFont;
	private BitmapTextureAtlas mVisitorCountFontTexture;
	
	private Sprite mTipButtonSprite;
	private BitmapTextureAtlas mTipButtonTextureAtlas;
	private TextureRegion mTipButtonTextureRegion;
	
	private AnimatedSprite mMemoButtonSprite;
	private BitmapTextureAtlas mMemoButtonTextureAtlas;
	private TiledTextureRegion mMemoButtonTextureRegion;

	private AnimatedSprite mHomeButtonSprite;
	private BitmapTextureAtlas mHomeButtonTextureAtlas;
	private TiledTextureRegion mHomeButtonTextureRegion;

	private Sprite mFriendPhotoSprite;
	private BitmapTextureAtlas mFriendPhotoTextureAtlas;
	private TextureRegion mFriendPhotoTextureRegion;
	
	private Sprite mFriendInfoSprite;
	private BitmapTextureAtlas mFriendInfoTextureAtlas;
	private TextureRegion mFriendInfoTextureRegion;
	
	private Sprite mFriendGradeFrameSprite;
	private BitmapTextureAtlas mFriendGradeFrameTextureAtlas;
	private TextureRegion mFriendGradeFrameTextureRegion;
	
	private Sprite mFriendPopulartyBarSprite;
	private BitmapTextureAtlas mFriendPopulartyBarTextureAtlas;
	private TextureRegion mFriendPopulartyBarTextureRegion;
	
	private Sprite mFriendPopulartyBarBackSprite;
	private BitmapTextureAtlas mFriendPopulartyBarBackTextureAtlas;
	private TextureRegion mFriendPopulartyBarBackTextureRegion;

	private Sprite mFriendPopulartyProgressSprite;
	private BitmapTextureAtlas mFriendPopulartyProgressTextureAtlas;
	private TextureRegion mFriendPopulartyProgressTextureRegion;
	
	private ChangeableText mFriendTitleText;
	private Font mFriendTitleFont;
	private BitmapTextureAtlas mFriendTitleFontTexture;
	
	private ChangeableText mFriendLevelText;
	private Font mFriendLevelFont;
	private BitmapTextureAtlas mFriendLevelFontTexture;
	
	private ChangeableText mFriendPopulartyText;
	private Font mFriendPopulartyFont;
	private BitmapTextureAtlas mFriendPopulartyFontTexture;
	
	private ChangeableText mFriendPopularty1Text;
	private Font mFriendPopularty1Font;
	private BitmapTextureAtlas mFriendPopularty1FontTexture;
	
	private ChangeableText mFriendRestaurantGradeText;
	
	private ChangeableText mFriendVisitorCountText;
	
	private Font mFriendTipCountFont;
	private BitmapTextureAtlas mFriendTipCountFontTexture;
	
	private ChangeableText mFriendTipCountText;
	private TextureRegion mTipCountTextureRegion;
	private Sprite mTipCountSprite;
	private BitmapTextureAtlas mTipCountTextureAtlas;
	
	private AnimatedSprite mCookLicenseSprite;
	private BitmapTextureAtlas mCookLicenseTextureAtlas;
	private TiledTextureRegion mCookLicenseTextureRegion;
	
	/**
	 * Right-edge X anchors and the shared baseline for the right-aligned status bar numbers;
	 * setTextPosition subtracts each text's width from these.
	 */
	private static final float COIN_X 			= 351f;
	private static final float CASH_X 			= 435f;
	private static final float LEVEL_X 			= 592f;
	private static final float SATISFACTION_X 	= 681f;
	private static final float	STATUSBAR_TEXT_Y = 439;
	
	/**
	 * The friend title, level and popularity texts are children of the HUD, so these are screen
	 * positions. The visitor count text is a child of the friend grade frame, so
	 * FRIEND_VISITOR_COUNT_* are relative to that frame.
	 */
	private static final float	FRIEND_TITLE_X = 115f;
	private static final float	FRIEND_TITLE_Y = 29f;
	private static final float	FRIEND_LEVEL_X = 175f;
	private static final float	FRIENDINFO_TEXT_Y = 63f;
	private static final float	FRIEND_POPULARTY_X = 265f;
	private static final float	FRIEND_POPULARTY1_X = 320f;
	private static final float	FRIEND_POPULARTY1_Y = 430f;
	private static final float	FRIEND_VISITOR_COUNT_X = 200f;
	private static final float	FRIEND_VISITOR_COUNT_Y = 14f;
	
	/**
	 * These are local coordinates of a parent sprite: the own grade and visitor texts hang off the
	 * status bar, and the friend grade and visitor texts hang off the friend grade frame.
	 */
	private static final float	VISITOR_COUNT_X = 485f;
	private static final float	VISITOR_COUNT_Y = 29f;
	private static final float	RESTAURANT_GRADE_X = 570f;
	private static final float	RESTAURANT_GRADE_Y = 24f;
	
	/**
	 * Built in the constructor for the restaurant's type.
	 */
	public CookMasterLicenseLevel getCookLicense() {
		return mCookLicenseLevel;
	}
	
	public String getTitle() {
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.name;
	}
	
	/**
	 * A stored level of 0 or less is reported as 1, so callers always see at least level 1.
	 */
	public int getLevel(){
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.level <= 0 ? 1 : restaurantInfo.level;
	}
	
	public int getPopularity(){
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.popularity;
	}
	
	public int getCoin(){
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.coin;
	}
	
	public int getCash(){
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.cash;
	}
	
	public int getExperience(){
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.experience;
	}
	
	public int getSatisfaction(){
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.satisfaction;
	}
	
	/**
	 * Visitor counts come from the application object, not from RestaurantInfo.
	 */
	public int getVisitorTotalCount() {
		return ((GoldenMenuApplication)mMainActivity.getApplicationContext()).getVisitorTotalCount(); 
	}
	
	public int getVisitorCount() {
		return ((GoldenMenuApplication)mMainActivity.getApplicationContext()).getVisitorCount(); 
	}
	
	public int getPossessedInteriorTotalCoin() {
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.possessed_interior_total_coin;
	}
	
	public int getPossessedInteriorTotalCandy() {
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.possessed_interior_total_candy;
	}
	
	public String getAvatarNameRoot() {
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.avatar_name;
	}
	
	/**
	 * As with getLevel, a stored grade of 0 or less is reported as 1.
	 */
	public int getRestaurantGrade() {
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		return restaurantInfo.restaurant_grade <= 0 ? 1 : restaurantInfo.restaurant_grade;
	}
	
	/**
	 * Shows the new name first, then writes it to the local database.
	 */
	public void setTitle(String title) {
		mTitleText.setText(title);
		
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		restaurantInfo.name = title;
		RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);
	}
	
	/**
	 * Clamps to at least 1, right-aligns the text at LEVEL_X and persists the value.
	 * experienceToGetLevel calls this on every experience change, even when the level is
	 * unchanged.
	 */
	public void setLevel(int level) {
		level = level <= 0 ? 1 : level;
		mLevelText.setText(String.valueOf(level));
		// The width is read after setText, so the new string's width sets the right alignment.
		setTextPosition(TextType.Level, mLevelText.getWidth(), level);
		
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		restaurantInfo.level = level;
		RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);
	}
	
	/**
	 * Same clamp, right alignment and database write as setLevel, using the grade anchors inside
	 * the status bar.
	 */
	public void setRestaurantGrade(int restaurant_grade) {
		restaurant_grade = restaurant_grade <= 0 ? 1 : restaurant_grade;
		mRestaurantGradeText.setText(String.valueOf(restaurant_grade));
		setTextPosition(TextType.RestaurantGrade, mRestaurantGradeText.getWidth(), restaurant_grade);
		
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		restaurantInfo.restaurant_grade = restaurant_grade;
		RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);
	}
	
	/**
	 * Persists first, then lets comparePopularityLevel raise the popularity step and show its
	 * toast.
	 */
	public void setPopularity(int popularity) {
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		restaurantInfo.popularity = popularity;
		RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);
		
		comparePopularityLevel(popularity);
	}
	
	/**
	 * Ignored while visiting. A negative value is shown and stored as 0, and the value is shown
	 * with grouping separators: 12345 becomes 12,345 in an English locale. Unlike setCash, this
	 * updates only the in-memory RestaurantInfo and makes no database call.
	 */
	public void setCoin(int coin){
		if(!mMainActivity.isVisiting()){
			// Every negative int prints with a minus sign, so this maps every negative value to 0
			// and leaves 0 and positives as they are.
			coin = (coin+"").contains("-") ? 0 : coin;
			mCoinText.setText(String.format("%,d", coin));
			setTextPosition(TextType.Coin, mCoinText.getWidth(), coin);
			
			RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
			restaurantInfo.coin = coin;
		}
	}
	
	/**
	 * Not guarded by visiting mode. Negatives become 0, the text is right-aligned at CASH_X, and
	 * the value is persisted.
	 */
	public void setCash(int cash){
		cash = (cash+"").contains("-") ? 0 : cash;
		mCashText.setText(String.valueOf(cash));
		setTextPosition(TextType.Cash, mCashText.getWidth(), cash);
		
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		restaurantInfo.cash = cash;
		RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);
	}
	
	/**
	 * Skipped while visiting; negatives are stored as 0 and then persisted. The candy setter below
	 * follows the same rule.
	 */
	public void setPossessedInteriorTotalCoin(int possessed_interior_total_coin) {
		if (!mMainActivity.isVisiting()) {
			possessed_interior_total_coin = possessed_interior_total_coin < 0 ? 0 : possessed_interior_total_coin;
			RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
			restaurantInfo.possessed_interior_total_coin = possessed_interior_total_coin;
			RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);
		}
	}
	
	public void setPossessedInteriorTotalCandy(int possessed_interior_total_candy) {
		if (!mMainActivity.isVisiting()) {
			possessed_interior_total_candy = possessed_interior_total_candy < 0 ? 0 : possessed_interior_total_candy;
			RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
			restaurantInfo.possessed_interior_total_candy = possessed_interior_total_candy;
			RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);
		}
	}
	
	/**
	 * The friend setters only change what is shown; nothing is written to RestaurantInfo or the
	 * database.
	 */
	public void setFriendTitle(String title) {
		mFriendTitleText.setText(title);
	}
	
	public void setFriendLevel(int level){
		mFriendLevelText.setText(String.valueOf(level));
		setTextPosition(TextType.FriendLevel, mFriendLevelText.getWidth(), level);
	}
	
	/**
	 * Shows the friend's value and the player's own value in separate texts, each right-aligned at
	 * its own anchor.
	 */
	public void setFriendPopularty(int friendPopularty, int myPopularty){
		mFriendPopulartyText.setText(String.valueOf(friendPopularty));
		setTextPosition(TextType.FriendPopularty, mFriendPopulartyText.getWidth(), friendPopularty);
		
		mFriendPopularty1Text.setText(String.valueOf(myPopularty));
		setTextPosition(TextType.FriendPopularty1, mFriendPopularty1Text.getWidth(), myPopularty);
	}
	
	public void setMyPopularty (int myPopularty) {
		mFriendPopularty1Text.setText(String.valueOf(myPopularty));
		setTextPosition(TextType.FriendPopularty1, mFriendPopularty1Text.getWidth(), myPopularty);
	}
	
	/**
	 * Places the grade at fixed offsets from the grade constants, 270,12 inside the friend grade
	 * frame, with no width-based alignment.
	 */
	public void setFriendRestaurantGrade(RestaurantInfo pRestaurantInfo) {
		int grade = pRestaurantInfo.restaurant_grade;
		mFriendRestaurantGradeText.setText(String.valueOf(grade));
		mFriendRestaurantGradeText.setPosition(RESTAURANT_GRADE_X-300f, RESTAURANT_GRADE_Y-12f);
	}
	
	/**
	 * Both counts are shown one higher than stored: visitor_count 4 and visitor_total_count 100
	 * display as Today 5/101.
	 */
	public void setFriendVisitorCount(RestaurantInfo pRestaurantInfo) {
		int visitor_total_count = pRestaurantInfo.visitor_total_count + 1;
		int visitor_count		= pRestaurantInfo.visitor_count + 1;
		
		String today_count = "Today "
                		+ String.format("%d", visitor_count)
                		+ "/"
                		+ String.format("%d", visitor_total_count);
		mFriendVisitorCountText.setText(today_count);
		// Passing 0 as the value keeps setTextPosition from applying its 4-pixel shift for a value
		// of 1.
		setTextPosition(TextType.FriendVisitorCount, mFriendVisitorCountText.getWidth(), 0);
	}
	
	/**
	 * Order matters. Experience is persisted, the mission count is updated with type and infoBase,
	 * and the level is recalculated, which may open the level-up popup. Only then is the bar width
	 * computed, because setExperienceProgress reads the level just stored.
	 */
	public void setExperience (int experience, int type, InfoBase infoBase) {
		
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		restaurantInfo.experience = experience;
		RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);

		mMainActivity.getmMissionManager().updateMissionCount(type, infoBase);
		experienceToGetLevel(experience);
		mExperienceProgressSprite.setWidth(setExperienceProgress());
	}
	
	/**
	 * Returns the experience bar width, 0 to 59 pixels, for progress inside the current level. At
	 * level 105 the width stays 0, which empties the bar.
	 */
	private float setExperienceProgress() {
		
		float progressWidth  = 0f;
		float currentExperience;
		float currnetLevel 	= Float.valueOf(getLevel());
		float expreienceForNextLevel;
		float expreienceForCurrentLevel;
		float expreienceGapForLevelUp;
		Level level = new Level();
		
		// 최대 레벨(105)이면 진행바를 비운다.
		if (currnetLevel != 105f) {
			
			currnetLevel 		  = currnetLevel <= 0 ? 1 : currnetLevel;
			currentExperience 			= Float.valueOf(getExperience());
			
			expreienceForCurrentLevel 	= Float.valueOf(level.getLevelExperience((int)(currnetLevel-1)));
			expreienceForNextLevel		= Float.valueOf(level.getLevelExperience((int)currnetLevel));
			
			// The gap is the experience between the start of this level and the next. If
			// getLevelExperience gives 100 for the previous index and 250 for the current one, and
			// experience is 175, progress is 75 of 150, so the width is 0.5 × 59 = 29.5.
			expreienceGapForLevelUp = expreienceForNextLevel - expreienceForCurrentLevel;
			currentExperience = currentExperience - expreienceForCurrentLevel;
			
			// If experience lies more than a whole gap past this level's start, one gap is taken
			// off. With 100, 250 and experience 420, 320 becomes 170. Any excess still left is
			// capped at 59 below.
			if (currentExperience > expreienceGapForLevelUp) {
				currentExperience = currentExperience - expreienceGapForLevelUp;
			}
			
			// Equivalent to currentExperience / gap × 59, expressed through a percentage.
			float progressPer = (currentExperience/expreienceGapForLevelUp)*100f;
			progressWidth = (progressPer/100f)*59f;
			
	 		if (progressWidth > 59f) {
				progressWidth = 59f;
			}
			
		}
		
		return progressWidth;
		
	}
	
	/**
	 * Ignored while visiting. Clamps to 0 to 100, stores the value in memory only, with no
	 * database call, and then right-aligns the new text.
	 */
	public void setSatisfaction(int satisfaction){
		if (!mMainActivity.isVisiting()) {
			satisfaction = (satisfaction+"").contains("-") ? 0 : satisfaction;
			satisfaction = satisfaction > 100 ? 100 : satisfaction;
			if(!mMainActivity.isVisiting()){
				// The old unit is read through getSatisfaction before the new value is assigned;
				// reversing the order would make both units equal and never start an entry.
				int currentSatisfactionUnit = satisfaction/10;
				int beforeSatisfactionUnit = getSatisfaction()/10;
				RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
				restaurantInfo.satisfaction = satisfaction;

				// An NPC entry starts when the tens unit changes, for example 58 to 61 (5 to 6) or
				// 30 to 29. Moves between the 90s and 100 start none, and neither do moves within
				// a unit, such as 61 to 67.
				if((currentSatisfactionUnit != beforeSatisfactionUnit) && !((currentSatisfactionUnit == 10 && beforeSatisfactionUnit == 9) || (currentSatisfactionUnit == 9 && beforeSatisfactionUnit == 10)))
					mMainActivity.getGuestManager().startEnterNpc();
			}
			
			mSatisfactionText.setText(String.valueOf(satisfaction));
			setTextPosition(TextType.Satisfaction, mSatisfactionText.getWidth(), satisfaction);
		}
	}
	
	/**
	 * Only persists the name; the status bar picture changes through setProfileButton.
	 */
	public void setAvatarNameRoot(String avatarNameRoot) {
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		restaurantInfo.avatar_name = avatarNameRoot;
		RestaurantInfo.updateInfoToLocalDB(mMainActivity, restaurantInfo);
	}
	
	/**
	 * Returns the experience still needed as text, and 0 at level 105. If
	 * getLevelExperience(level) is 250 and experience is 175, it returns 75.
	 */
	public String getExpeienceToNextLevel() {
		int currnetLevel = getLevel();
		return currnetLevel == 105 ? String.valueOf(0) : String.valueOf(mLevel.getLevelExperience(currnetLevel) - getExperience());
	}
	
	/**
	 * Reads restaurant data only; no sprite exists until onLoadResources and onLoadScene.
	 * mPopularity must be built before setPopularityLevel, which uses it, and the food count for
	 * the restaurant's type becomes checkCookLicense's top threshold.
	 */
	public MainHUD(MainActivity pMainActivity){
		mMainActivity = pMainActivity;
		mMainActivity.getRestaurantInfo();
		mPopularity = new Popularity();
		mLevel	= new Level();
		setPopularityLevel();
		mFoodLevel = new FoodLevel(mMainActivity.getRestaurantInfo().type);
		mCookLicenseLevel = new CookMasterLicenseLevel(mMainActivity, mMainActivity.getRestaurantInfo().type);		
		setTotalCookCountByRestaurantType(FoodInfo.getFoodCountsFromLocalDB(mMainActivity, mMainActivity.getRestaurantInfo().type));
	}
	
	/**
	 * Keeps the highest step index whose threshold is at most the current popularity. With
	 * thresholds 0, 100 and 300 and popularity 150, the step is 1. If no step qualifies, the
	 * previous value stays, which is 0 on first use.
	 */
	public void setPopularityLevel(){
		int currentPopularity = getPopularity();
		for(int i=0; i < Popularity.POPULARITY_LEVEL_STEP; i++){
			if(mPopularity.getPopularityAtLevel(i) <= currentPopularity)
				mCurrentPopularityLevel = i;
		}
	}
	
	public int getMyPopularityLevel() {
		return mCurrentPopularityLevel;
	}
	
	/**
	 * Same scan for any popularity value, returning 0 when no step qualifies.
	 */
	public int getFriendPopularityLevel(int popularity){
		int friendLevel	= 0;
		for(int i=0; i < Popularity.POPULARITY_LEVEL_STEP; i++){
			if(mPopularity.getPopularityAtLevel(i) <= popularity)
				friendLevel = i;
		}
		
		return friendLevel;
	}
	
	/**
	 * Width out of 215 pixels for progress inside the current popularity step. At the top step
	 * progressPer stays 1, so the bar is full. With steps at 200 and 500 and popularity 350, the
	 * width is 150/300 × 215 = 107.5.
	 */
	private float getPopularityLevelProgressBarWidth() {
		
		float popularityOfCurrentLevel;
		float popularityOfNextLevel;
		float popularityGapForLevelUp;
		float acquirePopularity;
		float progressPer = 1f;
		
		if (mCurrentPopularityLevel != Popularity.POPULARITY_LEVEL_UP_STEP) {
			popularityOfCurrentLevel = Float.valueOf(mPopularity.getPopularityAtLevel(mCurrentPopularityLevel));
			popularityOfNextLevel	 = Float.valueOf(mPopularity.getPopularityAtLevel(mCurrentPopularityLevel + 1));
			popularityGapForLevelUp	 = popularityOfNextLevel - popularityOfCurrentLevel;
			acquirePopularity		 = getPopularity() - popularityOfCurrentLevel;
			progressPer = acquirePopularity/popularityGapForLevelUp;
		}
		return 215f*progressPer;
	}
	
	/**
	 * Changes only the width from the player's own step progress and keeps the sprite's height.
	 */
	public void setFriendPopularityProgressBarWidth() {
		mFriendPopulartyProgressSprite.setSize(getPopularityLevelProgressBarWidth(), mFriendPopulartyProgressSprite.getHeight());
	}
	
	/**
	 * Shows the number only; nothing is stored.
	 */
	public void setTipCountText(int tipCount) {
		mFriendTipCountText.setText("" + tipCount);
	}
	
	public void setCookMasterCount(int count) {
		mCookMasterCount = count;
	}
	
	public int getCookMasterCount(){
		return mCookMasterCount;
	}

	/**
	 * Set once in the constructor from the local database food count for the restaurant type.
	 */
	public void setTotalCookCountByRestaurantType(int count) {
		mTotalCookCountByRestaurantType = count;
	}
	
	public int getTotalCookCountByRestaurantType() {
		return mTotalCookCountByRestaurantType;
	}
	
	public HashMap<String, Integer> getCookAchievementMap(){
		return mCookAchievementMap;
	}
	
	public HashMap<String, Integer> getCookAchievementLevelMap(){
		return mCookAchievementLevelMap;
	}
	
	// 경험치값을 이용하여 레벨의 진행을 판단한다.
	private void experienceToGetLevel(int experience) {
		// The level before the change is read first, so that a rise can be detected after setLevel
		// stores the new one.
		int currentLevel = getLevel();
		int level = mLevel.expToLevel(experience);
		setLevel(level);
		// The event name reads the stored level, which setLevel has just updated, so it names the
		// new level, for example USER_LEVEL_7.
		if (level > currentLevel) {
			FlurryAgent.logEvent("USER_LEVEL_" + mMainActivity.getRestaurantInfo().level);
			mMainActivity.openLevelUpPopup(level);
		}
	}
	
	/**
	 * Walks steps 1 to POPULARITY_LEVEL_UP_STEP-1. When the current step equals i and popularity
	 * reaches the threshold of step i+1, the step rises and a toast is shown. The loop then goes
	 * on with the raised step, so one call can climb several steps, each with its own toast.
	 * Because the loop starts at 1, a step of 0 is not raised here.
	 */
	private void comparePopularityLevel(int popularity) {
		
		for (int i = 1 ; i < Popularity.POPULARITY_LEVEL_UP_STEP ; i++) {
			if (mCurrentPopularityLevel == i) {
				if (popularity >= mPopularity.getPopularityAtLevel(i + 1)) {
					if (i != Popularity.POPULARITY_LEVEL_UP_STEP)
					{
						mCurrentPopularityLevel = i + 1;
						Toast.makeText(mMainActivity, mMainActivity.getResources().getString(R.string.mainhud_toast_msg_popularity_level), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Design mode takes both bar toggles out of touch handling, and visiting mode takes out the
	 * right toggle. Otherwise, enabled registers both toggles and disabled unregisters both.
	 * Visibility is never changed here.
	 */
	public void setButtonsEnabled(boolean enabled){
		
		if(mMainActivity.isDesignMode()){
			unregisterTouchArea(mSocialButtonSprite);
			unregisterTouchArea(mMainButtonSprite);
		}else if (mMainActivity.isVisiting()) {
			unregisterTouchArea(mMainButtonSprite);
		} else{
			if (enabled) {
				if(mMainActivity.isVisiting() | mMainActivity.isDesignMode()){
					unregisterTouchArea(mMainButtonSprite);
				} else{
					registerTouchArea(mSocialButtonSprite);
					registerTouchArea(mMainButtonSprite);
				}
				
			} else {
				if(mMainActivity.isVisiting() | mMainActivity.isDesignMode()){
					unregisterTouchArea(mMainButtonSprite);
				} else{
					unregisterTouchArea(mSocialButtonSprite);
					unregisterTouchArea(mMainButtonSprite);
				}
			}
		}

	}
	
	/**
	 * Must run before onLoadScene. It creates the font textures and fonts, then each UI atlas with
	 * its region, loading every texture through the engine's texture manager. Regions split into
	 * two columns hold frame 0 for normal and frame 1 for pressed, which the touch handlers switch
	 * between.
	 */
	public void onLoadResources()
	{
		final Engine engine = this.mMainActivity.getEngine();
		
		// =============================================================
		// Text
		// =============================================================		
		FontFactory.setAssetBasePath("font/");
		
		// All number fonts share a 128×128 atlas size; only the friend title font gets a wider
		// 512×128 atlas.
		this.mTitleFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mCoinFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mCashFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mExperienceFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mSatisfactionFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mRestaurantGradeFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mVisitorCountFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendTitleFontTexture = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendLevelFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendPopulartyFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendPopularty1FontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendTipCountFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Colours use alpha 192 except the tip count font, which is opaque; the boolean turns on
		// antialiasing.
		this.mTitleFont = FontFactory.createFromAsset(this.mTitleFontTexture, this.mMainActivity, "HYKANB.ttf", 24, true, Color.argb(192, 255, 255, 255));
		this.mCoinFont = FontFactory.createFromAsset(this.mCoinFontTexture, this.mMainActivity, "ERASMD.ttf", 20, true, Color.argb(192, 64, 64, 64));
		this.mCashFont = FontFactory.createFromAsset(this.mCashFontTexture, this.mMainActivity, "ERASMD.ttf", 20, true, Color.argb(192, 64, 64, 64));
		this.mExperienceFont = FontFactory.createFromAsset(this.mExperienceFontTexture, this.mMainActivity, "ERASMD.ttf", 20, true, Color.argb(192, 255, 255, 0));
		this.mSatisfactionFont = FontFactory.createFromAsset(this.mSatisfactionFontTexture, this.mMainActivity, "ERASMD.ttf", 20, true, Color.argb(192, 64, 64, 64));
		this.mRestaurantGradeFont = FontFactory.createFromAsset(this.mRestaurantGradeFontTexture, this.mMainActivity, "ERASMD.ttf", 20, true, Color.argb(192, 64, 64, 64));
		this.mVisitorCountFont = FontFactory.createFromAsset(this.mVisitorCountFontTexture, this.mMainActivity, "HYKANB.ttf", 22, true, Color.argb(192, 255, 255, 255));
		this.mFriendTitleFont = FontFactory.createFromAsset(this.mFriendTitleFontTexture, this.mMainActivity, "HYKANB.ttf", 24, true, Color.argb(192, 74, 1, 21));
		this.mFriendLevelFont = FontFactory.createFromAsset(this.mFriendLevelFontTexture, this.mMainActivity, "ERASMD.ttf", 24, true, Color.argb(192, 145, 66, 4));
		this.mFriendPopulartyFont = FontFactory.createFromAsset(this.mFriendPopulartyFontTexture, this.mMainActivity, "ERASMD.ttf", 24, true, Color.argb(192, 145, 66, 4));
		this.mFriendPopularty1Font = FontFactory.createFromAsset(this.mFriendPopularty1FontTexture, this.mMainActivity, "HYKANB.ttf", 24, true, Color.argb(192, 255, 255, 255));
		this.mFriendTipCountFont = FontFactory.createFromAsset(this.mFriendTipCountFontTexture, this.mMainActivity, "ERASMD.ttf", 26, true, Color.argb(255, 245, 227, 99));
		
		// Each font texture is loaded into the engine and each font is registered with the
		// activity's font manager as a separate step.
		engine.getTextureManager().loadTexture(this.mTitleFontTexture);
		engine.getTextureManager().loadTexture(this.mCoinFontTexture);
		engine.getTextureManager().loadTexture(this.mCashFontTexture);
		engine.getTextureManager().loadTexture(this.mExperienceFontTexture);
		engine.getTextureManager().loadTexture(this.mSatisfactionFontTexture);
		engine.getTextureManager().loadTexture(this.mRestaurantGradeFontTexture);
		engine.getTextureManager().loadTexture(this.mVisitorCountFontTexture);
		engine.getTextureManager().loadTexture(this.mFriendTitleFontTexture);
		engine.getTextureManager().loadTexture(this.mFriendLevelFontTexture);
		engine.getTextureManager().loadTexture(this.mFriendPopulartyFontTexture);
		engine.getTextureManager().loadTexture(this.mFriendPopularty1FontTexture);
		engine.getTextureManager().loadTexture(this.mFriendTipCountFontTexture);
		
		this.mMainActivity.getFontManager().loadFont(this.mTitleFont);
		this.mMainActivity.getFontManager().loadFont(this.mCoinFont);
		this.mMainActivity.getFontManager().loadFont(this.mCashFont);
		this.mMainActivity.getFontManager().loadFont(this.mExperienceFont);
		this.mMainActivity.getFontManager().loadFont(this.mSatisfactionFont);
		this.mMainActivity.getFontManager().loadFont(this.mRestaurantGradeFont);
		this.mMainActivity.getFontManager().loadFont(this.mVisitorCountFont);
		this.mMainActivity.getFontManager().loadFont(this.mFriendTitleFont);
		this.mMainActivity.getFontManager().loadFont(this.mFriendLevelFont);
		this.mMainActivity.getFontManager().loadFont(this.mFriendPopulartyFont);
		this.mMainActivity.getFontManager().loadFont(this.mFriendPopularty1Font);
		this.mMainActivity.getFontManager().loadFont(this.mFriendTipCountFont);
		
		// Region paths below are relative to gfx/ui/. The base path is a static setting shared by
		// every caller, so setProfileButton and setFriendAvatar set it again before using it.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
		
		
		this.mStatusBarBackTextureAtlas = new BitmapTextureAtlas(1024, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mStatusBarBackTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mStatusBarBackTextureAtlas, this.mMainActivity, "statusbar_back.png", 0, 0);		
		engine.getTextureManager().loadTexture(this.mStatusBarBackTextureAtlas);

		this.mStatusBarTextureAtlas = new BitmapTextureAtlas(1024, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mStatusBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mStatusBarTextureAtlas, this.mMainActivity, "statusbar.png", 0, 0);		
		engine.getTextureManager().loadTexture(this.mStatusBarTextureAtlas);
		
		this.mStatusBarCandyTextureAtlas = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mStatusBarCandyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mStatusBarCandyTextureAtlas, this.mMainActivity, "statusbar_candy.png", 0, 0);		
		engine.getTextureManager().loadTexture(this.mStatusBarCandyTextureAtlas);
		
		this.mStatusBarCoinTextureAtlas = new BitmapTextureAtlas(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mStatusBarCoinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mStatusBarCoinTextureAtlas, this.mMainActivity, "statusbar_coin.png", 0, 0);		
		engine.getTextureManager().loadTexture(this.mStatusBarCoinTextureAtlas);
		
		// The profile atlas is only created here; setProfileButton places the avatar's picture in
		// it and loads it.
		this.mProfileButtonTextureAtlas = new BitmapTextureAtlas(256,128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		setProfileButton(mMainActivity.getRestaurantInfo().avatar_name);
		
		this.mExperienceProgressTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mExperienceProgressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mExperienceProgressTextureAtlas, this.mMainActivity, "level_g.png", 0, 0);		
		engine.getTextureManager().loadTexture(this.mExperienceProgressTextureAtlas);
		
		this.mSocialButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mSocialButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mSocialButtonTextureAtlas, this.mMainActivity, "left_social.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mSocialButtonTextureAtlas);
		
		this.mMainButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mMainButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMainButtonTextureAtlas, this.mMainActivity, "right_main.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mMainButtonTextureAtlas);
		
		this.mLeftBarTextureAtlas = new BitmapTextureAtlas(1024,512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mLeftBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mLeftBarTextureAtlas, this.mMainActivity, "left_bar.png", 0, 0);		
		engine.getTextureManager().loadTexture(this.mLeftBarTextureAtlas);
		
		this.mRightBarTextureAtlas = new BitmapTextureAtlas(1024,512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mRightBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mRightBarTextureAtlas, this.mMainActivity, "right_bar.png", 0, 0);		
		engine.getTextureManager().loadTexture(this.mRightBarTextureAtlas);
		
		this.mCommunityButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mCommunityButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mCommunityButtonTextureAtlas, this.mMainActivity, "left_community.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mCommunityButtonTextureAtlas);
		
		this.mInfoButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mInfoButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mInfoButtonTextureAtlas, this.mMainActivity, "left_game_info.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mInfoButtonTextureAtlas);
		
		this.mNewsButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mNewsButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mNewsButtonTextureAtlas, this.mMainActivity, "right_news.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mNewsButtonTextureAtlas);

		this.mMessageButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mMessageButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMessageButtonTextureAtlas, this.mMainActivity, "right_message.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mMessageButtonTextureAtlas);
		
		this.mShopButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mShopButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mShopButtonTextureAtlas, this.mMainActivity, "right_shop.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mShopButtonTextureAtlas);
		
		this.mGiftButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mGiftButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mGiftButtonTextureAtlas, this.mMainActivity, "right_gift.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mGiftButtonTextureAtlas);
		
		this.mSettingButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mSettingButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mSettingButtonTextureAtlas, this.mMainActivity, "right_setting.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mSettingButtonTextureAtlas);
		
		this.mMissionButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mMissionButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMissionButtonTextureAtlas, this.mMainActivity, "mission_icon.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mMissionButtonTextureAtlas);
		
		this.mNewMissionTextureAtlas = new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mNewMissionTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mNewMissionTextureAtlas, this.mMainActivity, "mission_icon_new.png", 0, 0);		
		engine.getTextureManager().loadTexture(this.mNewMissionTextureAtlas);
		
		this.mHomeButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mHomeButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mHomeButtonTextureAtlas, this.mMainActivity, "visitn_bt_07home.png", 0, 0, 2, 1);
		engine.getTextureManager().loadTexture(this.mHomeButtonTextureAtlas);
		
		this.mTipButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mTipButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTipButtonTextureAtlas, this.mMainActivity, "visitn_tip.png", 0, 0);
		engine.getTextureManager().loadTexture(this.mTipButtonTextureAtlas);
		
		this.mTipCountTextureAtlas = new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mTipCountTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mTipCountTextureAtlas, this.mMainActivity, "number_frame.png", 0, 0);
		engine.getTextureManager().loadTexture(this.mTipCountTextureAtlas);
		
		this.mMemoButtonTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mMemoButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMemoButtonTextureAtlas, this.mMainActivity, "visitn_bt_01home.png", 0, 0, 2, 1);
		engine.getTextureManager().loadTexture(this.mMemoButtonTextureAtlas);
		
		this.mFriendPhotoTextureAtlas = new BitmapTextureAtlas(1024,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendPhotoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mFriendPhotoTextureAtlas, this.mMainActivity, "visitn_profile_photo1.png", 0, 0);
		engine.getTextureManager().loadTexture(this.mFriendPhotoTextureAtlas);
		
		this.mFriendInfoTextureAtlas = new BitmapTextureAtlas(1024,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendInfoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mFriendInfoTextureAtlas, this.mMainActivity, "visitn_profile.png", 0, 0);
		engine.getTextureManager().loadTexture(this.mFriendInfoTextureAtlas);
		
		this.mFriendGradeFrameTextureAtlas = new BitmapTextureAtlas(512,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendGradeFrameTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mFriendGradeFrameTextureAtlas, this.mMainActivity, "visitn_restaurant_ratingframe.png", 0, 0);
		engine.getTextureManager().loadTexture(this.mFriendGradeFrameTextureAtlas);
		
		this.mFriendPopulartyBarTextureAtlas = new BitmapTextureAtlas(1024,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendPopulartyBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mFriendPopulartyBarTextureAtlas, this.mMainActivity, "visitn_level_frame.png", 0, 0);
		engine.getTextureManager().loadTexture(this.mFriendPopulartyBarTextureAtlas);
		
		this.mFriendPopulartyBarBackTextureAtlas = new BitmapTextureAtlas(1024,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendPopulartyBarBackTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mFriendPopulartyBarBackTextureAtlas, this.mMainActivity, "visitn_level_frame_back.png", 0, 0);
		engine.getTextureManager().loadTexture(this.mFriendPopulartyBarBackTextureAtlas);
		
		this.mFriendPopulartyProgressTextureAtlas = new BitmapTextureAtlas(256,128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFriendPopulartyProgressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mFriendPopulartyProgressTextureAtlas, this.mMainActivity, "visitn_level_g1.png", 0, 0);
		engine.getTextureManager().loadTexture(this.mFriendPopulartyProgressTextureAtlas);
		
		// Five frames side by side, one for each license tier that checkCookLicense chooses.
		this.mCookLicenseTextureAtlas = new BitmapTextureAtlas(256,32,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mCookLicenseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mCookLicenseTextureAtlas, this.mMainActivity, "chef_all.png", 0, 0, 5, 1);		
		engine.getTextureManager().loadTexture(this.mCookLicenseTextureAtlas);
		
		this.mSnapShotTextureAtlas = new BitmapTextureAtlas(128,64,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mSnapShotTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mSnapShotTextureAtlas, this.mMainActivity, "snapshot_bt.png", 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mSnapShotTextureAtlas);
		
		
	}
	
	/**
	 * Creates, places and attaches every HUD entity from the regions loaded by onLoadResources.
	 * Children are drawn in attach order, so later ones appear on top. The bar buttons, the
	 * visiting-mode panel and the mission button start hidden and without touch areas.
	 */
	public void onLoadScene()
	{
		this.mStatusBarBackSprite = new Sprite(110,380,this.mStatusBarBackTextureRegion);
		this.attachChild(mStatusBarBackSprite);
		
		// Attached between the back and front status bar images, so the front image's frame draws
		// over the bar. Its width is set from the current level before the first frame.
		this.mExperienceProgressSprite = new Sprite(505,443,this.mExperienceProgressTextureRegion);
		this.mExperienceProgressSprite.setWidth(setExperienceProgress());
		this.attachChild(mExperienceProgressSprite);
		
		this.mStatusBarSprite = new Sprite(110,380,this.mStatusBarTextureRegion);
		this.attachChild(mStatusBarSprite);
		
		// Child of the status bar, so 107,51 is relative to the bar. Press plays a sound and
		// release opens the candy shop popup with argument 0; the candy icon below passes 2.
		// Returning true consumes the event.
		this.mStatusBarCoinSprite = new Sprite(107,51,this.mStatusBarCoinTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					mMainActivity.openCandyShopPopup(0);
				}
				return true;
			}
		};
		this.mStatusBarSprite.attachChild(this.mStatusBarCoinSprite);
		registerTouchArea(mStatusBarCoinSprite);
		
		this.mStatusBarCandySprite = new Sprite(256,50,this.mStatusBarCandyTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					mMainActivity.openCandyShopPopup(2);
				}
				return true;
			}
		};
		this.mStatusBarSprite.attachChild(this.mStatusBarCandySprite);
		registerTouchArea(mStatusBarCandySprite);
		
		// Press shows frame 1 and release restores frame 0. Unless the camera is zooming, release
		// also posts a message so that mHandler opens the profile popup. Any other action, such as
		// a move, also restores frame 0.
		this.mProfileButtonSprite = new AnimatedSprite(101,377,this.mProfileButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					if(!mMainActivity.isOnZooming()){
						Message msg = mHandler.obtainMessage();
			        	msg.what = MSG_WHAT_OPEN_PROFILE_POPUP;
						mHandler.sendMessage(msg);
					}

				} else {
					setCurrentTileIndex(0);
				}
				return true;
			}
		};
		this.attachChild(mProfileButtonSprite);
		registerTouchArea(mProfileButtonSprite);
		
		// The placeholder string's length sets how many characters the text can hold.
		this.mTitleText = new ChangeableText(225, 402, this.mTitleFont, "", HorizontalAlign.LEFT, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX".length());
		this.attachChild(mTitleText);
		this.mTitleText.setText(getTitle());
		
		// The x given here is replaced at once by setTextPosition, which right-aligns the text at
		// COIN_X. The capacity of 10 characters includes grouping commas, so 1,234,567 uses 9.
		this.mCoinText = new ChangeableText(351, 439, this.mCoinFont, "", HorizontalAlign.RIGHT, "XXXXXXXXXX".length());
		this.attachChild(mCoinText);
		this.mCoinText.setText(String.format("%,d", getCoin()));
		this.setTextPosition(TextType.Coin, mCoinText.getWidth(), getCoin());

		this.mCashText = new ChangeableText(435, 439, this.mCashFont, "", HorizontalAlign.RIGHT, "XXXXX".length());
		this.attachChild(mCashText);
		this.mCashText.setText(String.valueOf(getCash()));
		this.setTextPosition(TextType.Cash, mCashText.getWidth(), getCash());
		
		this.mLevelText = new ChangeableText(592, 439, this.mExperienceFont, "", HorizontalAlign.RIGHT, "XXXXX".length());
		this.attachChild(mLevelText);
		this.mLevelText.setText(String.valueOf(getLevel()));
		this.setTextPosition(TextType.Level, mLevelText.getWidth(), getLevel());
		
		this.mSatisfactionText = new ChangeableText(681, 439, this.mSatisfactionFont, "", HorizontalAlign.RIGHT, "XXXXX".length());
		this.attachChild(mSatisfactionText);
		this.mSatisfactionText.setText(String.valueOf(getSatisfaction()));
		this.setTextPosition(TextType.Satisfaction, mSatisfactionText.getWidth(), getSatisfaction());
		
		// Attached to the status bar, so the grade and visitor texts use bar-relative coordinates
		// and hide with the bar.
		this.mRestaurantGradeText = new ChangeableText(RESTAURANT_GRADE_X, RESTAURANT_GRADE_Y, this.mRestaurantGradeFont, "", HorizontalAlign.RIGHT, "XX".length());
		this.mStatusBarSprite.attachChild(mRestaurantGradeText);
		this.mRestaurantGradeText.setText(String.valueOf(getRestaurantGrade()));
		this.setTextPosition(TextType.RestaurantGrade, mRestaurantGradeText.getWidth(), getRestaurantGrade());
		
		// Also relative to the status bar sprite. The capacity fits the longest text two int
		// counts can produce.
		this.mVisitorCountText = new ChangeableText(VISITOR_COUNT_X, VISITOR_COUNT_Y, this.mVisitorCountFont, "", HorizontalAlign.RIGHT, ("Today " + Integer.MIN_VALUE + "/" + Integer.MIN_VALUE).length());
		this.mStatusBarSprite.attachChild(mVisitorCountText);
		this.mVisitorCountText.setText("Today "
                              		+ String.format("%d", getVisitorCount())
                              		+ "/"
                              		+ String.format("%d", getVisitorTotalCount()));
		this.setTextPosition(TextType.VisitorCount, mVisitorCountText.getWidth(), 0);
		
		// Both bars start hidden; leftBarAnimation and rightBarAnimation make them visible and
		// slide them into place.
		mLeftBarSprite = new Sprite(38,156,this.mLeftBarTextureRegion);
		mLeftBarSprite.setVisible(false);
		this.attachChild(mLeftBarSprite);

		mRightBarSprite = new Sprite(733,10,this.mRightBarTextureRegion);
		mRightBarSprite.setVisible(false);
		this.attachChild(mRightBarSprite);
		
		Log.d(TAG, "onLoadScene!!!");
		
		// Release opens the mission popup and closes whichever bar is open. The button stays
		// hidden and untouchable until showMissionButtonSprite runs.
		mMissionButtonSprite = new AnimatedSprite(14,5,this.mMissionButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					mMainActivity.openMissionPopup();
					removeSocialButtonSprite();
					removeMainButtonSprite();
				}
				return true;
			}
		};
		mMissionButtonSprite.setVisible(false);
		this.attachChild(mMissionButtonSprite);
		
		// A badge drawn as a child of the mission button, so it moves and hides with it;
		// showNewMissionIcon and hideNewMissionIcon switch it.
		mNewMissionSprite = new Sprite(40, 0, mNewMissionTextureRegion);
		mNewMissionSprite.setVisible(false);
		mNewMissionSprite.setZIndex(mMissionButtonSprite.getZIndex() + 1);
		mMissionButtonSprite.attachChild(mNewMissionSprite);
	
		mCookLicenseSprite = new AnimatedSprite(99, 375, this.mCookLicenseTextureRegion);
		this.attachChild(mCookLicenseSprite);
		
		// While visiting, release only shows a toast. Otherwise disableSprite hides the whole HUD
		// before the screenshot frame popup opens.
		mSnapShotSprite = new AnimatedSprite(24, 249, this.mSnapShotTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					
					// Visiting is checked at release time, not when the button was shown.
					if(mMainActivity.isVisiting())
					{
						Toast.makeText(mMainActivity, mMainActivity.getResources().getString(R.string.screenshotpopup_toast_msg_not_use), Toast.LENGTH_SHORT).show();
					}
					else
					{
						disableSprite();
						mMainActivity.openScreenShotFramePopup();
					}
				}
				return true;
			}
		};
		mSnapShotSprite.setVisible(false);
		this.attachChild(mSnapShotSprite);

		// Release opens the friend popup and closes the left bar.
		mCommunityButtonSprite = new AnimatedSprite(24,174,this.mCommunityButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);					
					mMainActivity.openFriendPopup();
					removeSocialButtonSprite();
				}
				return true;
			}
		};
		mCommunityButtonSprite.setVisible(false);
		this.attachChild(mCommunityButtonSprite);

		// Release opens the sponsor popup and closes the left bar.
		mInfoButtonSprite = new AnimatedSprite(24,323,this.mInfoButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					mMainActivity.openSponsorPopup();
					removeSocialButtonSprite();
				}
				return true;
			}
		};
		mInfoButtonSprite.setVisible(false);
		this.attachChild(mInfoButtonSprite);
		
		// Release shows news banners, passing the number unchanged, and closes the right bar; the
		// other right-bar buttons follow the same pattern with their own popups.
		mNewsButtonSprite = new AnimatedSprite(720,24,this.mNewsButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					mMainActivity.showRentevoNewsBanners(1394);
					removeMainButtonSprite();
				}
				return true;
			}
		};
		mNewsButtonSprite.setVisible(false);
		this.attachChild(mNewsButtonSprite);
		
		mMessageButtonSprite = new AnimatedSprite(720,99,this.mMessageButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					mMainActivity.openMessagePopup();
					removeMainButtonSprite();
				}
				return true;
			}
		};
		mMessageButtonSprite.setVisible(false);
		this.attachChild(mMessageButtonSprite);
		
		// Release opens the interior popup with argument 100.
		mShopButtonSprite = new AnimatedSprite(720,174,this.mShopButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					mMainActivity.openInteriorPopup(100);
					removeMainButtonSprite();
				}
				return true;
			}
		};
		mShopButtonSprite.setVisible(false);
		this.attachChild(mShopButtonSprite);
		
		mGiftButtonSprite = new AnimatedSprite(720,249,this.mGiftButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					mMainActivity.openGiftPopup();
					removeMainButtonSprite();
				}
				return true;
			}
		};
		mGiftButtonSprite.setVisible(false);
		this.attachChild(mGiftButtonSprite);
		
		mSettingButtonSprite = new AnimatedSprite(720,324,this.mSettingButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					mMainActivity.openSettingPopup();
					removeMainButtonSprite();
				}
				return true;
			}
		};
		mSettingButtonSprite.setVisible(false);
		this.attachChild(mSettingButtonSprite);
		
		
		// Toggles the left bar. Pending toggle messages are removed before a new one is posted, so
		// rapid taps leave at most one toggle queued. Taps are ignored while the camera is
		// zooming.
		mSocialButtonSprite = new AnimatedSprite(17,398,this.mSocialButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.MainUISound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					if(!mMainActivity.isOnZooming()){
						mHandler.removeMessages(MSG_WHAT_OPEN_LEFTBAR_SPRITE);
						Message msg = mHandler.obtainMessage();
			        	msg.what = MSG_WHAT_OPEN_LEFTBAR_SPRITE;
						mHandler.sendMessage(msg);
					}
				} else{
					setCurrentTileIndex(0);
				}
				return true;
			}
		};
		this.attachChild(mSocialButtonSprite);
		this.registerTouchArea(mSocialButtonSprite);
		
		// Same toggle scheme as the left button, for the right bar.
		mMainButtonSprite = new AnimatedSprite(713,398,this.mMainButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.MainUISound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					if(!mMainActivity.isOnZooming()){
						mHandler.removeMessages(MSG_WHAT_OPEN_RIGHTBAR_SPRITE);
						Message msg = mHandler.obtainMessage();
			        	msg.what = MSG_WHAT_OPEN_RIGHTBAR_SPRITE;
						mHandler.sendMessage(msg);
					}
				}else{
					setCurrentTileIndex(0);
				}
				return true;
			}
		};
		this.attachChild(mMainButtonSprite);
		this.registerTouchArea(mMainButtonSprite);
		
		// Shares the main button's position; enterVisitingMode hides the main button and shows
		// this one. Release sends any placed tip before leaving the visit.
		this.mHomeButtonSprite = new AnimatedSprite(713, 398, this.mHomeButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					
					/**Tip속성에 따라 값을 업데이트 한다.*/
					saveTip();
					
					// Leaving is requested only when a visit is actually in progress.
					if(mMainActivity.isVisiting())
						mMainActivity.leaveVisiting();
				}
				return true;
			}
		};
		this.mHomeButtonSprite.setVisible(false);
		this.attachChild(mHomeButtonSprite);
		
		// Visible only in visiting mode; release opens the message popup.
		this.mMemoButtonSprite = new AnimatedSprite(713, 316, this.mMemoButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					setCurrentTileIndex(1);
					mMainActivity.playSound(SoundType.PopupsOpenSound);
				} else if(pSceneTouchEvent.isActionUp()){
					setCurrentTileIndex(0);
					mMainActivity.openMessagePopup();
				}
				return true;
			}
		};
		this.mMemoButtonSprite.setVisible(false);
		this.attachChild(mMemoButtonSprite);
		
		// Plain sprite with no pressed frame; release shows the tip explanation.
		mTipButtonSprite = new Sprite(713,234,this.mTipButtonTextureRegion){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					mMainActivity.playSound(SoundType.ButtonSound);
				} else if(pSceneTouchEvent.isActionUp()){
					mMainActivity.showTipExplain();
				}
				return true;
			}
		};
		mTipButtonSprite.setVisible(false);
		this.attachChild(mTipButtonSprite);
		
		// Number badge that overlaps the tip button's top-left corner. It stays visible itself,
		// and is drawn only while its parent is visible.
		mTipCountSprite = new Sprite(-15,-15,this.mTipCountTextureRegion);
		mTipCountSprite.setVisible(true);
		mTipCountSprite.setZIndex(mTipButtonSprite.getZIndex() + 1);
		mTipButtonSprite.attachChild(mTipCountSprite);
		
		// The friend's tip count sits inside the badge, starting at 0 until setTipCountText runs.
		mFriendTipCountText = new ChangeableText(8, 2, this.mFriendTipCountFont, "", HorizontalAlign.RIGHT, "XXXXX".length());
		mFriendTipCountText.setVisible(true);
		mFriendTipCountText.setZIndex(mTipCountSprite.getZIndex() + 1);
		mTipCountSprite.attachChild(mFriendTipCountText);
		mFriendTipCountText.setText("0");
		
		this.mFriendInfoSprite = new Sprite(10,10,this.mFriendInfoTextureRegion);
		this.mFriendInfoSprite.setVisible(false);
		this.attachChild(mFriendInfoSprite);
		
		this.mFriendPhotoSprite = new Sprite(10,10,this.mFriendPhotoTextureRegion);
		this.mFriendPhotoSprite.setVisible(false);
		this.attachChild(mFriendPhotoSprite);
		
		// The friend panel entities below all start hidden and are switched by enterVisitingMode
		// and leaveVisitingMode.
		this.mFriendTitleText = new ChangeableText(FRIEND_TITLE_X, FRIEND_TITLE_Y, this.mFriendTitleFont, "", HorizontalAlign.LEFT, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX".length());
		this.mFriendTitleText.setVisible(false);
		this.attachChild(mFriendTitleText);
		this.mFriendTitleText.setText("");
		
		this.mFriendLevelText = new ChangeableText(FRIEND_LEVEL_X, FRIENDINFO_TEXT_Y, this.mFriendLevelFont, "", HorizontalAlign.RIGHT, "XXXXX".length());
		this.mFriendLevelText.setVisible(false);
		this.attachChild(mFriendLevelText);
		this.mFriendLevelText.setText(String.valueOf(getLevel()));
		this.setTextPosition(TextType.FriendLevel, mFriendLevelText.getWidth(), getLevel());
		
		this.mFriendPopulartyText = new ChangeableText(FRIEND_POPULARTY_X, FRIENDINFO_TEXT_Y, this.mFriendPopulartyFont, "", HorizontalAlign.RIGHT, "XXXXX".length());
		this.mFriendPopulartyText.setVisible(false);
		this.attachChild(mFriendPopulartyText);
		this.mFriendPopulartyText.setText(String.valueOf(getLevel()));
		this.setTextPosition(TextType.FriendPopularty, mFriendPopulartyText.getWidth(), getLevel());
		
		this.mFriendGradeFrameSprite = new Sprite(358,28,this.mFriendGradeFrameTextureRegion);
		this.mFriendGradeFrameSprite.setVisible(false);
		this.attachChild(mFriendGradeFrameSprite);
		
		// Not hidden itself; it shows only while its parent grade frame is visible.
		this.mFriendRestaurantGradeText = new ChangeableText(RESTAURANT_GRADE_X, RESTAURANT_GRADE_Y, this.mRestaurantGradeFont, "", HorizontalAlign.RIGHT, "XX".length());
		this.mFriendGradeFrameSprite.attachChild(mFriendRestaurantGradeText);
		
		this.mFriendVisitorCountText = new ChangeableText(VISITOR_COUNT_X, VISITOR_COUNT_Y, this.mVisitorCountFont, "", HorizontalAlign.RIGHT, ("Today " + Integer.MIN_VALUE + "/" + Integer.MIN_VALUE).length());
		this.mFriendGradeFrameSprite.attachChild(mFriendVisitorCountText);
		
		this.mFriendPopulartyBarBackSprite = new Sprite(250,420,this.mFriendPopulartyBarBackTextureRegion);
		this.mFriendPopulartyBarBackSprite.setVisible(false);
		this.attachChild(mFriendPopulartyBarBackSprite);
		
		// Sized from the player's own popularity step at load; setFriendPopularityProgressBarWidth
		// refreshes it.
		this.mFriendPopulartyProgressSprite = new Sprite(331,427,this.mFriendPopulartyProgressTextureRegion);
		this.mFriendPopulartyProgressSprite.setVisible(false);
		this.mFriendPopulartyProgressSprite.setSize(getPopularityLevelProgressBarWidth(), mFriendPopulartyProgressSprite.getHeight());
		this.attachChild(mFriendPopulartyProgressSprite);
		
		this.mFriendPopulartyBarSprite = new Sprite(250,420,this.mFriendPopulartyBarTextureRegion);
		this.mFriendPopulartyBarSprite.setVisible(false);
		this.attachChild(mFriendPopulartyBarSprite);
		
		this.mFriendPopularty1Text = new ChangeableText(FRIEND_POPULARTY1_X, FRIEND_POPULARTY1_Y, this.mFriendPopularty1Font, "", HorizontalAlign.RIGHT, "XXXXX".length());
		this.mFriendPopularty1Text.setVisible(false);
		this.attachChild(mFriendPopularty1Text);
		this.mFriendPopularty1Text.setText("" + getMyPopularityLevel());
		this.setTextPosition(TextType.FriendPopularty1, mFriendPopularty1Text.getWidth(), getLevel());
		
		// With binding on, the touch area that received the down event keeps receiving the
		// following events. A release outside a button therefore still reaches its handler and
		// resets its frame.
		this.setTouchAreaBindingEnabled(true);
		
		// Attaching the HUD to the zoom camera is what makes it drawn over the scene.
		mMainActivity.getZoomCamera().setHUD(this);
		
	}
	
	/**
	 * For each direct child, stops modifiers and update handlers, frees its buffer and texture,
	 * and detaches its own children. It then unloads the font textures and detaches everything.
	 * The HUD cannot be shown again until both load steps run.
	 */
	public void unloadResources()
	{
		for (int i = 0; i < getChildCount(); i++) {
			getChild(i).clearEntityModifiers();
			getChild(i).clearUpdateHandlers();
			
			IEntity entity = getChild(i);
			
			if (entity instanceof Sprite) {
				Sprite sprite = (Sprite) entity;
				BufferObjectManager.getActiveInstance().unloadBufferObject(sprite.getTextureRegion().getTextureBuffer());
				mMainActivity.getTextureManager().unloadTexture(sprite.getTextureRegion().getTexture());
				sprite.detachChildren();
				
			} else if (entity instanceof AnimatedSprite) {
				AnimatedSprite animatedSprite = (AnimatedSprite) entity;
				BufferObjectManager.getActiveInstance().unloadBufferObject(animatedSprite.getTextureRegion().getTextureBuffer());
				mMainActivity.getTextureManager().unloadTexture(animatedSprite.getTextureRegion().getTexture());
				animatedSprite.detachChildren();
				
			} else if (entity instanceof ChangeableText) {
				ChangeableText changeableText = (ChangeableText) entity;
				BufferObjectManager.getActiveInstance().unloadBufferObject(changeableText.getVertexBuffer());
				changeableText.detachChildren();
			}
		}

		mMainActivity.getTextureManager().unloadTexture(this.mTitleFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mCoinFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mCashFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mExperienceFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mSatisfactionFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mRestaurantGradeFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mVisitorCountFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mFriendTitleFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mFriendLevelFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mFriendPopulartyFontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mFriendPopularty1FontTexture);
		mMainActivity.getTextureManager().unloadTexture(this.mFriendTipCountFontTexture);
		
		this.detachChildren();
	}
	
	/**
	 * Does nothing unless the left bar is visible. It hides the bar and its three buttons and
	 * removes their touch areas, so hidden buttons cannot be tapped.
	 */
	public void removeSocialButtonSprite(){
		if(mLeftBarSprite.isVisible()){
			mLeftBarSprite.setVisible(false);
			mSnapShotSprite.setVisible(false);
			unregisterTouchArea(mSnapShotSprite);
			mCommunityButtonSprite.setVisible(false);
			unregisterTouchArea(mCommunityButtonSprite);
			mInfoButtonSprite.setVisible(false);
			unregisterTouchArea(mInfoButtonSprite);
		}
	}
	
	/**
	 * Does nothing unless the right bar is visible. It hides the bar and its five buttons and
	 * removes their touch areas.
	 */
	public void removeMainButtonSprite(){
		if(mRightBarSprite.isVisible()){
			mRightBarSprite.setVisible(false);
			mNewsButtonSprite.setVisible(false);
			unregisterTouchArea(mNewsButtonSprite);
			mMessageButtonSprite.setVisible(false);
			unregisterTouchArea(mMessageButtonSprite);
			mShopButtonSprite.setVisible(false);
			unregisterTouchArea(mShopButtonSprite);
			mGiftButtonSprite.setVisible(false);
			unregisterTouchArea(mGiftButtonSprite);
			mSettingButtonSprite.setVisible(false);
			unregisterTouchArea(mSettingButtonSprite);
		}
	}
	
	/**
	 * A null mission list leaves the button as it is, an empty list hides it, and any missions
	 * show it.
	 */
	public void showOrRemoveMissionButtonSprite(){
		if(mMainActivity.getmMissionManager().getCurrentMissions() != null){
			if(mMainActivity.getmMissionManager().getCurrentMissions().size() != 0)
				showMissionButtonSprite();
			else
				removeMissionButtonSprite();
		}
	}
	
	/**
	 * The visibility check keeps the touch area from being unregistered twice.
	 */
	public void removeMissionButtonSprite(){
		if(mMissionButtonSprite.isVisible()){
			mMissionButtonSprite.setVisible(false);
			unregisterTouchArea(mMissionButtonSprite);
		}
	}
	
	/**
	 * Shown only outside visiting and design modes. The visibility check keeps the touch area from
	 * being registered twice.
	 */
	public void showMissionButtonSprite(){
		if(!mMainActivity.isVisiting() && !mMainActivity.isDesignMode() && !mMissionButtonSprite.isVisible()){
			mMissionButtonSprite.setVisible(true);
			registerTouchArea(mMissionButtonSprite);
		}
	}
	
	/**
	 * Maps avatar names 0000 to 0003 to four status bar photos and any other name to the first
	 * photo. The atlas's old source is cleared first, so only the new picture sits at 0,0, and
	 * then the atlas is loaded. Needs the atlas created in onLoadResources.
	 */
	public void setProfileButton(String pAvatarName){
		Engine engine = this.mMainActivity.getEngine();
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
		mProfileButtonTextureAtlas.clearTextureAtlasSources();
		String path;
		if(pAvatarName.equals("0000")){
			path = "statusbar_photo1.png";
		}else if(pAvatarName.equals("0001")){
			path = "statusbar_photo2.png";
		}else if(pAvatarName.equals("0002")){
			path = "statusbar_photo3.png";
		}else if(pAvatarName.equals("0003")){
			path = "statusbar_photo4.png";
		}else{
			path = "statusbar_photo1.png";
		}
		this.mProfileButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mProfileButtonTextureAtlas, this.mMainActivity, path, 0, 0, 2, 1);		
		engine.getTextureManager().loadTexture(this.mProfileButtonTextureAtlas);
	}
	
	/**
	 * 방하우스용 프로필이미지파일을 변경한다.
	 * @param pAvatarName 아바타파일명
	 */
	public void setFriendAvatar(String pAvatarName){
		// Same mapping as setProfileButton, using the visiting profile photos and a single-frame
		// region.
		Engine engine = this.mMainActivity.getEngine();
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
		mFriendPhotoTextureAtlas.clearTextureAtlasSources();
		String path;
		if(pAvatarName.equals("0000")){
			path = "visitn_profile_photo1.png";
		}else if(pAvatarName.equals("0001")){
			path = "visitn_profile_photo2.png";
		}else if(pAvatarName.equals("0002")){
			path = "visitn_profile_photo3.png";
		}else if(pAvatarName.equals("0003")){
			path = "visitn_profile_photo4.png";
		}else{
			path = "visitn_profile_photo1.png";
		}
		this.mFriendPhotoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mFriendPhotoTextureAtlas, this.mMainActivity, path, 0, 0);		
		engine.getTextureManager().loadTexture(this.mFriendPhotoTextureAtlas);
	}
	
	/**
	 * Right-aligns a text by placing its left edge at the anchor minus its width: a 30-pixel coin
	 * text goes to x 321, so it ends at 351. When the value is exactly 1, the width counts as 4
	 * pixels larger, moving the text 4 pixels further left.
	 */
	private void setTextPosition(TextType textType, float text_width, int value){
		if(value == 1)
			text_width += 4;
		
		switch(textType){
			case Level:
				this.mLevelText.setPosition(LEVEL_X-text_width, STATUSBAR_TEXT_Y);
				break;
			case Coin:
				this.mCoinText.setPosition(COIN_X-text_width, STATUSBAR_TEXT_Y);
				break;
			case Cash:
				this.mCashText.setPosition(CASH_X-text_width, STATUSBAR_TEXT_Y);
				break;
			case Satisfaction:
				this.mSatisfactionText.setPosition(SATISFACTION_X-text_width, STATUSBAR_TEXT_Y);
				break;
			case RestaurantGrade:
				this.mRestaurantGradeText.setPosition(RESTAURANT_GRADE_X-text_width, RESTAURANT_GRADE_Y);
				break;
			case VisitorCount:
				this.mVisitorCountText.setPosition(VISITOR_COUNT_X-text_width, VISITOR_COUNT_Y);
				break;
			case FriendLevel:
				this.mFriendLevelText.setPosition(FRIEND_LEVEL_X-text_width, FRIENDINFO_TEXT_Y);
				break;
			case FriendVisitorCount:
				this.mFriendVisitorCountText.setPosition(FRIEND_VISITOR_COUNT_X-text_width, FRIEND_VISITOR_COUNT_Y);
				break;
			case FriendPopularty:
				this.mFriendPopulartyText.setPosition(FRIEND_POPULARTY_X-text_width, FRIENDINFO_TEXT_Y);
				break;
			case FriendPopularty1:
				this.mFriendPopularty1Text.setPosition(FRIEND_POPULARTY1_X-text_width, FRIEND_POPULARTY1_Y);
				break;
		}
	}
	
	/**
	 * Hides the status bar, its texts, the profile and toggle buttons, both bars, the mission
	 * button and the license icon. It also removes every touch area it registered. The grade and
	 * visitor texts hide with their parent bar, and enableSprite reverses all of this.
	 */
	public void disableSprite(){
		removeMissionButtonSprite();
		removeMainButtonSprite();
		removeSocialButtonSprite();
		mMainButtonSprite.setVisible(false);
		unregisterTouchArea(mMainButtonSprite);
		mSocialButtonSprite.setVisible(false);
		unregisterTouchArea(mSocialButtonSprite);
		mProfileButtonSprite.setVisible(false);
		unregisterTouchArea(mProfileButtonSprite);
		unregisterTouchArea(mStatusBarCandySprite);
		unregisterTouchArea(mStatusBarCoinSprite);
		mStatusBarSprite.setVisible(false);
		mStatusBarBackSprite.setVisible(false);
		
		mTitleText.setVisible(false);
		mCoinText.setVisible(false);
		mCashText.setVisible(false);
		mLevelText.setVisible(false);
		mSatisfactionText.setVisible(false);
		
		mExperienceProgressSprite.setVisible(false);
		
		mCookLicenseSprite.setVisible(false);
	}
	
	/**
	 * Restores what disableSprite hid and re-registers its touch areas. The mission button returns
	 * only if missions exist, and the pop-out bars stay closed.
	 */
	public void enableSprite(){
		mSocialButtonSprite.setVisible(true);
		registerTouchArea(mSocialButtonSprite);
		mMainButtonSprite.setVisible(true);
		registerTouchArea(mMainButtonSprite);
		mProfileButtonSprite.setVisible(true);
		registerTouchArea(mProfileButtonSprite);
		registerTouchArea(mStatusBarCandySprite);
		registerTouchArea(mStatusBarCoinSprite);
		mStatusBarSprite.setVisible(true);
		mStatusBarBackSprite.setVisible(true);
		mTitleText.setVisible(true);
		mCoinText.setVisible(true);
		mCashText.setVisible(true);
		mLevelText.setVisible(true);
		mSatisfactionText.setVisible(true);
		mExperienceProgressSprite.setVisible(true);
		mCookLicenseSprite.setVisible(true);
		showOrRemoveMissionButtonSprite();
		
	}
	
	/**
	 * Hides both toggles and closes both bars and the mission button. The profile button stays
	 * visible but stops taking touches.
	 */
	public void enterDesignMode(boolean insertion){
		mSocialButtonSprite.setVisible(false);
		unregisterTouchArea(mSocialButtonSprite);
		mMainButtonSprite.setVisible(false);
		unregisterTouchArea(mMainButtonSprite);
		unregisterTouchArea(mProfileButtonSprite);
		removeMissionButtonSprite();
		removeSocialButtonSprite();
		removeMainButtonSprite();
	}
	
	/**
	 * Reverses enterDesignMode; the bars stay closed until toggled.
	 */
	public void leaveDesignMode(){
		mSocialButtonSprite.setVisible(true);
		registerTouchArea(mSocialButtonSprite);
		mMainButtonSprite.setVisible(true);
		registerTouchArea(mMainButtonSprite);
		registerTouchArea(mProfileButtonSprite);
		showOrRemoveMissionButtonSprite();
	}
	
	/**
	 * Swaps the player's own status bar for the friend panel. Own readouts, the visitor text and
	 * the license icon are hidden and their buttons made untouchable, while the tip, memo and home
	 * buttons are shown and registered. The left toggle is left as it was.
	 */
	public void enterVisitingMode(){
		removeMissionButtonSprite();
		removeMainButtonSprite();
		mMainButtonSprite.setVisible(false);
		unregisterTouchArea(mMainButtonSprite);
		unregisterTouchArea(mMainButtonSprite);
		mProfileButtonSprite.setVisible(false);
		unregisterTouchArea(mProfileButtonSprite);
		unregisterTouchArea(mStatusBarCandySprite);
		unregisterTouchArea(mStatusBarCoinSprite);
		mStatusBarSprite.setVisible(false);
		mStatusBarBackSprite.setVisible(false);
		
		mTitleText.setVisible(false);
		mCoinText.setVisible(false);
		mCashText.setVisible(false);
		mLevelText.setVisible(false);
		mSatisfactionText.setVisible(false);
		mVisitorCountText.setVisible(false);
		
		mExperienceProgressSprite.setVisible(false);
		
		mCookLicenseSprite.setVisible(false);
		
		mTipButtonSprite.setVisible(true);
		mMemoButtonSprite.setVisible(true);
		mHomeButtonSprite.setVisible(true);
		registerTouchArea(mHomeButtonSprite);
		registerTouchArea(mTipButtonSprite);
		registerTouchArea(mMemoButtonSprite);
		
		mFriendInfoSprite.setVisible(true);
		mFriendPopulartyBarSprite.setVisible(true);
		mFriendGradeFrameSprite.setVisible(true);
		mFriendPopulartyBarBackSprite.setVisible(true);
		mFriendPopulartyProgressSprite.setVisible(true);
		mFriendPhotoSprite.setVisible(true);
		mFriendTitleText.setVisible(true);
		mFriendLevelText.setVisible(true);
		mFriendPopulartyText.setVisible(true);
		mFriendPopularty1Text.setVisible(true);
	}
	
	/**
	 * Reverses enterVisitingMode and also closes the left bar. The mission button is not restored
	 * here.
	 */
	public void leaveVisitingMode(){
		unregisterTouchArea(mTipButtonSprite);
		unregisterTouchArea(mMemoButtonSprite);
		unregisterTouchArea(mHomeButtonSprite);
		mHomeButtonSprite.setVisible(false);
		mTipButtonSprite.setVisible(false);
		mMemoButtonSprite.setVisible(false);
		mFriendInfoSprite.setVisible(false);
		mFriendPopulartyBarSprite.setVisible(false);
		mFriendGradeFrameSprite.setVisible(false);
		mFriendPopulartyBarBackSprite.setVisible(false);
		mFriendPopulartyProgressSprite.setVisible(false);
		mFriendPhotoSprite.setVisible(false);
		mFriendTitleText.setVisible(false);
		mFriendLevelText.setVisible(false);
		mFriendPopulartyText.setVisible(false);
		mFriendPopularty1Text.setVisible(false);
		
		mProfileButtonSprite.setVisible(true);
		registerTouchArea(mProfileButtonSprite);
		mStatusBarSprite.setVisible(true);
		mStatusBarBackSprite.setVisible(true);
		mTitleText.setVisible(true);
		mCoinText.setVisible(true);
		mCashText.setVisible(true);
		mLevelText.setVisible(true);
		mSatisfactionText.setVisible(true);
		mVisitorCountText.setVisible(true);
		
		mExperienceProgressSprite.setVisible(true);
		
		mCookLicenseSprite.setVisible(true);
		
		removeSocialButtonSprite();
		mMainButtonSprite.setVisible(true);
		registerTouchArea(mMainButtonSprite);
		registerTouchArea(mStatusBarCandySprite);
		registerTouchArea(mStatusBarCoinSprite);
	}
	
	/**
	 * Created without a Looper argument, so messages run on the looper of the thread that
	 * constructs the HUD.
	 */
	final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch(msg.what){
        		case MSG_WHAT_OPEN_PROFILE_POPUP:
        			mMainActivity.openProfilePopup();
        			removeSocialButtonSprite();
        			removeMainButtonSprite();
        			break;
        		// If the left bar is open, it closes. Otherwise the right bar is closed first and
        		// the left one animates in, so at most one bar is open at a time.
        		case MSG_WHAT_OPEN_LEFTBAR_SPRITE:
        			if(mLeftBarSprite.isVisible())
            			removeSocialButtonSprite();
        			else
        			{
        				if(mRightBarSprite.isVisible())
        					removeMainButtonSprite();
        				leftBarAnimation();
        			}
        			break;
        		// Mirror of the left case for the right bar.
        		case MSG_WHAT_OPEN_RIGHTBAR_SPRITE:
        			if(mRightBarSprite.isVisible())
        				removeMainButtonSprite();
        			else
        			{
        				if(mLeftBarSprite.isVisible())
        					removeSocialButtonSprite();
        				rightBarAnimation();
        			}
        			break;
        	}
        }
	};
	
	private void getGmContext(){
		GoldenMenuApiRequest apiRequest = new GoldenMenuApiRequest();
		try {
			HttpRequestBase httpRequestBase = apiRequest.getRequestForGetGmContext(3);
			apiRequest.httpRequest(httpRequestBase);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs when leaving a visit. It reads today's tip count from the player's own hall and the tip
	 * body from the current hall. Only when the current hall holds a tip position does it send the
	 * tip, clear the position and, if a device id exists, push a tip notice to that restaurant.
	 * Push failures are printed and do not stop the leave.
	 */
	public void saveTip() {
		
		int tipCount = mMainActivity.getMyHall().getDailyTipCount();
		String tipPosition = mMainActivity.getCurrentHall().getTipBody();
		int restaurantId	 = mMainActivity.getCurrentHall().getRestaurantInfo().restaurant_id;
		String regId = mMainActivity.getDeviceId(restaurantId);
		
		if (!mMainActivity.getCurrentHall().getTipPosition().equals("")) {
			mMainActivity.getCurrentHall().RequestForPutTip(mMainActivity.getVisitedRestaurantId(), tipCount, tipPosition);
			mMainActivity.getCurrentHall().deleteTipPosition();
			if (regId != null) {
				try {
					GoldenMenuPushSender.sendPush(regId, "tip", "", "" + restaurantId, mMainActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 지불할 수 있는지를 검사한다.
	 * @param pConsumedCoinOrCash 아이템가격
	 * @param coinOrCash 0 이면 Cash 1이면 Coin
	 * @return 지불할 수 있으면 true
	 */
	public boolean checkSolvency(int pConsumedCoinOrCash, int coinOrCash){
		// A coinOrCash value other than 0 or 1 returns false without a sound. An equal balance
		// passes: cash 10 against a price of 10 is solvent.
		boolean success = false;
		if(coinOrCash == 0){
			int cash = getCash();
			if(cash < pConsumedCoinOrCash)
				mMainActivity.playSound(SoundType.IILSmallSound);
			else
				success = true;
		}else if(coinOrCash == 1){
			int coin = getCoin();
			if(coin < pConsumedCoinOrCash)
				mMainActivity.playSound(SoundType.IILSmallSound);
			else
				success = true;
		}
		return success;
	}
	
	/**
	 * Charges an interior item's price in the currency its cash_or_coin selects and then grants
	 * its experience. If the balance would go negative, it returns with nothing charged and no
	 * experience given. With coin 500 and price 120, coin becomes 380 and experience_interior is
	 * added. A currency value other than 0 or 1 charges nothing but still grants experience.
	 */
	public void caculation(int itemType, String itemName) {
		int balance = 0;
		InteriorInfo interiorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, itemType, itemName);

		int exp = interiorInfo.experience_interior;
		int currentExpirence = getExperience();
		
		int cash = getCash();
		int coin = getCoin();
		// cash_or_coin: 0 = cash, 1 = coin
		if(interiorInfo.cash_or_coin == 0)
		{
			balance = cash - interiorInfo.price;
			if(balance < 0)
				return;
			else
				setCash(balance);
		}else if(interiorInfo.cash_or_coin == 1){
			balance = coin - interiorInfo.price;
			if(balance < 0)
				return;
			else
				setCoin(balance);
		}
		// SetPoint_BuyItem is passed on to the mission manager together with the interior info.
		setExperience(currentExpirence + exp, MissionManager.SetPoint_BuyItem, interiorInfo);
	}
	
	/**
	 * Registered through the update thread, the thread that runs entity modifiers. The bar slides
	 * from y 400 to 156 in 0.3 s with a back-out ease. As it starts, the three buttons are made
	 * visible and touchable and slide from y 400 to 174, 249 and 323, so after opening the
	 * snapshot button sits at 174 and the community button at 249.
	 */
	private void leftBarAnimation(){
		mMainActivity.runOnUpdateThread(new Runnable(){
			@Override
			public void run() {

				mLeftBarSprite.registerEntityModifier(new MoveModifier(0.3f, 38, 38, 400, 156, new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					mLeftBarSprite.setVisible(true);
					mSnapShotSprite.setVisible(true);
					registerTouchArea(mSnapShotSprite);
					mCommunityButtonSprite.setVisible(true);
					registerTouchArea(mCommunityButtonSprite);
					mInfoButtonSprite.setVisible(true);
					registerTouchArea(mInfoButtonSprite);
					
					mSnapShotSprite.registerEntityModifier(new MoveModifier(0.3f, 24, 24, 400, 174, EaseBackOut.getInstance()));
					mCommunityButtonSprite.registerEntityModifier(new MoveModifier(0.3f, 24, 24, 400, 249, EaseBackOut.getInstance()));
					mInfoButtonSprite.registerEntityModifier(new MoveModifier(0.3f, 24, 24, 400, 323, EaseBackOut.getInstance()));
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				}
				}, EaseBackOut.getInstance()));
			}
		});
	}
	
	/**
	 * Same scheme for the right bar, sliding from y 398 to 10. Its five buttons rise from 398 to
	 * 24, 99, 174, 249 and 324 in that order.
	 */
	private void rightBarAnimation(){
		mMainActivity.runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				mRightBarSprite.registerEntityModifier(new MoveModifier(0.3f, 733, 733, 398, 10, new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					mRightBarSprite.setVisible(true);
					mNewsButtonSprite.setVisible(true);
					registerTouchArea(mNewsButtonSprite);
					mMessageButtonSprite.setVisible(true);
					registerTouchArea(mMessageButtonSprite);
					mShopButtonSprite.setVisible(true);
					registerTouchArea(mShopButtonSprite);
					mGiftButtonSprite.setVisible(true);
					registerTouchArea(mGiftButtonSprite);
					mSettingButtonSprite.setVisible(true);
					registerTouchArea(mSettingButtonSprite);
					
					mNewsButtonSprite.registerEntityModifier(new MoveModifier(0.3f, 720, 720, 398, 24, EaseBackOut.getInstance()));
					mMessageButtonSprite.registerEntityModifier(new MoveModifier(0.3f, 720, 720, 398, 99, EaseBackOut.getInstance()));
					mShopButtonSprite.registerEntityModifier(new MoveModifier(0.3f, 720, 720, 398, 174, EaseBackOut.getInstance()));
					mGiftButtonSprite.registerEntityModifier(new MoveModifier(0.3f, 720, 720, 398, 249, EaseBackOut.getInstance()));
					mSettingButtonSprite.registerEntityModifier(new MoveModifier(0.3f, 720, 720, 398, 324, EaseBackOut.getInstance()));
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				}
				}, EaseBackOut.getInstance()));
			}
		
		});
	}
	
	/**
	 * Picks a frame by master count: under 10 is frame 0, under 20 is 1, under 35 is 2, under the
	 * type's food total is 3, and otherwise 4. A count of 25 gives 2, 40 of 60 gives 3 and 60 of
	 * 60 gives 4. If the total is 35 or less, any count of 35 or more gives 4.
	 */
	public void checkCookLicense(){
		mCookLicenseSprite.setVisible(true);
		
		if(getCookMasterCount()<10)
			mCookLicenseSprite.setCurrentTileIndex(0);
		else if(getCookMasterCount()<20)
			mCookLicenseSprite.setCurrentTileIndex(1);
		else if(getCookMasterCount()<35)
			mCookLicenseSprite.setCurrentTileIndex(2);
		else if(getCookMasterCount()<getTotalCookCountByRestaurantType())
			mCookLicenseSprite.setCurrentTileIndex(3);
		else if(getCookMasterCount() >= getTotalCookCountByRestaurantType())
			mCookLicenseSprite.setCurrentTileIndex(4);
	}
		
	/**
	 * Parses a comma list of name,count pairs into both achievement maps. A null string does
	 * nothing, and a non-numeric count makes Integer.parseInt throw NumberFormatException.
	 */
	public void getCookAchievementCount(String achievementCount) {
		if(achievementCount != null){
			int totalCount = 0;
			// A leading comma is dropped. String.split already drops trailing empty strings, so
			// a,3, yields two tokens.
			if(achievementCount.length() > 0 && achievementCount.substring(0,1).equals(","))
			{
				achievementCount = achievementCount.substring(1);
			}
			
			String[] strSplit = achievementCount.split("[,]");
			
			// Only an even, non-zero token count is parsed; otherwise nothing is stored.
			if(strSplit.length > 0 && strSplit.length%2 == 0)
			{		
				for(int i = 0; i < strSplit.length; i+=2){
					
					mCookAchievementMap.put(strSplit[i], Integer.parseInt(strSplit[i+1]));
					
					totalCount = 0;
					// Thresholds are cumulative. With per-level counts of 5, 10, 15 and 20 the
					// sums are 5, 15, 30 and 50, so a count of 12 is level 2 and 50 or more is
					// level 4. Each pair reaching level 4 adds one to the master count, which is
					// never reset here, including for a name seen again or a repeated call.
					for(int j = 1; j <= 4; j++){
						totalCount += FoodLevel.getFoodCompleteCountAtLevel(j);
						
						if(Integer.parseInt(strSplit[i+1]) < totalCount){
							mCookAchievementLevelMap.put(strSplit[i], j);
							break;
						}else if(j == 4 && Integer.parseInt(strSplit[i+1]) >= totalCount){				
							mCookAchievementLevelMap.put(strSplit[i], 4);
							setCookMasterCount(getCookMasterCount()+1);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The null check lets this run before onLoadScene has created the badge.
	 */
	public void showNewMissionIcon() {
		if (mNewMissionSprite != null && !mNewMissionSprite.isVisible()) {
			mNewMissionSprite.setVisible(true);
		}
	}
	
	public void hideNewMissionIcon() {
		if(mNewMissionSprite != null && mNewMissionSprite.isVisible()) {
			mNewMissionSprite.setVisible(false);
		}
	}
}
