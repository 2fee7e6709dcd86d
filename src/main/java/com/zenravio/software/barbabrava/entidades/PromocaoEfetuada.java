/*
 * Bean for an issued cupom, written by ContaUsuarioFragment.salvaCupom under
 * PromocaoEfetuada/<id>.
 */
package com.zenravio.software.barbabrava.entidades;

public class PromocaoEfetuada {

    /**
     * Equals the node key: a push key for count or value rewards, or the user id followed by
     * aniversario for the birthday reward.
     */
    private String id;
    private String idUsuario;
    private String nomePromocao;
    private String descricaoPremio;
    /**
     * "espera" for count or value rewards, "Aniversario" for the birthday reward.
     */
    private String status;

    public PromocaoEfetuada() {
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

    public String getNomePromocao() {
        return nomePromocao;
    }

    public void setNomePromocao(String nomePromocao) {
        this.nomePromocao = nomePromocao;
    }

    public String getDescricaoPremio() {
        return descricaoPremio;
    }

    public void setDescricaoPremio(String descricaoPremio) {
        this.descricaoPremio = descricaoPremio;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
