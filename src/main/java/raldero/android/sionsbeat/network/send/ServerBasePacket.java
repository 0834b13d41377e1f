/*
 * Collects an outgoing packet in a byte buffer, writing numbers low byte first and strings as
 * EUC-KR bytes ended by a zero. Subclasses call the write methods in field order. getBytes then
 * pads the buffer and returns all of it, and setting empties it for reuse.
 */
package raldero.android.sionsbeat.network.send;

import java.io.ByteArrayOutputStream;

public class ServerBasePacket {

	public int ID;
    ByteArrayOutputStream _bao = new ByteArrayOutputStream();

    /**
     * 패킷과 함께 전송되는 데이터 양에 따라 가변적인 크기를 가지는 문자열을 위한 byte format 처리입니다.
     */
    protected int writeByte(byte[] data){
        // The two-byte length prefix tells the reader how many bytes follow.
        writeH(data.length);
        _bao.write(data, 0, data.length);
        return 0;
    }
    
    public int writeB(boolean flag){
    	_bao.write((flag ? 1 : 0));
    	return 0;
    }

    public int writeC(int value){
        _bao.write(value & 0xFF);
        return 0;
    }

    public int writeH(int value){
        _bao.write(value & 0xFF);
        // Keeps only the low 16 bits: 4660 becomes 0x34, then 0x12.
        _bao.write((value >> 8) & 0xFF);
        return 0;
    }
    
    public int writeD(long value){
        int result;
        // Values above Integer.MAX_VALUE are clamped to it; values below Integer.MIN_VALUE make
        // parseInt throw.
        if(value>Integer.MAX_VALUE){
            result = Integer.MAX_VALUE;
        } else {
            result = Integer.parseInt(Long.toString(value));
        }
        _bao.write(result & 0xFF);
        _bao.write((result >> 8) & 0xFF);
        _bao.write((result >> 16) & 0xFF);
        _bao.write((result >> 24) & 0xFF);
        return 0;
    }
 
    public int writeL(long value){
        _bao.write((byte) (value & 0xFF));
        _bao.write((byte) ((value >> 8) & 0xFF));
        _bao.write((byte) ((value >> 16) & 0xFF));
        _bao.write((byte) ((value >> 24) & 0xFF));
        _bao.write((byte) ((value >> 32) & 0xFF));
        _bao.write((byte) ((value >> 40) & 0xFF));
        _bao.write((byte) ((value >> 48) & 0xFF));
        _bao.write((byte) ((value >> 56) & 0xFF));
        return 0;
    }
    
    public int writeF(double org){
        long value = Double.doubleToRawLongBits(org);
        _bao.write((int)(value & 0xFF));
        _bao.write((int)((value >> 8) & 0xFF));
        _bao.write((int)((value >> 16) & 0xFF));
        _bao.write((int)((value >> 24) & 0xFF));
        _bao.write((int)((value >> 32) & 0xFF));
        _bao.write((int)((value >> 40) & 0xFF));
        _bao.write((int)((value >> 48) & 0xFF));
        _bao.write((int)((value >> 56) & 0xFF));
        return 0;
    }
    
    public int writeS(String text){
        try{
            // Null text, or a failed encoding, writes only the terminator.
            if(text!=null)_bao.write(text.getBytes("EUC-KR"));
        }catch (Exception e){
            e.printStackTrace();
        }
        _bao.write(0);
        return 0;
    }
    
    public byte[] getBytes(){
        // Pads with 8 - size % 8 zeros: 13 bytes grow to 16, while 16 bytes still grow to 24.
        final int gab=size()%8;
        for(int i=(gab);i<8;i++){
            _bao.write(0);
        }
        return _bao.toByteArray();
    }
    
    public boolean setting(){
    	// Empties the buffer so the packet can be rebuilt from scratch.
    	_bao.reset();
    	return true;
    }
 
    public int size(){
        return _bao.size();
    }
}
