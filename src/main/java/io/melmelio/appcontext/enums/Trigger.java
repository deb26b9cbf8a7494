/*
 * Pairs START with code 1 and STOP with code 0, each with a verb in `description`. `fromCode`
 * turns a code back into its trigger and returns null for any other integer.
 */
package io.melmelio.appcontext.enums;

public enum Trigger
{
	/******************************************************
	 * Constants
	 *****************************************************/
	START            ( 1 ),
	STOP             ( 0 );
	
	
	/******************************************************
	 * Member variables 
	 *****************************************************/
	public int code;
	public String description;
	
	private String action;
	
	/******************************************************
	 * Constructor
	 *****************************************************/
	Trigger ( int code )
	{
		this.code = code;
	}
	
	/**
	 * The constructor takes only the code, so the strings are assigned here once both constants
	 * exist.
	 */
	static
	{
		START.description    = "starts";
		STOP.description     = "stops";
		
		START.action   = "start";
		STOP.action    = "stop";
	}
	
	/******************************************************
	 * Public methods
	 *****************************************************/
	public static Trigger fromCode ( int code )
	{
		Trigger t = null;
		
		// Any code other than 0 or 1, for example 2, returns null.
		switch ( code )
		{
			case 0 :
				t = Trigger.STOP ;
				break;
			case 1 :
				t = Trigger.START;
				break;
		}
		
		return t;
	}
}
