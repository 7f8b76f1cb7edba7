package com.gfi.webIntegrator.util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sustituto de la clase de la libreria webIntegrator de GFI, que ningun repositorio publica.
 * Solo tiene lo que usa App: el descifrado Triple DES con la clave leida de un fichero semilla.
 */
public class GFICriptografia {

    /** Triple DES, con el nombre que entiende javax.crypto.Cipher. */
    public static final String ALG_TRIPLEDES = "DESede/ECB/PKCS5Padding";

    private final String pathSemilla;

    /**
     * @param pathSemilla Path del fichero semilla; sus 24 primeros bytes son la clave
     */
    public GFICriptografia(String pathSemilla) {
        this.pathSemilla = pathSemilla;
    }

    /**
     * Descifra un texto en Base64.
     * @param texto Texto cifrado en Base64
     * @param algoritmo Algoritmo de cifrado
     * @return Texto descifrado
     * @throws GFICifradoException en caso de error en descifrado
     */
    public String descifra(String texto, String algoritmo) throws GFICifradoException {
        try {
            byte[] semilla = Files.readAllBytes(Paths.get(pathSemilla));
            Cipher cipher = Cipher.getInstance(algoritmo);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(semilla, 0, 24, "DESede"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(texto)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new GFICifradoException(e);
        }
    }
}
