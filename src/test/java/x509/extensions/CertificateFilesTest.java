/*
 * Runs tests against certificates, a CRL and a PKCS#12 file that keytool writes once per class
 * into a temporary folder. makeFiles runs before any test and fills the static byte arrays that
 * every test reads. The tests parse these bytes with this package's X509Certificate and
 * RevocationList and cross-check one value with the JDK's CertificateFactory. Signatures are
 * checked only after setIssuerCertificate has supplied the signer. The PKCS#12 test walks the file
 * by hand with the asn1 classes.
 */
package x509.extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import asn1.ASN1Encodable;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.Asn1ConstructedTagged;
import cert.extension.BasicConstraintsExtension;
import cert.extension.CRLReasonExtension;
import cert.extension.KeyUsageExtension;
import com.ixvetro.crypto.EncryptedPrivateKey;
import com.ixvetro.crypto.PKCS5;
import com.ixvetro.crypto.RSAKey;
import com.ixvetro.crypto.RandomSource2;
import com.ixvetro.utils.ByteArrayInput;
import com.ixvetro.utils.ByteUtils;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Certificates, a CRL and a PKCS#12 file made by the JDK's keytool. */
public class CertificateFilesTest {
    /**
     * As a ClassRule the folder exists before makeFiles runs and is deleted after the last test.
     * keytool uses it as its working directory, so the relative file names in makeFiles land
     * there.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    /**
     * makeFiles sets these once. Tests must not change them in place, so
     * tamperedCertificateFailsVerification clones leafDer first.
     */
    private static byte[] caDer, leafDer, crlDer, p12;

    private static void keytool(String args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/keytool");
        // Each call gets the PKCS12 store type and secret1 as both store and key password.
        // Arguments are split on single spaces, so none may contain a space, which is why the CA's
        // name is written Test_CA.
        cmd.addAll(Arrays.asList((args + " -storetype PKCS12 -storepass secret1 -keypass secret1").split(" ")));
        Process p = new ProcessBuilder(cmd).directory(dir.getRoot()).redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor. If it were not, keytool could block
        // on a full pipe. The output becomes the assertion message when the exit code is not 0.
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(new String(out), 0, p.waitFor());
    }

    private static byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(dir.getRoot(), name).toPath());
    }

    @BeforeClass
    public static void makeFiles() throws Exception {
        // Every key is 1024-bit RSA and every signature is SHA1withRSA, including the gencert and
        // gencrl steps.
        String rsa = " -keyalg RSA -keysize 1024 -sigalg SHA1withRSA";
        // bc:c makes the CA's basic constraints critical with the CA flag set, which
        // certificateChainParses expects through isCa.
        keytool("-genkeypair -alias ca -keystore ca.p12 -dname CN=Test_CA,O=Example,C=US -ext bc:c" + rsa);
        keytool("-genkeypair -alias leaf -keystore leaf.p12 -dname CN=www.example.com,O=Example,C=US" + rsa);
        keytool("-certreq -alias leaf -keystore leaf.p12 -file leaf.csr");
        // The CA signs the leaf's request with a 30-day validity. The leaf gets a critical key
        // usage of digitalSignature (bit 0) and keyEncipherment (bit 2), a DNS subject alternative
        // name, and ca:false.
        keytool("-gencert -alias ca -keystore ca.p12 -sigalg SHA1withRSA -validity 30 -infile leaf.csr -outfile leaf.der"
                + " -ext ku:c=digitalSignature,keyEncipherment -ext san=dns:www.example.com -ext bc=ca:false");
        keytool("-exportcert -alias ca -keystore ca.p12 -file ca.der");
        // Each -id is serial:reason, so serial 1234 is revoked with reason 1 and serial 5678 with
        // reason 4. crlListsRevokedSerialsAndReasons checks these against KEY_COMPROMISE and
        // SUPERSEDED.
        keytool("-gencrl -alias ca -keystore ca.p12 -sigalg SHA1withRSA -id 1234:1 -id 5678:4 -file crl.der");
        // legacy PKCS#12 algorithms: 3DES-shrouded key bag, plain certificate bag, HMAC-SHA1 MAC
        keytool("-genkeypair -alias k -keystore k.p12 -dname CN=k" + rsa
                + " -J-Dkeystore.pkcs12.keyProtectionAlgorithm=PBEWithSHA1AndDESede"
                + " -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=HmacPBESHA1");
        caDer = file("ca.der");
        leafDer = file("leaf.der");
        crlDer = file("crl.der");
        p12 = file("k.p12");
    }

    private static X509Certificate leafIssuedByCa(byte[] der) throws IOException {
        X509Certificate leaf = new X509Certificate(new ByteArrayInputStream(der));
        leaf.setIssuerCertificate(new X509Certificate(new ByteArrayInputStream(caDer)));
        return leaf;
    }

    @Test
    public void certificateChainParses() throws Exception {
        X509Certificate ca = new X509Certificate(new ByteArrayInputStream(caDer));
        X509Certificate leaf = new X509Certificate(new File(dir.getRoot(), "leaf.der"));
        assertEquals("CN=www.example.com,O=Example,C=US", leaf.getSubjectName().toString());
        assertEquals(ca.getSubjectName(), leaf.getIssuer());
        assertTrue(leaf.isDateValid());
        // Integer division truncates. A certificate made moments ago has just under 30 days left,
        // which gives 29, so both 29 and 30 are accepted.
        long days = (leaf.getNotAfter().getTime() - new Date().getTime()) / 86400000L;
        assertTrue(days >= 29 && days <= 30);
        // The JDK's own parser is an independent reference for the modulus read by
        // X509Certificate.
        RSAPublicKey jdkKey = (RSAPublicKey) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(leafDer)).getPublicKey();
        assertEquals(jdkKey.getModulus(), ((RSAKey) leaf.getPublicKey()).getModulus());

        KeyUsageExtension ku = (KeyUsageExtension) leaf.getExtension(ExtensionOids.KEY_USAGE_OID);
        assertTrue(ku.isCritical() && ku.isSet(0) && ku.isSet(2));
        // Bit 5 (keyCertSign) was not requested for the leaf.
        assertFalse(ku.isSet(5));
        assertFalse(((BasicConstraintsExtension) leaf.getExtension(ExtensionOids.BASIC_CONSTRAINTS_OID)).isCa());
        assertTrue(((BasicConstraintsExtension) ca.getExtension(ExtensionOids.BASIC_CONSTRAINTS_OID)).isCa());
        assertTrue(leaf.getExtension(ExtensionOids.SUBJECT_ALT_NAME_OID).toString()
                .contains("dNSName: www.example.com"));
        assertFalse(leaf.hasUnsupportedCritical());
    }

    @Test
    public void signaturesVerify() throws Exception {
        X509Certificate ca = new X509Certificate(new ByteArrayInputStream(caDer));
        // The CA certificate is self-signed, so it serves as its own issuer for verifySignature.
        ca.setIssuerCertificate(ca);
        assertTrue(ca.verifySignature());
        X509Certificate leaf = leafIssuedByCa(leafDer);
        assertTrue(leaf.verifySignature());
        assertTrue(leaf.isValid());
    }

    @Test
    public void tamperedCertificateFailsVerification() throws Exception {
        byte[] der = leafDer.clone();
        byte[] name = "www.example.com".getBytes(StandardCharsets.US_ASCII);
        // The loop has no bound and relies on the name being present. The issuer (Test_CA) comes
        // before the subject in the DER, so the first match is the subject's CN rather than the
        // alternative name.
        for (int i = 0; ; i++) {
            if (Arrays.equals(Arrays.copyOfRange(der, i, i + name.length), name)) {
                // Replacing one byte keeps every length intact, so the certificate still parses,
                // but the signed bytes no longer match the signature.
                der[i] = 'v';
                break;
            }
        }
        X509Certificate leaf = leafIssuedByCa(der);
        assertEquals("CN=vww.example.com,O=Example,C=US", leaf.getSubjectName().toString());
        assertFalse(leaf.verifySignature());
        assertFalse(leaf.isValid());
    }

    @Test
    public void issuerWithoutCaFlagMayNotCertify() throws Exception {
        X509Certificate leaf = new X509Certificate(new ByteArrayInputStream(leafDer));
        // The leaf, whose basic constraints say ca:false, is given itself as issuer, and isValid
        // is expected to reject it.
        leaf.setIssuerCertificate(new X509Certificate(new ByteArrayInputStream(leafDer)));
        assertFalse(leaf.isValid());
    }

    @Test
    public void crlListsRevokedSerialsAndReasons() throws Exception {
        RevocationList crl = new RevocationList(new FileInputStream(new File(dir.getRoot(), "crl.der")));
        assertEquals(new X509Certificate(new ByteArrayInputStream(caDer)).getSubjectName(), crl.getIssuer());
        assertTrue(crl.isRevoked(BigInteger.valueOf(1234)));
        assertFalse(crl.isRevoked(BigInteger.valueOf(42)));
        assertNull(crl.findRevoked(BigInteger.valueOf(42)));
        RevokedCertificate entry = crl.findRevoked(BigInteger.valueOf(5678));
        CRLReasonExtension reason = (CRLReasonExtension) entry.getExtensions().elementAt(0);
        assertEquals(CrlReason.SUPERSEDED.getCode(), reason.getReason().getCode());
        assertEquals(CrlReason.KEY_COMPROMISE.getCode(), ((CRLReasonExtension) crl.findRevoked(
                BigInteger.valueOf(1234)).getExtensions().elementAt(0)).getReason().getCode());
        // Re-encoding the parsed CRL must reproduce keytool's bytes exactly.
        assertArrayEquals(crlDer, ByteUtils.encodeToBytes(crl));
    }

    private static ASN1Encodable explicit(ASN1Encodable tagged) {
        // Returns the first element inside a constructed explicit tag.
        return (ASN1Encodable) ((Asn1ConstructedTagged) tagged).getElements().elementAt(0);
    }

    private static byte[] data(ASN1Encodable contentInfo) {
        // A ContentInfo is a SEQUENCE of content type and [0] explicit content. get(1) is that
        // tag, and its inner OCTET STRING holds the data.
        return ((ASN1OctetString) explicit(((ASN1Sequence) contentInfo).get(1))).getOctets();
    }

    @Test
    public void pkcs12KeyOpensOnlyWithItsPassword() throws Exception {
        // PFX -> authSafe data -> first SafeContents -> pkcs8ShroudedKeyBag [0] EncryptedPrivateKeyInfo
        ASN1Sequence authSafe = (ASN1Sequence) Asn1Codec.read(data(((ASN1Sequence) Asn1Codec.read(p12)).get(1)));
        ASN1Sequence bags = (ASN1Sequence) Asn1Codec.read(data(authSafe.get(0)));
        byte[] shrouded = ByteUtils.encodeToBytes(explicit(((ASN1Sequence) bags.get(0)).get(1)));

        // keytool protected the key with secret1. The algorithm OID checked next is that of
        // rsaEncryption.
        EncryptedPrivateKey key = new EncryptedPrivateKey("secret1", new ByteArrayInput(shrouded));
        assertEquals("1.2.840.113549.1.1.1", key.getPrivateKey().getAlgID().getOid().asString());
        try {
            // A wrong password must fail with IOException. Any other outcome reaches fail or
            // escapes as an error.
            new EncryptedPrivateKey("secret2", new ByteArrayInput(shrouded));
            fail("wrong password accepted");
        } catch (IOException expected) {
        }
    }

    @Test
    public void pkcs5EncryptionRoundTrips() throws Exception {
        byte[] plain = "attack at dawn".getBytes(StandardCharsets.US_ASCII);
        // The encrypting instance picks its own salt from the random source. Decryption therefore
        // needs a new instance built from getSalt and getCount.
        PKCS5 enc = new PKCS5("pw", PKCS5.SHA_3DES, RandomSource2.getDefault());
        byte[] cipher = enc.encrypt(plain);
        // Checks that the leading ciphertext bytes are not simply the plaintext.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(cipher, plain.length)));
        assertArrayEquals(plain, new PKCS5("pw", enc.getSalt(), enc.getCount(), PKCS5.SHA_3DES).decrypt(cipher));
    }
}
