package com.brirarix.arq.tabit.services;

import com.brirarix.arq.tabit.entities.Dominio011;

public interface Dominio011Service {

    /**
     * Callers should use the returned entity, which is what the repository hands back after
     * saving.
     */
    public Dominio011 save(Dominio011 entity);

    public void deleteAll();

    /**
     * Cierra el EntityManager y el contexto de Spring que abrio el servicio.
     */
    public void close();
}
