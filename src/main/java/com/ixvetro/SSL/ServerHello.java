/*
 * Carries the server hello handshake message, type 2: version, hello random, session ID, a 16-bit
 * cipher suite and compression method, read and written in that order. A hello to send is built
 * from a random source and a compression method, then init supplies the version, suite and session
 * ID; length and output read all of these fields, so init must run before either. clear wipes the
 * random and the session ID.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ServerHello extends HandshakeMessage2 {

	protected ProtocolVersion	version;
	private CompressionMethod	compressionMethod;
	private HelloRandom			random;
	private SessionID			sessionId;
	private short			cipherSuite;

	/**
	 * Leaves every field unset, so they must be filled before length, output or toString are
	 * called.
	 */
	protected ServerHello() {
	}

	public ServerHello(RandomSource2 randomSource) {
		this(randomSource, CompressionMethod.NULL);
	}

	/** Create a ServerHello with the specified parameters */
	public ServerHello(RandomSource2 randomSource, CompressionMethod method) {
		random = new HelloRandom(randomSource);
		compressionMethod = method;
	}

	public ServerHello(InputStream input) throws IOException {
		input(input);
	}

	public void clear() {
		if (random != null) random.clear();
		if (sessionId != null) sessionId.clear();
	}

	public short getCipherSuite() {
		return cipherSuite;
	}

	public int getHandshakeType() {
		return 2;
	}

	public HelloRandom getRandom() {
		return random;
	}

	public SessionID getSessionId() {
		return sessionId;
	}

	public ProtocolVersion getVersion() {
		return version;
	}

	public void input(InputStream input) throws IOException {
		version = new ProtocolVersion(input);
		random = new HelloRandom(input);
		sessionId = new SessionID(input);
		cipherSuite = ByteUtils.readUint16(input);
		compressionMethod = new CompressionMethod(input);
	}

	public int length() {
		// The 2 is the 16-bit cipher suite and the 1 is the compression method.
		return version.length() + random.length() + sessionId.length() + 2 + 1;
	}

	public void output(OutputStream output) throws IOException {
		version.output(output);
		random.output(output);
		sessionId.output(output);
		ByteUtils.writeUint16(cipherSuite, output);
		compressionMethod.output(output);
	}

	public void init(ProtocolVersion version, short cipherSuite, SessionID sessionId) {
		this.version = version;
		this.sessionId = sessionId;
		this.cipherSuite = cipherSuite;
	}

	public String toString() {
		// The suite is masked with 0xFFFF so a negative short prints as unsigned hex, for example
		// ff01 rather than -ff.
		return new StringBuffer("Version = ").append(version).append(", sessionID = ").append(sessionId).append(", cipherSuite = ")
				.append(Integer.toString(cipherSuite & 0xFFFF, 16)).append(", compressionMethod = ").append(compressionMethod.getInput()).append(", random = ")
				.append(random).toString();
	}

}
