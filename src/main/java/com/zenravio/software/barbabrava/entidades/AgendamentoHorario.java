/*
 * Bean for a time slot: an id, the barber it belongs to, a date, a time and a status, all strings.
 * It has a no-argument constructor and one getter/setter pair per field, so a reflective mapper
 * can fill it.
 */
package com.zenravio.software.barbabrava.entidades;

public class AgendamentoHorario {

    private String id;
    private String idBarbeiro;
    private String data;
    private String horario;
    private String status;

    public AgendamentoHorario() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdBarbeiro() {
        return idBarbeiro;
    }

    public void setIdBarbeiro(String idBarbeiro) {
        this.idBarbeiro = idBarbeiro;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
