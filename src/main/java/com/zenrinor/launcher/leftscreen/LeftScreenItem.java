/*
 * A plain holder with one public field, set and read directly.
 */
package com.zenrinor.launcher.leftscreen;

/**
 * one card of the left screen; its type is also the adapter's view type
 */
public class LeftScreenItem {
    public int type;
}
