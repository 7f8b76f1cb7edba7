package com.brirarix.arq.tabit.csv;

import com.brirarix.arq.tabit.entities.Dominio011;
import com.brirarix.arq.tabit.services.Dominio011Service;
import com.brirarix.arq.tabit.services.Dominio011ServiceImpl;
import com.gfi.webIntegrator.util.GFICifradoException;
import com.gfi.webIntegrator.util.GFICriptografia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Aplicacion de ejecucion por linea de comandos, para la carga de un fichero CSV en base de datos.
 * Se usa la entidad Dominio011 y Dominio011Service.
 */
public class App {
	
    public static Logger logger = Logger.getLogger(App.class);
    private static final String CIPHER_SEED_FILE_PATH = "FILE_SEED";
    private static Properties properties;
	/**
	 * Metodo principal, carga el fichero CSV en base de datos
	 * Se necesita proporcionar por parametro el path del fichero csv a cargar y
	 * la configuracion
	 * 		 1. El path del fichero CSV.
	 * 		 2. El path de la configuracion.
	 * @param args 
	 * @throws Exception 
	 */	
	public static void main(String[] args) throws Exception {
		
		if(args.length<2) {
			throw new Exception("Se necesita el archivo CSV"); 
		}
        
		// Configuracion Servicio------------------------------------------------
		String pathFile = args[0];        
        File file = new File(pathFile);
        String pathFileProperties = args[1];
        // The configuration must be loaded before readCSV, because the service is built from the
        // static properties.
        loadProperties(pathFileProperties);		
                 
        // Configuracion Logger--------------------------------------------------
        // Se configura directamente sin fichero de propiedades. Correspondiente al nombre del fichero
        if(!file.exists())
        	throw new Exception("No existe el fichero " + file.getAbsolutePath());
        
        Properties prop = new Properties();
        prop.put("log4j.rootLogger", "INFO, file");
        // Get date
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        prop.put("log4j.appender.file", "org.apache.log4j.FileAppender");
        // The log name is the CSV name without its last extension plus the current day. For
        // example, "clientes.csv" becomes "clientes_yyyy-MM-dd.log". A name with no dot is kept whole.
        prop.put("log4j.appender.file.File", "./dominios/cliente/3.0/logs/" + file.getName().replaceFirst("\\.[^.]*$", "")  + "_" + currentDate + ".log");
        prop.put("log4j.appender.file.layout", "org.apache.log4j.PatternLayout");
        prop.put("log4j.appender.file.layout.ConversionPattern",">>>> %d{yyyy-MM-dd HH:mm:ss} %-5p %c{1}:%L - %m%n");        
        prop.put("log4j.appender.file.File.maxBackupIndex","9");
        prop.put("log4j.appender.file.File.maxFileSize", "10MB");
        
        //configure log4j by using properties object
        PropertyConfigurator.configure(prop);
        // FIN Configuracion Logger-----------------------------------------------
      
        // Leemos CSV de Dominios 011
        readCSV(pathFile);       
	}
	

	/**
	 * Metodo de lectura de un fichero y carga a base de datos mediante el servicio de Dominio011Service
	 * @param pathFile Path del fichero CSV a cargar
	 * @throws Exception
	 */
	public static void readCSV(String pathFile) throws Exception {
		// ---- Configuracion servicio
		Dominio011ServiceImpl impl = new Dominio011ServiceImpl(properties);        
        List<String> listTraceLinesFails = new ArrayList<String>();
        // ---- Fin Configuracion servicio
        
		        
        BufferedReader br = null;
        String line = "";
        // Solo las comas fuera de comillas separan campos
        String csvSplitBy = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
        
        int contOk=0, contFails=0;		
 
        try {
 
            br = new BufferedReader(new FileReader(pathFile));
            int contReg=0;
            while ((line = br.readLine()) != null) {            	
            	// The counter is 1-based and counts every line read, so it matches the line number
            	// in the file.
            	contReg++;
            	
            	// Crear objeto y leer valores
            	Dominio011 entity = new Dominio011();
                // String.split drops trailing empty fields. So "a,b,," gives two values, and the
                // setters after the second stay unset.
                String[] values = line.split(csvSplitBy);               
                
				// Establecer valores en los campos del objeto Entity 
                Dominio011 entitySaved = null;
                try {
                    setEntityProperties(entity.getClass(), entity, values);                

                    // Se guarda Dominio011, mediante el servicio
                    entitySaved = impl.save(entity);
                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                    // El registro se cuenta como no cargado
                }
                // A value that cannot be converted, or a null result from save, counts as a failed
                // record. The load goes on with the next line.
                if(entitySaved!=null) {
                	contOk++;
                }else {
                	// Entries are appended later with no separator between them.
                	listTraceLinesFails.add("Error en Registro " + contReg + " - " + line + " - ");
                	contFails++;
                }
            }
             
        } finally {
        	if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        	
        	// Si existe el metodo close se ejecuta
        	if(impl!=null) {
            	Method methodToFind = null;
    			try {
    				// close is looked up on the interface and invoked on the implementation. If
    				// the interface has no close, this is only logged. Errors thrown by close
    				// itself propagate.
    				methodToFind = Dominio011Service.class.getMethod("close");
    				if(methodToFind != null)
    					methodToFind.invoke(impl);
    			} catch (NoSuchMethodException e) {
    				logger.info("El servicio no posee metodo close()." + e);
    			}
        		impl = null;
        	}        	
        }
        
        // Resultado en el logger
        outPutFile(contOk, contFails, listTraceLinesFails);
    }
	
	/**
	 * Se muestra el resultado de la carga en el logger
	 * @param contOk
	 * @param contFails
	 * @param linesFails
	 */
    private static void outPutFile(int contOk, int contFails, List<String> linesFails) throws Exception {
    	StringBuffer stringBuffer = new StringBuffer();
    	
    	if(linesFails.isEmpty()) {
    		stringBuffer.append("Resultado de la carga: Ok\n");
    		stringBuffer.append("Numero de registros cargados: " + contOk + "\n");
    	}else {
    		stringBuffer.append("Resultado de la carga:\n");
    		stringBuffer.append("con errores\n");    		
    		stringBuffer.append("Numero de registros cargados: " + contOk + "\n");
    		stringBuffer.append("Numero de registros NO cargados: " + contFails + "\n");
    		stringBuffer.append("Registros no cargados: \n");
    		stringBuffer.append("*************************************");
    		for(String lineFails : linesFails) {
    			stringBuffer.append(lineFails);
    		}
    		stringBuffer.append("*************************************");
    	}
    	
    	// This check runs before logging. When nothing was loaded, including an empty file, the
    	// summary is never written and the exception is thrown instead.
    	if(contOk==0) {
    		throw new Exception("No se ha cargado ningun registro");    		
    	}
    	logger.info(stringBuffer.toString());
	}

	/**
	 * Se cargan las propiedades para la configuracion
	 * @param pathFileProperties Path del fichero de configuracion
	 * @throws IOException
	 * @throws GFICifradoException 
	 */
	private static void loadProperties(String pathFileProperties) throws IOException, GFICifradoException {
		FileInputStream fis = new FileInputStream(pathFileProperties);

		properties = new Properties();
		try {
			properties.load(fis);
		} finally {
			fis.close();
		}
		
		// Cambia a propiedad descifrada
		Iterator<Object> it = properties.keySet().iterator();
		while(it.hasNext()) {
			Object key = it.next();
			if(key.equals("MONGO_PASS")) {
				properties.put(key, descifrarPropiedad(properties.get("MONGO_PASS").toString()));
			}
			if(key.equals("ORACLE_PASS")) {
				properties.put(key, descifrarPropiedad(properties.get("ORACLE_PASS").toString()));
			}
			if(key.equals("CASSANDRA_PASS")) {
				properties.put(key, descifrarPropiedad(properties.get("CASSANDRA_PASS").toString()));
			}
		}
	}
	

	/**
	 * Se establecen las propiedades del objeto Entity mediante los valores proporcionados
	 * @param c Clase de la entidad
	 * @param entity Instancia
	 * @param values Propiedades
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	private static void setEntityProperties(Class<?> c, Dominio011 entity, String[] values) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		int indexValues=0;
		// Each setter except setId takes the next CSV column, in the alphabetical order of the
		// setter names. The column layout must match that order. If a row has fewer columns, the
		// remaining setters are left unset.
		Method[] methods = c.getMethods();
		Arrays.sort(methods, (m1, m2) -> m1.getName().compareTo(m2.getName()));
		for (Method m : methods) {			
			if (m.getName().startsWith("set")) {
				if(!m.getName().equals("setId")) {
					// Es solo un setter por campo
					if(indexValues < values.length){
						
						// Every double quote is removed, not only the ones at the edges of the
						// field.
						String value = values[indexValues].replaceAll("\"", "");
						String type = m.getParameterTypes()[0].getName();
						
						if(type.contains("String")){
							m.invoke(entity, value);	
						}
						
						if(type.contains("int")){
							// An empty or non-numeric value throws NumberFormatException here, and
							// readCSV counts the row as failed.
							int val = Integer.parseInt(value);
							m.invoke(entity, val);	
						}
						
						if(type.contains("Integer")){
							Integer val = Integer.parseInt(value);
							m.invoke(entity, val);
						}
						if(type.contains("float")){
							float val = Float.parseFloat(value);
							m.invoke(entity, val);	
						}
						
						if(type.contains("Float")){
							Float val = Float.parseFloat(value);
							m.invoke(entity, val);	
						}
						
						if(type.contains("double")){
							double val = Double.parseDouble(value);
							m.invoke(entity, val);	
						}
						
						if(type.contains("Double")){
							Double val = Double.parseDouble(value);
							m.invoke(entity, val);	
						}
						if(type.contains("boolean")){
							// Any text other than "true" (in any case) becomes false and never
							// fails.
							boolean val = Boolean.parseBoolean(value);
							m.invoke(entity, val);	
						}
						
						if(type.contains("Boolean")){
							Boolean val = Boolean.parseBoolean(value);
							m.invoke(entity, val);	
						}
						
						if(type.contains("char")){
							// An empty value throws StringIndexOutOfBoundsException, and readCSV
							// counts the row as failed.
							char val = value.charAt(0);
							m.invoke(entity, val);	
						}
					}
					indexValues++;
				}
			}
		}
	}	
	
	
	/**
	 * Descifra la propiedad con el algoritmo "ALG_TRIPLEDES"
	 * usando la semilla contenida en las propiedades de la configuracion
	 * 
	 * @param pass Clave cifrada
	 * @return Clave descifrada
	 * @exception GFICifradoException en caso de error en descifrado
	 */
	private static String descifrarPropiedad(String pass) throws GFICifradoException{
		// The seed is read from the same configuration file, under the FILE_SEED key. That key
		// must be present before any password is decrypted.
		GFICriptografia cripto = new GFICriptografia(properties.getProperty(CIPHER_SEED_FILE_PATH));
		return cripto.descifra(pass, GFICriptografia.ALG_TRIPLEDES);
	}

}
