package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Sequence;
import asn1.DERReader;
import com.ixvetro.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * <pre>
 * PolicyInformation ::= SEQUENCE {
 *     policyIdentifier   CertPolicyId,
 *     policyQualifiers   SEQUENCE SIZE (1..MAX) OF
 *                             PolicyQualifierInfo OPTIONAL }
 * </pre>
 * <p/>
 * This implementation simply holds the encoded PolicyQualifierInfos in a
 * a Vector and basically treats them as an array (Vector).  I.e.,
 * we don't bother wrapping them.
 * <p/>
 */

public class PolicyInformation implements ASN1Encodable {
	
	private ASN1ObjectIdentifier policyIdentifier;
	private Vector policyQualifiers;
	
	private ASN1Sequence encoded;
	
	public PolicyInformation() {
		
	}
	
	public PolicyInformation(InputStream in)
			throws IOException {
		input(in);
	}
	
	public void input(InputStream in)
			throws IOException {
		DERReader der = new DERReader(in);
		this.policyIdentifier = new ASN1ObjectIdentifier(der);
		// The qualifiers are OPTIONAL, so they are read only when bytes remain after the
		// identifier.
		if (der.hasNext()) {
			ASN1Sequence seq = new ASN1Sequence(der);
			// The decoded elements are stored directly, with no wrapper per PolicyQualifierInfo.
			policyQualifiers = seq.getElements();  //save a step, as we're just going to loop
		} else {
			// null marks the absent field; toSequence then omits it rather than writing an empty
			// SEQUENCE, which SIZE (1..MAX) would forbid.
			policyQualifiers = null;
		}
		der.finish();
		// Drops any cached encoding from an earlier input.
		clearEncoded();
	}
	
	public void output(OutputStream out)
			throws IOException {
		toSequence().output(out);
	}
	
	private ASN1Sequence toSequence() {
		if (encoded == null) {
			ASN1Sequence s = new ASN1Sequence();
			s.add(policyIdentifier);
			if (policyQualifiers != null)
				s.add(new ASN1Sequence(policyQualifiers));
			encoded = s;
		}
		return encoded;
	}
	public int length() {
		return toSequence().length();
	}
	private void clearEncoded() { encoded = null; }
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id = " + policyIdentifier);
		if (policyQualifiers != null) {
			sb.append(", policyQualifiers = " + ByteUtils.toHex(ByteUtils.encodeToBytes(new ASN1Sequence(policyQualifiers))));
		}
		return sb.toString();
	}
	
}
