/*
 * JPA entity for the Dominio011 table: each row has a provider-generated Long id and the text
 * column entrada, and the tests query these same table and column names directly.
 */
package com.brirarix.arq.tabit.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Registro de Dominio011, uno por cada linea del fichero CSV.
 */
@Entity
public class Dominio011 {

    @Id
    @GeneratedValue
    private Long id;

    private String entrada;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntrada() {
        return entrada;
    }

    public void setEntrada(String entrada) {
        this.entrada = entrada;
    }
}
