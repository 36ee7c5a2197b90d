package com.garvilia.util;

/**
Identifies a hidden control, eg when doing control enumeration.
*/
public interface HIDDENCONTROL {
}
