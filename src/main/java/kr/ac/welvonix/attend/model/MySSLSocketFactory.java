/*
 * Wraps a TLS socket factory built from a default-initialised SSLContext and forces the caller's
 * protocol and cipher-suite lists onto every socket it hands out. Every method delegates to the
 * inner factory made in the constructor. Each createSocket overload opens the socket through that
 * factory and then, if the result is an SSLSocket, replaces its enabled protocols and suites with
 * the stored arrays.
 */
package kr.ac.welvonix.attend.model;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {
	private SSLSocketFactory sslSocketFactory;
	/**
	 * These two arrays are stored by reference, so later changes to the caller's arrays reach
	 * sockets created afterwards.
	 */
	private String[] enabledProtocols;
	private String[] enabledCipherSuites;
	
	public MySSLSocketFactory(String[] protocols, String[] ciphers) {
		this.enabledProtocols = protocols;
		this.enabledCipherSuites = ciphers;
		
		try {
			// Default trust managers verify the server certificate
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered during the handshake.
			sslContext.init(null, null, new SecureRandom());
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public Socket createSocket(Socket sock, String host, int port, boolean autoClose)
			throws IOException {
		// This overload layers TLS over an already connected socket, and autoClose decides whether
		// closing the TLS socket also closes sock.
		Socket socket =  sslSocketFactory.createSocket(sock, host, port, autoClose);
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			// Both setters throw IllegalArgumentException for a name the underlying implementation
			// does not support, so the arrays must hold only names from its supported lists.
			sslSocket.setEnabledProtocols(enabledProtocols);
			sslSocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
	
	@Override
	public String[] getDefaultCipherSuites() {
		// This list comes from the inner factory, not from enabledCipherSuites, so it can differ
		// from what the returned sockets actually enable.
		return sslSocketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return sslSocketFactory.getSupportedCipherSuites();
	}
	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket socket =  sslSocketFactory.createSocket(host, port);
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			sslSocket.setEnabledProtocols(enabledProtocols);
			sslSocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException {
		Socket socket =  sslSocketFactory.createSocket(host, port, localHost, localPort);
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			sslSocket.setEnabledProtocols(enabledProtocols);
			sslSocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket socket =  sslSocketFactory.createSocket(host, port);
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			sslSocket.setEnabledProtocols(enabledProtocols);
			sslSocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		Socket socket =  sslSocketFactory.createSocket(address, port, localAddress, localPort);
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			sslSocket.setEnabledProtocols(enabledProtocols);
			sslSocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
}
