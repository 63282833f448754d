/*
 * Moves an entity tile by tile along an A* route over a tile map that a listener describes. walk
 * records the request and asks the path finder for a route. doPath then converts each tile into
 * scene coordinates and drives the walker with a PathModifier. This object listens to that
 * modifier, so its waypoint and path callbacks update the walking state and pass direction, start
 * and finish events to the listener. The listener supplies the map size, the blocked tiles and the
 * tile-to-scene conversion. With a null listener the map has zero size and every tile counts as
 * blocked.
 */
package com.rentevo.restaurant.glo.util;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.path.Direction;
import org.anddev.andengine.util.path.ITiledMap;
import org.anddev.andengine.util.path.Path;
import org.anddev.andengine.util.path.astar.AStarPathFinder;

public class WalkableOnTiles implements IEntityModifier.IEntityModifierListener, PathModifier.IPathModifierListener
{
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "Walkable";

	// ===========================================================
	// Fields
	// ===========================================================

	private AStarPathFinder<WalkableOnTiles> mFinder;

	private IEntity mWalker;
	private PathModifier mMoveModifier;

	private float mSpeed;
	/**
	 * The tile route is kept so that waypoint callbacks can look up the direction of the next
	 * step. It is cleared when the path finishes.
	 */
	private Path mAPath;
	/**
	 * This is the same route in scene coordinates, and it is passed to onWalkStarted.
	 */
	private PathModifier.Path mCurrentPath;

	private boolean mIsWalking;
	private IWalkableOnTilesListener mWalkableListener;

	private int mDepartureRow ;
	private int mDepartureColumn;	
	private int mDestinationRow;
	private int mDestinationColumn;
	/**
	 * Holds the index of the waypoint most recently started.
	 */
	private int mWaypointIndex;

	// ===========================================================
	// Constructors
	// ===========================================================
	public WalkableOnTiles(IEntity pWalker, IWalkableOnTilesListener pWalkableListener)
	{
		this.mWalker = pWalker;		
		this.mWalkableListener = pWalkableListener;

		// This map adapter forwards every query to the listener. Its first argument, the walker,
		// is ignored.
		ITiledMap<WalkableOnTiles> tmap = new ITiledMap<WalkableOnTiles>()
		{
			public int getTileColumns()
			{
				return ( mWalkableListener != null ) ? mWalkableListener.getTileColumns() : 0;
			}

			public int getTileRows()
			{
				return ( mWalkableListener != null ) ? mWalkableListener.getTileRows() : 0;
			}

			public boolean isTileBlocked(WalkableOnTiles pTile, int pToTileColumn, int pToTileRow)
			{
				return ( mWalkableListener != null ) ? mWalkableListener.isTileBlocked(pToTileColumn, pToTileRow) : true;
			}

			public float getStepCost(WalkableOnTiles pTile, int pFromTileColumn, int pFromTileRow, int pToTileColumn, int pToTileRow)
			{
				// Every step costs zero, so no tile is favoured over another by cost.
				return 0;
			}

			public void onTileVisitedByPathFinder(int pTileColumn, int pTileRow)
			{

			}
		};

		// The map is searched to a depth of at most 300 with diagonal moves turned off.
		this.mFinder = new AStarPathFinder<WalkableOnTiles>(tmap, 300, false);
	}

	public IEntity getWalker()
	{
		return this.mWalker;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
	{
	}

	public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) 
	{
	}

	public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex)
	{
		this.mWaypointIndex = pWaypointIndex;

		if (this.mWalkableListener != null)
		{
			// Reports the heading from the waypoint just reached toward the next tile of the
			// stored route.
			this.mWalkableListener.onDirectionChanged(mAPath.getDirectionToNextStep(pWaypointIndex));
		}

	}

	public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, final int pWaypointIndex)
	{
	}

	public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) 
	{
		this.mIsWalking = true;

		if (this.mWalkableListener != null)
		{
			this.mWalkableListener.onWalkStarted(mCurrentPath);
		}
	}

	public void onPathFinished(PathModifier pPathModifier, IEntity pEntity)
	{
		this.mIsWalking = false;
		// Dropping the route here means a later waypoint callback must follow a new doPath.
		this.mAPath = null;

		if ( this.mWalkableListener != null )
			this.mWalkableListener.onWalkFinished();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Finds a path between the two tiles and starts walking it.
	 */
	public Path walk (int pDepartureColumn, int pDepartureRow, int pDestinationColumn, int pDestinationRow, float _speed)
	{

		this.mDepartureColumn = pDepartureColumn;
		this.mDepartureRow    = pDepartureRow;

		this.mDestinationColumn = pDestinationColumn; 
		this.mDestinationRow    = pDestinationRow;
		this.mSpeed             = _speed;		

		if ( this.mWalkableListener != null )
		{
			// The listener hears of the request before the search, even when no route turns out to
			// exist.
			mWalkableListener.onWalkRegistered(pDepartureColumn, pDepartureRow, pDestinationColumn, pDestinationRow, _speed);
		}
		// CAUTION!!! The row and column, be careful Map. 
		mAPath = this.mFinder.findPath(this, 200, mDepartureColumn, mDepartureRow , mDestinationColumn, mDestinationRow );
		// With no route, doPath returns at once, nothing moves, and walk returns null.
		doPath(mAPath, _speed);
		return mAPath;
	}

	public void doPath (Path pAStarPath, float _speed)
	{
		// 길을 찾지 못한 경우.
		if ( pAStarPath == null )
			return;

		mAPath = pAStarPath;

		// The path is sized to the route length, one waypoint per tile.
		mCurrentPath = new PathModifier.Path(mAPath.getLength());

		for (int i = 0; i < mAPath.getLength(); i++)
		{
			// append the points to walk on to that path
			float x = this.mWalkableListener.getSceneXFromTile( mAPath.getTileColumn(i), mAPath.getTileRow(i));
			float y = this.mWalkableListener.getSceneYFromTile( mAPath.getTileColumn(i), mAPath.getTileRow(i));

			mCurrentPath.to(x,y);
		}

		// The duration is the tile count divided by speed, so 10 tiles at speed 5 take 2 seconds.
		// A speed of zero gives an infinite float duration.
		mMoveModifier = new PathModifier( (float) pAStarPath.getLength() / _speed, mCurrentPath, this, this);

		// The walker runs the modifier, which calls back into this object as it moves.
		this.mWalker.registerEntityModifier( mMoveModifier );
	}

	/**
	 * 진행중지 이벤트를 동작시킨다.
	 */
	public void stopWalking() 
	{
		if( mWalker != null && mMoveModifier != null)
		{
			// Removing the modifier stops the movement where it is.
			mWalker.unregisterEntityModifier(mMoveModifier);			
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	public static interface IWalkableOnTilesListener 
	{
		/**
		 * These methods are the events raised during a walk, followed by the map queries that the
		 * path finder and doPath rely on.
		 */
		public void onDirectionChanged(final Direction pDirection);
		public void onWalkStarted(final PathModifier.Path pPath);

		public int   getTileColumns();
		public int   getTileRows();
		public float getSceneXFromTile( int _column, int _row );
		public float getSceneYFromTile( int _column, int _row );
		public int   getTileColumnFromScene( float _x, float _y );
		public int   getTileRowFromScene(float _x, float _y);
		public boolean isTileBlocked( int _column, int _row);

		/**
		 * This method called when initialize walk status.
		 */
		public void onWalkRegistered ( int pDepartureColumn, int pDepartureRow,
				int pDestinationColumn, int pDestinationRow, 
				float _speed );

		/**
		 * This method called when the walk is finished.
		 */
		public void onWalkFinished();
	}
}
