/*
 * Defines the common shape of a digest engine. Subclasses take in bytes one at a time through
 * update(byte), end the computation in finish() by leaving the result in the public digest field,
 * and start over with reset(). Every wider update overload funnels down to the single-byte one, so
 * a subclass only has to handle bytes. getInstance finds the concrete class for an OID in the
 * algorithm registry and creates it by reflection. digest(byte[]) chains reset, update, finish and
 * getDigest in the order a one-shot hash needs.
 */
package com.ixvetro.crypto;

import com.ixvetro.utils.AlgorithmNameRegistry;
import com.ixvetro.utils.ByteUtils;

/**
 * Base class for message digest implementations.
 */

public abstract class MessageDigest implements Cloneable {
   /**
    * Snapshot of a subclass's internal hashing state, produced by getState and restored through
    * setState; as an inner class each instance belongs to an enclosing MessageDigest.
    */
   public abstract class MDState {
      protected MDState() {
      }

      public abstract void copyTo(MDState state);

      public abstract Object clone();
   };

   protected AlgorithmIdentifier algID;

   /**
    * Written by subclasses in finish(); getDigest hands out a clone of it so callers get their own
    * copy.
    */
   public byte digest[];

   /**
    * For internal use only
    */
   public boolean printParams = false;

   protected MessageDigest() {
   }

   public void setAlgID(AlgorithmIdentifier algID)
         throws AlgorithmException {
      this.algID = algID;
   }

   abstract public String getName();

   abstract public int getBlockLength();

   public abstract AlgorithmIdentifier getAlgID();

   /**
    * The registry maps the OID to a class under the messageDigest attribute. A missing mapping, a
    * class that cannot be instantiated, or one that is not a MessageDigest each become
    * AlgorithmException. The identifier is set on the new instance before it is returned.
    */
   public static MessageDigest getInstance(AlgorithmIdentifier algid)
         throws AlgorithmException {
      AlgorithmNameRegistry nameLookup = AlgorithmNameRegistry
            .getInstance();
      Class digestClass = nameLookup.getAttributeClass(algid.getOid(),
            "messageDigest");
      if (digestClass == null)
         throw new AlgorithmException("No class found for "
               + algid.getOid());
      MessageDigest digest;
      try {
         digest = (MessageDigest) digestClass.newInstance();
      } catch (IllegalAccessException b) {
         throw new AlgorithmException("Unable to instantiate " + digestClass + ":" + b.toString());
      } catch (InstantiationException b) {
         throw new AlgorithmException("Unable to instantiate " + digestClass + ":" + b.toString());
      } catch (ClassCastException b) {
         throw new AlgorithmException(
               "Class does not implement Message Digest.");
      }
      digest.setAlgID(algid);
      return digest;
   }

   abstract public void reset();

   abstract public void update(byte b);

   /**
    * Wider integers are turned into bytes by ByteUtils.toBytes and hashed through update(byte[]).
    */
   public void update(short s) {
      update(ByteUtils.toBytes(s));
   }

   public void update(int s) {
      update(ByteUtils.toBytes(s));
   }

   public void update(long s) {
      update(ByteUtils.toBytes(s));
   }

   /**
    * Feeds b[start] through b[start+len-1] one byte at a time, so len 0 feeds nothing; for
    * example, start 2 and len 3 feed indices 2, 3 and 4.
    */
   public void update(byte b[], int start, int len) {
      for (int i = start; i < start + len; i++)
         update(b[i]);
   }

   public void update(byte b[]) {
      update(b, 0, b.length);
   }

   /**
    * Encodes with String.getBytes(), which uses the platform default charset.
    */
   public void update(String s) {
      update(s.getBytes());
   }

   /**
    * Must leave the result in digest, because getDigest, digest(byte[]) and toString all read it
    * from there.
    */
   abstract public void finish();

   abstract protected MDState getState();

   abstract protected void setState(MDState state);

   public byte[] getDigest() {
      return (byte[]) digest.clone();
   }

   /**
    * Resets first so that earlier updates do not mix into this result, and returns a copy of the
    * digest field.
    */
   public byte[] digest(byte[] input) {
      reset();
      update(input);
      finish();
      return getDigest();
   }

   abstract public int getDigestLength();

   /**
    * The hex form of the digest is appended only when printParams is set.
    */
   public String toString() {
      return this.getName()
            + (printParams ? " " + ByteUtils.toHex(digest) : "");
   }

   public abstract Object clone();
}
