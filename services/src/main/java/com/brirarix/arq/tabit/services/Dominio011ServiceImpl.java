/*
 * Builds its own Spring context from SpringConfig.xml, takes the entityManagerFactory bean, opens
 * one EntityManager and creates the Dominio011 repository on it. Both constructors run this setup,
 * so an instance is ready once constructed. Save and delete-all each begin and commit a
 * transaction on that shared EntityManager. Calling close releases the EntityManager and then the
 * context.
 */
package com.brirarix.arq.tabit.services;

import com.brirarix.arq.tabit.entities.Dominio011;
import com.brirarix.arq.tabit.repositories.Dominio011JPArepository;

import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;

public class Dominio011ServiceImpl implements Dominio011Service {

    private Dominio011JPArepository repository;

    private static final String SPRING_CONFIG_PATH = "SpringConfig.xml";

    private EntityManager em;

    private Properties propiedadesExt;

    ClassPathXmlApplicationContext ctx;

    public Dominio011ServiceImpl() {
        crearContexto();
    }

    /**
     * The properties must be stored before crearContexto runs, because it reads this field into
     * the placeholder configurer.
     */
    public Dominio011ServiceImpl(Properties properties) {
        this.propiedadesExt = properties;
        crearContexto();
    }

    @Override
    public Dominio011 save(Dominio011 entity) {
        // The repository was built on this same EntityManager, so the save runs inside this
        // transaction. If the database rejects the record, the transaction is rolled back and null
        // is returned.
        em.getTransaction().begin();
        try {
            Dominio011 entitySaved = this.repository.save(entity);
            em.getTransaction().commit();
            return entitySaved;
        } catch (RuntimeException e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            return null;
        }
    }

    private void crearContexto() {

        // External properties resolve the placeholders in the Spring configuration
        PropertySourcesPlaceholderConfigurer propPlaceHolder = new PropertySourcesPlaceholderConfigurer();
        propPlaceHolder.setPropertiesArray(this.propiedadesExt);

        ctx = new ClassPathXmlApplicationContext();
        // The post-processor is registered before refresh so that placeholders are already
        // resolved when the beans are created.
        ctx.addBeanFactoryPostProcessor(propPlaceHolder);
        ctx.setConfigLocation(SPRING_CONFIG_PATH);
        ctx.refresh();

        EntityManagerFactory emf = (EntityManagerFactory) ctx.getBean("entityManagerFactory");
        this.em = emf.createEntityManager();

        // The repository is made directly on this EntityManager rather than taken from the
        // context, which is why save and deleteAll drive transactions through em themselves.
        this.repository = new JpaRepositoryFactory(this.em).getRepository(Dominio011JPArepository.class);
    }

    @Override
    public void deleteAll() {
        // Removes all Dominio011 records in a single transaction on the shared EntityManager.
        em.getTransaction().begin();
        this.repository.deleteAll();
        em.getTransaction().commit();
    }

    @Override
    public void close() {
        // The EntityManager is closed before the context that provides its factory.
        em.close();
        ctx.close();
    }

}
