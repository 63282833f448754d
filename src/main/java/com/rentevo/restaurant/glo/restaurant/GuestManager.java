/*
 * Runs the guest side of the restaurant hall: it builds a pool of NPC sprite slots from the local
 * character list, lets guests in through the door on one timer and serves waiting guests from the
 * kitchen on a second timer. Slot i is one entry at index i in each of the parallel sprite lists:
 * a walking sprite carrying three emotion icons as children, plus a standing sprite. It matches
 * the Guest built with index i in setupGuests. The expected order is construction (textures and
 * first slots), setupGuests with a hall, startBusiness, then stopBusiness, which hides everything
 * and detaches the sprites from the hall. Guests move between an outdoor queue and a
 * waiting-for-food queue through the Guest.IGuestListener callbacks, and chairs are handed out by
 * reserveSeat and returned when a guest finishes eating or gives up waiting.
 */
package com.rentevo.restaurant.glo.restaurant;

import android.util.Log;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.localdb.CharacterInfo;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.sprites.ChairSprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.ExternalStorageFileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Guests report their progress through the listener methods below; each one moves the guest to its
 * next step or hands back its chair.
 */
public class GuestManager implements Guest.IGuestListener {

    /**
     * A character whose name equals this value gets the critic's icons in growGuests, and its
     * Guest is created as a critic in setupGuests, which the entry task then holds back.
     */
    private static final String CriticName = "0120";
    private static final String TAG = "GuestManager";
    private Hall mHall;
    private MainActivity mMainActivity;
    /**
     * Keyed by character name: one 512x512 atlas per NPC character for its walking sheet; every
     * slot that uses the same character looks up that same atlas.
     */
    private HashMap<String, BitmapTextureAtlas> mAnimatedNpcTextureAtlasMap = new HashMap<String, BitmapTextureAtlas>();
    /**
     * Same keying for the 256x128 atlases that hold each character's standing sheet.
     */
    private HashMap<String, BitmapTextureAtlas> mStandingNpcTextureAtlasMap = new HashMap<String, BitmapTextureAtlas>();
    private BitmapTextureAtlas mHurryUpEmotionTextureAtlas; // 이모션
    private BitmapTextureAtlas mGoodEmotionTextureAtlas; // 이모션
    private ArrayList<TiledTextureRegion> mAnimatedNpcTextureRegions = new ArrayList<TiledTextureRegion>();
    private ArrayList<TiledTextureRegion> mStandingNpcTextureRegions = new ArrayList<TiledTextureRegion>();
    private ArrayList<TextureRegion> mHurryUpEmotionTextureRegions = new ArrayList<TextureRegion>();
    private ArrayList<TextureRegion> mGoodEmotionTextureRegions = new ArrayList<TextureRegion>();
    private ArrayList<TextureRegion> mBadEmotionTextureRegions = new ArrayList<TextureRegion>();

    private BitmapTextureAtlas mBadEmotionTextureAtlas; // 이모션
    private BitmapTextureAtlas mCriticGoodEmotionTextureAtlas; // 평론가
    private BitmapTextureAtlas mCriticBadEmotionTextureAtlas; // 평론가
    /**
     * growGuests appends exactly one entry per slot to each of the five sprite lists, so index i
     * in any of them belongs to the same slot and to the Guest created with index i.
     */
    private ArrayList<AnimatedSprite> mAnimatedNpcSprites = new ArrayList<AnimatedSprite>();
    private ArrayList<AnimatedSprite> mStandingNpcSprites = new ArrayList<AnimatedSprite>();
    private ArrayList<Sprite> mHurryUpEmotionSprites = new ArrayList<Sprite>();
    private ArrayList<Sprite> mGoodEmotionSprites = new ArrayList<Sprite>();
    private ArrayList<Sprite> mBadEmotionSprites = new ArrayList<Sprite>();
    private ArrayList<Guest> mGuests = new ArrayList<Guest>();
    /**
     * Character for slot i is entry i modulo this list's size; the list is refreshed only when
     * growGuests actually grows, and setupGuests reads it again so each guest gets the same
     * character as its sprites.
     */
    private ArrayList<CharacterInfo> characterInfos = new ArrayList<CharacterInfo>();
    /**
     * Number of slots built so far; growGuests only ever raises it.
     */
    private int mMaxGuestCount = 0;
    /**
     * Guests outside, in the order they will be tried at the door; onLeaved and the entry task
     * lock the queue itself before touching it.
     */
    private Queue<Guest> mOutDoorGuests = new LinkedList<Guest>();
    /**
     * Guests waiting for food, served head first by the bring-food task; both users hold this
     * object's monitor.
     */
    private Queue<Guest> mWaitingFoodGuests = new LinkedList<Guest>();
    private SeatManager mSeatManager;
    private int mSeatCount;
    /**
     * Raised once per entry-timer tick outside visit mode; a critic may enter only once it reaches
     * 100, and setupGuests does not reset it.
     */
    private int mEnteredGuestTotalCount = 0;
    private int mInDoorGuestCount;

    private int mAccumulatedInDoorGuestCount; // 누적 입장객

    /**
     * Reset by setupGuests and raised once for each guest.enter() call made by the entry task.
     */
    private int mGuestCountInHall; // 입장한 손님의 수

    private boolean mInBusiness = false;
    /**
     * Set by startBusiness and cleared by stopBusiness, together with mInBusiness.
     */
    public boolean isStartBusinessNow = false;

    /**
     * Runs the bring-food task; stopBusiness replaces it with a fresh Timer because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer mBringFoodTimer = new Timer();
    /**
     * Runs the entry task; startEnterNpc builds a new one on every call.
     */
    private Timer mPutGuestTimer = null;
    private TimerTask putGuestTimerTask = null;
    private TimerTask bringFoodTimerTask = null;

    public GuestManager(MainActivity pMainActivity) {
        mMainActivity = pMainActivity;
        // Textures and the first set of slots are built here, so the slot getters below work
        // before any hall is set up.
        loadResources();
    }

    /**
     * pGuestIndex is a slot index; at least pGuestIndex + 1 slots must exist or ArrayList.get
     * throws.
     */
    public AnimatedSprite getAnimatedNpcSprite(int pGuestIndex) {
        return this.mAnimatedNpcSprites.get(pGuestIndex);
    }

    public AnimatedSprite getStandingNpcSprite(int pGuestIndex) {
        return this.mStandingNpcSprites.get(pGuestIndex);
    }

    public Sprite getHurryUpEmotionSprite(int pGuestIndex) {
        return this.mHurryUpEmotionSprites.get(pGuestIndex);
    }

    public Sprite getGoodEmotionSprite(int pGuestIndex) {
        return this.mGoodEmotionSprites.get(pGuestIndex);
    }

    public Sprite getBadEmotionSprite(int pGuestIndex) {
        return this.mBadEmotionSprites.get(pGuestIndex);
    }

    public boolean isInBusiness() {
        return mInBusiness;
    }

    public void onPauseGame() {
    }

    public void onResumeGame() {
    }

    @Override
    public synchronized void onWaitingForFood(Guest pGuest) {
        // Synchronized on this object, the same monitor the bring-food task holds, so the queue
        // does not change while a tick is working on its head.
        mWaitingFoodGuests.add(pGuest);
    }

    @Override
    public void onEatingEnded(Guest pGuest) {

        // Tells the hall's seat manager which table was used, then returns the chair to the pool
        // reserveSeat draws from and clears it on the guest.
        mHall.getSeatManager().onEatingEnded(pGuest.getTableColumn(), pGuest.getTableRow());
        // release seat
        mSeatManager.releaseSeat(pGuest.getReservedChair());

        pGuest.setReservedChair(null);
    }

    public void onWaitingEnded(Guest pGuest) {

        // Called by the bring-food task once a guest has waited more than 10 seconds with no food;
        // the guest leaves and its chair goes back to the seat manager.
        pGuest.goOut();

        // release seat
        mSeatManager.releaseSeat(pGuest.getReservedChair());
        pGuest.setReservedChair(null);
    }

    @Override
    public void onOrderCompleted(Guest pGuest, boolean pCompleted) {
        // A completed order sends the guest beside its seat to wait for food; otherwise the guest
        // leaves without eating.
        if (pCompleted) {
            pGuest.goToBesideSeat();
        } else {
            pGuest.goOutNotEating();
        }
    }

    @Override
    public void onLeaved(Guest pGuest) {
        // Locks the same queue the entry task polls; a guest that leaves goes back to the tail and
        // can be let in again on a later tick.
        synchronized (mOutDoorGuests) {
            mOutDoorGuests.add(pGuest);

            --mInDoorGuestCount;

        }
    }

    public void loadResources() {
        // Each listed character gets its own walking and standing atlas, keyed by name so
        // growGuests can find them for every slot that uses that character.
        ArrayList<CharacterInfo> npcList = CharacterInfo
                .getArrayFromLocalDB(mMainActivity, 2);
        for (int i = 0; i < npcList.size(); ++i) {
            CharacterInfo characterInfo = npcList.get(i);
            BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(512, 512,
                    TextureOptions.DEFAULT);
            mMainActivity.getEngine().getTextureManager()
                    .loadTexture(textureAtlas);
            mAnimatedNpcTextureAtlasMap.put(characterInfo.name, textureAtlas);

            textureAtlas = new BitmapTextureAtlas(256, 128,
                    TextureOptions.DEFAULT);
            mMainActivity.getEngine().getTextureManager()
                    .loadTexture(textureAtlas);
            mStandingNpcTextureAtlasMap.put(characterInfo.name, textureAtlas);
        }
        // The emotion atlases are shared by all slots, and every icon region is created at the
        // atlas origin.
        mHurryUpEmotionTextureAtlas = new BitmapTextureAtlas(64, 64,
                TextureOptions.DEFAULT);
        mMainActivity.getEngine().getTextureManager()
                .loadTexture(mHurryUpEmotionTextureAtlas);

        mGoodEmotionTextureAtlas = new BitmapTextureAtlas(64, 64,
                TextureOptions.DEFAULT);
        mMainActivity.getEngine().getTextureManager()
                .loadTexture(mGoodEmotionTextureAtlas);

        mBadEmotionTextureAtlas = new BitmapTextureAtlas(64, 64,
                TextureOptions.DEFAULT);
        mMainActivity.getEngine().getTextureManager()
                .loadTexture(mBadEmotionTextureAtlas);

        // 평론가 이모션
        mCriticGoodEmotionTextureAtlas = new BitmapTextureAtlas(128, 128,
                TextureOptions.DEFAULT);
        mMainActivity.getEngine().getTextureManager()
                .loadTexture(mCriticGoodEmotionTextureAtlas);

        // 평론가 이모션
        mCriticBadEmotionTextureAtlas = new BitmapTextureAtlas(64, 64,
                TextureOptions.DEFAULT);
        mMainActivity.getEngine().getTextureManager()
                .loadTexture(mCriticBadEmotionTextureAtlas);

        // Runs last because growGuests looks up the atlases filled above; starting from zero
        // slots, it builds one slot per listed character, in list order.
        growGuests(npcList.size());
    }

    public void unloadResources() {

        // Clearing the flag first makes any entry or food work still pending return without
        // acting.
        mInBusiness = false;

        // cancel stops further runs of the scheduled tasks, and purge removes cancelled tasks from
        // the timer's queue.
        if (mBringFoodTimer != null) {
            mBringFoodTimer.purge();
            mBringFoodTimer.cancel();
            mBringFoodTimer = null;
        }

        if (mPutGuestTimer != null) {
            mPutGuestTimer.purge();
            mPutGuestTimer.cancel();
            mPutGuestTimer = null;
        }
    }

    /**
     * Adds slots from mMaxGuestCount up to pMaxGuestCount - 1 and does nothing when the request is
     * not larger; for example with 5 slots, 5 characters and a request for 8, slots 5, 6 and 7 get
     * characters 0, 1 and 2.
     */
    public void growGuests(int pMaxGuestCount) {

        if (mMaxGuestCount < pMaxGuestCount) {

            characterInfos = CharacterInfo.getArrayFromLocalDB(mMainActivity,
                    2);

            for (int i = mMaxGuestCount; i < pMaxGuestCount; ++i) {
                CharacterInfo characterInfo = characterInfos.get(i
                        % characterInfos.size());

                // 걷는 sprite 설정
                ExternalStorageFileBitmapTextureAtlasSource textureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(
                        mMainActivity, Hall.mFilePaths[characterInfo.kind][characterInfo.type]
                                + "/" + "Ch_" + characterInfo.name
                                + "_2.png");
                // The walking sheet is cut into 8 columns by 4 rows of tiles, placed at the origin
                // of the character's atlas.
                TiledTextureRegion tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
                        .createTiledFromSource(
                                mAnimatedNpcTextureAtlasMap
                                        .get(characterInfo.name),
                                textureAtlasSource, 0, 0, 8, 4);
                mAnimatedNpcTextureRegions.add(tiledTextureRegion);
                // Sprites start hidden at (0,0); attachToHall adds them to the hall's scene.
                AnimatedSprite animatedNpcSprite = new AnimatedSprite(0, 0,
                        tiledTextureRegion);
                animatedNpcSprite.setVisible(false);
                mAnimatedNpcSprites.add(animatedNpcSprite);

                // 서있는 sprite 설정
                textureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(
                        mMainActivity,
                        Hall.mFilePaths[characterInfo.kind][characterInfo.type]
                                + "/" + "Ch_" + characterInfo.name
                                + "_1.png");
                // The standing sheet is a single row of 4 tiles.
                tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory
                        .createTiledFromSource(
                                mStandingNpcTextureAtlasMap
                                        .get(characterInfo.name),
                                textureAtlasSource, 0, 0, 4, 1);
                mStandingNpcTextureRegions.add(tiledTextureRegion);
                AnimatedSprite standingNpcSprite = new AnimatedSprite(0, 0,
                        tiledTextureRegion);
                standingNpcSprite.setVisible(false);
                mStandingNpcSprites.add(standingNpcSprite);

                // 말풍선 sprite설정
                BitmapTextureAtlasTextureRegionFactory
                        .setAssetBasePath("gfx/ui/NPC_emotion/");

                // 잠시만 기다리십시오 아이콘.
                TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory
                        .createFromAsset(mHurryUpEmotionTextureAtlas,
                                mMainActivity, "hurryupicon_50%.png",
                                0, 0);
                mHurryUpEmotionTextureRegions.add(textureRegion);
                Sprite sprite = new Sprite(0, 0, textureRegion);
                // Icons are children of the walking sprite, so they move with it; x = (sprite
                // width - 64) / 2 centres a 64-wide icon and the negative y puts it above the
                // sprite, e.g. a 96-wide sprite gives x 16.
                sprite.setPosition(
                        (animatedNpcSprite.getWidth() - 64) / 2,
                        -45);
                sprite.setVisible(false);
                animatedNpcSprite.attachChild(sprite);
                mHurryUpEmotionSprites.add(sprite);

                // 행복 or 불만족 아이콘.
                if (characterInfo.name.equals(CriticName)) {
                    textureRegion = BitmapTextureAtlasTextureRegionFactory
                            .createFromAsset(mCriticGoodEmotionTextureAtlas,
                                    mMainActivity, "critic_goodicon.png", 0, 0);
                    mGoodEmotionTextureRegions.add(textureRegion);
                    sprite = new Sprite(0, 0, textureRegion);
                    sprite.setPosition(
                            (animatedNpcSprite.getWidth() - 128) / 2,
                            -100);
                    sprite.setVisible(false);
                    animatedNpcSprite.attachChild(sprite);
                    mGoodEmotionSprites.add(sprite);

                    textureRegion = BitmapTextureAtlasTextureRegionFactory
                            .createFromAsset(mCriticBadEmotionTextureAtlas,
                                    mMainActivity, "critic_badicon.png", 0, 0);
                    mBadEmotionTextureRegions.add(textureRegion);
                    sprite = new Sprite(0, 0, textureRegion);
                    sprite.setPosition(
                            (animatedNpcSprite.getWidth() - 64) / 2,
                            -45);
                    sprite.setVisible(false);
                    animatedNpcSprite.attachChild(sprite);
                    mBadEmotionSprites.add(sprite);
                } else {
                    // Other characters get the regular good and bad icons, laid out like the
                    // hurry-up icon.
                    textureRegion = BitmapTextureAtlasTextureRegionFactory
                            .createFromAsset(mGoodEmotionTextureAtlas,
                                    mMainActivity, "goodicon_50%.png",
                                    0, 0);
                    mGoodEmotionTextureRegions.add(textureRegion);
                    sprite = new Sprite(0, 0, textureRegion);
                    sprite.setPosition(
                            (animatedNpcSprite.getWidth() - 64) / 2,
                            -45);
                    sprite.setVisible(false);
                    animatedNpcSprite.attachChild(sprite);
                    mGoodEmotionSprites.add(sprite);

                    textureRegion = BitmapTextureAtlasTextureRegionFactory
                            .createFromAsset(mBadEmotionTextureAtlas,
                                    mMainActivity, "badicon_50%.png",
                                    0, 0);
                    mBadEmotionTextureRegions.add(textureRegion);
                    sprite = new Sprite(0, 0, textureRegion);
                    sprite.setPosition(
                            (animatedNpcSprite.getWidth() - 64) / 2,
                            -45);
                    sprite.setVisible(false);
                    animatedNpcSprite.attachChild(sprite);
                    mBadEmotionSprites.add(sprite);
                }
                // Re-orders the three icon children by z-index now that all are attached.
                animatedNpcSprite.sortChildren();
            }

            // Set only after every new slot is complete, so loops that run to mMaxGuestCount find
            // all five list entries.
            mMaxGuestCount = pMaxGuestCount;
        }
    }

    private void shrinkGuests(int pMaxGuestCount) {
        if (mMaxGuestCount > pMaxGuestCount) {
            for (int i = pMaxGuestCount - 1; i >= mMaxGuestCount; --i) {
            }
            // Only lowers the recorded slot count; the sprite lists keep their entries.
            mMaxGuestCount = pMaxGuestCount;
        }
    }

    /**
     * Stores the hall and adds both sprites of every built slot to its scene; sprites that already
     * have a parent are skipped, so a repeated setup does not attach them twice.
     */
    private void attachToHall(Hall pHall) {
        mHall = pHall;
        for (int i = 0; i < mMaxGuestCount; ++i) {
            Log.d(TAG, "guest : " + i);
            AnimatedSprite guest = mAnimatedNpcSprites.get(i);
            if (guest != null) {
                if (guest.hasParent() == false) {
                    mHall.getScene().attachChild(guest);
                }
            }

            guest = mStandingNpcSprites.get(i);
            if (guest != null) {
                if (guest.hasParent() == false) {
                    mHall.getScene().attachChild(guest);
                }
            }
        }
    }

    /**
     * Posts the detach work to the engine's update thread and blocks until that work sets mHall to
     * null; wait(100) releases this object's monitor while polling, so onWaitingForFood and the
     * bring-food task are not held up. The loop only ends after the posted Runnable has run, so
     * this must not be called from the update thread itself.
     */
    private synchronized void detachFromHall() {
        if (mHall != null) {
            mMainActivity.runOnUpdateThread(new Runnable() {

                @Override
                public void run() {

                    // Every slot is hidden and removed from the scene; clearing mHall last is what
                    // lets the waiting caller return.
                    for (int i = 0; i < mMaxGuestCount; ++i) {
                        AnimatedSprite guest = mAnimatedNpcSprites.get(i);
                        guest.setVisible(false);
                        mHall.getScene().detachChild(guest);

                        guest = mStandingNpcSprites.get(i);
                        guest.setVisible(false);
                        mHall.getScene().detachChild(guest);
                    }
                    mHall = null;
                }
            });

            // 업데이트 스레드에서 분리가 끝날 때까지 대기
            while (mHall != null) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prepares a session in pHall: takes its seat manager, resets the per-session counters, makes
     * sure guestCount slots exist and are in the scene, then creates one Guest per slot and queues
     * all of them outside.
     */
    public void setupGuests(Hall pHall, int guestCount, int doorColumn,
                            int doorRow, int counterColumn, int counterRow) {
        mSeatManager = pHall.getSeatManager();
        mSeatCount = mSeatManager.getSeatCount();

        mInDoorGuestCount = 0;
        mAccumulatedInDoorGuestCount = 0;
        mGuestCountInHall = 0;

        // Must come before attachToHall and the Guest loop, which index slots 0 to guestCount - 1.
        growGuests(guestCount);

        attachToHall(pHall);

        // Drops guests from an earlier setup; the outdoor queue itself is emptied by stopBusiness
        // through clearGuests.
        mGuests.clear();

        for (int i = 0; i < guestCount; ++i) {
            Guest guest = null;

            // Same index-modulo choice as growGuests, so guest i and slot i share a character.
            CharacterInfo characterInfo = null;
            if (characterInfos != null)
                characterInfo = characterInfos.get(i % characterInfos.size());
            if (characterInfo != null) {
                if (characterInfo.name.equals(CriticName)) {
                    guest = new Guest(i, mMainActivity, this, mHall, true);
                } else {
                    guest = new Guest(i, mMainActivity, this, mHall, false);
                }
            }

            mGuests.add(guest);
        }
        // Every guest starts outside in index order; the entry task takes them from the head.
        for (int i = 0; i < guestCount; ++i) {
            mOutDoorGuests.add(mGuests.get(i));
        }
    }

    /**
     * Empties both queues and resets Guest's shared path map before detaching the sprites;
     * detachFromHall blocks until the update thread has finished.
     */
    private void clearGuests() {
        mOutDoorGuests.clear();
        mWaitingFoodGuests.clear();
        Guest.resetPathMap();
        detachFromHall();
    }

    private void hideGuests() {
        for (int i = 0; i < mGuests.size(); ++i) {
            Guest guest = mGuests.get(i);
            guest.disappear();
        }
    }

    /**
     * Index i of mGuests matches slot i, so the three icons of each current guest are hidden;
     * slots beyond mGuests.size() keep their state.
     */
    private void hideEmotionIcons() {
        for (int i = 0; i < mGuests.size(); ++i) {
            mHurryUpEmotionSprites.get(i).setVisible(false);
            mGoodEmotionSprites.get(i).setVisible(false);
            mBadEmotionSprites.get(i).setVisible(false);

        }
    }

    /**
     * Does nothing while already in business, so each session starts the two timers once.
     */
    public void startBusiness() {

        if (!mInBusiness) {

            mInBusiness = true;

            isStartBusinessNow = true;

            startEnterNpc();
            startBringFood();
        }

    }

    public void startEnterNpc() {


        // A new Timer is built on every call because a cancelled java.util.Timer rejects new
        // tasks; any earlier task is cancelled before the new one is scheduled.
        if (mPutGuestTimer != null) {
            mPutGuestTimer.cancel();
            mPutGuestTimer.purge();
            mPutGuestTimer = null;
        }

        if (putGuestTimerTask != null)
            putGuestTimerTask.cancel();

        if (mPutGuestTimer == null)
            mPutGuestTimer = new Timer();


        // Each tick runs on the Timer thread but only posts a Runnable; dequeuing and
        // guest.enter() happen on the engine's update thread, where mInBusiness is checked again
        // because stopBusiness may have run after the post.
        putGuestTimerTask = new TimerTask() {

            @Override
            public void run() {

                if (mInBusiness) {

                    mMainActivity.runOnUpdateThread(new Runnable() {

                        @Override
                        public void run() {

                            if (mInBusiness) {
                                Guest guest, firstguest;
                                // peek and poll both read the head, so firstguest and guest start
                                // out as the same guest.
                                synchronized (mOutDoorGuests) {
                                    firstguest = mOutDoorGuests.peek();
                                    guest = mOutDoorGuests.poll();

                                    if (guest != null) {
                                        // A critic is let in only outside visit mode, and only
                                        // once the counter has reached 100; letting it in resets
                                        // the counter to 0. Otherwise the next queued guest is
                                        // taken in its place, and that guest is not checked for
                                        // being a critic; the critic waits at the end of the queue.
                                        if (guest.isCritic) {

                                            // 평론가는 입장객 100명 이후에만 입장, 아니면 다음 손님으로 넘긴다.
                                            if (!mMainActivity.isVisiting()
                                                    && mEnteredGuestTotalCount >= 100) {
                                                // Example: outside visit mode with the count at 100,
                                                // the critic enters, the count drops to 0 and the
                                                // increment at the end of this tick makes it 1.
                                                mEnteredGuestTotalCount = 0;
                                            } else {
                                                // If the critic was the only guest queued, this poll
                                                // returns null and nobody enters this tick, while
                                                // the critic goes back to the tail.
                                                firstguest = guest;
                                                guest = mOutDoorGuests.poll();
                                                mOutDoorGuests.add(firstguest);
                                            }

                                        }
                                    }
                                }

                                // 문 아래 칸이 입장 가능한 타입이면 입장한다.
                                if (mInBusiness) {

                                    if (guest != null) {

                                        // A door wider than one tile is checked on the column to
                                        // its left, a narrow door on its own column; either way
                                        // the tile one row below must be None, Base, Floor, Wall
                                        // or Door for the guest to enter.
                                        if (mHall.getDoorInfo().range_x > 1) {
                                            if (mHall
                                                    .getOccupierTypeOfFloorTile(
                                                            mHall.getDoorColumn() - 1,
                                                            mHall.getDoorRow() + 1) == Hall.OccupierType.None
                                                    || mHall.getOccupierTypeOfFloorTile(
                                                    mHall.getDoorColumn() - 1,
                                                    mHall.getDoorRow() + 1) == Hall.OccupierType.Base
                                                    || mHall.getOccupierTypeOfFloorTile(
                                                    mHall.getDoorColumn() - 1,
                                                    mHall.getDoorRow() + 1) == Hall.OccupierType.Floor
                                                    || mHall.getOccupierTypeOfFloorTile(
                                                    mHall.getDoorColumn() - 1,
                                                    mHall.getDoorRow() + 1) == Hall.OccupierType.Wall
                                                    || mHall.getOccupierTypeOfFloorTile(
                                                    mHall.getDoorColumn() - 1,
                                                    mHall.getDoorRow() + 1) == Hall.OccupierType.Door) {

                                                guest.enter();
                                                ++mGuestCountInHall;
                                            }
                                        } else {
                                            if (mHall
                                                    .getOccupierTypeOfFloorTile(
                                                            mHall.getDoorColumn(),
                                                            mHall.getDoorRow() + 1) == Hall.OccupierType.None
                                                    || mHall.getOccupierTypeOfFloorTile(
                                                    mHall.getDoorColumn(),
                                                    mHall.getDoorRow() + 1) == Hall.OccupierType.Base
                                                    || mHall.getOccupierTypeOfFloorTile(
                                                    mHall.getDoorColumn(),
                                                    mHall.getDoorRow() + 1) == Hall.OccupierType.Floor
                                                    || mHall.getOccupierTypeOfFloorTile(
                                                    mHall.getDoorColumn(),
                                                    mHall.getDoorRow() + 1) == Hall.OccupierType.Wall
                                                    || mHall.getOccupierTypeOfFloorTile(
                                                    mHall.getDoorColumn(),
                                                    mHall.getDoorRow() + 1) == Hall.OccupierType.Door) {

                                                guest.enter();
                                                ++mGuestCountInHall;
                                            }
                                        }
                                    }
                                }

                                // 입장객 카운팅 Visit Mode 입장은 카운트 하지 않는다.
                                if (!mMainActivity.isVisiting()) {
                                    // Runs on every business tick outside visit mode, even when no
                                    // guest was dequeued or the tile check failed, so the critic's
                                    // threshold of 100 is counted in ticks.
                                    ++mEnteredGuestTotalCount;
                                }
                            }

                        }

                    });
                }
            }
        };

        // Visit Mode의 손님 입장 주기는 2초
        if (mMainActivity.isVisiting()) {
            // Both modes wait 1 second before the first tick.
            mPutGuestTimer.scheduleAtFixedRate(putGuestTimerTask, 1000,
                    2000);

        } else {
            // Satisfaction is taken in tenths by integer division, and 9 is raised to 10 so the
            // top two bands give the same shortest period.
            int satisfaction = mMainActivity.getHUD().getSatisfaction() / 10;
            if (satisfaction == 9)
                satisfaction = 10;

            int extraColumnPairs = (mMainActivity.getMyHall()
                    .getFloorTileColumns() / 2) - 4;
            // Each satisfaction step takes 500 ms off a 7000 ms base and each column pair beyond 8
            // columns adds 100 ms; e.g. satisfaction 95 gives 10 and 12 columns give 2 pairs, so
            // 7000 - 5000 + 200 = 2200 ms. Fewer than 8 columns make the pair count negative and
            // shorten the period.
            int customercycle = 7000 - (satisfaction * 500) + (extraColumnPairs * 100);

            mPutGuestTimer.scheduleAtFixedRate(putGuestTimerTask, 1000,
                    customercycle);
        }
    }

    /**
     * Every 500 ms, after a 500 ms delay, the task looks only at the head of the waiting queue: if
     * the food manager hands out a food, it is brought to that guest and the guest leaves the
     * queue; if not, the guest stays at the head until more than 10 seconds have passed since
     * getWaitingFoodStartTime, then gives up through onWaitingEnded. Guests behind the head wait
     * in either case, so at most two are served per second.
     */
    public void startBringFood() {

        bringFoodTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Holds the same monitor as onWaitingForFood, so peek and the later poll act on
                // the same head guest.
                synchronized (GuestManager.this) {
                if (mInBusiness) {
                    Guest guest = mWaitingFoodGuests.peek();
                    if (guest != null) {
                        Food food = mHall.getFoodManager().orderFood();
                        if (food != null) {
                            mHall.getSeatManager().bringFood(food, guest);
                            mWaitingFoodGuests.poll();
                        } else {
                            if (System.currentTimeMillis()
                                    - guest.getWaitingFoodStartTime() > 10 * 1000) {
                                onWaitingEnded(guest);
                                mWaitingFoodGuests.poll();
                            }
                        }
                    }
                }
                }
            }
        };

        // Needs mBringFoodTimer to be a live timer; stopBusiness swaps in a new Timer after
        // cancelling, so the next startBusiness can schedule here.
        mBringFoodTimer.scheduleAtFixedRate(bringFoodTimerTask, 500, 500);
    }

    /**
     * The flag is cleared first so pending entry work and food ticks stop acting; then sprites and
     * icons are hidden while mGuests still holds this session's guests, both timers are cancelled,
     * and only then are the queues emptied and the sprites detached.
     */
    public void stopBusiness() {

        mInBusiness = false;

        isStartBusinessNow = false;

        hideGuests();

        hideEmotionIcons();

        mBringFoodTimer.cancel();
        mBringFoodTimer.purge();
        mBringFoodTimer = new Timer();

        // The entry timer stays cancelled; startEnterNpc builds a new one for the next session.
        mPutGuestTimer.cancel();
        mPutGuestTimer.purge();

        mWaitingFoodGuests.clear();
        clearGuests();
    }

    /**
     * Needs setupGuests to have set mSeatManager; refuses outside business or when no chair is
     * free. A reserved chair stays on the guest until onEatingEnded or onWaitingEnded hands it
     * back.
     */
    public boolean reserveSeat(Guest pGuest) {
        if (mInBusiness == false) {
            return false;
        }

        ChairSprite chair = mSeatManager.reserveSeat();

        if (chair == null) {
            return false;
        }

        pGuest.setReservedChair(chair);

        return true;
    }

}
