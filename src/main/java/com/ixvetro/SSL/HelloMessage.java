package com.ixvetro.SSL;

/**
 * Interface specifying the methods used by the protocol to retrieve
 * negotiated parameters from the client and server hello messages.
 */
public interface HelloMessage
{

    /**
     * Reset all cryptographic information in this HelloMessage.
     */
    void reset();

    /**
     * @return The multitude of cipher suites this participant is willing to
     * support.
     */
    short[] getCipherSuites();

    /**
     * @return The randomly generated data this participant is using in
     * negotiation.
     */
    HelloRandom getRandom();

    /**
     * @return The sessionID this client is trying to resume or the server has
     * agreed to use for its current cipher suite negotiations.
     */
    SessionID getSessionId();

    /**
     * @return The protocol version used by the creator of the message.
     */
    ProtocolVersion getVersion();

}
