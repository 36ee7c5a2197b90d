/*
 * A SMARTCONTROL that can also return a CFGID through GetID.
 */
package com.garvilia.config;

import com.garvilia.util.SMARTCONTROL;

public interface CFGCONTROL extends SMARTCONTROL
{
    public CFGID GetID();
}
