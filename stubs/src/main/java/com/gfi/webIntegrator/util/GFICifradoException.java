package com.gfi.webIntegrator.util;

/**
 * Sustituto de la excepcion de la libreria webIntegrator de GFI: error en el descifrado.
 */
public class GFICifradoException extends Exception {

    public GFICifradoException(Throwable causa) {
        super(causa);
    }
}
