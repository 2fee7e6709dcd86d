/*
 * Bean for one order. ExampleService and ContaUsuarioFragment read it with
 * DataSnapshot.getValue(Pedidos.class), and RelatorioServicosAdapter shows it row by row. That
 * mapping uses the no-argument constructor and the getter/setter pairs.
 */
package com.zenravio.software.barbabrava.entidades;

public class Pedidos {

    /**
     * ExampleService writes back to child(id) and hashes id for the notification id, so the stored
     * id must equal the record's own key for that write to reach the same record.
     */
    private String id;
    private String numeroPedido;
    private String idUsuario;
    private String nome;
    private String fone;
    private String imagen;
    private String idBarbeiro;
    private String nomeBarbeiro;
    private String imagenBarbeiro;
    private String idHorario;
    private String data;
    private String dataDia;
    private String horario;
    /**
     * A double; ContaUsuarioFragment adds it to IDUsuario.valorTotal.
     */
    private double valor;
    /**
     * ContaUsuarioFragment counts only orders whose status is exactly "Realizado".
     */
    private String status;
    /**
     * "falso" until ExampleService has notified the barber, then "verdadeiro".
     */
    private String statusNotificacao;
    /**
     * "falso" while the order still counts toward a promotion. A missing value is not counted, and
     * ContaUsuarioFragment sets "verdadeiro" once the order is used.
     */
    private String statusPromocao;

    public Pedidos() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getIdBarbeiro() {
        return idBarbeiro;
    }

    public void setIdBarbeiro(String idBarbeiro) {
        this.idBarbeiro = idBarbeiro;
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

    public String getIdHorario() {
        return idHorario;
    }

    public void setIdHorario(String idHorario) {
        this.idHorario = idHorario;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDataDia() {
        return dataDia;
    }

    public void setDataDia(String dataDia) {
        this.dataDia = dataDia;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusNotificacao() {
        return statusNotificacao;
    }

    public void setStatusNotificacao(String statusNotificacao) {
        this.statusNotificacao = statusNotificacao;
    }

    public String getStatusPromocao() {
        return statusPromocao;
    }

    public void setStatusPromocao(String statusPromocao) {
        this.statusPromocao = statusPromocao;
    }
}
