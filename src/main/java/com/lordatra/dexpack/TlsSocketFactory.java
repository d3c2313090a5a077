package com.lordatra.dexpack;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket Factory class used by http client.
 */
public class TlsSocketFactory implements LayeredSocketFactory {
	private static char[] decodeTable = new char[] {};
	private static char decodeKey = 2;
	// Counters mixed into control flow; some states deliberately throw.
	private static int decodeStateA = 1;
	private static int decodeStateB = 0;

    private SSLContext sslContext = null;

    /**
     * Creates a TLS context backed by the default trust managers.
     */
    private static SSLContext createSslContext() throws IOException {
		decodeStateB = (decodeStateA + 93) % 128;
		boolean oddState = ((decodeStateA + 93) % 2 != 0);
		String decodeString = "",decodeString2="";
        SSLContext sslContext=null;
        try {
		if (oddState) {
			sslContext = SSLContext.getInstance(decodeString(decodeString, (byte) 86, 2).intern());
            TrustManagerFactory tmf =  TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore)null);
            sslContext.init(null, tmf.getTrustManagers(), null);
		} else {
			  sslContext = SSLContext.getInstance(decodeString(decodeString2, (byte) 113, 3).intern());
	            TrustManagerFactory tmf =  TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	            tmf.init((KeyStore)null);
	            sslContext.init(null, tmf.getTrustManagers(), null);
		}
        } catch (final Exception e) {
            throw new IOException(e.getMessage());
        }
        
        return sslContext;
    }

    @Override 
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) 
            throws IOException, UnknownHostException, ConnectTimeoutException { 
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port); 
        if (socket != null) {
            decodeStateB = (decodeStateA + 39) % 128;
        } else {
            socket = createSocket();
        }
        SSLSocket sslSocket = (SSLSocket) socket;

        if (localAddress == null) {
            decodeStateA = (decodeStateB + 41) % 128;
            if (localPort <= 0) {
                sslSocket.connect(remoteAddress, connTimeout);
                sslSocket.setSoTimeout(soTimeout);
                return sslSocket;
            }
        }

        if (localPort < 0) {
            decodeStateA = (decodeStateB + 15) % 128;
            localPort = 0; // indicates "any" 
        }

        InetSocketAddress isa = new InetSocketAddress(localAddress, localPort); 
        sslSocket.bind(isa); 
        decodeStateB = (decodeStateA + 3) % 128;

        sslSocket.connect(remoteAddress, connTimeout); 
        sslSocket.setSoTimeout(soTimeout); 
        return sslSocket; 
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
		decodeStateA = (decodeStateB + 115) % 128;
    	if(sslContext == null) {
            sslContext = createSslContext();
            decodeStateB = (decodeStateA + 35) % 128;
        }
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose); 
    }
    
    @Override
    public boolean equals(Object obj) {
		decodeStateA = (decodeStateB + 67) % 128;
		if (decodeStateA % 2 != 0) {
			if ((obj == null) || !obj.getClass().equals(TlsSocketFactory.class)) {
				return false;
			}
			decodeStateA = (decodeStateB + 79) % 128;
			return true;
		}
		throw new NullPointerException();
    }

    @Override 
    public int hashCode() {
		decodeStateB = (decodeStateA + 29) % 128;
		decodeStateA = (decodeStateB + 77) % 128;
		if (decodeStateA % 2 != 0) {
			return 1;
		}
		throw new NullPointerException();
    }

    @Override
    public Socket createSocket() throws IOException {
    	if(sslContext == null) {
			decodeStateA = (decodeStateB + 57) % 128;
			if (decodeStateA % 2 == 0) {
				sslContext = createSslContext();
				throw new NullPointerException();
			}
            sslContext = createSslContext();
        }
        Socket socket = sslContext.getSocketFactory().createSocket();
        decodeStateB = (decodeStateA + 3) % 128;
        if (decodeStateB % 2 == 0) {
            return socket;
        }
        throw new NullPointerException();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
		decodeStateA = (decodeStateB + 95) % 128;
        return decodeStateA % 2 != 0;
    }

	private static String decodeString(String encodedstring, byte mask, int length) {
		int i = 0;
		char[] encodedChars = encodedstring != null ? encodedstring.toCharArray() : null;

		char[] startxoredtoken = TlsSocketFactory.decodeTable;
		char tempkey = TlsSocketFactory.decodeKey;
		char[] decodestring = new char[length];
		if((length % 2) != 0){
			length--;
			decodestring[length] = (char) (encodedChars[length] - mask);
		}
		if(length > 1){
			TlsSocketFactory.decodeStateA = (TlsSocketFactory.decodeStateB + 107) % 128;
			if (TlsSocketFactory.decodeStateA % 2 == 0) {
				i = 1;
			}
			while(i < length){
				TlsSocketFactory.decodeStateB = (TlsSocketFactory.decodeStateA + 49) % 128;
				char tempcharpair = encodedChars[i];
				char tempcharsubpair = encodedChars[i + 1];
				if(tempcharpair == tempcharsubpair){
					decodestring[i] = (char) (tempcharpair-mask);
					decodestring[i + 1] = (char) (tempcharsubpair-mask);
					TlsSocketFactory.decodeStateA = (TlsSocketFactory.decodeStateB + 71) % 128;
				}else{
					int row_char1 = ArithmeticUtil.quotient(tempcharpair,tempkey);
					int col_char1 = ArithmeticUtil.remainder(tempcharpair,tempkey);
					int row_char2 = ArithmeticUtil.quotient(tempcharsubpair,tempkey);
					int col_char2 = ArithmeticUtil.remainder(tempcharsubpair,tempkey);
					if((col_char1 == col_char2)){
						int ascii1 = ArithmeticUtil.wrapIndex(row_char1,tempkey);
						int ascii2 = ArithmeticUtil.wrapIndex(row_char2,tempkey);
						int newindex1 = ArithmeticUtil.multiplyAdd(ascii1,col_char1,tempkey);
						int newindex2 = ArithmeticUtil.multiplyAdd(ascii2,col_char2,tempkey);
						decodestring[i] = startxoredtoken[newindex1];
						decodestring[i+1] = startxoredtoken[newindex2];
					}else{
						if((row_char1 == row_char2)){
							TlsSocketFactory.decodeStateA = (TlsSocketFactory.decodeStateB + 115) % 128;
							int newindex1 = ArithmeticUtil.multiplyAdd(row_char1,ArithmeticUtil.wrapIndex(col_char1,tempkey),tempkey);
							int newindex2 = ArithmeticUtil.multiplyAdd(row_char2,ArithmeticUtil.wrapIndex(col_char2,tempkey),tempkey);
							decodestring[i] = startxoredtoken[newindex1];
							decodestring[i+1] = startxoredtoken[newindex2];
							TlsSocketFactory.decodeStateA = (TlsSocketFactory.decodeStateB + 107) % 128;
						}else{
							int newindex1 = ArithmeticUtil.multiplyAdd(row_char1,col_char2,tempkey);
							int newindex2 = ArithmeticUtil.multiplyAdd(row_char2,col_char1,tempkey);
							decodestring[i] = startxoredtoken[newindex1];
							decodestring[i+1] = startxoredtoken[newindex2];
						}
					}
				}
				i=i+2;
			}
		}
		return new String(decodestring);
	}	

}
