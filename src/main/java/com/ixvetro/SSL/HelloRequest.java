/*
 * A handshake message of type 0 with an empty body: input reads nothing, output writes nothing and
 * length is 0.
 */
package com.ixvetro.SSL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class HelloRequest extends HandshakeMessage2 {

	public HelloRequest() {
	}

	public int getHandshakeType() {
		return 0;
	}

	public void input(InputStream input) throws IOException {
	}

	public int length() {
		return 0;
	}

	public void output(OutputStream output) throws IOException {
	}

	public String toString() {
		return "Hello Request";
	}

}
