/*
 * Holds one set of attributes keyed by OID and encodes them as a DER SET; the encoding is cached
 * until an attribute is added or the set is reread. setValue chooses the string type from the
 * characters of the value. equals compares PrintableString values ignoring case and runs of
 * whitespace, requires other strings to match exactly, and compares non-string values through
 * their encodings. toString renders type=value pairs joined by plus signs, with special characters
 * escaped.
 */
package x509.extensions;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1String;
import asn1.Asn1Set;
import asn1.DERReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents X.500 relative distinguished names. A relative
 * distinguished name consists of zero or more key-value pairs.
 *
 */
public class RelativeDistinguishedName implements ASN1Encodable {
    /**
     * The table is keyed by OID, so a second value for the same OID replaces the first. Iteration
     * follows Hashtable order, not insertion order.
     */
    private Hashtable attributes = new Hashtable();

    /** Cached value for encoding */
    private Asn1Set cachedSet = null;

    /**
     * Constructs empty relative distinguished name.
     */
    public RelativeDistinguishedName() {
    }

    /**
     * Constructs relative distinguished name with given oid and value.
     */
    public RelativeDistinguishedName(ASN1ObjectIdentifier oid, String value) {
	setValue(oid, value);
    }

    /** Reads relative distinguished name from stream. */
    public RelativeDistinguishedName(InputStream in) throws IOException {
	input(in);
    }

    /**
     * Replaces value of the attribute with given OID.
     */
    public void addAttribute(ASN1ObjectIdentifier oid, 
			     ASN1Encodable value) {
	// The cached set is dropped so that the next toSet call includes the new attribute.
	cachedSet = null;
	attributes.put(oid, new Attribute(oid, value));
    }

    /**
     * Replaces value of the attribute with given OID by a string whose
     * type is chosen from its characters.
     */
    public void setValue(ASN1ObjectIdentifier oid, String value) {
	// The tag starts as PrintableString and can only widen. Any character above 0x7F selects
	// UTF8String and ends the scan; any other character outside the printable set selects
	// IA5String. For example, "AB" stays 19, "a@b" becomes 22 at the @, and "é" becomes 12.
	int tag = 19; // PrintableString
	// A null value throws NullPointerException here.
	char[] chars = value.toCharArray();
        int len = chars.length;
	for (int i = 0; i < len; i++) {
	    if (chars[i] > 0x7F) { 
		tag = 12; // UTF8String
		break;
	    }
	    // The tag != 22 test skips the printable check once IA5String is chosen. The loop still
	    // continues, because a later character above 0x7F must still switch the tag to UTF8String.
	    if (tag != 22 && !isPrintable(chars[i])) {
		tag = 22; // IA5String
	    }
	}
	addAttribute(oid, new ASN1String(value, tag));
    }

    /**
     * Returns enumeration of object identifiers.
     */
    public Enumeration getKeys() {
	return attributes.keys();
    }

    /**
     * Returns value of given attribute.
     */
    public ASN1Encodable getValue(ASN1ObjectIdentifier oid) {
	// Returns null when no attribute has this OID.
	Attribute attribute = (Attribute)attributes.get(oid);
	return (attribute != null) ? attribute.getValue() : null;
    }

    public int hashCode() {
	// String values are hashed after space normalization and case folding so that every pair
	// that equals accepts gets the same hash; other values are hashed through their encodings.
	int hash = 0;
	Enumeration elements = attributes.elements();
	while (elements.hasMoreElements()) {
	    Attribute attribute = (Attribute)elements.nextElement();
	    ASN1Encodable value = attribute.getValue();
	    int valueHash = 0;
	    if (value instanceof ASN1String) {
		String s = normalizeSpace(((ASN1String)value).getValue());
		for (int i = 0; i < s.length(); i++) {
		    valueHash = 31 * valueHash
			+ Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
	    } else {
		valueHash = java.util.Arrays.hashCode(com.ixvetro.utils.ByteUtils.encodeToBytes(value));
	    }
	    hash += attribute.getOid().asString().hashCode() ^ valueHash;
	}
	return hash;
    }

    /**
     * Removes heading and trailing whitespace, replaces internal string
     * consisting of many whitespace chars with a single space char. This
     * is used for comparing printable strings.
     */
    private static String normalizeSpace(String s) {
	// Example: "  A   B  " trims to "A   B". The first space after A is kept as a single space and
	// the next two are dropped, giving "A B".
	String trimmed = s.trim();
	// An all-whitespace string ends up empty here, which also keeps charAt(0) from running on an
	// empty string.
	if (trimmed.length() == 0) {
	    return trimmed;
	}
	StringBuffer buffer = new StringBuffer();
	buffer.append(trimmed.charAt(0));
	int count = trimmed.length();
	for (int i = 1; i < count; i++) {
	    char ch = trimmed.charAt(i);
	    if (Character.isWhitespace(ch) ) {
		// A whitespace character produces a space only when the character before it is not
		// whitespace, so each run collapses to one space; tabs and newlines become spaces too.
		if (!Character.isWhitespace(trimmed.charAt(i - 1))) {
		    buffer.append(' ');
		}
	    } else {
		buffer.append(ch);
	    }
	}
	return buffer.toString();
    }

    public boolean equals(Object object) {
	if (this == object) {
	    return true;
	}
	if (object == null || getClass() != object.getClass()) {
	    return false;
	}
	RelativeDistinguishedName dn = (RelativeDistinguishedName)object;
	// Tables of different sizes cannot match. Equal sizes lead to a walk over both tables side by
	// side.
	if (attributes.size() != dn.attributes.size()) {
	    return false;
	}
	Enumeration elements1 = attributes.elements();
	Enumeration elements2 = dn.attributes.elements();
	// Attributes are paired by their position in each table's enumeration order, and the OIDs at
	// each position must be equal.
	while (elements1.hasMoreElements() && elements2.hasMoreElements()) {
	    Attribute attr1 = (Attribute)elements1.nextElement();
	    Attribute attr2 = (Attribute)elements2.nextElement();
	    ASN1ObjectIdentifier oid1 = attr1.getOid();
	    ASN1ObjectIdentifier oid2 = attr2.getOid();
	    if (!oid1.equals(oid2)) {
		return false;
	    }
	    Object value1 = attr1.getValue();
	    Object value2 = attr2.getValue();
	    // Values of different classes count as unequal.
	    if (value1.getClass() != value2.getClass()) {
		return false;
	    }
	    if (value1 instanceof ASN1String) {
		ASN1String string1 = (ASN1String)attr1.getValue();
		ASN1String string2 = (ASN1String)attr2.getValue();
		// Case and whitespace are ignored only when both values are PrintableString (tag 19), so
		// "Acme  Ltd" equals " acme ltd". Any other tag pair needs an exact match.
		if (string1.getTagNumber() == 19 
		    && string2.getTagNumber() == 19) {
		    if (!normalizeSpace(string1.getValue())
			.equalsIgnoreCase(normalizeSpace(string2.getValue()))) {
			return false;
		    }
		} else {
		    if (!string1.getValue().equals(string2.getValue())) {
			return false;
		    }
		}
	    } else {
		byte[] bytes1 = com.ixvetro.utils.ByteUtils.encodeToBytes(attr1.getValue());
		byte[] bytes2 = com.ixvetro.utils.ByteUtils.encodeToBytes(attr2.getValue());
		if (!com.ixvetro.utils.ByteUtils.arraysEqual(bytes1, bytes2)) {
		    return false;
		}
	    }
	}
	return true;	
    }

    public String toString() {
	return format(false);
    }


    /**
     * Each attribute becomes name=value followed by a plus, and the trailing plus is removed, so
     * two attributes give, for example, CN=a+O=b. An OID with no registered name is printed in
     * dotted form.
     */
    private String format(boolean utf8Strings) {
	StringBuffer buffer = new StringBuffer();
	Enumeration elements = attributes.elements();
	while (elements.hasMoreElements()) {
	    Attribute attribute = (Attribute)elements.nextElement();
	    String name = nameOf(attribute.getOid());
	    buffer.append((name != null) ? name  : attribute.getOid().asString());
	    buffer.append('=');
	    ASN1Encodable value = attribute.getValue();
	    if (value instanceof ASN1String) {
		buffer.append(escape(((ASN1String)value).getValue(), utf8Strings));
	    } else {
		// Print as hex
		buffer.append('#');
		buffer.append(com.ixvetro.utils.ByteUtils.toHex(com.ixvetro.utils.ByteUtils.encodeToBytes(value)));
	    }
	    buffer.append('+');
	}
	// An RDN with no attributes formats as an empty string.
	if (buffer.length() > 0) {
	    buffer.setLength(buffer.length() - 1);
	}
	return buffer.toString();
    };
	
    
    /* Escapes special characters. */
    static String escape(String string, boolean utf8Strings) {
	StringBuffer buffer = new StringBuffer(string.length());
	int count = string.length();
	for (int i = 0; i < count; i++) {
	    char ch = string.charAt(i);
	    // When utf8Strings is set, a run of consecutive characters at or above 128 is collected
	    // into one string. The hexStr result is then written as pairs of characters, each pair
	    // preceded by a backslash. toString passes false, so this branch is never reached from
	    // toString.
	    if (utf8Strings && ch >= 128) {
		StringBuffer unicodeChars = new StringBuffer();
		for (;;) {
		    unicodeChars.append(ch);
		    // The run stops at the end of the string or before the next character below 128. This
		    // leaves i on the last character of the run, so the outer loop's increment moves past
		    // it.
		    if (i + 1 == string.length()
			|| string.charAt(i + 1) < 128) {
			break;
		    }
		    i++;
		    ch = string.charAt(i);
		}
		String hexStr = com.ixvetro.utils.ByteUtils.toHex(com.ixvetro.utils.ByteUtils.encodeUtf8(unicodeChars.toString()));
		int countHexStr = hexStr.length();
		for (int j = 0; j < countHexStr; j += 2) {
		    buffer.append('\\');
		    buffer.append(hexStr.charAt(j));
		    buffer.append(hexStr.charAt(j + 1));
		}
	    } else if (ch < ' ' || ch == 127
	        || ((i == 0) && ch == ' ')
	        || ((i == string.length() - 1) && ch == ' ')) {
		// Control characters, DEL, and a space at either end are written as a backslash plus two
		// hex digits. For example, a tab (9) becomes \09 and a leading space becomes \20; values
		// below 16 need the padding zero because Integer.toString gives only one digit.
		String code = Integer.toString(ch, 16);
		buffer.append('\\');
		if (ch < 16) {
		    buffer.append('0');
		}
		buffer.append(code);
	    } else {
		// These characters, and # only in the first position, are kept as they are but get a
		// backslash in front, so a,b becomes a\,b. When utf8Strings is false, characters of 128
		// and above also reach this branch and are appended unchanged.
		if (ch == ',' || ch == '+' 
                    || ch == '"' || ch == '\\' 
                    || ch == '<' || ch == '>' 
		    || ch == ';'
		    || (i == 0 && ch == '#')) {
		    buffer.append('\\');
		}
		buffer.append(ch);
	    }
	}
	return buffer.toString();
    }

    /** Returns the registered name of the OID, or null */
    private static String nameOf(ASN1ObjectIdentifier oid) {
	return com.ixvetro.utils.AlgorithmNameRegistry.getInstance().getOidName(oid);
    }

    private static boolean isLetter(char ch) {
	return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }

    private static boolean isDigit(char ch) {
	return ch >= '0' && ch <= '9';
    }

    /**
     * Returns true if ch is one of the characters
     * "A-Za-z0-9 '()+,-./:=?".
     */
    static boolean isPrintable(char ch) {
	return isLetter(ch) || isDigit(ch) || ch == ' ' || ch == '\''
	    || ch == '(' || ch == ')' || ch == '+' || ch == ',' || ch == '-'
	    || ch == '.' || ch =='/' || ch == ':' || ch == '=' || ch == '?';
    }

    public void input(InputStream inputStream) throws IOException {
	cachedSet = null;
	// A fresh table replaces the old one, so rereading discards earlier attributes instead of
	// merging with them.
	attributes = new Hashtable();
	DERReader reader = new DERReader(inputStream);
	while (reader.hasNext()) {
	    Attribute attribute = new Attribute(reader);
	    if (attribute != null) {
		// A repeated OID in the input overwrites the earlier attribute, so only the last value for
		// each OID is kept.
		attributes.put(attribute.getOid(), attribute);
	    }
	}
	reader.finish();
    }

    public void output(OutputStream outputStream) throws IOException {
	toSet().output(outputStream);
    }

    public int length() {
	return toSet().length();
    }

    private Asn1Set toSet() {
	// The set is built in table enumeration order and reused until addAttribute or input clears
	// it. hashCode, output and length all use it.
	if (cachedSet == null) {
	    Asn1Set set = new Asn1Set();
	    Enumeration elements = attributes.elements();
	    while (elements.hasMoreElements()) {
		set.add((Attribute)elements.nextElement());
	    }
	    cachedSet = set;
	}
	return cachedSet;
    }

}
