/*
 * Bean for a barber record, with a public no-argument constructor and one getter/setter pair per
 * field. This is the shape DataSnapshot.getValue(Barbeiros.class) fills in ContaBarbeiroFragment.
 */
package com.zenravio.software.barbabrava.entidades;

public class Barbeiros {

    private String id;
    private String nome;
    private String email;
    private String senha;
    private String fone;
    private String especialidade;
    private String permicao;
    /**
     * ContaBarbeiroFragment passes foto to Glide as the profile image and puts nome in the name
     * label.
     */
    private String foto;

    public Barbeiros() {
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

    public String getEspecialidade() {
        return especialidade;
    }

    public void setEspecialidade(String especialidade) {
        this.especialidade = especialidade;
    }

    public String getPermicao() {
        return permicao;
    }

    public void setPermicao(String permicao) {
        this.permicao = permicao;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
