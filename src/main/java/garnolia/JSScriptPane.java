/*
 * Plain-text script editor: a JEditorPane inside a scroll pane, with a WordSearcher that recolours
 * known words after every insert or removal. Plugin API names are shown cyan, the two object
 * methods green and the language keywords blue. A right-button release opens a popup whose items
 * send their commands to the ActionListener given at construction. Script text enters through
 * setPlugin or setText and leaves through getText.
 */
package garnolia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.TexturePaint;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

import plugin.ScriptPlugin;

import garnolia.scriptplugin.ScriptHighlighter;
import garnolia.scriptplugin.ScriptPattern;
import garnolia.scriptplugin.WordSearcher;

import lorrario.Editor;

class JSScriptPane extends JComponent {

  private JEditorPane jep_text;
  private ActionListener al;
  private ScriptPlugin plugin;

  private ScriptHighlighter highlighter;
  private Style regular;
  private Style speach;
  private ArrayList<ScriptPattern> patterns = new ArrayList<ScriptPattern>();
  private StyledDocument doc;

  private WordSearcher searcher;
  /**
   * These names are both highlighted and listed in the popup's "script commands" submenu.
   */
  private String[] pluginMethods;
  private String[] objectMethods;
  private TexturePaint texture;
  /**
   * Point size of the fixed-width editor font.
   */
  private int size = 12;
  private JScrollPane jsp;

  public JSScriptPane(ActionListener al) {

    this.al = al;
    setPreferredSize(new Dimension(800,480));
    setBounds(0,0,800,480);
    setLayout( new BorderLayout() );
    jep_text = new JEditorPane();
    jep_text.setContentType("text/plain");
    // This local doc shadows the field of the same name, and a tabSize of 2 makes each tab two
    // columns wide.
    Document doc = jep_text.getDocument();
    doc.putProperty("tabSize", 2);

    searcher = new WordSearcher(jep_text);
    pluginMethods = new String[] {

      "onTimeElapsed",
      "onPressed",
      "onReleased",
      "onMoved",
      "addEventListener",
      "addScriptObject",
      "createScriptObject",
      "removeScriptObject",
      "addThreadListener",
      "getScriptObjects",
      "getSlideObjects",
      "getAllSlideObjects",
      "getCurrentSelection",
      "setCurrentSelection",
      "getSelections"

    };
    objectMethods = new String[] {

      "hasUid",
      "add"
    
    };

    // Each plugin method name is registered as a cyan pattern.
    for(int i=0;i<pluginMethods.length;i++) {
      searcher.addPattern(pluginMethods[i], Color.cyan);
    } 

    searcher.addPattern("script", Color.cyan);

    for(int i=0;i<objectMethods.length;i++) {
      searcher.addPattern(objectMethods[i], Color.green);
    } 

    searcher.addPattern("function", Color.blue);
    searcher.addPattern("for", Color.blue);
    searcher.addPattern("if", Color.blue);
    searcher.addPattern("else", Color.blue);
    searcher.addPattern("this", Color.blue);
    // The trailing space is part of this pattern string, unlike the other keywords.
    searcher.addPattern("var ", Color.blue);
    searcher.addPattern("return", Color.blue);
    
    // re-highlight whenever the text changes
    doc.addDocumentListener(new DocumentListener() {
      // Inserts and removals change the words, so both rerun the search, while changedUpdate,
      // which reports attribute-only changes, is ignored.
      public void insertUpdate(DocumentEvent e) { searcher.search(); }
      public void removeUpdate(DocumentEvent e) { searcher.search(); }
      public void changedUpdate(DocumentEvent e) { }
    });
    
    jep_text.setText("");
    jep_text.setFont(new Font("Courier New", Font.PLAIN, size));
    jsp = new JScrollPane(jep_text);
    // The vertical scrollbar shows even when the script fits.
    jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    add(jsp, BorderLayout.CENTER);

    Adapter4Mouse a4m = new Adapter4Mouse();
    jep_text.addMouseListener(a4m);
    jep_text.addMouseMotionListener(a4m);
    // The scroll pane is set non-opaque.
    jsp.setOpaque(false);
  }

  /**
   * A fresh menu is built on each call, and most items have no explicit command, so the listener
   * receives the item label as the command.
   */
  void openPopup(int x, int y) {
    JPopupMenu popup = new JPopupMenu();
    JMenu jmenu = null;
    JMenuItem jmitem = null;

    jmitem = new JMenuItem(Editor.DONE);
    jmitem.addActionListener(al);
    popup.add(jmitem);

    popup.addSeparator();

    jmenu = new JMenu("script commands");
    popup.add(jmenu);
    for(String com:pluginMethods) {
      jmitem = new JMenuItem(com);
      // The prefix keeps these commands apart from the labels, e.g. onPressed arrives as
      // "script_onPressed".
      jmitem.setActionCommand("script_"+com);
      jmitem.addActionListener(al);
      jmenu.add(jmitem);
    }

    popup.addSeparator();

    jmenu = new JMenu("script");
    jmitem = new JMenuItem(Editor.TEST_RUN);
    jmitem.addActionListener(al);
    jmenu.add(jmitem);
    jmitem = new JMenuItem("load");
    jmitem.addActionListener(al);
    jmenu.add(jmitem);
    jmitem = new JMenuItem("save");
    jmitem.addActionListener(al);
    jmenu.add(jmitem);
    jmitem = new JMenuItem("new");
    jmitem.addActionListener(al);
    jmenu.add(jmitem);
    popup.add(jmenu);

    popup.addSeparator();

    jmitem = new JMenuItem("add default object");
    jmitem.addActionListener(al);
    popup.add(jmitem);

    jmitem = new JMenuItem(Editor.ADD_IMAGE);
    jmitem.addActionListener(al);
    popup.add(jmitem);

    jmitem = new JMenuItem(Editor.ADD_ICON);
    jmitem.addActionListener(al);
    popup.add(jmitem);

    jmitem = new JMenuItem(Editor.ADD_SOUND);
    jmitem.addActionListener(al);
    popup.add(jmitem);

    jmitem = new JMenuItem(Editor.ADD_SELECTION);
    jmitem.addActionListener(al);
    popup.add(jmitem);

    jmitem = new JMenuItem(Editor.EDIT_SELECTION);
    jmitem.addActionListener(al);
    popup.add(jmitem);

    jmitem = new JMenuItem(Editor.REMOVE_SELECTION);
    jmitem.addActionListener(al);
    popup.add(jmitem);

    // The popup appears at the click point, in jep_text coordinates.
    popup.show(jep_text, x, y);
  }

  /**
   * Reads the whole document from offset 0 to its length, and falls back to jep_text.getText() if
   * that read throws.
   */
  String getText() {
    String s = jep_text.getText();
    try { 
      s = jep_text.getDocument().getText(0, jep_text.getDocument().getLength());
    } catch(Exception ex) { ex.printStackTrace(); }
    return s;
  }

  public ScriptPlugin getPlugin() {
    return plugin;
  }
  
  /**
   * Replaces the editor content with the plugin's script, so plugin must not be null.
   */
  public void setPlugin(ScriptPlugin plugin) {
    this.plugin = plugin;
    setText(plugin.getScript());
  }

  void setText(String script) {
    jep_text.setText(script);
  }

  /**
   * Disabling only this outer component would not stop typing in the child editor, so the flag is
   * passed on to jep_text.
   */
  public void setEnabled(boolean b) {
    super.setEnabled(b);
    jep_text.setEnabled(b);
  }

  private boolean inArray(String[] array, String name) {
    for(int i=0;i<array.length;i++) {
      if(array[i].equals(name))
        return true;
    }
    return false;
  }

  void setTexture(TexturePaint tex){
    texture = tex;
  }


  /**
   * The pressed flag makes sure a popup opens only on a release that follows a press seen here,
   * and isMetaDown is true for the right mouse button.
   */
  class Adapter4Mouse extends MouseAdapter {

    boolean pressed = false;

    public void mousePressed(MouseEvent me) {

      if(!pressed) {
        pressed = true;
      }
    }

    public void mouseReleased(MouseEvent me) {

      if(pressed) {

        if(me.isMetaDown()) {

          openPopup(me.getX(), me.getY());
        }

        pressed = false;
      }
    }
  }
} // JSScriptPane
