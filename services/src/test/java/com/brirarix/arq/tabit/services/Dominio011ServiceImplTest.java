/*
 * Tests Dominio011ServiceImpl against an in-memory H2 database configured only through Properties.
 * Entities are saved through the service and then checked either with raw JDBC counts or through a
 * Spring Data repository built from the service's own entityManagerFactory bean. Every call to
 * servicio() builds a new service, but all of them reach the same database.
 */
package com.brirarix.arq.tabit.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.brirarix.arq.tabit.entities.Dominio011;
import com.brirarix.arq.tabit.repositories.Dominio011JPArepository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;

class Dominio011ServiceImplTest {

    /**
     * With DB_CLOSE_DELAY=-1, rows persist from one test to the next while the JVM runs.
     */
    private static final String URL = "jdbc:h2:mem:servicios;DB_CLOSE_DELAY=-1";

    private static Dominio011ServiceImpl servicio() {
        Properties properties = new Properties();
        properties.put("ORACLE_URL", URL);
        properties.put("ORACLE_USER", "sa");
        // The first connection creates the database with sa and an empty password, and contar
        // connects with the same credentials.
        properties.put("ORACLE_PASS", "");
        return new Dominio011ServiceImpl(properties);
    }

    private static Dominio011 guardar(Dominio011Service servicio, String entrada) {
        Dominio011 entity = new Dominio011();
        entity.setEntrada(entrada);
        // The entity returned by save carries the generated id.
        return servicio.save(entity);
    }

    /**
     * The where text is pasted directly into the SQL, and the callers pass fixed conditions.
     */
    private static long contar(String where) throws Exception {
        try (Connection con = DriverManager.getConnection(URL, "sa", "");
                ResultSet rs = con.createStatement().executeQuery("select count(*) from Dominio011 where " + where)) {
            // count(*) yields exactly one row, and next() moves onto it before it is read.
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void saveGuardaLaFilaYLaDevuelveConSuId() throws Exception {
        Dominio011 guardada = guardar(servicio(), "guardada");
        assertNotNull(guardada.getId());
        assertEquals("guardada", guardada.getEntrada());
        assertEquals(1, contar("id = " + guardada.getId() + " and entrada = 'guardada'"));
    }

    @Test
    void deleteAllVaciaLaTabla() throws Exception {
        Dominio011Service servicio = servicio();
        for (String entrada : new String[] {"a", "b", "c"}) {
            guardar(servicio, entrada);
        }
        // A second, separately built service deletes rows saved by the first, which shows that
        // both share one database.
        servicio().deleteAll();
        // "1 = 1" counts every row in the table.
        assertEquals(0, contar("1 = 1"));
    }

    @Test
    void findByEntradaDevuelveLasFilasGuardadas() {
        Dominio011ServiceImpl servicio = servicio();
        guardar(servicio, "buscada");
        guardar(servicio, "otra");
        guardar(servicio, "buscada");
        // Reads the service's package-visible ctx to reuse its EntityManagerFactory.
        EntityManagerFactory emf = (EntityManagerFactory) servicio.ctx.getBean("entityManagerFactory");
        // JpaRepositoryFactory derives the findByEntrada query from the method name.
        Dominio011JPArepository repository = new JpaRepositoryFactory(emf.createEntityManager())
                .getRepository(Dominio011JPArepository.class);

        int total = 0;
        for (Dominio011 encontrada : repository.findByEntrada("buscada")) {
            assertEquals("buscada", encontrada.getEntrada());
            total++;
        }
        assertEquals(2, total);

        // Page 0 of size 1: the content holds one of the two matches, while getTotalElements
        // reports both.
        Page<Dominio011> pagina = repository.findByEntrada("buscada", PageRequest.of(0, 1));
        assertEquals(1, pagina.getContent().size());
        assertEquals("buscada", pagina.getContent().get(0).getEntrada());
        assertEquals(2, pagina.getTotalElements());
    }
}
