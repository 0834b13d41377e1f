/*
 * Reversibly masks bytes with the current time. Encrypt adds the decimal digit characters of
 * currentTimeMillis to the data in a repeating cycle and appends that time as 8 little-endian
 * bytes. Decrypt reads those 8 bytes back and subtracts the same digit cycle.
 */
package raldero.android.sionsbeat.utils;

import java.io.ByteArrayOutputStream;

public class TimeEncoder {
	public static byte[] Encrypt(byte[] data)
	{
		System.out.println("ENC : "+data.length);
		 long time = System.currentTimeMillis();
		 char[] charCode = Long.toString(time).toCharArray();

		 int ci = 0;
		 for(int i = 0;i<data.length;i++)
		 {
				// Changes the caller's array in place. For example, byte 10 plus digit '1' (49)
				// gives 59, and sums wrap within a byte.
				data[i] = (byte)(data[i] + charCode[ci++]);
				if(ci== charCode.length)ci = 0;
		 }
		 ByteArrayOutputStream bao = new ByteArrayOutputStream();
		 try {
			 bao.write(data);						 
			 bao.write((int) ((time >> 0) & 0xFF));
			 bao.write((int) ((time >> 8) & 0xFF));
			 bao.write((int) ((time >> 16) & 0xFF));
			 bao.write((int) ((time >> 24) & 0xFF));
			 bao.write((int) ((time >> 32) & 0xFF));
			 bao.write((int) ((time >> 40) & 0xFF));
			 bao.write((int) ((time >> 48) & 0xFF));
			 bao.write((int) ((time >> 56) & 0xFF));
			 return bao.toByteArray();
		 } catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static byte[] Decrypt(byte[] data)
	{
		 // The input must end with the 8 time bytes written by Encrypt, low byte first.
		 long time = ((long)data[data.length-1]&0xff)<<56 | ((long)data[data.length-2]&0xff)<<48 | ((long)data[data.length-3]&0xff)<<40 | ((long)data[data.length-4]&0xff)<<32 |
		        ((long)data[data.length-5]&0xff)<<24 | ((long)data[data.length-6]&0xff)<<16 | ((long)data[data.length-7]&0xff)<<8 | ((long)data[data.length-8]&0xff)<<0;

	     char[] charCode = Long.toString(time).toCharArray();
	     
		 byte[] datas = new byte[data.length-8];		 
		 System.arraycopy(data, 0, datas, 0, datas.length);
		 int ci = 0;
		 for(int i = 0;i<datas.length;i++)
		 {
			 datas[i] = (byte)(datas[i] - charCode[ci++]);
			 if(ci==charCode.length) ci=0;
		 }

		 return datas;
	}
}
