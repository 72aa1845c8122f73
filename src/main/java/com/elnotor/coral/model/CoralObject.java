package com.elnotor.coral.model;

import java.io.Serializable;

/**
 * Basic class for all objects.
 */
public class CoralObject implements Serializable {

    /**
     * Subclasses that declare no serialVersionUID get one computed from their structure.
     */
    private static final long serialVersionUID = 1L;

}
