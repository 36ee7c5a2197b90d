package com.garvilia.util;

/**
 * Internals that the owner of a listening server hands to it; a SERVER keeps them for its subclasses.
 */
public interface ServerInternalsI
{
}
