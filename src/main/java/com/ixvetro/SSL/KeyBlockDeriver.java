/*
 * Turns a pre-master secret and the two hello randoms into the SSL v3 master secret, and then into
 * per-direction MAC keys, write keys and IVs. setPreMasterSecret must run before
 * computeMasterSecret, which wipes the pre-master copy when it finishes. deriveKeyBlock expands
 * the master secret into a key block and slices it into the six fields read by the getters. Both
 * derivations share firstHash and secondHash: computeMasterSecret creates them, and deriveKeyBlock
 * creates them itself when they are still null.
 */
package com.ixvetro.SSL;

import com.ixvetro.crypto.Algorithms;
import com.ixvetro.crypto.SecretData;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;

/*
 * Derives the SSL v3 master secret from the pre-master secret and the
 * key block from the master secret.
 */
public class KeyBlockDeriver extends KeyExchange {

    /**
     * Private copy set by setPreMasterSecret and zeroed both after computeMasterSecret and by
     * clear.
     */
    protected byte[] preMasterSecret;
    protected byte[] masterSecret;
    protected byte[] clientMacKey;
    protected byte[] serverMacKey;
    protected byte[] clientWriteKey;
    protected byte[] serverWriteKey;
    protected byte[] clientIv;
    protected byte[] serverIv;
    /**
     * Records which side called deriveKeyBlock, the same flag that sets the order of the two
     * randoms there.
     */
    protected boolean clientSide;
    /**
     * Outer and inner hash of each derivation round; each is reset before use and shared by both
     * derivation methods.
     */
    private com.ixvetro.crypto.MessageDigest firstHash;
    private com.ixvetro.crypto.MessageDigest secondHash;


    protected KeyBlockDeriver() {
    }


    public KeyBlockDeriver(CertificateList certificateList, ConnectionState state)
            throws IOException {
        super(certificateList, state);
    }


    protected SecretData computeMasterSecret(HelloRandom c, HelloRandom s)
            throws IOException {

        // The 48 bytes come from three rounds of 16. Each round copies only the first 16 bytes of
        // the outer digest, so that digest must be at least 16 bytes long.
        masterSecret = new byte[48];
        int i;

        byte[] rand_a = ByteUtils.encodeToBytes(c);
        byte[] rand_b = ByteUtils.encodeToBytes(s);

        try {
            firstHash = certificateList.createHash(Algorithms.PKCS_2_5);
            secondHash = certificateList.createHash(Algorithms.OIW_SECURITY_26);
        } catch (com.ixvetro.crypto.AlgorithmException anme) {
          SSLAlertException ae = new SSLAlertException(anme.toString(), "TLS1",
            new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR),
            2); 
          ae.setAlert("SSL3",
            new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
          throw ae;
        }  

        // Each round yields 16 bytes: first(pre_master + second("A".."CCC" + pre_master + randoms))
        for (i = 0; i < 3; i++) {
            firstHash.reset();
            secondHash.reset();
            for (int a = 0; a < i + 1; a++) {
                secondHash.update((byte) (65 + i));
            }
            // Here the client random is always hashed before the server random, whereas the
            // key-block rounds order the randoms by side.
            secondHash.update(preMasterSecret);
            secondHash.update(rand_a);
            secondHash.update(rand_b);
            secondHash.finish();

            firstHash.update(preMasterSecret);
            firstHash.update(secondHash.digest);
            firstHash.finish();
            System.arraycopy(firstHash.digest, 0, masterSecret, i * 16, 16);
        }
        ByteUtils.fill(preMasterSecret, (byte) 0); //This is no longer needed.
        return new SecretData(masterSecret);
    }


    protected void deriveKeyBlock(SecretData master, CipherSpec cipherSpec,
                                  boolean clientSide,
                                  HelloRandom c, HelloRandom s)
            throws IOException {

        // Creates the hashes here when computeMasterSecret has not run on this object.
        if (firstHash == null) {
            try {
                firstHash = certificateList.createHash(Algorithms.PKCS_2_5);
                secondHash = certificateList.createHash(Algorithms.OIW_SECURITY_26);
            } catch (com.ixvetro.crypto.AlgorithmException anme) {
              SSLAlertException ae = new SSLAlertException(anme.toString(), "TLS1",
                new Alert(Alert.Level.FATAL, Alert.Error.INTERNAL_ERROR),
                2);
              ae.setAlert("SSL3",
                new Alert(Alert.Level.FATAL, Alert.Error.HANDSHAKE_FAILURE));
              throw ae;      
            }  
        }
        this.clientSide = clientSide;
        int macLength = cipherSpec.getWriteCipher().getMacLength();
        int cipherLength = cipherSpec.getKeyMaterial();
        int cipherExportLength = cipherSpec.getExpKeyMaterial();
        int cipherIVLength = cipherSpec.getWriteCipher().getIvLength();
        boolean cipherExportable = cipherSpec.getWriteCipher().isExportable();
        int key_block_size;
        int i;
        int j;
        byte[] rand1;
        byte[] rand2;
        byte[] key_block;

        // On the client, rand1 is the client random; on the server, it is the server random. The
        // rounds hash rand2 then rand1, so the byte order fed in depends on clientSide.
        if (clientSide) {
            rand1 = ByteUtils.encodeToBytes(c);
            rand2 = ByteUtils.encodeToBytes(s);
        } else {
            rand1 = ByteUtils.encodeToBytes(s);
            rand2 = ByteUtils.encodeToBytes(c);
        }

        clientMacKey = new byte[macLength];
        serverMacKey = new byte[macLength];
        clientWriteKey = new byte[cipherLength];
        serverWriteKey = new byte[cipherLength];
        clientIv = new byte[cipherIVLength];
        serverIv = new byte[cipherIVLength];

        byte[] buf = null;

        // IVs come from the block only for non-exportable ciphers. For example, macLength 20,
        // cipherLength 16 and IV length 8 give 2 × 44 = 88 bytes, so j = 87 / 16 + 1 = 6 rounds
        // and a 96-byte block whose last 8 bytes go unused.
        key_block_size = 2 * (macLength + cipherLength + (cipherExportable ? 0 : cipherIVLength));
        j = (key_block_size - 1) / 16 + 1;
        key_block = new byte[j * 16];

        for (i = 0; i < j; i++) {
            firstHash.reset();
            secondHash.reset();

            // When isTraceEnabled is set, the letter prefix of each round is also written to the
            // connection state's text output.
            if (connectionState.isTraceEnabled()) {
                for (int a = 0; a < i + 1; a++) {
                    // Round i repeats the letter 65 + i exactly i + 1 times, so round 3 feeds
                    // DDDD.
                    secondHash.update((byte) (65 + i));
                    connectionState.writeText(String.valueOf((char) (65 + i)));
                }
                connectionState.writeText("\n");
            } else {
                for (int a = 0; a < i + 1; a++) {
                    secondHash.update((byte) (65 + i));
                }
            }
            secondHash.update(master.getData());
            secondHash.update(rand2);
            secondHash.update(rand1);
            secondHash.finish();

            firstHash.update(master.getData());
            firstHash.update(secondHash.digest);
            firstHash.finish();
            System.arraycopy(firstHash.digest, 0, key_block, i * 16, 16);
        }
        // Slices in a fixed order: client MAC, server MAC, client key, server key, then client IV
        // and server IV for non-exportable ciphers only. With the example sizes these start at 0,
        // 20, 40, 56, 72 and 80.
        System.arraycopy(key_block, 0, clientMacKey, 0, macLength);
        System.arraycopy(key_block, macLength, serverMacKey, 0, macLength);
        System.arraycopy(key_block, 2 * macLength, clientWriteKey, 0, cipherLength);
        System.arraycopy(key_block, 2 * macLength + cipherLength,
                serverWriteKey, 0, cipherLength);
        if (!cipherExportable) {
            System.arraycopy(key_block, 2 * (macLength + cipherLength), clientIv, 0, cipherIVLength);
            System.arraycopy(key_block, 2 * (macLength + cipherLength) + cipherIVLength,
                    serverIv, 0, cipherIVLength);
        } else {
            // Exportable ciphers take their IVs from hashing the two randoms in opposite orders
            // rather than from the key block, keeping cipherIVLength bytes of each digest.
            firstHash.reset();
            firstHash.update(rand1);
            firstHash.update(rand2);
            firstHash.finish();
            System.arraycopy(firstHash.digest, 0, clientIv, 0, cipherIVLength);
            firstHash.reset();
            firstHash.update(rand2);
            firstHash.update(rand1);
            firstHash.finish();
            System.arraycopy(firstHash.digest, 0, serverIv, 0, cipherIVLength);
        }

        // The block-derived write keys are replaced by hashes of each key plus the randoms,
        // truncated to cipherExportLength, so exportable keys end up that long instead of
        // cipherLength.
        if (cipherExportable) {
            firstHash.reset();
            firstHash.update(clientWriteKey);
            firstHash.update(rand1);
            firstHash.update(rand2);
            firstHash.finish();
            clientWriteKey = new byte[cipherExportLength];
            System.arraycopy(firstHash.digest, 0, clientWriteKey, 0, cipherExportLength);

            firstHash.reset();
            firstHash.update(serverWriteKey);
            firstHash.update(rand2);
            firstHash.update(rand1);
            firstHash.finish();
            serverWriteKey = new byte[cipherExportLength];
            System.arraycopy(firstHash.digest, 0, serverWriteKey, 0, cipherExportLength);
        }
    }


    /**
     * Zeroes the pre-master bytes in place but only drops references to the derived values;
     * deriveKeyBlock dereferences connectionState, so it cannot run after this.
     */
    protected void clear() {
        ByteUtils.fill(preMasterSecret, (byte) 0);
        masterSecret = null;
        clientMacKey = null;
        serverMacKey = null;
        clientWriteKey = null;
        serverWriteKey = null;
        clientIv = null;
        serverIv = null;

        connectionState = null;
    }


    /**
     * Returns the stored array itself, not a copy; it is null before deriveKeyBlock and after
     * clear.
     */
    protected byte[] getClientIv() {
        return clientIv;
    }


    /**
     * Wraps whatever clientWriteKey holds at the moment of the call; after clear that field is
     * null.
     */
    protected SecretData getClientWriteKey() {
        return new SecretData(clientWriteKey);
    }


    protected SecretData getClientMacKey() {
        return new SecretData(clientMacKey);
    }


    protected byte[] getServerIv() {
        return serverIv;
    }


    protected SecretData getServerWriteKey() {
        return new SecretData(serverWriteKey);
    }


    protected SecretData getServerMacKey() {
        return new SecretData(serverMacKey);
    }


    protected boolean isClientSide() {
        return clientSide;
    }


    /**
     * Must run before computeMasterSecret, which reads this copy and then zeroes it.
     */
    protected void setPreMasterSecret(SecretData pms) throws IOException {
        // The secret is cloned so that wiping it later does not change the caller's SecretData.
        preMasterSecret = pms.getData().clone();
    }
}
