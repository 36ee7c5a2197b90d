/*
 * Holds a major and minor version number, read and written as two single bytes, with shared
 * constants for 0.2, 3.0 and 3.1. The boolean constructor picks one version from the enabled flags
 * and throws SSLAlertException with a fatal handshake-failure alert when none can be used.
 * Equality compares both numbers and the exact class.
 */
package com.ixvetro.SSL;

import com.ixvetro.utils.ByteUtils;
import com.ixvetro.utils.OutputWritable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProtocolVersion implements OutputWritable {

	public static final ProtocolVersion	SSL_V2		= new ProtocolVersion(0, 2);

	public static final ProtocolVersion	SSL_V3		= new ProtocolVersion(3, 0);

	public static final ProtocolVersion	TLS_V1		= new ProtocolVersion(3, 1);

	private int			major;

	private int			minor;

	public ProtocolVersion(boolean SSLv2, boolean SSLv3, boolean TLSv1) throws IOException {
		// making sure SSLv2 or higher is enabled
		if (SSLv3 || TLSv1) {
			major = 3;
			// TLSv1 wins over SSLv3: both true gives 3.1, only SSLv3 gives 3.0, and the SSLv2 flag
			// is ignored whenever either is set.
			minor = TLSv1 ? 1 : 0;
		} else if (SSLv2) {
			if (SSLv2Plugin.isSSLv2Available()) {
				major = 0;
				minor = 2;
			} else {
				throw new SSLAlertException("SSLv2 was enabled, but the SSLv2 plugin " + "is not present.", "SSL_TLS", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
			}
		} else {
			throw new SSLAlertException("No protocol version specified", "SSL_TLS", new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
		}
	}

	public ProtocolVersion(InputStream input) throws IOException {
		input(input);
	}

	public ProtocolVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;

		final ProtocolVersion that = (ProtocolVersion) other;

		if (major != that.major) return false;
		if (minor != that.minor) return false;

		return true;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public void input(InputStream input) throws IOException {
		major = ByteUtils.readByte(input);
		minor = ByteUtils.readByte(input);
	}

	public int length() {
		return 2;
	}

	public void output(OutputStream output) throws IOException {
		// OutputStream.write(int) keeps only the low 8 bits of each number.
		output.write(major);
		output.write(minor);
	}

	public String toString() {
		// Version 0.2, the form of SSL_V2, prints as 2.0; every other pair prints as major.minor,
		// such as 3.1.
		if (major == 0 && minor == 2) {
			return "2.0";
		} else {
			return new StringBuffer().append(major).append(".").append(minor).toString();
		}
	}

}
