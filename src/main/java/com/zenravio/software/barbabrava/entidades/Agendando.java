/*
 * Bean for one service added to a booking: who books it (idUsuario), with which barber, the
 * service name, its price, an order reference and a status. ServicosAgendadosAdapter shows servico
 * and valor from it.
 */
package com.zenravio.software.barbabrava.entidades;

public class Agendando {

    private String id;
    private String idUsuario;
    private String idBarbeiro;
    private String servico;
    /**
     * A double, shown through String.valueOf, so 25 appears as "25.0".
     */
    private double valor;
    private String pedido;
    private String status;

    public Agendando() {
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

    public String getIdBarbeiro() {
        return idBarbeiro;
    }

    public void setIdBarbeiro(String idBarbeiro) {
        this.idBarbeiro = idBarbeiro;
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

    public String getPedido() {
        return pedido;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
