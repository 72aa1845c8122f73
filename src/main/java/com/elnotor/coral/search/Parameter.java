/*
 * Contract for a picker row: a numeric id and display name.
 */
package com.elnotor.coral.search;

public interface Parameter {
    public int getId();
    public String getName();
}
