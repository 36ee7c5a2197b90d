package com.ixvetro.SSL;

public class AlertsException extends SSLException
{

    /**
     * Starts as an empty array so the field is never null before setAlerts is called.
     */
    private Alerts.Alert[] alerts = new Alerts.Alert[0];

    public AlertsException()
    {
    }

    public AlertsException(String message)
    {
        super(message);
    }

    void setAlerts(Alerts.Alert[] newAlerts)
    {
        alerts = newAlerts;
    }
}
