/*
 * Checked exception for a malformed Range header value, carrying only a message.
 */
package com.zendeto.web.mime;

/** Range请求合法性异常
 * 
 */
public class RangeException extends Exception
{
	/** 异常
	 * 
	 */
	public RangeException(String msg)
	{
		super(msg);
	}

}
