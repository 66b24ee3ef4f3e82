/*
 * Lists three repeat modes: None, All and One.
 */
package com.brasario.watch;

public enum RepeatMode {
    None, All, One
}
