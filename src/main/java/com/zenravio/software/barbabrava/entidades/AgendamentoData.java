/*
 * Holds one date string in bean form: a no-argument constructor plus a getter and setter.
 */
package com.zenravio.software.barbabrava.entidades;

public class AgendamentoData {

    private String data;

    public AgendamentoData() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
