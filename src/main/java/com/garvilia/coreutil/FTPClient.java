package com.garvilia.coreutil;

import com.garvilia.util.INIFILE;
import com.garvilia.util.trace.TRACEI;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The file transfer client of an update list's FTP element. The transfer is SFTP (SSH): the host's key
 * must be listed in the known-hosts file, and the user and password come from the host credentials
 * file, an .ini file whose [General] section holds <code>User</code> and <code>Password</code>.
 */
public class FTPClient {

	/** Section and keys of the host credentials file. */
	private static final String CREDENTIALS_SECTION = "General";
	private static final String CREDENTIALS_USER = "User";
	private static final String CREDENTIALS_PASSWORD = "Password";

	private static final int DEFAULT_SSH_PORT = 22;

	private String hostFilename;
	private String hostCredentialsFilename;
	private String hostname;
	private int port;
	private String user;
	private String password;
	private String downloadDir;
	private Session session;
	private ChannelSftp sftp;

	public FTPClient() {
	}

	/** The known-hosts file the host's key is checked against. */
	public void setHostFilename(String hostFilename) {
		this.hostFilename = hostFilename;
	}

	public void setHostCredentialsFilename(String hostCredentialsFilename) {
		this.hostCredentialsFilename = hostCredentialsFilename;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}

	/** The host's port; 0 or less for the SSH default. */
	public void setPort(int port) {
		this.port = port;
	}

	/** The folder downloaded files land in. */
	public void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}

	/** Reads the user and password from the host credentials file. */
	public void loadHostCredentials() throws IOException {
		String contents = new String(Files.readAllBytes(new File(hostCredentialsFilename).toPath()), StandardCharsets.ISO_8859_1);
		INIFILE ini = new INIFILE(contents, true, (TRACEI) null);
		user = ini.GetValue(CREDENTIALS_SECTION, CREDENTIALS_USER);
		password = ini.GetValue(CREDENTIALS_SECTION, CREDENTIALS_PASSWORD);
		if (user == null || password == null)
			throw new IOException("No " + CREDENTIALS_USER + " or " + CREDENTIALS_PASSWORD + " in " + hostCredentialsFilename);
	}

	/**
	 * Opens the SFTP session.
	 * @param checkHostKey whether the host's key must be in the known-hosts file
	 */
	public void connect(boolean checkHostKey) throws JSchException {
		JSch jsch = new JSch();
		if (hostFilename != null)
			jsch.setKnownHosts(hostFilename);
		session = jsch.getSession(user, hostname, (port > 0 ? port : DEFAULT_SSH_PORT));
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", checkHostKey ? "yes" : "no");
		try {
			session.connect();
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
		}
		catch (JSchException e) {
			closeConnection();
			throw e;
		}
	}

	/**
	 * Downloads a file of the host into the download folder, under the same relative path.
	 * @param fileSize the local copy's size when only a changed file is to be downloaded, else 0:
	 *                 a host file of that size is taken as unchanged and not downloaded
	 */
	public void downloadFile(String fileName, long fileSize) throws SftpException, IOException {
		if (fileSize > 0 && sftp.stat(fileName).getSize() == fileSize)
			return;
		File target = new File(downloadDir, fileName);
		Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
		sftp.get(fileName, target.getPath());
	}

	public void closeConnection() {
		if (sftp != null)
			sftp.disconnect();
		if (session != null)
			session.disconnect();
		sftp = null;
		session = null;
	}
}
