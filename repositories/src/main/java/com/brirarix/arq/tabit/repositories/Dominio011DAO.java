/*
 * Spring Data repository for Dominio011 records keyed by a String id, adding paged and unpaged
 * queries derived from their entrada property.
 */
package com.brirarix.arq.tabit.repositories;

import com.brirarix.arq.tabit.entities.Dominio011;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface Dominio011DAO extends PagingAndSortingRepository<Dominio011, String> {

    Page<Dominio011> findByEntrada(String entrada, Pageable page);
    
    /**
     * Unlike the paged overload, returns every match in one result.
     */
    Iterable<Dominio011> findByEntrada(String entrada);


}
