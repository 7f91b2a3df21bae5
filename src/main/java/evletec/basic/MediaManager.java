package evletec.basic;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Keeps the images and sounds that slides name by ref. The store is shared by every instance.
 * A project lists its media in media.xml beside its media/ folder, where the files lie under
 * their refs.
 */
public class MediaManager {

    private static final Map<String, Image> images = new ConcurrentHashMap<String, Image>();
    private static final Map<String, byte[]> sounds = new ConcurrentHashMap<String, byte[]>();

    public static boolean hasImage(String ref) {
        return ref != null && images.containsKey(ref);
    }

    public static Image getImage(String ref) {
        return images.get(ref);
    }

    /**
     * A file that cannot be read as an image is only reported.
     */
    public void loadImage(String path, String ref) {
        try {
            Image image = ImageIO.read(new File(path));
            if (image == null) {
                throw new IOException("not an image: " + path);
            }
            images.put(ref, image);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void loadSound(String path, String ref) {
        try {
            sounds.put(ref, Files.readAllBytes(new File(path).toPath()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists every held image and sound whose file lies in ./<folder>/<projectTitle>/media/.
     */
    public void save(String folder, String projectTitle) throws IOException {
        String dir = "./" + folder + "/" + projectTitle + "/";
        Properties p = new Properties();
        for (String ref : images.keySet()) {
            if (new File(dir + "media/" + ref).isFile()) {
                p.setProperty(ref, "image");
            }
        }
        for (String ref : sounds.keySet()) {
            if (new File(dir + "media/" + ref).isFile()) {
                p.setProperty(ref, "sound");
            }
        }
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(dir + "media.xml")) {
            p.storeToXML(out, "", "UTF-8");
        }
    }

    /**
     * Loads every image and sound the project lists; a project without media.xml has none.
     */
    public void load(String folder, String projectTitle) throws IOException {
        String dir = "./" + folder + "/" + projectTitle + "/";
        File list = new File(dir + "media.xml");
        if (!list.isFile()) {
            return;
        }
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(list)) {
            p.loadFromXML(in);
        }
        for (String ref : p.stringPropertyNames()) {
            if (p.getProperty(ref).equals("sound")) {
                loadSound(dir + "media/" + ref, ref);
            } else {
                loadImage(dir + "media/" + ref, ref);
            }
        }
    }
}
