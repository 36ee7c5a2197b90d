/*
 * Represents RSA OAEP parameters as an algorithm identifier whose parameter value is a sequence of
 * up to three context-tagged entries: [0] hash, [1] mask generation and [2] P source. Encoding
 * leaves out any entry equal to its default, and parsing fills omitted entries back in with the
 * same defaults, so each field holds either a decoded or a default value. parseParams reads the
 * block the superclass stored, so the ASN.1 constructor and input both call it only after the
 * superclass has taken the block.
 */
package com.ixvetro.crypto;

import asn1.ASN1Encodable;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.ASN1Sequence;
import asn1.Asn1Codec;
import asn1.Asn1ConstructedTagged;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * AlgorithmIdentifier with accessors to get fields of the
 * OAEPParams sequence.
 */
public class OAEPParameters extends AlgorithmIdentifier {
   /**
    * OID built from the pkcs1 arc; every constructor passes it to the superclass as the algorithm.
    */
   static final ASN1ObjectIdentifier rsaOID = new ASN1ObjectIdentifier(
         Asn1Codec.pkcs1Arc, 1, 7);
   static final ASN1ObjectIdentifier paramsOID = new ASN1ObjectIdentifier(
         Asn1Codec.pkcs1Arc, 1, 9);
   /**
    * Default P source, an identifier with paramsOID and an empty octet string; encodeParams
    * compares against it to decide whether to omit tag [2].
    */
   static final AlgorithmIdentifier defaultParams = new AlgorithmIdentifier(
         paramsOID, new ASN1OctetString(new byte[0]));

   private AlgorithmIdentifier hashAlgID;

   private AlgorithmIdentifier maskGenAlgID;

   private AlgorithmIdentifier pSourceAlgID;

   /**
    * Create a OAEPParameters object wrapping this DER-encoded ASN.1 OAEP
    * parameter block.
    * 
    * @param v
    *           the ASN.1 parameter block
    * @throws AlgorithmException
    *           if the parameters are not formatted correctly
    */
   public OAEPParameters(ASN1Encodable v) throws AlgorithmException {
      super(rsaOID, v);
      // Throws AlgorithmException when the block has more than three entries, when an entry holds
      // other than exactly one element, or when the tags are out of order.
      parseParams();
   }

   /**
    * Construct OAEP parameters with the default hash, mask generation and
    * P source.
    */
   public OAEPParameters() {
      this(Algorithms.OIW_SECURITY_26, Algorithms.PKCS1_1_8,
            OAEPParameters.defaultParams);
   }

   /**
    * Make an OAEP parameter block from the given algorithm identifiers.
    * 
    * @param hashAlgID
    *           alg id for hash to be used in encoding
    * @param maskGenAlgID
    *           alg id for masking to be used in encoding
    * @param pSourceAlgID
    *           alg id for Label/P to be used in encoding
    */
   public OAEPParameters(AlgorithmIdentifier hashAlgID,
         AlgorithmIdentifier maskGenAlgID,
         AlgorithmIdentifier pSourceAlgID) {
      // The three fields are stored as given, while the superclass receives their encoding with
      // default entries left out.
      super(rsaOID, encodeParams(hashAlgID, maskGenAlgID, pSourceAlgID));
      this.hashAlgID = hashAlgID;
      this.maskGenAlgID = maskGenAlgID;
      this.pSourceAlgID = pSourceAlgID;
   }

   /**
    * Parse the parameter block in the underlying ASN.1 structure.
    */
   private void parseParams() throws AlgorithmException {
      // Reads back the block the superclass stored, which must be a sequence.
      ASN1Sequence params = (ASN1Sequence) getParameterValue();
      Vector v = params.getElements();
      if (v.size() > 3)
         throw new AlgorithmException("Parameters not formatted correctly");
      int index = 0;
      int size = v.size();
      // An empty sequence means every field takes its default, which is exactly what encodeParams
      // emits when all three inputs equal the defaults.
      if (size == 0) {
         hashAlgID = Algorithms.OIW_SECURITY_26;
         maskGenAlgID = Algorithms.PKCS1_1_8;
         pSourceAlgID = defaultParams;
         return;
      }
      // Tags are read in ascending order and each is optional. index advances only when the
      // current entry carries the expected tag; otherwise the same entry is passed on to the next
      // check. For example, a block holding only [1] yields the default hash, the decoded mask
      // generator and the default P source.
      Asn1ConstructedTagged tag = (Asn1ConstructedTagged) v.elementAt(index);
      int tagno = tag.getTagNumber();
      if (tagno == 0) {
         index++;
         final Vector v2 = tag.getElements();
         if (v2.size() != 1)
            throw new AlgorithmException(
                  "Parameters not formatted correctly");
         // A tagged element may arrive as a raw sequence of OID and parameters, which is rebuilt
         // here into an AlgorithmIdentifier, or as an already decoded AlgorithmIdentifier.
         if (v2.elementAt(0) instanceof ASN1Sequence) {
            ASN1Sequence el = (ASN1Sequence) v2.elementAt(0);
            hashAlgID = new AlgorithmIdentifier(
                  (ASN1ObjectIdentifier) el.get(0), el.get(1));
         } else if (v2.elementAt(0) instanceof AlgorithmIdentifier)
            hashAlgID = (AlgorithmIdentifier) v2.elementAt(0);
         else
            throw new AlgorithmException(
                  "Parameters not formatted correctly");
         // Stops once every entry is consumed, and the remaining fields fall back to their
         // defaults.
         if (index == size) {
            maskGenAlgID = Algorithms.PKCS1_1_8;
            pSourceAlgID = defaultParams;
            return;
         }
         tag = (Asn1ConstructedTagged) v.elementAt(index);
      } else
         hashAlgID = Algorithms.OIW_SECURITY_26;
      tagno = tag.getTagNumber();
      if (tagno == 1) {
         index++;
         Vector v2 = tag.getElements();
         if (v2.size() != 1)
            throw new AlgorithmException(
                  "Parameters not formatted correctly");
         if (v2.elementAt(0) instanceof ASN1Sequence) {
            ASN1Sequence el = (ASN1Sequence) v2.elementAt(0);
            maskGenAlgID = new AlgorithmIdentifier(
                  (ASN1ObjectIdentifier) el.get(0), el.get(1));
         } else if (v2.elementAt(0) instanceof AlgorithmIdentifier)
            maskGenAlgID = (AlgorithmIdentifier) v2.elementAt(0);
         else
            throw new AlgorithmException(
                  "Parameters not formatted correctly");
         if (index == size) {
            pSourceAlgID = defaultParams;
            return;
         }
         tag = (Asn1ConstructedTagged) v.elementAt(index);
      } else
         maskGenAlgID = Algorithms.PKCS1_1_8;
      tagno = tag.getTagNumber();
      // Reaching this check with a tag other than 2 means the entry is unknown or out of order,
      // for example [0] followed by another [0], and it is rejected.
      if (tagno == 2) {
         index++;
         Vector v2 = tag.getElements();
         if (v2.size() == 1) {
            if (v2.elementAt(0) instanceof ASN1Sequence) {
               ASN1Sequence el = (ASN1Sequence) v2.elementAt(0);
               pSourceAlgID = new AlgorithmIdentifier(
                     (ASN1ObjectIdentifier) el.get(0), el.get(1));
            } else if (v2.elementAt(0) instanceof AlgorithmIdentifier) {
               pSourceAlgID = (AlgorithmIdentifier) v2.elementAt(0);
            } else {
               throw new AlgorithmException(
                     "Parameters not formatted correctly");
            }
         } else
            throw new AlgorithmException(
                  "Parameters not formatted correctly");
      } else
         throw new AlgorithmException("Parameters not formatted correctly");
   }

   /**
    * Hash and mask identifiers are returned as clones, while getPSourceAlgID returns the stored
    * identifier itself.
    */
   public AlgorithmIdentifier getHashAlgID() {
      return (AlgorithmIdentifier) hashAlgID.clone();
   }

   public AlgorithmIdentifier getMaskGenAlgID() {
      return (AlgorithmIdentifier) maskGenAlgID.clone();
   }

   public AlgorithmIdentifier getPSourceAlgID() {
      return pSourceAlgID;
   }

   /**
    * Re-derives the three fields after the superclass has read the new identifier, and turns parse
    * errors into IOException so the method keeps its stream signature.
    */
   public void input(InputStream b) throws IOException {
      super.input(b);
      try {
         parseParams();
      } catch (AlgorithmException b1) {
         throw new IOException("Problem decoding the parameters: "
               + b1.getMessage());
      }
   }

   /**
    * Encode the parameters that differ from the defaults as
    * context-tagged elements of a sequence.
    * 
    * @param hashAlg
    *           alg id for the hash
    * @param maskGenAlg
    *           alg id for the mask generation
    * @param pSourceAlg
    *           alg id for Label/P
    * @return the encoded parameter sequence
    */
   private static ASN1Encodable encodeParams(AlgorithmIdentifier hashAlg,
           AlgorithmIdentifier maskGenAlg, AlgorithmIdentifier pSourceAlg) {
      // Entries equal to the defaults are left out, so encoding all-default parameters gives an
      // empty sequence, and parseParams restores the defaults when reading it back.
      ASN1Sequence resultBuf = new ASN1Sequence();
      if (!hashAlg.equals(Algorithms.OIW_SECURITY_26))
         resultBuf.add(new Asn1ConstructedTagged(hashAlg, 0));
      if (!maskGenAlg.equals(Algorithms.PKCS1_1_8))
         resultBuf.add(new Asn1ConstructedTagged(maskGenAlg, 1));
      if (!pSourceAlg.equals(OAEPParameters.defaultParams))
         resultBuf.add(new Asn1ConstructedTagged(pSourceAlg, 2));
      return resultBuf;
   }

   /**
    * Rebuilds the object through the three-argument constructor from cloned fields, which
    * re-encodes the parameter block instead of copying it.
    */
   public Object clone() {
      AlgorithmIdentifier hash = null;
      AlgorithmIdentifier maskGen = null;
      AlgorithmIdentifier pSource = null;
      if (hashAlgID != null)
         hash = (AlgorithmIdentifier) hashAlgID.clone();
      if (maskGenAlgID != null)
         maskGen = (AlgorithmIdentifier) maskGenAlgID.clone();
      if (pSourceAlgID != null)
         pSource = (AlgorithmIdentifier) pSourceAlgID.clone();
      return new OAEPParameters(hash, maskGen, pSource);

   }
}
