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

	private SecretData			cipher;

	private SessionID			masterSecret;

	private CompressionMethod	compressionMethod;

	private CertificateList		certificateList;

	private boolean server;
	private PrintWriter writer;
	private boolean certNeeded = false;

	public ConnectionState(boolean server, CertificateList certificateList, boolean certNeeded, OutputStream out) throws IOException {
		this.server = server;
		this.certificateList = certificateList;
		compressionMethod = CompressionMethod.NULL;
		writeSpec = new CipherSpec(certificateList);
		readSpec = new CipherSpec(certificateList);
		writer = new PrintWriter(out, true);
		this.certNeeded = certNeeded;
	}

	public void writeText(String msg) {
		writer.print(msg);
		writer.flush();
	}

	public void writeLine(String msg) {
		writer.println(msg);
	}


	public void clear() {
		if (masterSecret != null) masterSecret.clear();
		if (writeSpec != null) writeSpec.clear();
		if (readSpec != null) readSpec.clear();
		if (cipher != null) cipher.reset();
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

	public boolean isCertNeeded() {
		return certNeeded;
	}

	public SecretData getCipher() {
		return cipher;
	}

	public SSLCertificate getPeerCert() {
		return peerCert;
	}

	public CipherSpec getReadSpec() {
		return readSpec;
	}

	public SessionID getMasterSecret() {
		return masterSecret;
	}

	public SessionParams toSessionParams(ProtocolVersion pv) {
		return new SessionParams(masterSecret, pv, localCert, peerCert, writeSpec.getCipherSuite(), cipher);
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

	public void setCipher(SecretData branded) {
		cipher = branded;
	}

	public void setPeerCert(SSLCertificate peerCert) {
		this.peerCert = peerCert;
	}

	public void setReadSpec(CipherSpec readSpec) {
		this.readSpec = readSpec;
	}

	public void setMasterSecret(SessionID masterSecret) {
		this.masterSecret = masterSecret;
	}

	public void restoreSession(SessionParams sp) throws

	IOException {
		if (masterSecret != null) masterSecret.clear();
		if (readSpec != null) readSpec.clear();
		if (cipher != null) cipher.reset();

		masterSecret = sp.getSessionID();
		localCert = sp.getCert();
		peerCert = sp.getPeerCert();
		readSpec = new CipherSpec(sp.getCipherSuite(), sp.getProtocolVersion(), certificateList);
		compressionMethod = CompressionMethod.NULL;
		cipher = sp.getMasterSecretKey();
	}

}
