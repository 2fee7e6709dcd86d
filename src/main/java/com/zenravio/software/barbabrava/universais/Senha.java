package com.zenravio.software.barbabrava.universais;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Passwords are kept in the database only as "sal:hash" (PBKDF2, both in Base64), never as typed.
 */
public class Senha {

    /**
     * Not stored with the hash. Changing it makes every existing password fail to match.
     */
    private static final int ITERACOES = 10000;

    /** Hash to store for a new password, with its own random salt. */
    public static String gerar(String senha) {
        // A fresh 16-byte salt per password makes equal passwords store different strings.
        byte[] sal = new byte[16];
        new SecureRandom().nextBytes(sal);
        // 16 salt bytes become 24 Base64 characters and 32 hash bytes become 44, so the stored
        // value is 69 characters.
        return Base64.encodeToString(sal, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash(senha, sal), Base64.NO_WRAP);
    }

    /** Whether the typed password is the one whose hash is stored. */
    public static boolean confere(String senha, String guardada) {
        if (guardada == null || guardada.indexOf(':') < 0) {
            return false;
        }
        // Limit 2 splits at the first colon. Base64 has no colon, so the halves are salt and hash.
        String[] partes = guardada.split(":", 2);
        byte[] sal = Base64.decode(partes[0], Base64.NO_WRAP);
        // Compares the whole arrays, so the time taken does not depend on where the first
        // differing byte is.
        return MessageDigest.isEqual(hash(senha, sal), Base64.decode(partes[1], Base64.NO_WRAP));
    }

    private static byte[] hash(String senha, byte[] sal) {
        try {
            // 256 is the output length in bits, which is 32 bytes.
            PBEKeySpec spec = new PBEKeySpec(senha.toCharArray(), sal, ITERACOES, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
