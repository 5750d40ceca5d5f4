/*
 * Base checked exception for ad errors; its text lives in a settable field, so subclasses can
 * replace the message after construction.
 */
package com.elrilor.view.plugplay.errors;

public class AdError extends Exception
{

	private static final long serialVersionUID = -5221998429404202540L;

	private String mMessage;

	private int code;


	public void setMessage(String exceptionMsg)
	{
		this.mMessage = exceptionMsg;
	}
	public void setMessage(int errcode)
	{

	}
	/**
	 * Overridden because the constructors never pass text to Exception, whose own message
	 * therefore stays null.
	 */
	@Override
	public String getMessage()
	{
		return mMessage;
	}

	public AdError(String exceptionMsg)
	{
		setMessage(exceptionMsg);
	}
	public AdError(int errcode)
	{
		setMessage(errcode);
	}

}
