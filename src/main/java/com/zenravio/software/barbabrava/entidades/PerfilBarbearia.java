/*
 * Bean for the barbershop profile: a number, a cover image string and a link, with a no-argument
 * constructor and a getter/setter per field.
 */
package com.zenravio.software.barbabrava.entidades;

public class PerfilBarbearia {

    private String numero;
    private String imagemCapas;
    private String link;

    public PerfilBarbearia() {
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getImagemCapas() {
        return imagemCapas;
    }

    public void setImagemCapas(String imagemCapas) {
        this.imagemCapas = imagemCapas;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
