/*
 * Per-connection security parameters: the sequence numbers of the records sent and received, the
 * local and peer hello randoms, and the key generator whose keys the cipher states take when the
 * cipher spec changes. The record layer counts sent records with the read sequence and received
 * records with the write sequence.
 */
package com.ixvetro.SSL;

final class ProtocolContext {

  private long readSequence;
  private long writeSequence;
  private HelloRandom localRandom;
  private HelloRandom peerRandom;
  private KeyExchange keyGenerator;

  ProtocolContext() {
  }

  long getReadSequence() {
    return readSequence;
  }

  void incrementReadSequence() {
    readSequence++;
  }

  long getWriteSequence() {
    return writeSequence;
  }

  void incrementWriteSequence() {
    writeSequence++;
  }

  HelloRandom getLocalRandom() {
    return localRandom;
  }

  void setLocalRandom(HelloRandom random) {
    localRandom = random;
  }

  HelloRandom getPeerRandom() {
    return peerRandom;
  }

  void setPeerRandom(HelloRandom random) {
    peerRandom = random;
  }

  KeyExchange getKeyGenerator() {
    return keyGenerator;
  }

  void setKeyGenerator(KeyExchange keyGenerator) {
    this.keyGenerator = keyGenerator;
  }

  /** Records sent after a change cipher spec are numbered from zero again. */
  void sentChangeCipherSpec() {
    readSequence = 0;
  }

  /** Records received after a change cipher spec are numbered from zero again. */
  void receivedChangeCipherSpec() {
    writeSequence = 0;
  }

  void clear() {
    if (localRandom != null)
      localRandom.clear();
    if (peerRandom != null)
      peerRandom.clear();
    keyGenerator = null;
    readSequence = 0;
    writeSequence = 0;
  }
}
