/*
 * Keeps one connection's handshake results: read and write cipher specs, local and peer
 * certificates, master secret, session ID and compression method, plus a trace writer over the
 * given stream. Both specs start as the default suite-0 spec and are swapped later through the
 * setters. clear wipes the session ID, both specs and the master secret in place; restoreSession
 * wipes the old session ID, read spec and secret before loading a saved session, and
 * toSessionParams builds that saved form from the current fields.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.SecretData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public final class ConnectionState {

	private CipherSpec			readSpec;

	private SSLCertificate		peerCert;

	private CipherSpec			writeSpec;

	private SSLCertificate		localCert;

	private SecretData			masterSecret;

	private SessionID			sessionID;

	private CompressionMethod	compressionMethod;

	private CertificateList		certificateList;

	private boolean server;
	private PrintWriter writer;
	private boolean traceEnabled = false;

	public ConnectionState(boolean server, CertificateList certificateList, boolean traceEnabled, OutputStream out) throws IOException {
		this.server = server;
		this.certificateList = certificateList;
		compressionMethod = CompressionMethod.NULL;
		writeSpec = new CipherSpec(certificateList);
		readSpec = new CipherSpec(certificateList);
		// Auto-flush flushes on println but not on print, so writeLine relies on it while
		// writeText flushes by hand.
		writer = new PrintWriter(out, true);
		this.traceEnabled = traceEnabled;
	}

	public void writeText(String msg) {
		writer.print(msg);
		writer.flush();
	}

	public void writeLine(String msg) {
		writer.println(msg);
	}


	public void clear() {
		if (sessionID != null) sessionID.clear();
		if (writeSpec != null) writeSpec.clear();
		if (readSpec != null) readSpec.clear();
		if (masterSecret != null) masterSecret.reset();
	}

	public SSLCertificate getLocalCert() {
		return localCert;
	}

	public CompressionMethod getCompressionMethod() {
		return compressionMethod;
	}

	public CipherSpec getWriteSpec() {
		return writeSpec;
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public SecretData getMasterSecret() {
		return masterSecret;
	}

	public SSLCertificate getPeerCert() {
		return peerCert;
	}

	public CipherSpec getReadSpec() {
		return readSpec;
	}

	public SessionID getSessionID() {
		return sessionID;
	}

	public SessionParams toSessionParams(ProtocolVersion pv) {
		// The suite comes from the write spec; the read spec's suite is not consulted.
		return new SessionParams(sessionID, pv, localCert, peerCert, writeSpec.getCipherSuite(), masterSecret);
	}

	public boolean isServer() {
		return server;
	}

	public void setLocalCert(SSLCertificate cert) {
		localCert = cert;
	}

	public void setWriteSpec(CipherSpec writeSpec) {
		this.writeSpec = writeSpec;
	}

	public void setMasterSecret(SecretData masterSecret) {
		this.masterSecret = masterSecret;
	}

	public void setPeerCert(SSLCertificate peerCert) {
		this.peerCert = peerCert;
	}

	public void setReadSpec(CipherSpec readSpec) {
		this.readSpec = readSpec;
	}

	public void setSessionID(SessionID sessionID) {
		this.sessionID = sessionID;
	}

	public void restoreSession(SessionParams sp) throws

	IOException {
		// Old secrets are wiped in place before their references are overwritten; the write spec
		// is neither cleared nor replaced here.
		if (sessionID != null) sessionID.clear();
		if (readSpec != null) readSpec.clear();
		if (masterSecret != null) masterSecret.reset();

		sessionID = sp.getSessionID();
		localCert = sp.getCert();
		peerCert = sp.getPeerCert();
		// A new read spec is built from the saved suite and version, so an unknown saved suite
		// throws here after the old values have already been wiped and the session ID and
		// certificates replaced.
		readSpec = new CipherSpec(sp.getCipherSuite(), sp.getProtocolVersion(), certificateList);
		compressionMethod = CompressionMethod.NULL;
		masterSecret = sp.getMasterSecretKey();
	}

}
