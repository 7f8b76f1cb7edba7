/*
 * Spring Data repository for Dominio011 entities with Long ids, adding exact-match lookups on the
 * entrada property, paged or unpaged.
 */
package com.brirarix.arq.tabit.repositories;

import com.brirarix.arq.tabit.entities.Dominio011;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface Dominio011JPArepository extends PagingAndSortingRepository<Dominio011, Long> {
	
	/**
	 * The query is derived from the method name, so filter must equal entrada exactly.
	 */
	Page<Dominio011> findByEntrada(String filter, Pageable page);

	Iterable<Dominio011> findByEntrada(String entrada);

}
