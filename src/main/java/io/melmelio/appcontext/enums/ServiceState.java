/*
 * Maps service lifecycle callback names and start/stop triggers to four stages numbered 1 to 4.
 * The stages fall into two groups: running (stages 1 and 2) and stopped (stages 3 and 4). Both
 * lookup methods return null for any input they don't list, and the group checks compare only
 * `stage`.
 */
package io.melmelio.appcontext.enums;

public enum ServiceState
{
	/******************************************************
	 * Constants
	 *****************************************************/
	CREATED        ( 1 ),
	STARTED        ( 2 ),
	
	STOPPED        ( 3 ),
	DESTROYED      ( 4 );
	
	/******************************************************
	 * Member variables 
	 *****************************************************/
	public int stage;
	
	/******************************************************
	 * Constructor
	 *****************************************************/
	ServiceState ( int stage )
	{
		this.stage = stage;
	}
	
	/******************************************************
	 * Public methods
	 *****************************************************/
	
	public static ServiceState fromCallbackName ( String name )
	{
		ServiceState s = null;
		
		// Switching on a null `name` throws NullPointerException. Any unlisted name leaves `s`
		// null.
		switch ( name )
		{
			case "onCreate" :
				s = ServiceState.CREATED;
				break;
				
			case "onStart"             :
			case "onStartCommand"      :
			case "startServiceCommon"  :
				s = ServiceState.STARTED;
				break;
				
			case "onStop"              :
			case "onStopCommand"       :
			case "stopSelf"            :
			case "stopSelfResult"      :
			case "stopServiceCommon"   :
				s = ServiceState.STOPPED;
				break;
				
			case "onDestroy" :
				s = ServiceState.DESTROYED;
				break;
		}
		
		return s;
	}
	
	public static ServiceState fromTrigger ( Trigger trigger )
	{
		ServiceState s = null;
		
		switch ( trigger )
		{
			case START :
				s = ServiceState.CREATED;
				break;
				
			case STOP :
				s = ServiceState.DESTROYED;
				break;
		}
		
		return s;
	}
	
	public final boolean isRunning ()
	{
		// Only stages 1 and 2 count as running, so STARTED (2) gives true and STOPPED (3) gives
		// false.
		return this.stage <= 2;
	}
	
	public final boolean isSameGroupAs ( final ServiceState o )
	{
		// Two states match when both are running or both are stopped. CREATED and STARTED match,
		// but STARTED (2) and STOPPED (3) don't. A null `o` throws NullPointerException.
		return ( this.stage <= 2 && o.stage <= 2 )
				|| (     this.stage >= 3 && o.stage >= 3 );
	}
}
