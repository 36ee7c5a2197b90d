/*
 * An SSLException that also carries an array of distinguished names, which stays empty until the
 * package-private setAlerts replaces it.
 */
package com.ixvetro.SSL;

public class AlertsException extends SSLException
{

    private x509.extensions.DistinguishedName[] alerts = new x509.extensions.DistinguishedName[0];

    public AlertsException()
    {
    }

    public AlertsException(String message)
    {
        super(message);
    }

    void setAlerts(x509.extensions.DistinguishedName[] newAlerts)
    {
        alerts = newAlerts;
    }
}
