/*
 * Wraps a message string and shows it prefixed with PhantomError.
 */
package com.obleno.utils;

public class PhantomError 
{

	private String msg;

	public PhantomError (String msg)
	{
		this.msg=msg;
	}

	public String toString ()
	{
		return "PhantomError :" + msg;
	}


}
