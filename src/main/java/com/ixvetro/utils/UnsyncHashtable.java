package com.ixvetro.utils;

import java.util.HashMap;

/**
 * A hash table without synchronization, for tables owned by one thread.
 */
public class UnsyncHashtable extends HashMap {
}
