/*
 * Shows one slide element (a Slide, SlideSelection or SlideObject) as a small fixed-size card with
 * a title label and a scaled picture, placed by absolute bounds inside the editor's drawing area.
 * The constructor picks the card's content by the runtime type of the Loadable, taking titles
 * through the editor's DialogUtil and pictures through the static MediaManager methods. An inner
 * mouse adapter moves the card while it is dragged and, on a click without dragging, opens a popup
 * menu that depends on the element type and whose items report to the editor's story or slide
 * pane. getTargets collects the target strings of every link the element holds.
 */
package lorrario;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import melrotro.Loadable;
import melrotro.Slide;
import melrotro.SlideObject;
import melrotro.SlideSelection;
import melrotro.SlideText;

/**
 * Ein einfaches Panel für die Ausgabe der Slide-Elemente (Slides,
 * SlideSelections und SlideObjects) mit Name und Bild.
 */
public class SlideComponentPane extends JPanel {

  // Referenz auf das angezeigte Element
  private Loadable           loadable;
  // Koordinaten im Anzeigebereich
  private int                posX;
  /**
   * Kept equal to the bounds' origin by setPosition; setPosX and setPosY change only the field, so
   * the panel moves on the next setPosition call.
   */
  private int                posY;
  // Höhe und Breite des Elements
  private int                width  = 120;
  /**
   * Fixed card size used by setPosition and returned by the overridden getWidth and getHeight,
   * whatever size Swing actually lays out.
   */
  private int                height = 90;
  // Referenz auf Sprachausgabe
  private DialogUtil         dialogUtil;
  // Referenz auf Medienverwaltung
  private MediaManager       manager;

  /**
   * Supplies the DialogUtil and MediaManager, is repainted while dragging, and owns the panes that
   * receive popup menu actions.
   */
  private Editor             editor;

  /**
   * Set when the popup opens and cleared here only when it is cancelled; setSelected lets other
   * code change it.
   */
  private boolean            selected;

  /**
   * 
   * Instanziert einen neuen Slide-Anzeiger.
   * 
   * @param loadable
   * @param posX
   * @param posY
   * @param editor
   */
  public SlideComponentPane(Loadable loadable, int posX, int posY,
      Editor editor) {
    this.loadable = loadable;
    // Field initializers have already run, so setPosition sees width and height and the initial
    // bounds are 120 by 90.
    setPosition(posX, posY);
    this.editor = editor;

    // Sprache initialisieren und lokale bindung beantragen
    Locale.setDefault(Editor.locale);
    ResourceBundle.getBundle("lorrario/lorrario",
        Editor.locale);

    // Referenz auf die Sprachausgabe besorgen
    this.dialogUtil = editor.getDialogUtil();
    // Referenz auf die Bilderausgabe besorgen
    this.manager = editor.getManager();

    // One column with as many rows as children; only the inner panel is added, so it fills the
    // card.
    setLayout(new GridLayout(0, 1, 2, 2));

    //
    // Wir erzeugen ein neues Pane für die Aufnahme von Name und Icon des Objekts
    //
    JPanel jp = new JPanel(new BorderLayout());

    // A Loadable of none of the three types, or null, leaves jp empty and the card shows only its
    // border.
    if (loadable instanceof SlideSelection) {
      SlideSelection sel = (SlideSelection) loadable;

      String txt = dialogUtil.getDialog(sel.getName());
      // A missing dialog entry falls back to the uid so the card still shows something
      // identifiable.
      if (txt == null)
        txt = "uid: " + sel.getUid();
      JLabel jl_title = new JLabel(txt);
      jl_title.setPreferredSize(new Dimension(120, 15));
      jl_title.setHorizontalAlignment(SwingConstants.CENTER);
      jp.add(jl_title, BorderLayout.NORTH);

      // The label text is HTML: the opening body tag sets a small font, and the div below fixes a
      // 90 px wrap width with one line per SlideText, so two texts give two lines each followed by
      // a br tag.
      JLabel jl_text = new JLabel(
          "<html><body style=\"font-size: 8px; font-weight: normal;\">");
      txt = "<div style=\"width: 90px;\">";
      for (SlideText text : sel.getTexts())
        txt += dialogUtil.getDialog(text.getText()) + "<br />";
      txt += "</div>";
      jl_text.setText(jl_text.getText() + txt);

      //
      // Wenn Bild vorhanden, wird es skaliert und angezeigt
      //
      if (sel.getIconRef() != null && MediaManager.hasImage(sel.getIconRef()))
        jl_text.setIcon(new ImageIcon(MediaManager.getImage(sel.getIconRef())
            .getScaledInstance(25, 25, Image.SCALE_SMOOTH)));

      jp.add(jl_text, BorderLayout.CENTER);

    } else if (loadable instanceof Slide) {
      Slide slide = (Slide) loadable;

      String txt = dialogUtil.getDialog(slide.getTitle());
      if (txt == null)
        txt = "uid: " + slide.getUid();
      JLabel jl_title = new JLabel(txt);
      jl_title.setPreferredSize(new Dimension(120, 15));
      jl_title.setHorizontalAlignment(SwingConstants.CENTER);
      jp.add(jl_title, BorderLayout.NORTH);

      // Without a plugin the picture is the background scaled to 100x60, or else the icon at
      // 60x60; with neither the label stays empty.
      JLabel jl_text = new JLabel();
      jl_text.setHorizontalAlignment(SwingConstants.CENTER);

      //
      // Wenn Bild vorhanden, wird es skaliert und angezeigt
      //
      if (slide.hasPlugin()) {
        // Plugin slides get a composed 100x60 thumbnail: the background, if any, stretched to fill
        // it, a translucent overlay, then the editor icon in the top-left corner; their own icon
        // reference is not used.
        BufferedImage bi = new BufferedImage(100, 60,
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();

        if (slide.getBackgroundRef() != null
            && MediaManager.hasImage(slide.getBackgroundRef()))
          g.drawImage(MediaManager.getImage(slide.getBackgroundRef()), 0, 0,
              100, 60, null);

        // halbtransparente Überlagerung kennzeichnet Plugin-Slides
        g.setColor(new Color(0x99ff00ff, true));
        // The colour was built with hasalpha true, so its high byte is the alpha and the fill
        // tints the background rather than hiding it.
        g.fillRect(0, 0, 100, 60);
        // Drawn after the overlay, so the icon itself is not tinted.
        g.drawImage(Editor.icon, 1, 1, 16, 14, null);

        jl_text.setIcon(new ImageIcon(bi));
      } else if (slide.getBackgroundRef() != null
          && MediaManager.hasImage(slide.getBackgroundRef()))
        jl_text.setIcon(new ImageIcon(MediaManager.getImage(
            slide.getBackgroundRef()).getScaledInstance(100, 60,
            Image.SCALE_SMOOTH)));
      else if (slide.getIconRef() != null
          && MediaManager.hasImage(slide.getIconRef()))
        jl_text.setIcon(new ImageIcon(MediaManager.getImage(
            slide.getIconRef()).getScaledInstance(60, 60, Image.SCALE_SMOOTH)));

      // füge das Element jl_text unserem Panel zu
      jp.add(jl_text, BorderLayout.CENTER);

    } else if (loadable instanceof SlideObject) {
      SlideObject obj = (SlideObject) loadable;

      String txt = dialogUtil.getDialog(obj.getName());
      if (txt == null)
        txt = "uid: " + obj.getUid();
      JLabel jl_title = new JLabel(txt);
      jl_title.setPreferredSize(new Dimension(120, 15));
      jl_title.setHorizontalAlignment(SwingConstants.CENTER);
      jp.add(jl_title, BorderLayout.NORTH);

      // The object's image takes precedence over its icon, using the same 100x60 and 60x60 sizes
      // as slides.
      JLabel jl_text = new JLabel();
      jl_text.setHorizontalAlignment(SwingConstants.CENTER);

      //
      // Wenn Bild vorhanden, wird es skaliert und angezeigt
      //
      if (obj.getImageRef() != null && MediaManager.hasImage(obj.getImageRef()))
        jl_text.setIcon(new ImageIcon(MediaManager.getImage(
            obj.getImageRef()).getScaledInstance(100, 60, Image.SCALE_SMOOTH)));
      else if (obj.getIconRef() != null
          && MediaManager.hasImage(obj.getIconRef()))
        jl_text.setIcon(new ImageIcon(MediaManager.getImage(obj.getIconRef())
            .getScaledInstance(60, 60, Image.SCALE_SMOOTH)));

      // füge das Element jl_text unserem Panel zu
      jp.add(jl_text, BorderLayout.CENTER);
    }
    // Füge das Panel unserem Zeichenbereich hinzu
    add(jp);

    // Rounded one-pixel translucent border outlines the card.
    setBorder(new LineBorder(new Color(0x99667766, true), 1, true));

    // Zuletzt fügen wir den MouseMotionListener hinzu
    // Listener holen...
    Adapter4Mouse a4m = new Adapter4Mouse();

    // ...und dem Panel hinzufügen.
    addMouseMotionListener(a4m);
    // One adapter instance serves both listeners, because press, drag and release share its
    // pressed and dragged state and the press offset.
    addMouseListener(a4m);
  }

  /**
   * Records the new origin and applies it with the stored width and height; it is the only method
   * here that actually moves the panel.
   */
  public void setPosition(int posX, int posY) {
    this.posY = posY;
    this.posX = posX;
    setBounds(this.posX, this.posY, this.width, this.height);
  }

  public Loadable getLoadable() {
    return loadable;
  }

  /**
   * Replaces only the reference: labels and images built in the constructor stay as they were,
   * while getTargets, hasTargetUid and the popup menu follow the new element.
   */
  public void setLoadable(Loadable loadable) {
    this.loadable = loadable;
  }

  public int getPosX() {
    return posX;
  }

  public void setPosX(int posX) {
    this.posX = posX;
  }

  public int getPosY() {
    return posY;
  }

  public void setPosY(int posY) {
    this.posY = posY;
  }

  /**
   * Returns the stored size rather than the current bounds, so callers see 120x90 unless setWidth
   * or setHeight changed it.
   */
  @Override
  public int getWidth() {
    return width;
  }

  /**
   * Does not resize the panel until setPosition is called again.
   */
  public void setWidth(int width) {
    this.width = width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  /**
   * Liefert die Ziele aller Verweise des angezeigten Elements.
   */
  public ArrayList<String> getTargets() {
    // For a Slide, the targets of all selection texts come first, then one per object; duplicates
    // are kept, and an element of another type yields an empty list.
    ArrayList<String> als = new ArrayList<String>();

    if (loadable instanceof SlideSelection) {
      for (SlideText text : ((SlideSelection) loadable).getTexts())
        als.add(text.getTarget());

    } else if (loadable instanceof Slide) {
      for (SlideSelection sel : ((Slide) loadable).getSelections())
        for (SlideText text : sel.getTexts())
          als.add(text.getTarget());
      for (SlideObject obj : ((Slide) loadable).getObjects())
        als.add(obj.getTarget());

    } else if (loadable instanceof SlideObject) {
      als.add(((SlideObject) loadable).getTarget());
    }

    return als;
  }

  /**
   * Delegates the check to the Loadable; with no element set this throws a NullPointerException.
   */
  public boolean hasTargetUid(String target) {
    return loadable.hasUid(target);
  }

  /**
   * MouseAdapter für die Bewegung eines Panels.
   */
  class Adapter4Mouse extends MouseAdapter {
    /**
     * pressed ignores further presses until release, dragged tells a drag from a click at release
     * time, and x and y hold the press point in panel coordinates.
     */
    boolean pressed = false;
    boolean dragged = false;
    int     x       = 0, y = 0;

    @Override
    public void mousePressed(MouseEvent me) {
      if (!pressed) {
        pressed = true;
        this.x = me.getX();
        this.y = me.getY();
      }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
      if (pressed) {
        // wenn nicht gezogen, dann Kontextmenü anzeigen
        if (!dragged) {
          // A click without dragging opens the menu at the release point.
          pressed = false;
          this.x = me.getX();
          this.y = me.getY();

          SlideComponentPane.this.showPopupMenu(this.x, this.y);

        } else if (dragged) {

          // End of a drag: the state is cleared so the next press starts fresh.
          pressed = false;
          dragged = false;
          this.x = 0;
          this.y = 0;
        }
      }
      SlideComponentPane.this.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent me) {
      if (pressed && !me.isMetaDown()) {
        // Event coordinates are relative to this panel, which moves with each event, so adding the
        // difference to the current origin keeps the grab point under the pointer: posX 50,
        // pressed at x 10, dragged to x 15 gives posX 55, after which the pointer is again at x
        // 10.
        dragged = true;
        // setzen der neuen Position des Panels durch setBounds()
        SlideComponentPane.this.setPosition(SlideComponentPane.this.posX
            - this.x + me.getX(), SlideComponentPane.this.posY - this.y
            + me.getY());
      }
      // The editor is repainted on every drag event, including those that do not move the card.
      SlideComponentPane.this.editor.repaint();
    }
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * x and y are in this panel's coordinates and place the menu relative to it. Plugin slides get
   * edit slide, edit plugin and remove plugin, other slides get edit and remove, all reporting to
   * the story pane; selections and objects get an item reporting to the slide pane.
   */
  public void showPopupMenu(int x, int y) {
    // Erzeuge das Popupmenü
    JPopupMenu popup = new JPopupMenu();
    JMenuItem jmi = null;

    // The plugin test must come before the plain Slide branch, which would otherwise catch every
    // slide.
    if (loadable instanceof Slide
        && ((Slide) loadable).hasPlugin()) {
      jmi = new JMenuItem(Editor.EDIT_SLIDE);
      jmi.addActionListener(editor.getStoryPane());
      popup.add(jmi);
      jmi = new JMenuItem(Editor.EDIT_PLUGIN);
      jmi.addActionListener(editor.getStoryPane());
      popup.add(jmi);
      jmi = new JMenuItem(Editor.REMOVE_PLUGIN);
      jmi.addActionListener(editor.getStoryPane());
      popup.add(jmi);
    } else if (loadable instanceof Slide) {
      jmi = new JMenuItem(Editor.EDIT_SLIDE);
      jmi.addActionListener(editor.getStoryPane());
      popup.add(jmi);
      jmi = new JMenuItem(Editor.REMOVE_SLIDE);
      jmi.addActionListener(editor.getStoryPane());
      popup.add(jmi);
    } else if (loadable instanceof SlideSelection) {
      jmi = new JMenuItem();
      jmi.addActionListener(editor.getSlidePane());
      popup.add(jmi);
    } else if (loadable instanceof SlideObject) {
      jmi = new JMenuItem();
      jmi.addActionListener(editor.getSlidePane());
      popup.add(jmi);
    }

    // The pane counts as selected while its menu is open; a menu closed without a choice clears it.
    this.selected = true;
    popup.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuCanceled(PopupMenuEvent e) {
        selected = false;
      }

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }
    });

    // Zeige das Menu
    popup.show(this, x, y);
  }
}
