/*
 * Reads fields out of a copied byte array, low byte first, through one shared offset that each
 * read advances. setting must come first. It starts the offset at 1, so byte 0 is skipped, and
 * reads must follow the order in which the fields were written.
 */
package raldero.android.sionsbeat.network.recevied;

import java.io.UnsupportedEncodingException;

public class ClientBasePacket{	
	private byte[] _decrypt;
	@SuppressWarnings("unused")
	private int _off;
		
	public void setting(byte[] decrypt){
		// Copying keeps later changes to the caller's array out of the reads.
		this._decrypt  = new byte[decrypt.length];
		System.arraycopy(decrypt, 0, this._decrypt, 0, this._decrypt.length);
		_off = 1;
	}

	public int length(){
		return _decrypt.length;
	}
	
    public void readSkip(int off){
    	_off += off;
    }
    
    public short readC(){
        return (short)(_decrypt[_off++] & 0xFF);
    }
 
    public int readH(){
        // Low byte first: 0x34 then 0x12 gives 0x1234, which is 4660.
        return ((_decrypt[_off++] & 255) | ((_decrypt[_off++] << 8) & 65280));
    }
 
    public int readD(){
        return ((_decrypt[_off++] & 255) | ((_decrypt[_off++] << 8) & 65280)
                | ((_decrypt[_off++] << 16) & 16711680) | ((_decrypt[_off++] << 24) & -16777216));
    }
 
    public long readL(){
        return ((_decrypt[_off++] & 255) | ((_decrypt[_off++] << 8) & 65280)
                | ((_decrypt[_off++] << 16) & 16711680) | ((_decrypt[_off++] << 24) & -16777216));
    }
 
    public long readLL(){
        // Each byte is masked to 0..255 and scaled by its power of 256.
        return ((_decrypt[_off++] & 255)
                + 256 * (_decrypt[_off++] & 255)
                + 65536 * (_decrypt[_off++] & 255)
                + 16777216L * (_decrypt[_off++] & 255)
                + 4294967296L * (_decrypt[_off++] & 255)
                + 1099511627776L * (_decrypt[_off++] & 255)
                + 281474976710656L * (_decrypt[_off++] & 255)
                + 72057594037927936L * (_decrypt[_off++] & 255));
    }
 
    public boolean readB(){
    	// Only a byte of exactly 1 reads as true.
    	return (_decrypt[_off++] & 255) == 1 ;
    }
 
    public double readF(){
        // The eight bytes, low first, form the raw IEEE 754 bits of the double.
        final long bits = ((_decrypt[_off++] & 255) | ((_decrypt[_off++] << 8) & 65280)
                | ((_decrypt[_off++] << 16) & 16711680) | ((_decrypt[_off++] << 24) & 0xff000000L)
                | (((long)_decrypt[_off++] << 32) & 0xff00000000L) | (((long)_decrypt[_off++] << 40) & 0xff0000000000L)
                | (((long)_decrypt[_off++] << 48) & 0xff000000000000L) | (((long)_decrypt[_off++] << 56) & 0xff00000000000000L));
        return Double.longBitsToDouble(bits);
    }
 
    public String readS(){
        int len = 0;
        int off=_off;
        int size=_decrypt.length;
        String text = null;
        // Finds the zero terminator or the array end before the offset moves.
        while(off<size){
            if (_decrypt[off]==0)
                break;
            len++;
            off++;
        }
        try{
            text = new String(_decrypt, _off, len,"EUC-KR");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // The extra 1 steps over the terminator.
        _off += (len+1);
        return text;
    }
    
    public byte[] readArray(int len){
    	try {
       	 // A zero or negative length gives null with the offset unchanged. An out-of-range copy
       	 // throws before the offset moves and also gives null.
       	 if(len >0){
        		byte[] result = new byte[len];
        		System.arraycopy(_decrypt, _off, result, 0, len);
                _off += len;
                return result;
            } else {
              return null;
           }
            
       } catch (Exception e) {
           e.printStackTrace();
       }
    	return null;
    }
    
    public byte[] readArray(){
    	byte[] result =null;
    	 try {
    		 // The two-byte length prefix comes first; if the copy then fails, null comes back but
    		 // these two bytes stay consumed.
    		 int len = readH(); 
         	 result = new byte[len];         		
             System.arraycopy(_decrypt, _off, result, 0, len);
             
             _off += len;
            }
        catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
    	return result;
    }
}
