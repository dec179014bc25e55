/*
 * Declares exactly two constants, Local and Server, for callers to pick between.
 */
package com.neusoft.nmaf.im;

public enum GetDataSource {
    Local, Server
}
