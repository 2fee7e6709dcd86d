/*
 * Bean for a service a barber offers: its id, name, price as a double and the barber's id, with a
 * no-argument constructor and getter/setter pairs.
 */
package com.zenravio.software.barbabrava.entidades;

public class Servicos {

    private String id;
    private String servico;
    private double valor;
    private String idBarbeiro;

    public Servicos() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServico() {
        return servico;
    }

    public void setServico(String servico) {
        this.servico = servico;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getIdBarbeiro() {
        return idBarbeiro;
    }

    public void setIdBarbeiro(String idBarbeiro) {
        this.idBarbeiro = idBarbeiro;
    }
}
