/*
 * Derives TLS 1.0 keys with DualHashFunction.prf. First it makes the 48-byte master secret from
 * the premaster secret and the two hello randoms. Then it makes a key block, split into MAC keys,
 * write keys and IVs for both sides. computeMasterSecret must run first, because deriveKeyBlock
 * takes the secret it returns, and it zeroes preMasterSecret once used. Exportable ciphers get a
 * further PRF pass that replaces the write keys and derives the IVs without any secret material.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.AlgorithmException;
import com.ixvetro.crypto.SecretData;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;

public class TlsKeyGenerator extends KeyBlockDeriver {
  /**
   * ASCII labels mixed into each PRF call; changing any of them changes every derived key.
   */
  protected static final byte[] MASTER_SECRET_LABEL = "master secret".getBytes();
  protected static final byte[] KEY_EXPANSION_LABEL = "key expansion".getBytes();
  protected static final byte[] CLIENT_WRITE_KEY_LABEL =
      "client write key".getBytes();
  protected static final byte[] SERVER_WRITE_KEY_LABEL =
      "server write key".getBytes();
  /**
   * Serves as the PRF secret for the exportable IV block.
   */
  protected static final byte[] EMPTY_BYTES = "".getBytes();
  protected static final byte[] IV_BLOCK_LABEL = "IV block".getBytes();

  protected TlsKeyGenerator() {
  }

  public TlsKeyGenerator(CertificateList cryptoFactory,
      ConnectionState connectionState)
      throws IOException {
    super(cryptoFactory, connectionState);
  }

  /**
   * The seed is the client random followed by the server random in a 64-byte buffer. The PRF
   * output length comes from the 48-byte array allocated first, so that array's size sets the
   * master secret size.
   */
  protected SecretData computeMasterSecret(HelloRandom clientRandom,
                                           HelloRandom serverRandom)
      throws IOException {
    masterSecret = new byte[48];
    try {
      byte[] clientBytes = ByteUtils.encodeToBytes(clientRandom);
      byte[] serverBytes = ByteUtils.encodeToBytes(serverRandom);

      byte[] seed = new byte[64];
      System.arraycopy(clientBytes, 0, seed, 0, clientBytes.length);
      System.arraycopy(serverBytes, 0, seed, clientBytes.length,
                       serverBytes.length);
      masterSecret = DualHashFunction.prf(new SecretData(preMasterSecret),
                                          MASTER_SECRET_LABEL,
                                          seed,
                                          masterSecret.length,
                                          certificateList);
    } catch (AlgorithmException b) {
      SSLAlertException b1 = new SSLAlertException("Message digest MD5 / SHA1 class not found",
          "TLS1",
          new Alert(Alert.Level.FATAL,
            Alert.Error.INTERNAL_ERROR),
          2);
      b1.setAlert("SSL3",
          new Alert(Alert.Level.FATAL,
            Alert.Error.HANDSHAKE_FAILURE));
      throw b1;
    }
    // Only lengths are logged, never key bytes.
    if (connectionState.isTraceEnabled()) {
      connectionState.writeLine("Premaster secret = <" + preMasterSecret.length + " bytes>");
      connectionState.writeLine("Master secret = <" + masterSecret.length + " bytes>");
    }
    // The premaster secret is zeroed after the PRF has consumed it, so this method cannot be
    // repeated with the same data.
    ByteUtils.fill(preMasterSecret, (byte)0);
    return new SecretData(masterSecret);
  }

  /**
   * Sets clientSide from outbound. With outbound true the key-block seed is server random then
   * client random; with false the order is swapped. The block is twice the sum of MAC key, key and
   * (for non-exportable ciphers) IV length. For 20-byte MAC keys, 16-byte keys and 16-byte IVs
   * that gives 2 × 52 = 104 bytes.
   */
  protected void deriveKeyBlock(SecretData secret,
                                CipherSpec spec,
                                boolean outbound,
                                HelloRandom clientRandom,
                                HelloRandom serverRandom)
      throws IOException {
    clientSide = outbound;

    int macKeyLen = spec.getWriteCipher().getMacLength();
    int keyLen = spec.getKeyMaterial();
    int expKeyLen = spec.getExpKeyMaterial();
    int ivLen = spec.getWriteCipher().getIvLength();
    boolean export = spec.getWriteCipher().isExportable();

    byte[] keyExpSeed = outbound ? ByteUtils.encodeToBytes(clientRandom) :
        ByteUtils.encodeToBytes(serverRandom);

    byte[] reverseKeyExpSeed = outbound ? ByteUtils.encodeToBytes(serverRandom) :
        ByteUtils.encodeToBytes(clientRandom);

    clientMacKey = new byte[macKeyLen];
    serverMacKey = new byte[macKeyLen];
    clientWriteKey = new byte[keyLen];
    serverWriteKey = new byte[keyLen];
    clientIv = new byte[ivLen];
    serverIv = new byte[ivLen];
    byte[] clientExportKey = null, serverExportKey = null;
    byte[] keyBlock;

    try {
      int totalLen = 2 * (macKeyLen + keyLen + (export ? 0 : ivLen));
      byte[] seed = new byte[64];
      System.arraycopy(reverseKeyExpSeed, 0, seed, 0, reverseKeyExpSeed.length);
      System.arraycopy(keyExpSeed, 0, seed, reverseKeyExpSeed.length,
                       keyExpSeed.length);
      keyBlock = DualHashFunction.prf(secret,
                                      KEY_EXPANSION_LABEL,
                                      seed,
                                      totalLen,
                                      certificateList);
    } catch (AlgorithmException b) {
      // A missing digest here is thrown unchecked, unlike the export branch below, which raises an
      // alert.
      throw new RuntimeException("Message digest MD5 / SHA1 class not found");
    }
    if (connectionState.isTraceEnabled()) {
      connectionState.writeLine("key block = <" + keyBlock.length + " bytes>");
    }

    // Slices the block in a fixed order: client MAC, server MAC, client key, server key. With the
    // sizes above these start at offsets 0, 20, 40 and 56, and the IVs at 72 and 88.
    System.arraycopy(keyBlock, 0, clientMacKey, 0, macKeyLen);
    System.arraycopy(keyBlock, macKeyLen, serverMacKey, 0, macKeyLen);
    System.arraycopy(keyBlock, 2 * macKeyLen, clientWriteKey, 0, keyLen);
    System.arraycopy(keyBlock, 2 * macKeyLen + keyLen, serverWriteKey, 0, keyLen);

    if (!export) { // No more keying material is needed.
      System.arraycopy(keyBlock, 2 * (macKeyLen + keyLen), clientIv, 0, ivLen);
      System.arraycopy(keyBlock, 2 * (macKeyLen + keyLen) + ivLen, serverIv, 0, ivLen);
    } else {
      // The export seed uses the reverse of the key-block seed order. Each write key is expanded
      // with its own label to getExpKeyMaterial bytes, replacing the short key. The IVs come from
      // one 2 × ivLen PRF output over EMPTY_BYTES and the export seed, first half client and
      // second half server, held in the reused keyExpSeed variable.
      try {
        int exportLength = expKeyLen;
        byte[] exportSeed = new byte[64];
        System.arraycopy(keyExpSeed, 0, exportSeed, 0, keyExpSeed.length);
        System.arraycopy(reverseKeyExpSeed, 0, exportSeed, keyExpSeed.length,
                         reverseKeyExpSeed.length);

        clientExportKey = DualHashFunction.prf(
                            new SecretData(clientWriteKey),
                            CLIENT_WRITE_KEY_LABEL,
                            exportSeed,
                            exportLength,
                            certificateList);
        serverExportKey = DualHashFunction.prf(
                            new SecretData(serverWriteKey),
                            SERVER_WRITE_KEY_LABEL,
                            exportSeed,
                            exportLength,
                            certificateList);
        clientWriteKey = clientExportKey;
        serverWriteKey = serverExportKey;
        keyExpSeed = DualHashFunction.prf(
                       new SecretData(EMPTY_BYTES),
                       IV_BLOCK_LABEL,
                       exportSeed,
                       2 * ivLen,
                       certificateList);
        System.arraycopy(keyExpSeed, 0, clientIv, 0, ivLen);
        System.arraycopy(keyExpSeed, ivLen, serverIv, 0, ivLen);
      } catch (AlgorithmException b) {
        SSLAlertException b1 = new SSLAlertException("Message digest MD5 / SHA1 class not found",
            "TLS1",
            new Alert(Alert.Level.FATAL,
              Alert.Error.INTERNAL_ERROR),
            2);
        b1.setAlert("SSL3",
            new Alert(Alert.Level.FATAL,
              Alert.Error.HANDSHAKE_FAILURE));
        throw b1;
      }
    }
  }
}
