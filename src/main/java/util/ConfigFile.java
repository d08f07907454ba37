/*
 * A Properties map tied to one file path, read with load and written back with store, with typed
 * access through ConfigKey constants that pair a property name with a value class. Typed reads
 * convert the stored text through DataUtils.convertToObject using the key's class. Typed writes
 * store String.valueOf(value), so every value is kept as text. The quiet variants log a failure
 * and return false instead of throwing. Login data is read and written through the USERNAME,
 * SERVER and SAVE_LOGIN_DATA keys; the password is neither read nor stored.
 */
package util;

import dialog.LoginDialog;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Konfigurationsdatei mit typisierten Schlüsseln
 */
public class ConfigFile extends Properties{
	
	public static class ConfigKey<T> {

		public static final ConfigKey<String>  USERNAME         = new ConfigKey<>("username", String.class);
		public static final ConfigKey<String>  SERVER			= new ConfigKey<>("server", String.class);
		public static final ConfigKey<Boolean> SAVE_LOGIN_DATA  = new ConfigKey<>("save_login_data", Boolean.class);
		public static final ConfigKey<String>  EXPORT_XSD_DIR   = new ConfigKey<>("exp_xsd_dir", String.class);	
		public static final ConfigKey<String>  EXPORT_KP_DIR    = new ConfigKey<>("exp_kp_dir", String.class);
		public static final ConfigKey<String>  IMPORT_SKXSD_DIR = new ConfigKey<>("imp_skxsd_dir", String.class);
		public static final ConfigKey<String>  IMPORT_LLRELRIE_DIR	= new ConfigKey<>("imp_llrelrie_dir", String.class);
		public static final ConfigKey<String>  IMPORT_LRE_DIR	= new ConfigKey<>("imp_lre_dir", String.class);
		public static final ConfigKey<String>  IMPORT_LRIE_DIR	= new ConfigKey<>("imp_lrie_dir", String.class);
		public static final ConfigKey<String>  IMPORT_OG_DIR	= new ConfigKey<>("imp_og_dir", String.class);
		public static final ConfigKey<String>  IMPORT_O_DIR		= new ConfigKey<>("imp_o_dir", String.class);
		public static final ConfigKey<String>  IMPORT_G_DIR		= new ConfigKey<>("imp_g_dir", String.class);
		public static final ConfigKey<String>  IMPORT_ZP3FP1IO_DIR	= new ConfigKey<>("imp_zp3fp1io_dir", String.class);
		public static final ConfigKey<String>  IMPORT_ZP3_DIR	= new ConfigKey<>("imp_zp3_dir", String.class);
		public static final ConfigKey<String>  IMPORT_FP1IO_DIR	= new ConfigKey<>("imp_fp1io_dir", String.class);
		public static final ConfigKey<Boolean> NO_SSL           = new ConfigKey<>("no_ssl", Boolean.class);

		private String key;
		private Class<T> type;

		/**
		 * The constructor is private, so the constants above are the only keys that exist.
		 */
		private ConfigKey(String key, Class<T> type) {
			this.key  = key;
			this.type = type;
		}

		public String getKey() {
			return key;
		}

		public Class<T> getType() {
			return type;
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(ConfigFile.class);
	
	private String path;
	
	public ConfigFile(String path) {
		this.path = DataUtils.requireNonEmpty(path);
	}
	
	public void load() throws IOException {
		// Properties.load adds to the existing entries, so keys that are missing from the file
		// keep their current values.
		try (FileReader reader = new FileReader(this.path)) {
			super.load(reader);
		}
	}
	
	/**
	 * Returns false, with a warning and no stack trace, if the file is missing or unreadable.
	 * Values that were already loaded stay in place.
	 */
	public boolean loadQuiet() {
		try {
			load();
			return true;
		} catch (IOException e) {
			logger.warn("Konfigurationsdatei " + getPath() + " nicht vorhanden oder ungültig.");
			return false;
		}
	}
	
	public void store() throws IOException {
		// Rewrites the whole file. With a null comment, only the timestamp header line comes
		// before the entries.
		try (FileWriter writer = new FileWriter(this.path)) {
			super.store(writer, null);
		}
	}
	
	public boolean storeQuiet() {
		try {
			store();
			return true;
		} catch (IOException e) {
			logger.error("Konnte Konfigurationsdatei " + getPath() + " nicht schreiben", e);
			return false;
		}
	}
	
	/**
	 * Prüft, ob der angegebene Schlüssel vorhanden ist
	 * @param key
	 * @return
	 */
	public boolean hasProperty(ConfigKey<?> key) {
		return containsKey(key.getKey());
	}
	
	/**
	 * Liest den angegebenen Wert aus
	 * @param key
	 * @return
	 */
	public <T> T getProperty(ConfigKey<T> key) {
		return DataUtils.convertToObject(getProperty(key.getKey()), key.getType());
	}

	/**
	 * Liest den angegebenen Wert aus und nutzt default, wenn nicht vorhanden
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public <T> T getProperty(ConfigKey<T> key, T defaultValue) {
		// The default applies whenever the typed read yields null. For example, if the SERVER
		// value is missing from the file, getLoginData gets "".
		return Optional.ofNullable(getProperty(key)).orElse(defaultValue);
	}

	/**
	 * Setzt den angegebenen Wert auf value
	 * @param key
	 * @param value
	 */
	public <T> void setProperty(ConfigKey<T> key, T value) {
		// String.valueOf turns a null value into the text "null"; it does not remove the entry.
		setProperty(key.getKey(), String.valueOf(value));
	}
	
	/**
	 * Gibt den Pfad der Datei zurück
	 * @return
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Gibt die in der Konfigurationsdatei gespeicherten Anmeldedaten (ohne Passwort) zurück
	 * @return
	 */
	public LoginDialog.LoginData getLoginData() {
		// The password is always "". Missing entries fall back to "", "" and false.
		return new LoginDialog.LoginData(
				getProperty(ConfigKey.USERNAME, ""), 
				"", 
				getProperty(ConfigKey.SERVER, ""), 
				getProperty(ConfigKey.SAVE_LOGIN_DATA, false));
	}
	
	/**
	 * Speichert die angegebenen Daten in der Konfigurationsdatei
	 * 
	 * @param value
	 */
	public void setLoginData(LoginDialog.LoginData value) {
		setProperty(ConfigKey.USERNAME, value.getUsername());
		setProperty(ConfigKey.SERVER, value.getServer());
		setProperty(ConfigKey.SAVE_LOGIN_DATA, value.isSaveData());
	}
}
