/*
 * Converts byte arrays to and from comma-separated decimal text: {1,-2} becomes "1,-2," and parses
 * back to the same bytes.
 */
package raldero.android.sionsbeat.utils;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

public class ByteString {

	public static byte[] StringToByte(String txt)	{
		StringTokenizer stz = new StringTokenizer(txt, ",");
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		while(stz.hasMoreTokens())	{
			// write keeps only the low 8 bits, so "255" and "-1" both give 0xFF. A non-numeric
			// token throws NumberFormatException.
			bao.write(Integer.parseInt(stz.nextToken()));			
		}
		return bao.toByteArray();
	}
	public static String ByteToString(byte[] data)	{
		StringBuilder sb = new StringBuilder();
		for(byte d : data) sb.append(d).append(",");
		return sb.toString();		
	}
}
