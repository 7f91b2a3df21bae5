/*
 * Runs a Swing editor whose card layout switches among slide, selection, plugin and story panes,
 * and holds the dialog texts, uid counter and media manager those panes reach through the editor.
 * Projects live under ./projects/<name>/ relative to the working directory: saving writes the
 * story as XML beside the counter, dialogs and media, loading reads them back, and building copies
 * the project folder into ./games. UI labels are public static strings read from a resource
 * bundle, and setLocale rewrites them by reflection through the strings table. Story titles are
 * dialog keys resolved by dialogUtil, and cleanTitle turns the resolved text into the folder and
 * file name.
 */
package lorrario;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;
import evletec.basic.UidCounter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import melrotro.Loadable;
import melrotro.Slide;
import melrotro.SlideSelection;
import melrotro.Story;

import lorrario.swt.SWTBrowserPane;

import selbero.SelbeRo;

/**
 * The story slide editor.
 */
public class Editor extends JPanel {
    /**
     * JFrame to hold the editor.
     */
    static JFrame jf;
    /**
     * Icon to use for the application.
     */
    static Image icon;
    /**
     * The current locale used.
     */
    static Locale locale = Locale.ENGLISH;
    /**
     * The version string.
     */
    static final String VERSION = "20101222b" + 11;
    /**
     * CardLayout used to switch between the different existing panes in the editor.
     */
    private CardLayout cards;
    /**
     * JPanel used to hold the editorslidepane.
     */
    private EditorSlidePane slidePane;
    /**
     * JPanel used to hold the editorselectionpane.
     */
    private EditorSelectionPane selectionPane;
    /**
     * JPanel used to hold the editorstorypane.
     */
    private EditorStoryPane storyPane;
    /**
     * JPanel used to hold the editorpluginpane.
     */
    private EditorPluginPane pluginPane;
    /**
     * Browser pane used to show the todo list.
     */
    private volatile SWTBrowserPane todoPane;
    
    /**
     * The dialog util with the translations.
     */
    private DialogUtil dialogUtil;
    /**
     * The UidCounter with the uids.
     */
    private UidCounter uidCounter;
    /**
     * loadProject loads the project's count into this same counter, so the panes that took it
     * earlier go on handing out new uids.
     */
    public UidCounter getUidCounter() {
        return uidCounter;
    }
    /**
     * The media manager instance.
     */
    private MediaManager manager;
    /**
     * The slide game instance.
     */
    private SelbeRo slideGame;
    /**
     * Starts the editor.
     * @param args not used.
     */
    public static void main(String[] args) {
        // The frame is built on the Swing event thread. jf and icon are static and are read later
        // by loadProject, showTodo and about, so those need main to have run first.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                jf = new JFrame(resources.getString("STORYTELLER'S EDITOR"));
                jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                icon = Toolkit.getDefaultToolkit().createImage(
                        getClass().getClassLoader().getResource("evletec.png"));
                jf.setIconImage(icon);
                jf.setResizable(false);
                Editor e = new Editor();
                jf.add(e);
                jf.pack();
                jf.setVisible(true);
            }
        });
    }

    /**
     * Static fields initialize in textual order, so locale must stay declared above this block,
     * and this block must stay above the label constants that read resources.
     */
    public static ResourceBundle resources;
    static {
        resources = ResourceBundle.getBundle("lorrario/lorrario", locale);
    }

    /**
     * These labels double as command names: showPane compares its argument with them by equals.
     * After setLocale rewrites them, a command string captured under the old locale no longer
     * matches.
     */
    public static String HELP = resources.getString("HELP");
    public static String ABOUT = resources.getString("ABOUT");
    public static String SET_PREFERENCES = resources.getString("SET PREFERENCE");
    public static String ADD_SLIDE = resources.getString("ADD SLIDE");
    public static String EDIT_SLIDE = resources.getString("EDIT SLIDE");
    public static String REMOVE_SLIDE = resources.getString("REMOVE SLIDE");
    /**
     * Has no entry in strings, so setLocale leaves it at the value read when the class loaded.
     */
    public static String EDIT_SELECTION = resources.getString("EDIT SELECTION");
    public static String EDIT_STORY = resources.getString("EDIT STORY");
    public static String TEST_RUN = resources.getString("TEST & RUN");
    public static String BUILD = resources.getString("BUILD");
    public static String PROJECT = resources.getString("PROJECT");
    public static String LOAD_PROJECT = resources.getString("LOAD PROJECT");
    public static String SAVE_PROJECT = resources.getString("SAVE PROJECT");
    public static String NEW_PROJECT = resources.getString("NEW PROJECT");
    public static String DELETE_PROJECT = resources.getString("DELETE PROJECT");
    public static String SET_TITLE = resources.getString("SET TITLE");
    public static String ADD_ICON = resources.getString("ADD ICON");
    public static String DONE = resources.getString("DONE");
    public static String EDITOR_PREFERENCE = resources.getString("EDITOR PREFERENCE");
    public static String ADD_PLUGIN = resources.getString("ADD PLUGIN");
    public static String REMOVE_PLUGIN = resources.getString("REMOVE PLUGIN");
    public static String EDIT_PLUGIN = resources.getString("EDIT PLUGIN");
    public static String PLUGIN = resources.getString("PLUGIN");
    
    public static String ADD_OBJECT = resources.getString("ADD OBJECT");
    public static String ADD_IMAGE = resources.getString("ADD IMAGE");
    public static String ADD_BACKGROUND = resources.getString("ADD BACKGROUND IMAGE");
    public static String REMOVE_OBJECT = resources.getString("REMOVE OBJECT");
    public static String ADD_SELECTION = resources.getString("ADD SELECTION");
    public static String REMOVE_SELECTION = resources.getString("REMOVE SELECTION");
    public static String ADD_SOUND = resources.getString("ADD SOUND");
    public static String ANALYZE = resources.getString("ANALYSE");
    public static String EDIT_TEXT = resources.getString("EDIT TEXT");
    public static String ADD_TEXT = resources.getString("ADD TEXT");
    public static String REMOVE_TEXT = resources.getString("REMOVE TEXT");
    public static String SET_TARGET = resources.getString("SET TARGET");
    public static String TODO = resources.getString("TODO");
    public static String NEW = resources.getString("NEW");
    public static String COPY = resources.getString("COPY");
    public static String SAVE = resources.getString("SAVE");
    public static String LOAD = resources.getString("LOAD");
    public static String PASTE = resources.getString("PASTE");
    /**
     * Resource keys paired with the names of the static fields that are
     * reloaded by reflection when the locale changes.
     */
    static ListObject[] strings = new ListObject[] {
        new ListObject("HELP", "HELP"),
        new ListObject("ABOUT", "ABOUT"),
        new ListObject("SET PREFERENCE", "SET_PREFERENCES"),
        new ListObject("ADD SLIDE", "ADD_SLIDE"),
        new ListObject("EDIT SLIDE", "EDIT_SLIDE"),
        new ListObject("REMOVE SLIDE", "REMOVE_SLIDE"),
        new ListObject("TEST & RUN", "TEST_RUN"),
        new ListObject("BUILD", "BUILD"),
        new ListObject("ADD ICON", "ADD_ICON"),
        new ListObject("SET TITLE", "SET_TITLE"),
        new ListObject("PROJECT", "PROJECT"),
        new ListObject("LOAD PROJECT", "LOAD_PROJECT"),
        new ListObject("SAVE PROJECT", "SAVE_PROJECT"),
        new ListObject("NEW PROJECT", "NEW_PROJECT"),
        new ListObject("DELETE PROJECT", "DELETE_PROJECT"),
        new ListObject("EDITOR PREFERENCE", "EDITOR_PREFERENCE"),
        new ListObject("DONE", "DONE"),

        new ListObject("ADD OBJECT", "ADD_OBJECT"),
        new ListObject("ADD IMAGE", "ADD_IMAGE"),
        new ListObject("ADD BACKGROUND IMAGE", "ADD_BACKGROUND"),
        new ListObject("REMOVE OBJECT", "REMOVE_OBJECT"),
        new ListObject("ADD SELECTION", "ADD_SELECTION"),
        new ListObject("REMOVE SELECTION", "REMOVE_SELECTION"),
        new ListObject("ADD SOUND", "ADD_SOUND"),
        new ListObject("ANALYSE", "ANALYZE"),
        new ListObject("EDITOR PREFERENCE", "EDITOR_PREFERENCE"),
        new ListObject("ADD TEXT", "ADD_TEXT"),
        new ListObject("REMOVE TEXT", "REMOVE_TEXT"),
        new ListObject("EDIT TEXT", "EDIT_TEXT"),
        new ListObject("SET TARGET", "SET_TARGET"),
        
        new ListObject("PLUGIN", "PLUGIN"),
        new ListObject("ADD PLUGIN", "ADD_PLUGIN"),
        new ListObject("EDIT PLUGIN", "EDIT_PLUGIN"),
        new ListObject("REMOVE PLUGIN", "REMOVE_PLUGIN"),
        new ListObject("TODO", "TODO"),
        new ListObject("LOAD", "LOAD"),
        new ListObject("SAVE", "SAVE"),
        new ListObject("COPY", "COPY"),
        new ListObject("PASTE", "PASTE"),
        new ListObject("NEW", "NEW"),
        new ListObject("PASTE", "PASTE"),
        new ListObject("PASTE", "PASTE"),
    };
    /**
     * Creates a new Editor.
     */
    public Editor() {
        // Setting the JVM default makes Swing components and the display names built in getLocales
        // use the chosen language.
        Locale.setDefault(locale);
        ResourceBundle.getBundle("lorrario/lorrario", locale);
        // These three are created before the panes below. Each pane receives this editor and can
        // reach them through the getters.
        dialogUtil = new DialogUtil("default");
        uidCounter = new UidCounter();
        manager = new MediaManager();
        cards = new CardLayout();
        setLayout(cards);
        
        // The card names given here are the keys showPane switches on, so the two places must
        // match.
        slidePane = new EditorSlidePane(this);
        add(slidePane, "edit slide");
        selectionPane = new EditorSelectionPane(this);
        add(selectionPane, "edit selection");
        pluginPane = new EditorPluginPane(this);
        add(pluginPane, "edit plugin");
        storyPane = new EditorStoryPane(this);
        JScrollPane jsp = new JScrollPane(storyPane);
        jsp.setPreferredSize(new Dimension(800, 480));
        add(jsp, "edit story");
        // last shows the card added last, the scrolled story pane, so the editor opens on the
        // story view.
        cards.last(this);
    }
    public SelbeRo getSlideGame() {
        return slideGame;
    }
    public void setSlideGame(SelbeRo slideGame) {
        this.slideGame = slideGame;
    }
    public EditorSelectionPane getSelectionPane() {
        return selectionPane;
    }
    public EditorSlidePane getSlidePane() {
        return slidePane;
    }
    public EditorStoryPane getStoryPane() {
        return storyPane;
    }
    /**
     * @return the dialogUtil
     */
    public DialogUtil getDialogUtil() {
        return dialogUtil;
    }
    /**
     * @return the manager
     */
    public MediaManager getManager() {
        return manager;
    }

    /**
     * Draws the background texture tile with one vertical and one horizontal line.
     * @return the texture.
     */
    public TexturePaint drawTexture() {
        // The fill colour is built with hasAlpha false, so its top byte is ignored and the tile is
        // opaque. The line colour keeps alpha 0x99, so its lines are translucent. When the texture
        // is painted, the lines at column 0 and row 11 repeat every 12 pixels and form a grid.
        BufferedImage bi = new BufferedImage(12, 12,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(new Color(0xFFF8FDFF, false));
        g.fillRect(0, 0, 12, 12);
        g.setColor(new Color(0x998899AA, true));
        g.drawLine(0, 0, 0, 12);
        g.drawLine(0, 11, 12, 11);
        return new TexturePaint(bi, new Rectangle(0, 0, 12, 12));
    }
    /**
     * Shows the editing panel for the given command.
     * @param com The command name String.
     * @param loadable The loadable object to edit.
     */
    public void showPane(String com, Loadable loadable) {
        // com must be non-null. For EDIT_SLIDE a null loadable keeps the current slide.
        // EDIT_SELECTION and EDIT_PLUGIN pass loadable on unchecked, and a loadable of another
        // type throws ClassCastException. EDIT_STORY ignores loadable. Any other command changes
        // no card but still revalidates.
        if (com.equals(EDIT_SLIDE)) {
            cards.show(this, "edit slide");
            if (loadable != null) {
                slidePane.setSlide((Slide)loadable);
            }
        } else if (com.equals(EDIT_SELECTION)) {
            cards.show(this, "edit selection");
            selectionPane.setSelection((SlideSelection)loadable, slidePane.getSlide());
        } else if (com.equals(EDIT_STORY)) {
            cards.show(this, "edit story");
        } else if (com.equals(EDIT_PLUGIN)) {
            cards.show(this, "edit plugin");
            pluginPane.setSlide((Slide)loadable);
        }
        revalidate();
        repaint();
    }
    /**
     * Lets the user pick a locale and reloads the user interface
     * strings.
     */
    public void setLocale() {
        // Each item's uid is an ISO language code, and that code is what becomes the new Locale.
        JComboBox jcb = new JComboBox(getLocales().toArray());
        int opt = JOptionPane.showOptionDialog(this, jcb,
        resources.getString("EDITOR PREFERENCE"), -1,
        JOptionPane.PLAIN_MESSAGE, null, new String[] {
            resources.getString("YES"),
            resources.getString("NO")
        }, resources.getString("YES"));
        // The buttons map to 0 for YES and 1 for NO. Closing the dialog returns -1, which does not
        // return here and applies the selected language just as YES does.
        if (opt == 1) {
            return;
        }
        locale = new Locale(((ListObject)jcb.getSelectedItem()).getUid());
        Locale.setDefault(locale);
        resources = ResourceBundle.getBundle("lorrario/lorrario", locale);
        // Each entry gives a bundle key by getUid and a public static field name by getValue, and
        // set(null, …) works because the fields are static. For example, entry ANALYSE/ANALYZE
        // writes the bundle's ANALYSE text into field ANALYZE. A missing key or field is printed
        // and skipped, and that field keeps its old text.
        for (int i = 0; i < strings.length; i++) {
            try {
                getClass().getField(strings[i].getValue()).set(null,
                resources.getString(strings[i].getUid()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // updateUI resets only this panel's own UI delegate and does not walk the child panes.
        super.updateUI();
    }
    ArrayList<ListObject> getLocales() {
        // Display names use the current default locale. With English as default, the code "en"
        // becomes the label "English en".
        String[] s = Locale.getISOLanguages();
        ArrayList<ListObject> list = new ArrayList<ListObject>();
        for (int i = 0; i < s.length; i++) {
            Locale loc = new Locale(s[i]);
            list.add(new ListObject(s[i], loc.getDisplayLanguage(
            Locale.getDefault()) + " " + s[i]));
        }
        return list;
    }
    /**
     * Only the chosen folder's name is used. All files are then read under ./projects relative to
     * the working directory. The counter takes the project's count, and a fresh media manager is
     * created. On any failure the trace is printed and the story built so
     * far is returned, which may be null.
     */
    public Story loadProject() {
        // getProject returns null when ./projects did not exist yet or when the user cancels.
        // Nothing is loaded then.
        File dir = getProject();
        if (dir == null) { return null; }
        String projectTitle = dir.getName();
        Story story = null;
        try {
            // The counter path is ./projects/T/T and the story is ./projects/T/T.xml. These match
            // where saveProject writes them for the same cleaned name T.
            uidCounter.load( "./projects/" + projectTitle + "/"
                    + projectTitle);
            dialogUtil.load(projectTitle);
            manager = new MediaManager();
            manager.load("projects", projectTitle);
            story = new Story(projectTitle);
            Properties p = new Properties();
            p.loadFromXML(new FileInputStream("./projects/"
                    + projectTitle + "/" + projectTitle + ".xml"));
            story.load(p);
            // The title bar shows the story's title key resolved through the dialogs just loaded.
            // This requires jf, which main sets.
            jf.setTitle("LorraRio "
                    + dialogUtil.getDialog(story.getTitle()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return story;
    }

    public void showTodo() {
        Story story = storyPane.getStory();
        // With no story loaded, only the message appears. It uses the application icon scaled to
        // 60x60, which main must have set.
        if (story == null) {
            JOptionPane.showOptionDialog(jf,
                    "load a project first", "load a project first", -1,
                    JOptionPane.PLAIN_MESSAGE,
                    new ImageIcon(icon.getScaledInstance(60, 60,
                    Image.SCALE_SMOOTH)), new String[]{"yes"}, "yes");
            return;
        }
        String title = story.getTitle();
        if (title == null || title.trim().equals("")) {
            title = setTitle(title, SET_TITLE);
            story.setTitle(title);
        }
        cleanTitle(dialogUtil
            .getDialog(story.getTitle()));
        // An existing pane is closed and dropped, so a fresh browser pane is always created for
        // each call.
        if (todoPane != null) {
            todoPane.closeBrowser();
            todoPane = null;
        }
        if (todoPane == null) {
            BrowserOpenerThread ot = new BrowserOpenerThread();
            ot.start();
        }
        // wait until the opener thread has created the browser
        while (todoPane == null || ! todoPane.hasBrowser()) {
            try {
                Thread.sleep(250);
            } catch (Exception ex) { }
        }
        todoPane.showUrl("http://freedcamp.com/example_project/dashboard");
    }
    /**
     * A story must be loaded, because its title is read at once.
     */
    public void saveProject() {
        Story story = storyPane.getStory();
        String title = story.getTitle();
        // A dismissed title dialog leaves the title null.
        if (title == null || title.trim().equals("")) {
            title = setTitle(title, SET_TITLE);
            story.setTitle(title);
        }
        try {
            // The story uid is set to the cleaned folder name, so the saved properties carry the
            // same name as the folder.
            String projectTitle = cleanTitle(dialogUtil
            .getDialog(story.getTitle()));
            story.setUid(projectTitle);
            Properties p = new Properties();
            p = story.save(p);
            File dir = new File("./projects/" + projectTitle + "/");
            // The result of mkdirs is not checked. If the folder cannot be made, the stream below
            // throws, the catch prints it, and the counter, dialogs and media are not saved.
            if (! dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream("./projects/"
            + projectTitle + "/" + projectTitle + ".xml");
            p.storeToXML(out, "", "UTF-8");
            out.close();
            // The counter is saved as folder plus base name, the same ./projects/T/T location that
            // loadProject reads as one path.
            uidCounter.save("./projects/" + projectTitle + "/", projectTitle);
            // Dialogs are saved in the dialog util's current language.
            dialogUtil.save(projectTitle, dialogUtil.getLanguage());
            manager.save("projects", projectTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void deleteDirectory() {
        File dir = getProject();
        if (dir == null) { return; }
        int opt = JOptionPane.showOptionDialog(this,
        resources.getString("DO YOU WANT TO DELETE THE PROJECT '")
         + dir.getName() + "'?",
        resources.getString("DELETE PROJECT '")
         + dir.getName() + "'.", -1, JOptionPane.PLAIN_MESSAGE, null,
        new String[] {
            resources.getString("YES"),
            resources.getString("NO")
        }, resources.getString("YES"));
        // Only YES (index 0) deletes. NO or closing the dialog keeps the folder.
        if (opt == 0) {
            deleteDir(dir);
        }
    }
    /**
     * Children are deleted first, so each directory is empty by the time its own delete runs. dir
     * must be a readable directory, because listFiles returns null otherwise. Each name is printed
     * to standard output. Delete results are not checked, so a file that stays behind also keeps
     * its parent folder.
     */
    private void deleteDir(File dir) {
        File[] files = dir.listFiles();
        for (int i = files.length - 1; i >= 0; i--) {
            System.out.println(files[i].getName());
            if (files[i].isDirectory()) {
                deleteDir(files[i]);
            } else if (files[i].isFile()) {
                files[i].delete();
            }
        }
        dir.delete();
    }
    public File getProject() {
        File dir = new File("./projects");
        // On the first call the folder is only created and null is returned without showing a
        // chooser, so the user has to choose again.
        if (! dir.exists()) {
            dir.mkdirs();
            return null;
        }
        JFileChooser chooser = new JFileChooser("./projects");
        chooser.setLocale(locale);
        // Reinstalling the look and feel lets the chooser's texts follow the locale just set on
        // it.
        chooser.updateUI();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnValue = chooser.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            try {
                File f = chooser.getSelectedFile();
                if (! f.isDirectory()) {
                    return null;
                }
                // A folder outside ./projects is accepted here, but loadProject uses only its name
                // and reads from ./projects.
                return f;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }
    
    /**
     * The chooser starts in the working directory and accepts any file. The copy is done by
     * importFile(File, String). The copied file name is returned, or null on cancel or failure.
     */
    public String importFile (String title) {
        String filename = null;
        JFileChooser chooser = new JFileChooser(".");
        chooser.setLocale(locale);
        chooser.updateUI();
        int returnValue = chooser.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            try {
                File f = chooser.getSelectedFile();
                return importFile(f, title);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return filename;
    }
    /**
     * Every match of the pattern is removed with nothing put in its place. saveProject,
     * buildProject and importFile all build paths from this result, so one title always maps to
     * one folder. A null title throws NullPointerException.
     */
    public String cleanTitle(String title) {
        return title.replaceAll("[.-[\\W]]", "");
    }
    /**
     * Returns a new dialog key from dialogUtil, not the typed text. Titles are keys that getDialog
     * resolves. DISMISS, a closed dialog or blank input returns null. Every confirmed call uses a
     * new uid, even when the text is unchanged.
     */
    public String setTitle(String title, String jopTitle) {
        // The field starts with the resolved text of the current key, so the user edits the
        // existing title. A null key is passed to getDialog as it is.
        JTextField jtf = new JTextField(dialogUtil.getDialog(title));
        int opt = -1;
        opt = JOptionPane.showOptionDialog(this, jtf,
        jopTitle, -1, JOptionPane.PLAIN_MESSAGE,
        null, new String[] {
            resources.getString("OK"),
            resources.getString("DISMISS")
        }, resources.getString("OK"));
        if (opt != 0) {
            return null;
        }
        if (jtf.getText().trim().equals("")) {
            return null;
        }
        // The uid is drawn only after both checks pass, so a dismissed or blank dialog consumes
        // none.
        return dialogUtil.addDialog(uidCounter.getNewUid(), jtf.getText());
    }
    public void checkSaveProject() {
        Story story = storyPane.getStory();
        // Without a loaded story nothing is asked.
        if (story != null) {
            int opt = JOptionPane.showOptionDialog(this,
            resources.getString("DO YOU WANT TO SAVE THE CURRENT PROJECT?"),
            resources.getString("SAVE THE CURRENT PROJECT."), -1,
            JOptionPane.PLAIN_MESSAGE, null, new String[] {
                resources.getString("YES"),
                resources.getString("NO")
            }, resources.getString("YES"));
            if (opt == 0) {
                String title = story.getTitle();
                // If the title is dismissed here it stays null, and saveProject will open the
                // title dialog once more before saving.
                if (title == null || title.trim().equals("")) {
                    title = setTitle(title, SET_TITLE);
                    story.setTitle(title);
                }
                saveProject();
            }
        }
    }
    public void about(ActionListener al) {
        JPanel jp = new JPanel(new BorderLayout(10, 10));
        JButton jb = new JButton(
            resources.getString("VISIT FUNKFISHGAMES.COM"));
        // The button reports to al with action command "visit", which lets a shared listener tell
        // it apart from other sources.
        jb.addActionListener(al);
        jb.setActionCommand("visit");
        JLabel jl = new JLabel("<html><body style=\"font-weight: normal;\">"
                + "<div style=\"text-align: center; width: 150px; height: 60px;\">"
                + resources.getString("STORYTELLER'S EDITOR<BR /><BR /><COPY>2007-2010<BR />ALEX SAMPLE</DIV>"));
        jp.add(jl, BorderLayout.NORTH);
        jp.add(jb, BorderLayout.SOUTH);
        jp.setBorder(new TitledBorder(jp.getBorder(), ABOUT));
        // The dialog is parented to jf and uses icon scaled to 120x100, so main must have run.
        JOptionPane.showOptionDialog(jf, jp,
                ABOUT, -1, JOptionPane.PLAIN_MESSAGE,
                new ImageIcon(icon.getScaledInstance(120, 100,
                Image.SCALE_SMOOTH)),
                new String[] { resources.getString("OK") },
                resources.getString("OK"));
    }
    public void visitUrl(String urlString) {
        // browse runs on its own thread so the caller does not wait on the system browser. yield
        // is only a scheduling hint.
        UrlThread ut = new UrlThread();
        ut.setUrlString(urlString);
        ut.start();
        UrlThread.yield();
        ut = null;
    }
    class UrlThread extends Thread {
        String urlString = "http://studio.example/";
        void setUrlString(String urlString) {
            this.urlString = urlString;
        }
        public void run() {
            Desktop desktop = null;
            // When Desktop is unsupported nothing happens. A malformed string makes new URI throw
            // URISyntaxException, which is printed.
            if (Desktop.isDesktopSupported()) {
                desktop = Desktop.getDesktop();
                try {
                    desktop.browse(new URI(urlString));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    public String getTitle() {
        // Returns the title key, not its text. Throws NullPointerException when no story is
        // loaded.
        return storyPane.getStory().getTitle();
    }
    /**
     * Saves first so the copy is taken from the current project files. Returns without copying
     * when the title was dismissed or the cleaned title is empty.
     */
    public void buildProject() {
        saveProject();
        if (this.storyPane.getStory().getTitle() == null) {
            return;
        }
        String projectTitle = cleanTitle(dialogUtil.
            getDialog(this.storyPane.getStory().getTitle()));
        if (projectTitle == null || projectTitle.trim().equals("")) {
            return;
        }
        try {
            // copyDir creates no directories. Making ./games/T/media here gives it both ./games/T
            // and its media folder, so files at those two levels can be written, while deeper
            // subfolders would fail to open.
            File dir = new File("./games/" + projectTitle + "/media/");
            if (! dir.exists()) {
                dir.mkdirs();
            }
            dir = new File("./projects/" + projectTitle);
            copyDir(dir);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The target folder is the source path with its first "projects" replaced by "games". For
     * example, ./projects/T/media/a.png is written to ./games/T/media/a.png, overwriting an
     * existing file. Each file is read into one buffer and written in one call.
     */
    void copyDir(File dir) throws Exception {
        FileInputStream fis = null;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                copyDir(files[i]);
            } else {
                fis = new FileInputStream(files[i]);
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                FileOutputStream fos = new FileOutputStream(
                new File(dir.getPath().replaceFirst("projects", "games") + "/"
                + files[i].getName()));
                fos.write(buffer);
                fos.flush();
                fos.close();
                fis.close();
            }
        }
    }
    public void killPluginPane() {
        // Only the field is cleared, and the card stays in the layout. A later showPane with
        // EDIT_PLUGIN then throws NullPointerException at setSlide.
        pluginPane = null;
    }
    public String importFile(File f, String title) throws Exception {
        // The story's own title is used, and a blank title is asked for first, so a story must be
        // loaded.
        title = this.storyPane.getStory().getTitle();
        if (title == null || title.trim().equals("")) {
            title = setTitle(title, SET_TITLE);
            storyPane.getStory().setTitle(title);
        }
        String projectTitle = cleanTitle(dialogUtil.getDialog(title));
        String filename = f.getName();
        // The file is copied into ./projects/<cleaned title>/media/ under its own name, replacing
        // a file of that name. null is returned when that path is a file or cannot be created.
        File dir = new File("./projects/" + projectTitle + "/media/");
        if (dir.isFile()) {
            return null;
        }
        if (! dir.exists()) {
            if (! dir.mkdirs()) {
                return null;
            }
        }
        FileInputStream fis = new FileInputStream(f);
        byte[] buffer = new byte[fis.available()];
        fis.read(buffer);
        FileOutputStream fos = new FileOutputStream(
                new File("./projects/" + projectTitle + "/media/" + filename));
        fos.write(buffer);
        fos.flush();
        fos.close();
        fis.close();
        return filename;
    }
    class BrowserOpenerThread extends Thread {
        public BrowserOpenerThread() {
        }
        public void run() {
            // A pane still set at this point is closed and disposed before the new one replaces
            // it.
            if (todoPane != null) {
                todoPane.closeBrowser();
                todoPane.dispose();
                todoPane = null;
            }
            todoPane = new SWTBrowserPane();
            Thread.yield();
        }
    }
    public void newProject() {
        // The current story is offered for saving before it is replaced.
        checkSaveProject();
        Story story = new Story("");
        String title = story.getTitle();
        // A new story always starts blank, so the title is asked for here. Dismissing leaves it
        // null, and saveProject will ask again.
        if (title == null || title.trim().equals("")) {
            title = setTitle(title, SET_TITLE);
            story.setTitle(title);
        }
        storyPane.setStory(story);
        // Clears the slide pane so no slide from the previous story stays open.
        slidePane.setSlide(null);
    }
}
