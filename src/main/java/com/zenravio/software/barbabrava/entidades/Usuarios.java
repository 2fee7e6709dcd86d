/*
 * Bean for a customer record. ContaUsuarioFragment reads it with getValue(Usuarios.class) to get
 * the name, the image and aniversario. It has a no-argument constructor and one getter/setter pair
 * per field.
 */
package com.zenravio.software.barbabrava.entidades;

public class Usuarios {

    private String id;
    private String nome;
    private String email;
    private String senha;
    private String fone;
    private String whats;
    /**
     * Compared as text with the current year and month formatted as yyyyMM. The birthday promotion
     * matches only when this value is stored in that same six-digit form.
     */
    private String aniversario;
    private String nacimento;
    private String permicao;
    /**
     * Loaded with Glide in ContaUsuarioFragment, which shows imagenperfil if the load fails.
     */
    private String imagen;

    public Usuarios() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public String getWhats() {
        return whats;
    }

    public void setWhats(String whats) {
        this.whats = whats;
    }

    public String getAniversario() {
        return aniversario;
    }

    public void setAniversario(String aniversario) {
        this.aniversario = aniversario;
    }

    public String getNacimento() {
        return nacimento;
    }

    public void setNacimento(String nacimento) {
        this.nacimento = nacimento;
    }

    public String getPermicao() {
        return permicao;
    }

    public void setPermicao(String permicao) {
        this.permicao = permicao;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }
}
