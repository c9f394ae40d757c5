package org.cocos2dx.lua.utils;

/**
 * Escapes text as JavaScript's escape() does: ASCII letters, digits and @*_+-./ stay, other chars
 * below 256 become %XX and every other UTF-16 unit %uXXXX, in upper-case hex.
 */
public class EscapeUnescape
{
	private static final String KEEP = "@*_+-./";

	public static String escape(String src)
	{
		StringBuilder out = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++)
		{
			char c = src.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || KEEP.indexOf(c) >= 0)
			{
				out.append(c);
			}
			else if (c < 256)
			{
				out.append(String.format("%%%02X", (int) c));
			}
			else
			{
				out.append(String.format("%%u%04X", (int) c));
			}
		}
		return out.toString();
	}
}
