/*
 * Ranks activity-style lifecycle states from 1 (created) to 6 (destroyed), with a rank of 3 or
 * less meaning visible. Each rank has a plain constant and a BYRECENTS twin of the same rank whose
 * `byRecents` is true, plus RESTARTEDBYRECENTS at rank 2. The constructor takes only the rank, so
 * a static block sets the flags once every constant exists. `fromRank` turns a rank and a recents
 * flag back into a constant, while `fromCallbackName` and `fromTrigger` yield only plain
 * constants.
 */
package io.melmelio.appcontext.enums;

public enum State
{
	/******************************************************
	 * Constants
	 *****************************************************/
	CREATED        ( 1 ),
	STARTED        ( 2 ),
	RESUMED        ( 3 ),
	
	PAUSED         ( 4 ),
	STOPPED        ( 5 ),
	DESTROYED      ( 6 ),
	
	/**
	 * Ranks repeat across constants, so a rank alone doesn't identify a constant. Code that needs
	 * one back must also pass the recents flag to `fromRank`.
	 */
	CREATEDBYRECENTS        ( 1 ),
	STARTEDBYRECENTS        ( 2 ),
	RESUMEDBYRECENTS        ( 3 ),
	
	PAUSEDBYRECENTS         ( 4 ),
	STOPPEDBYRECENTS        ( 5 ),
	DESTROYEDBYRECENTS      ( 6 ),
	
	RESTARTEDBYRECENTS      ( 2 );
	
	/******************************************************
	 * Member variables 
	 *****************************************************/
	public int rank;
	/**
	 * This is written only in the static block below, and it is true exactly for the BYRECENTS
	 * constants.
	 */
	public boolean byRecents;
	
	private boolean restorable;
	
	/******************************************************
	 * Constructor
	 *****************************************************/
	State ( int rank )
	{
		this.rank = rank;
	}
	
	/**
	 * This runs after all constants are constructed and before any other code can use `State`.
	 */
	static
	{
		CREATED.byRecents  = false;
		STARTED.byRecents  = false;
		RESUMED.byRecents  = false;
		PAUSED.byRecents   = false;
		STOPPED.byRecents  = false;
		DESTROYED.byRecents  = false;
		CREATEDBYRECENTS.byRecents  = true;
		STARTEDBYRECENTS.byRecents  = true;
		RESUMEDBYRECENTS.byRecents  = true;
		PAUSEDBYRECENTS.byRecents   = true;
		STOPPEDBYRECENTS.byRecents  = true;
		DESTROYEDBYRECENTS.byRecents  = true;
		RESTARTEDBYRECENTS.byRecents  = true;
		
		
		// For every constant, `restorable` is true exactly when its rank is 3 or less, the same
		// test `isVisible` uses.
		CREATED.restorable  = true;
		STARTED.restorable  = true;
		RESUMED.restorable  = true;
		PAUSED.restorable   = false;
		STOPPED.restorable  = false;
		DESTROYED.restorable  = false;
		CREATEDBYRECENTS.restorable  = true;
		STARTEDBYRECENTS.restorable  = true;
		RESUMEDBYRECENTS.restorable  = true;
		PAUSEDBYRECENTS.restorable   = false;
		STOPPEDBYRECENTS.restorable  = false;
		DESTROYEDBYRECENTS.restorable  = false;
		RESTARTEDBYRECENTS.restorable  = true;
	}
	
	/******************************************************
	 * Public methods
	 *****************************************************/
	public final boolean isVisible ()
	{
		// PAUSED (rank 4) is not visible, while RESUMEDBYRECENTS (rank 3) is.
		return this.rank <= 3;
	}
	
	public static State fromCallbackName ( String name )
	{
		State s = null;
		
		// A null `name` throws NullPointerException, and an unlisted name returns null. No
		// BYRECENTS constant comes from here.
		switch ( name )
		{
			case "onCreate" :
				s = State.CREATED;
				break;
				
			case "onStart" :
				s = State.STARTED;
				break;
				
			case "onResume" :
				s = State.RESUMED;
				break;
				
			case "onPause" :
				s = State.PAUSED;
				break;
				
			case "onStop" :
				s = State.STOPPED;
				break;
				
			case "onDestroy" :
				s = State.DESTROYED;
				break;
		}
		
		return s;
	}
	
	public static State fromTrigger ( Trigger trigger )
	{
		State s = null;
		
		// START maps to STARTED here, whereas ServiceState maps it to CREATED. A null `trigger`
		// throws NullPointerException.
		switch ( trigger )
		{
			case START :
				s = State.STARTED;
				break;
				
			case STOP :
				s = State.STOPPED;
				break;
		}
		
		return s;
	}
	
	public static State fromRank ( int rank, boolean fromRecents )
	{
		State s = null;
		
		// A rank outside 1 to 6 returns null. RESTARTEDBYRECENTS is never produced: `fromRank(2,
		// true)` gives STARTEDBYRECENTS.
		switch ( rank )
		{
			case 1 :
				s = fromRecents ? State.CREATEDBYRECENTS : State.CREATED;
				break;
				
			case 2 :
				s = fromRecents ? State.STARTEDBYRECENTS : State.STARTED;
				break;
				
			case 3 :
				s = fromRecents ? State.RESUMEDBYRECENTS : State.RESUMED;
				break;
				
			case 4 :
				s = fromRecents ? State.PAUSEDBYRECENTS : State.PAUSED;
				break;
				
			case 5 :
				s = fromRecents ? State.STOPPEDBYRECENTS : State.STOPPED;
				break;
				
			case 6 :
				s = fromRecents ? State.DESTROYEDBYRECENTS : State.DESTROYED;
				break;
		}
		
		return s;
	}
}
