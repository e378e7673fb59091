/*
 * Static helpers that check lists and text for emptiness, fill timestamp and random placeholders
 * in URLs, merge lists and convert hh:mm:ss durations to seconds through XmlUtil.getInt.
 */
package com.obleno.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class Util 
{
	public static boolean isNotEmptyArray (ArrayList arrayElement)
	{
		if (arrayElement != null && arrayElement.size() > 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isNotEmptyText (String textElement)
	{
		// Blank means null, empty or whitespace only, so a string of spaces and tabs returns
		// false.
		if (textElement != null && !textElement.equals("") && !textElement.replaceAll("\\s","").equals(""))
		{
			return true;	
		}
		return false;
	}

	public static String replaceSpecialParameters (String url)
	{
		// Tags match case-insensitively in square or curly brackets, so [timestamp] and
		// {Timestamp} both become epoch milliseconds; RANDOM becomes 0 to 99999.
		url = url.replaceAll("(?i:\\[TIMESTAMP\\]|\\{TIMESTAMP\\})", new Date().getTime()+ "");
		// The number is drawn once per call, so every RANDOM tag in one URL gets the same value.
		url = url.replaceAll("(?i:\\[RANDOM\\]|\\{RANDOM\\})", new Random().nextInt(100000) + "");			     
		return url;
	}


	public static ArrayList safeConcat(ArrayList a, ArrayList b)
	{                ArrayList result;
	// A new list is built only when both have items; otherwise the non-empty input itself is
	// returned, and b when neither has items.
	if (isNotEmptyArray(a) && isNotEmptyArray(b))
	{
		result = new ArrayList();
		result.addAll(a);
		result.addAll(b);
		return result;
	}
	else
	{
		if (isNotEmptyArray(a))
			return a;

		return b;
	}

	}
	/**
	 * This function converts an hh:mm:ss format into seconds integer. Returns -1
	 * if format is not correct and 0 for null input.
	 */
	public static int toSeconds (String timeFormatIn)
	{
		int secondValue = 0;
		
		if (timeFormatIn != null)
		{
			String[] durationByParts = timeFormatIn.split(":");
			if (durationByParts.length == 3)
			{
				for (String part : durationByParts)
				{
					// Each part must trim to two characters, so 1:02:03 gives -1, while 01:30:15
					// gives 3600 + 1800 + 15 = 5415.
					if (part.trim().length() != 2)
					{
						return -1;
					}
				}
				
				if (XmlUtil.getInt(durationByParts[1]) <= 59 && XmlUtil.getInt(durationByParts[2]) <= 59 && XmlUtil.getInt(durationByParts[0]) <= 24)
				{
					secondValue = XmlUtil.getInt(durationByParts[0]) * 60 * 60
							+ XmlUtil.getInt(durationByParts[1]) * 60
							+ XmlUtil.getInt(durationByParts[2]);
				}
				else
				{
					return -1;
				}
			}
			
			else
			{
				secondValue = -1;
			}
		}
		
		return secondValue;
	}

}
