package com.elrilor.view.plugplay.errors;

/**
 * NativeAdError
 * <p>
 * "This exception is for the set/get of values in Native ads"
 * </p>
 */
public class NativeAdError extends AdError
{

	private static final long serialVersionUID = 1L;

	/**
     * Constructor
     * @param   exceptionMsg  	String
     */
	public NativeAdError(String exceptionMsg)
	{
		super(exceptionMsg);
	}

	/**
	 * Use this method for setting custom message for the exception details
	 *@param exceptionMsg String 
	 *             custom message
	 */
	@Override
	public void setMessage(String exceptionMsg)
	{
	    // This only delegates to AdError, so calling it after construction replaces the
	    // constructor message.
	    super.setMessage(exceptionMsg);
	}
	
	
    /**
     * Use this method for getting custom message of exception
     *@return String of message
     */
    @Override
    public String getMessage()
    {
        return super.getMessage();
    }
}
