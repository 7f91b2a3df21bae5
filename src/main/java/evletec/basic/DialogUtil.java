package evletec.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Holds a project's texts under keys in one language. Slides, selections and texts store the
 * keys, never the texts.
 */
public class DialogUtil {

    private String language;
    private Properties dialogs = new Properties();

    public DialogUtil(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Stores the text under the key, replacing an earlier text, and returns the key.
     */
    public String addDialog(String key, String text) {
        dialogs.setProperty(key, text);
        return key;
    }

    /**
     * Null for a null key; the key itself for a key without a text.
     */
    public String getDialog(String key) {
        if (key == null) {
            return null;
        }
        return dialogs.getProperty(key, key);
    }

    /**
     * Writes the texts to ./projects/<projectTitle>/dialog_<language>.xml.
     */
    public void save(String projectTitle, String language) throws IOException {
        File dir = new File("./projects/" + projectTitle);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(projectTitle, language))) {
            dialogs.storeToXML(out, "", "UTF-8");
        }
    }

    /**
     * Reads the project's texts of this language in place of the ones held.
     */
    public void load(String projectTitle) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file(projectTitle, language))) {
            p.loadFromXML(in);
        }
        dialogs = p;
    }

    private File file(String projectTitle, String language) {
        return new File("./projects/" + projectTitle + "/dialog_" + language + ".xml");
    }
}
