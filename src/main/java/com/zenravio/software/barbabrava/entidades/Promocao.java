/*
 * Bean for a promotion rule read by ContaUsuarioFragment. tipo picks the rule: "Quantidade"
 * compares qnt with the number of eligible orders, "Valor" compares valor with their summed value,
 * and "Aniversário" matches the user's aniversario against the current month.
 */
package com.zenravio.software.barbabrava.entidades;

public class Promocao {

    private String id;
    private String nome;
    private String descricao;
    /**
     * Copied into each cupom as descricaoPremio and listed in the congratulation toast.
     */
    private String premio;
    private String tipo;
    private String imagen;
    private double valor;
    private int qnt;

    public Promocao() {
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

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getPremio() {
        return premio;
    }

    public void setPremio(String premio) {
        this.premio = premio;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public int getQnt() {
        return qnt;
    }

    public void setQnt(int qnt) {
        this.qnt = qnt;
    }
}
