/*
 * Process-wide static values; idPublicacao starts as the text "null", not a null reference.
 */
package com.zenravio.software.barbabrava.universais;

public class IDUsuario {
    public static String id;
    public static String idPublicacao = "null";
    public static double valorTotal;
    public static int qntCorte;
}
