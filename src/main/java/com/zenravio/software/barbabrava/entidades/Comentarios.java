/*
 * Bean for one comment: its text, the author's name and an image string, with a no-argument
 * constructor and a getter/setter per field.
 */
package com.zenravio.software.barbabrava.entidades;

public class Comentarios {

    private String comentario;
    private String nome;
    private String imagen;

    public Comentarios() {
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }
}
