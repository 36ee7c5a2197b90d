package com.garvilia.start;

import com.garvilia.ctcbridge.CCAMENGL;

/**
 * Implementation of CCAMENGL.
 */
public class LANGAMENGL extends CCAMENGL {

}
