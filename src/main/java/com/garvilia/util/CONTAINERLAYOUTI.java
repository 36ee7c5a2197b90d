/*
 * Declares three callbacks named for stages around a container layout.
 */
package com.garvilia.util;

public interface CONTAINERLAYOUTI {
    void BeforeLayout();
    void PositionWindow();
    void AfterLayout();
}
