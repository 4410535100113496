/*
 * Blocking TCP client that opens its connection in the constructor and offers two framings.
 * request sends a payload behind a two-byte length header and reads back a reply framed the same
 * way. exchange sends the bytes as given, reads a four-byte big-endian length and then the body,
 * and returns the body without its first three bytes. close sets the closed flag that ends
 * readFrame's loop.
 */
package cn.obdavio.sdk.wiiauth.util.dkble;

import cn.obdavio.sdk.wiiauth.util.dkble.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public final class DecodeSocketClient {
	private Socket socket;
	private OutputStream output;
	private InputStream input;
	
	private boolean closed = false;

	public DecodeSocketClient()  {
		try {
			// TCP_NODELAY makes small frames go out at once, and the 10 s read timeout makes a
			// stalled read throw, which both read loops turn into a null result.
			socket = new Socket("socket.server.example", 8081);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(10000);
			output = socket.getOutputStream();
			input = socket.getInputStream();
		}catch(UnknownHostException uhe) {
			// On failure close() sets closed, so a later request skips the read loop and returns
			// null.
			close();
			uhe.printStackTrace();
		}catch(IOException ioe) {
			close();
			ioe.printStackTrace();
	    }
	}
	
	public final byte[] request(byte[] bytes) {
		sendFrame(bytes);
        return readFrame();  
    }  
	
	private void sendFrame(byte[] bytes) {  
        // length prefix followed by the payload
        byte[] header = ByteCodec.shortToBytes((short)bytes.length);
        byte[] request = ByteCodec.append(header, bytes, bytes.length);
        try {
			output.write(request);
	        output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} 
    }
	
	private byte[] readFrame() {
		int length = 0, readedLength = 0;
		int frameLength = 0;
		byte[] _header = new byte[0];    
        byte[] _data = new byte[0];  
        while(!closed) {
    		try {
	            if(_header.length < 2) {  
	            	byte[] bytes = new byte[2- _header.length];
					length = input.read(bytes);
					// At end of stream the client closes, and continue then leaves the loop
					// because closed is now true, so null is returned.
					if(length < 0) { close(); continue; }
	                _header = ByteCodec.append(_header, bytes, length);  
	                if(_header.length < 2) continue;
	            }
	            // 16-bit frame length, low byte first
	            frameLength = _header[0];
	            frameLength &= 0xff;
	            length = _header[1];
	            length &= 0xff;
	            length <<= 8;
	            frameLength |= length;
	            if(_data.length < frameLength) { 
            		byte[] bytes = new byte[frameLength - _data.length];
					readedLength = input.read(bytes);
					if(readedLength < 0) { close(); continue; }
					_data = ByteCodec.append(_data, bytes, readedLength);
					// After a short read the loop repeats, and since the header is already
					// complete only the rest of the body is requested.
					if(readedLength < bytes.length) continue;
	            }
	            return _data;
			} catch (Exception e) {
				e.printStackTrace();
				close();
				return null;
			}
        }
        System.out.println("请求已被关闭");
        return null;
	}
	
	public final byte[] exchange(byte[] bytes) {
		try {
			System.out.println(System.currentTimeMillis());
			output.write(bytes);
			output.flush();
		
			int length = 0, size = 0, readedLength = 0;
			int buf = 0;
			byte[] _header = new byte[0];    
	        byte[] _data = new byte[0];  
	        
	        while(true) {
	    		try {
		            if(_header.length < 4) {  
		            	byte[] chunk = new byte[4 - _header.length];
						length = input.read(chunk);
						if(length < 0) return null;
		                _header = ByteCodec.append(_header, chunk, length);  
		                if(_header.length < 4) continue;
		            }
		            
		            // 32-bit frame length, high byte first
		            size = 0;
		            // Example: bytes 00 00 01 00 sum to 256. A first byte of 0x80 or more makes
		            // size negative, and the call returns null.
		            for(int i = 0; i < _header.length; i ++) {
		            	buf = _header[i];
		            	buf &= 0x000000FF;
		            	buf <<= 8 * (3 - i);
		            	size += buf;
		            }
		            if(size < 0) return null;
		            
		            if(_data.length < size) { 
	            		// Each read asks for at most 8192 bytes, so a large body arrives over
	            		// several passes.
	            		byte[] chunk = new byte[Math.min(size - _data.length, 8192)];
						readedLength = input.read(chunk);
						if(readedLength < 0) return null;
						_data = ByteCodec.append(_data, chunk, readedLength);
						if(readedLength < chunk.length) continue;
		            }
		            if(_data.length == size) break;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
	        }
	        
	        // Each byte becomes two uppercase hex digits, so cutting six characters below drops
	        // exactly three bytes.
	        StringBuffer sb = new StringBuffer();
			String temp;
			for(int i = 0; i < _data.length; i ++) {
				temp = Integer.toHexString(_data[i] & 0xFF);
				if(temp.length() == 1)	temp = "0" + temp;
				sb.append(temp.toUpperCase());
			}
			
			// the first three bytes of the response are skipped
			String result = sb.toString().substring(6);
			// A three-byte body leaves an empty string and returns null. A shorter body makes
			// substring throw, and the outer catch also turns that into null.
			if(!result.isEmpty()) {
				byte[] data = ByteCodec.hexToBytes(result);
				System.out.println(data.length);
				System.out.println(System.currentTimeMillis());
				return data;
			}
		
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	public final void close() {
		// The flag is set first so that readFrame's loop stops even if closing the socket throws.
		closed = true;
		if(socket != null) {
			try {
				socket.close();
				if(output != null) output.close();
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
}
