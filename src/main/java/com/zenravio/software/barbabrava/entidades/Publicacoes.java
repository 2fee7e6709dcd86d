/*
 * Bean for a post: its author (idUsuario, with the barber's name and image copied in), an image,
 * text, a date string and a like count. It has a no-argument constructor and a getter/setter per
 * field.
 */
package com.zenravio.software.barbabrava.entidades;

public class Publicacoes {

    private String id;
    private String idUsuario;
    private String nomeBarbeiro;
    private String imagenBarbeiro;
    private String imagen;
    private String texto;
    private String data;
    /**
     * An int, so it is 0 until set.
     */
    private int curtidas;

    public Publicacoes() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getNomeBarbeiro() {
        return nomeBarbeiro;
    }

    public void setNomeBarbeiro(String nomeBarbeiro) {
        this.nomeBarbeiro = nomeBarbeiro;
    }

    public String getImagenBarbeiro() {
        return imagenBarbeiro;
    }

    public void setImagenBarbeiro(String imagenBarbeiro) {
        this.imagenBarbeiro = imagenBarbeiro;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getCurtidas() {
        return curtidas;
    }

    public void setCurtidas(int curtidas) {
        this.curtidas = curtidas;
    }
}
