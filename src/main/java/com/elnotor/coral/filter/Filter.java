/*
 * Common contract of filter entries: a numeric id and a display name.
 */
package com.elnotor.coral.filter;

public interface Filter {

    public int getId();

    public String getName();
}
