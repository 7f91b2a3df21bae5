/*
 * Test canvas that runs a ScriptPlugin and draws its objects. setScriptText loads the text, starts
 * the plugin and registers with GameThread at the plugin's frequency. While running is true, each
 * tick asks for a repaint, and mouse movement goes to the plugin. paintComponent fills an 800x480
 * offscreen image with the texture and each script object's rectangle, then copies it to the
 * screen. A right-button release pauses the run and opens a popup whose DONE and "script" items go
 * to the listener.
 */
package garnolia;

import evletec.basic.GameThread;
import evletec.basic.GameThreadListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.TexturePaint;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import plugin.ScriptPlugin;
import plugin.scriptplugin.ScriptObject;

import melrotro.SlideObject;

import lorrario.Editor;

class JSTestPane extends JComponent implements GameThreadListener {

  ActionListener al;
  private ScriptPlugin plugin;
  Graphics offg;
  Image offi;
  private boolean running = false;
  private TexturePaint texture;
  public JSTestPane(ActionListener al, ScriptPlugin plugin) {

    this.al = al;
    this.plugin = plugin;
    setPreferredSize(new Dimension(800,480));
    setBounds(0,0,800,480);

    Adapter4Mouse a4m = new Adapter4Mouse();
    addMouseListener(a4m);
    addMouseMotionListener(a4m);
  }

  void setTexture(TexturePaint tex){
    texture = tex;
  }

  /**
   * The offscreen image is created once and reused, and createImage returns null while the
   * component is not displayable, so painting is skipped until then.
   */
  public void paintComponent(Graphics graphics) {

    if(graphics == null)
      return;
    if(offi == null) {
      offi = createImage(800, 480);
      if(offi == null)
        return;
    }

    // A new Graphics is taken on each paint and disposed after the objects are drawn.
    offg = offi.getGraphics();
    Graphics2D g = (Graphics2D)offg;
    g.setPaint(texture);
    g.fillRect(0,0,800,480);

    //now render all our objects
    ArrayList<SlideObject> also = plugin.getScriptObjects();
    ScriptObject so = null;
    for(SlideObject obj: also) {
      so = (ScriptObject)obj;
      // The true flag reads alpha from the top byte of the colour, so objects can be translucent.
      g.setColor( new Color(so.getColor(), true));
      g.fillRect(so.getAnchorX(), so.getAnchorY(), so.getWidth(), so.getHeight());
      g.drawRect(so.getAnchorX(), so.getAnchorY(), so.getWidth(), so.getHeight());
    }
    offg.dispose();

    //copy the offscreen image to the screen
    graphics.drawImage(offi,0,0,this);
  }

  void openPopup(int x, int y) {
    JPopupMenu popup = new JPopupMenu();
    JMenu jmenu = null;
    JMenuItem jmitem = null;
    
    jmitem = new JMenuItem(Editor.DONE);
    jmitem.addActionListener(al);
    popup.add(jmitem);


    jmitem = new JMenuItem("script");
    jmitem.addActionListener(al);
    popup.add(jmitem);
    // Clearing running stops repaints and move forwarding until the next press or release sets it
    // again.
    running = false;

    popup.show(this, x, y);
    repaint();
  }

  /**
   * With a null plugin nothing happens, and the pane neither starts nor registers.
   */
  void setScriptText(String scriptText) {
    if(plugin != null) {
      plugin.setScript(scriptText);
      plugin.start();
      running = true;
      GameThread.addGameThreadListener(this, getFrequenceTime());
    }
  }

  void setPlugin(ScriptPlugin plugin) {
    this.plugin = plugin;
  }

  public void timeElapsed(long time) {
    if(running) {
      // Asks the Swing thread to paint, so ticks never draw into the buffer while it paints.
      repaint();
    }
  }

  /**
   * Delegates to the plugin, so plugin must not be null when this is called.
   */
  public int getFrequenceTime() {
    return plugin.getFrequenceTime();
  }

  public boolean isRunning() {
    return running;
  }
  
  class Adapter4Mouse extends MouseAdapter {

    boolean pressed = false;

    public void mousePressed(MouseEvent me) {

      if(!pressed) {

        if(plugin != null) {
          plugin.onPressed(me.getX(), me.getY());
        }
        // A press resumes the run even when there is no plugin.
        running = true;
        pressed = true;
      }
    }

    public void mouseReleased(MouseEvent me) {

      if(pressed) {

        // A right-button release opens the popup instead of reporting onReleased to the plugin.
        if(me.isMetaDown()) {
          running = false;
           openPopup(me.getX(), me.getY());
        }
        else if(plugin != null) {
          plugin.onReleased(me.getX(), me.getY());
          running = true;
        }

        pressed = false;
      }
    }

    public void mouseMoved(MouseEvent me) {

      if(plugin != null && running ) {
        plugin.onMoved(me.getX(), me.getY());
      }

    }

    /**
     * Drags are reported through the same onMoved call as plain moves.
     */
    public void mouseDragged(MouseEvent me) {
      if(plugin != null && running ) {
        plugin.onMoved(me.getX(), me.getY());
      }
    } 
  }
} // JSTestPane
