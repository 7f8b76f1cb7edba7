/*
 * Runs App.main end to end against in-memory H2 databases and checks what it leaves behind. Each
 * test first opens its own connection, then writes a CSV and a properties file into a JUnit
 * temporary directory and calls App.main with the CSV path and the config path. It then reads the
 * Dominio011 rows over JDBC and the dated log file under dominios/cliente/3.0/logs.
 */
package com.brirarix.arq.tabit.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connections close, so
     * rows written by App through its own connection stay visible here.
     */
    private static final String URL = "jdbc:h2:mem:carga;DB_CLOSE_DELAY=-1";

    /**
     * A separate database name keeps rows from the error cases out of the ordered list asserted in
     * the loading test.
     */
    private static final String URL_ERRORES = "jdbc:h2:mem:errores;DB_CLOSE_DELAY=-1";

    /**
     * JUnit gives each test a fresh directory and removes it afterwards.
     */
    @TempDir
    Path dir;

    /** Configuracion con ORACLE_PASS "clave" cifrada (openssl enc -des-ede3) con la semilla que escribe. */
    private String configuracion(String url) throws Exception {
        // The seed text is exactly 24 ASCII bytes.
        Path semilla = Files.write(dir.resolve("semilla"), "semilla-de-ejemplo-24-by".getBytes(StandardCharsets.UTF_8));
        Properties properties = new Properties();
        properties.put("FILE_SEED", semilla.toString());
        properties.put("ORACLE_URL", url);
        properties.put("ORACLE_USER", "sa");
        // The test's connection creates the database with user sa and password "clave", so this
        // ciphertext must decrypt to that value under the seed above for App to connect.
        properties.put("ORACLE_PASS", "y5Etghp92rc=");
        Path config = dir.resolve("config.properties");
        try (OutputStream out = new FileOutputStream(config.toFile())) {
            properties.store(out, null);
        }
        return config.toString();
    }

    @Test
    void cargaElFicheroEnBaseDeDatos() throws Exception {
        try (Connection con = DriverManager.getConnection(URL, "sa", "clave")) {
            // Quoted fields may contain commas: "\"cuatro,5\",6" must load as cuatro,5, and
            // unquoted lines load whole.
            Path csv = Files.write(dir.resolve("clientes.csv"), Arrays.asList("\"uno\",1", "dos", "tres", "\"cuatro,5\",6"));
            // The log name is the CSV base name plus today's date, resolved against the working
            // directory. It is deleted first so the assertions only see this run's output.
            Path log = Paths.get("dominios/cliente/3.0/logs/clientes_" + LocalDate.now() + ".log");
            Files.deleteIfExists(log);

            App.main(new String[] {csv.toString(), configuracion(URL)});

            List<String> entradas = new ArrayList<>();
            // The rows are ordered by the generated id so they can be compared with the file's
            // line order.
            try (ResultSet rs = con.createStatement().executeQuery("select entrada from Dominio011 order by id")) {
                while (rs.next()) {
                    entradas.add(rs.getString(1));
                }
            }
            assertEquals(Arrays.asList("uno", "dos", "tres", "cuatro,5"), entradas);
            String texto = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
            assertTrue(texto.contains("Resultado de la carga: Ok"), texto);
            // Four CSV lines give four loaded records.
            assertTrue(texto.contains("Numero de registros cargados: 4"), texto);
        }
    }

    @Test
    void erroresDeLaCarga() throws Exception {
        try (Connection con = DriverManager.getConnection(URL_ERRORES, "sa", "clave")) {
            String config = configuracion(URL_ERRORES);
            // With only one argument, App fails before touching any file.
            assertEquals("Se necesita el archivo CSV",
                    assertThrows(Exception.class, () -> App.main(new String[] {"solo.csv"})).getMessage());
            String noExiste = dir.resolve("no-existe.csv").toString();
            assertTrue(assertThrows(Exception.class, () -> App.main(new String[] {noExiste, config}))
                    .getMessage().startsWith("No existe el fichero"));
            // An empty file raises an exception instead of finishing with a log.
            String vacio = Files.write(dir.resolve("vacio.csv"), new byte[0]).toString();
            assertEquals("No se ha cargado ningun registro",
                    assertThrows(Exception.class, () -> App.main(new String[] {vacio, config})).getMessage());

            // Un registro que la base de datos rechaza (demasiado largo) no detiene la carga
            char[] larga = new char[300];
            Arrays.fill(larga, 'x');
            String rechazada = Files.write(dir.resolve("rechazada.csv"), Arrays.asList(new String(larga), "siguiente")).toString();
            Path log = Paths.get("dominios/cliente/3.0/logs/rechazada_" + LocalDate.now() + ".log");
            Files.deleteIfExists(log);
            App.main(new String[] {rechazada, config});
            String texto = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
            // The loaded and not-loaded counters must appear on consecutive lines, in this order.
            assertTrue(texto.contains("Numero de registros cargados: 1\nNumero de registros NO cargados: 1"), texto);
        }
    }
}
