/*
 * Hosts a script editor and a test canvas stacked in one 800x480 layered pane, and acts as the
 * ActionListener for both panes' popup menus. actionPerformed either swaps which pane is in front,
 * saves or loads the script text through properties.xml in the working directory, attaches a fresh
 * ScriptPlugin to the slide, or hands the slide back to the editor. The plugin field is set only
 * by setSlide or the "new" command, so setSlide must come before any command that uses plugin or
 * slide. setUidCounter must come before "new", and setEditor before DONE.
 */
package garnolia;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;
import evletec.basic.UidCounter;

import java.awt.Dimension;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import plugin.ScriptPlugin;

import melrotro.Slide;

import lorrario.Editor;
import lorrario.EditorPluginInterface;

public class EditorScriptPlugin extends JLayeredPane implements ActionListener, EditorPluginInterface{

  private JSScriptPane scriptPane;
  private JSTestPane testPane;
  String scriptText = "";
  private DialogUtil dialogUtil;
  private MediaManager manager;
  private UidCounter uidCounter;
  private Editor editor;
  private Slide slide;
  private ScriptPlugin plugin;

  public EditorScriptPlugin() { 
    setPreferredSize(new Dimension(800,480));
    scriptPane = new JSScriptPane(this);
    testPane = new JSTestPane(this, null);
    // Index 0 puts the script pane in front of the test pane at start-up.
    add(scriptPane, "scriptPane", 0);
    add(testPane, "testPane", 1);
  }

  public void actionPerformed(ActionEvent ae) {

    String com = ae.getActionCommand();
    // Comes from the test pane's popup: it stops the running plugin and brings the editor back in
    // front.
    if(com.equals("script")) {
      plugin.kill();
      moveToFront( scriptPane );
      scriptPane.setEnabled(true);
      moveToBack( testPane );
    } else if(com.equals(Editor.TEST_RUN)) {
      scriptText = scriptPane.getText();
      moveToBack( scriptPane );
      scriptPane.setEnabled(false);
      moveToFront( testPane );
      testPane.setScriptText(scriptText);
    } else if(com.equals("save")) {
      Properties p;
      p = new Properties();
      p.setProperty("script", scriptPane.getText());
      scriptText = scriptPane.getText();
      plugin.setScript(scriptPane.getText());
      try (FileOutputStream out = new FileOutputStream(new File("properties.xml"))) {
        p.storeToXML(out, "", "UTF-8");
      } catch(Exception ex) { ex.printStackTrace(); }
    } else if(com.equals("load")) {
      Properties p;
      p = new Properties();
      try (FileInputStream in = new FileInputStream(new File("properties.xml"))) {
        p.loadFromXML(in);
      } catch(Exception ex) { ex.printStackTrace(); return; }
      scriptText = p.getProperty("script");
      scriptPane.setText(scriptText);
    } else if(com.equals("new")) {
      scriptPane.setText("");
      plugin = new ScriptPlugin();
      plugin.init(uidCounter.getNewUid());
      slide.setPlugin(plugin);
      // Both panes take the new plugin from the slide.
      setSlide(slide);
    } else if(com.equals(Editor.DONE)) {
      // The plugin is stopped before it takes the final text, and the editor then shows the story
      // view for this same slide.
      plugin.kill();
      plugin.setScript(scriptPane.getText());
      editor.showPane(Editor.EDIT_STORY, slide);
    } else if(com.equals("help")) {
    } else if(com.equals("about")) {
    } else if(com.equals("todo")) {
    } else if(com.equals(Editor.ADD_IMAGE)) {
    } else if(com.equals(Editor.ADD_SOUND)) {
    } else if(com.equals(Editor.ADD_SELECTION)) {
    }

  }

  /**
   * The pane itself is the component the editor shows.
   */
  public JComponent getComponent() {
    return this; 
  }

  public void setDialogUtil(DialogUtil du) {
    dialogUtil = du;
  }
  
  public void setManager(MediaManager mm) {
    manager = mm;  
  }

  public void setUidCounter(UidCounter uc) {
    uidCounter = uc;
  }

  /**
   * Both panes share the one texture drawn by the editor, so editor must not be null.
   */
  public void setEditor(Editor editor) {
    this.editor = editor;
    TexturePaint tex = editor.drawTexture();
    testPane.setTexture(tex);
    scriptPane.setTexture(tex);
  }

  public void setSlide(Slide slide) {
    this.slide = slide;
    // The slide's plugin must be a ScriptPlugin or the cast throws, and the script pane then loads
    // that plugin's script as its text.
    plugin = (ScriptPlugin)slide.getPlugin();
    scriptPane.setPlugin(plugin);
    testPane.setPlugin(plugin);
  }

  public Slide getSlide() {
    return slide;
  }

}
