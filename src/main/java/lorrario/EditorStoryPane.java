/*
 * Shows a story's slides as SlideComponentPane children on the palette layer, draws arrows between
 * panes whose targets match, and runs project and slide commands from a popup menu. A mouse press
 * followed by a release opens the popup. Each menu item sends its command string back to
 * actionPerformed, which either delegates to Editor or changes the story. The story, the
 * components list and the child components are kept in step by setStory, addSlide and the remove
 * branches. startX and startY carry the next placement from one call to the next.
 */
package lorrario;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;
import evletec.basic.UidCounter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import melrotro.EmptyPlugin;
import melrotro.Loadable;
import melrotro.Slide;
import melrotro.Story;

import selbero.SelbeRo;

class EditorStoryPane extends JLayeredPane implements ActionListener {
  private Editor editor;
  private Story story;
  private DialogUtil dialogUtil;
  private UidCounter uidCounter;
  private MediaManager manager;

  /**
   * Mirrors the SlideComponentPane children in insertion order so a selected pane can be found.
   * Every add or remove of a child must also update this list.
   */
  private ArrayList<SlideComponentPane> components = new ArrayList<SlideComponentPane>();

  /**
   * Position for the next new pane. Each slide moves it by 50 across and 25 down, and it wraps
   * back to 33 near the right or bottom edge. It is never reset, so a loaded story continues from
   * the last placement.
   */
  private int startX = 33;
  private int startY = 33;

  private Font bigFont = new Font("Lucida", Font.BOLD | Font.ITALIC, 25);
  private Font font = new Font("Lucida", Font.PLAIN, 14);

  private TexturePaint texture;
  /**
   * Stays true until the first command reaches actionPerformed. While it is true, the start prompt
   * is painted.
   */
  private boolean noInput = true;

  public EditorStoryPane(Editor editor) {
    Locale.setDefault(Editor.locale);
    ResourceBundle.getBundle("lorrario/lorrario", Editor.locale);
    super.updateUI();

    this.editor = editor;
    manager = editor.getManager();
    uidCounter = editor.getUidCounter();
    dialogUtil = editor.getDialogUtil();

    // Filled over the whole pane as the background of every paint.
    texture = editor.drawTexture();


    // One adapter is registered for both listener roles, but only its press and release handlers
    // act.
    Adapter4Mouse a4m = new Adapter4Mouse();
    addMouseListener(a4m);
    addMouseMotionListener(a4m);
  }

  // EDITOR DRAW
  public void paintComponent(Graphics graphics) {
    Graphics2D g = (Graphics2D) graphics;
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setPaint(texture);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (noInput) {
      g.setFont(bigFont);
      g.setColor(Color.cyan);
      g.drawString(ResourceBundle.getBundle("lorrario/lorrario").getString(
          "CLICK HERE TO START A PROJECT."), 25, 250);
    }
    g.setFont(font);

    // A first pass over the palette layer draws a translucent shadow under each slide pane, offset
    // by 4 px and 4 px larger. The connection pass comes after it, so arrows lie over the shadows.
    Component[] l_components = getComponentsInLayer(JLayeredPane.PALETTE_LAYER);
    int mx = 0;
    int _mx = 0;
    int my = 0;
    int _my = 0;
    SlideComponentPane scp = null;
    for (int i = 0; i < l_components.length; i++)
      if (l_components[i] instanceof SlideComponentPane) {
        scp = (SlideComponentPane) l_components[i];
        g.setPaint(new Color(0x33339933, true));
        g
            .fillRect(scp.getPosX() + 4, scp.getPosY() + 4, scp.getWidth() + 4,
                scp.getHeight() + 4);
      }
    g.setColor(new Color(0xEE339933, true));
    // For each ordered pair of distinct panes (i, j), an arrow runs from i's centre to j's centre
    // once for every target of i that j reports. Two matching targets therefore draw the same
    // arrow twice.
    for (int i = 0; i < l_components.length; i++) {
      if (l_components[i] instanceof SlideComponentPane) {
        scp = (SlideComponentPane) l_components[i];
        my = scp.getPosY() + scp.getHeight() / 2;
        // Centre of the pane: a pane at x 33 with width 100 gives mx = 33 + 50 = 83.
        mx = scp.getPosX() + scp.getWidth() / 2;

        SlideComponentPane _sc = null;
        for (int j = 0; j < l_components.length; j++) {
          if (i == j)
            continue;
          if (l_components[j] instanceof SlideComponentPane) {
            _sc = (SlideComponentPane) l_components[j];
            for (String target : scp.getTargets())
              if (_sc.hasTargetUid(target)) {
                _my = _sc.getPosY() + _sc.getHeight() / 2;
                _mx = _sc.getPosX() + _sc.getWidth() / 2;
                drawConnection(g, mx, my, _mx, _my);
              }
          }
        }
      }
    }
    // Leaves a 1 px stroke and a translucent grey colour on the graphics after the arrows.
    g.setStroke(new BasicStroke(1.0f));
    g.setColor(new Color(0x99AABBCC, true));
  }

  /**
   * Draws the line between the two centres, plus a triangle with a 12 px base at its midpoint. The
   * triangle points toward the second point along whichever axis dominates. It is tilted by theta,
   * a ratio between -1 and 1 used directly as radians, and the saved transform is restored so
   * later drawing is not rotated.
   */
  private void drawConnection(Graphics2D g, int mx, int my, int _mx, int _my) {
    double _h = _my - my;
    double _w = _mx - mx;
    // Two panes sharing a centre give c = 0, so theta becomes 0/0, which is NaN.
    double c = Math.hypot(_h, _w);
    double theta = _h / c;
    g.drawLine(mx, my, _mx, _my);
    Polygon p = null;
    // Mostly upward case, with the tip at the midpoint and the base 12 px below. For centres
    // (100,200) to (110,50), |dy| is 150 and |dx| is 10, so this branch applies and theta = 10 /
    // 150.3 ≈ 0.067.
    if (_my < my && Math.abs(my - _my) > Math.abs(mx - _mx)) {
      p =
          new Polygon(new int[] {(mx + _mx) / 2, 6 + (mx + _mx) / 2, (mx + _mx) / 2 - 6},
              new int[] {(my + _my) / 2, 12 + (my + _my) / 2, 12 + (my + _my) / 2}, 3);
      theta = _w / c;
    } else if (_my > my && Math.abs(my - _my) > Math.abs(mx - _mx)) {
      p =
          new Polygon(new int[] {(mx + _mx) / 2, 6 + (mx + _mx) / 2, (mx + _mx) / 2 - 6},
              new int[] {(my + _my) / 2, (my + _my) / 2 - 12, (my + _my) / 2 - 12}, 3);
      theta = -1.0 * (_w/c);
    } else if (_mx < mx) {
      p =
          new Polygon(new int[] {(mx + _mx) / 2, (mx + _mx) / 2 + 12, (mx + _mx) / 2 + 12},
              new int[] {(my + _my) / 2, (my + _my) / 2 - 6, (my + _my) / 2 + 6}, 3);
      theta = -1.0 * (_h / c);
    } else {
      p =
          new Polygon(new int[] {(mx + _mx) / 2, (mx + _mx) / 2 - 12, (mx + _mx) / 2 - 12},
              new int[] {(my + _my) / 2, (my + _my) / 2 - 6, (my + _my) / 2 + 6}, 3);
      theta = _h / c;
    }
    AffineTransform af = g.getTransform();
    g.rotate(theta, (mx + _mx) / 2, (my + _my) / 2);
    g.fill(p);
    g.setTransform(af);
  }

  public Story getStory() {
    return story;
  }

  /**
   * A null story, as a cancelled load gives, keeps the current one.
   */
  public void setStory(Story story) {
    if (story == null)
      return;
    this.story = story;
    // Drops the previous story's panes from both the child list and components before the new
    // slides are added.
    removeAll();
    components.clear();
    for (Slide slide : story.getSlides()) {
      SlideComponentPane scp = new SlideComponentPane(slide, startX, startY, editor);
      add(scp, JLayeredPane.PALETTE_LAYER, 0);
      components.add(scp);
      startX += 50;
      // The wrap checks use the current pane size. Before layout, the width and height are 0, so
      // every slide after the first wraps back and all panes stack at (33, 33).
      if (startX > getWidth() - 150)
        startX = 33;
      startY += 25;
      if (startY > getHeight() - 50)
        startY = 33;
    }
    revalidate();
    repaint();
  }

  /**
   * Needs a story to be set already. The title is whatever the editor prompt returns. The slide is
   * returned so ADD_PLUGIN can attach a plugin to it.
   */
  public Slide addSlide() {
    Slide slide = new Slide(uidCounter.getNewUid());

    String title = editor.setTitle(null, Editor.SET_TITLE);
    slide.setTitle(title);
    story.addSlide(slide);

    SlideComponentPane scp = new SlideComponentPane(slide, startX, startY, editor);
    add(scp, JLayeredPane.PALETTE_LAYER, 0);
    components.add(scp);
    startX += 50;
    if (startX > getWidth() - 150)
      startX = 33;
    startY += 25;
    if (startY > getHeight() - 50)
      startY = 33;
    revalidate();
    repaint();
    return slide;
  }

  /**
   * Returns the first selected pane in insertion order and clears its selection. A second call
   * therefore yields the next selected pane, or null.
   */
  SlideComponentPane getSelectedSlide() {
    for (SlideComponentPane scp : components)
      if (scp.isSelected()) {
        scp.setSelected(false);
        return scp;
      }
    return null;
  }

  // EVENT

  public void actionPerformed(ActionEvent ae) {
    String com = ae.getActionCommand();
    // Any command, even an unknown one, hides the start prompt from the next paint onward.
    noInput = false;
    if (com.equals(Editor.LOAD_PROJECT)) {
      // setStory ignores null, so a cancelled load leaves the current story showing.
      setStory(editor.loadProject());
      editor.showPane(Editor.EDIT_STORY, story);
    } else if (com.equals(Editor.SAVE_PROJECT))
      editor.saveProject();
    else if (com.equals(Editor.NEW_PROJECT))
      editor.newProject();
    else if (com.equals(Editor.DELETE_PROJECT))
      editor.deleteDirectory();
    else if (com.equals(Editor.ADD_SLIDE))
      addSlide();
    else if (com.equals(Editor.EDIT_SLIDE)) {
      SlideComponentPane selected = getSelectedSlide();
      if (selected == null)
        return;
      Loadable l = selected.getLoadable();
      if (l == null)
        return;
      System.out.println("" + (l instanceof Slide));
      editor.showPane(Editor.EDIT_SLIDE, l);
    } else if (com.equals(Editor.REMOVE_SLIDE)) {
      SlideComponentPane scp = getSelectedSlide();
      if (scp == null)
        return;
      int opt =
          JOptionPane.showOptionDialog(this, Editor.REMOVE_SLIDE, Editor.REMOVE_SLIDE,
              JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {
                  Editor.resources.getString("YES"), Editor.resources.getString("NO")},
              Editor.resources.getString("YES"));
      // Only option index 0, the YES button (YES_OPTION), removes; NO and a closed dialog keep it.
      if (opt != JOptionPane.YES_OPTION)
        return;
      // The slide is removed from the story, the list and the children, so paint draws no arrows
      // to or from it afterward.
      story.removeSlide((Slide) scp.getLoadable());
      components.remove(scp);
      remove(scp);
      revalidate();
      repaint();
    } else if (com.equals(Editor.HELP)) {
      // Any running game is killed first, and the new one is registered with the editor, so the
      // editor holds only one.
      SelbeRo slideGame = editor.getSlideGame();
      if (slideGame != null) {
        slideGame.kill();
        slideGame = null;
      }
      slideGame = new SelbeRo(true);
      editor.setSlideGame(slideGame);
      slideGame.load("Help", "./projects/");

    } else if (com.equals(Editor.ABOUT)) {
      editor.about(this);
    } else if (com.equals("visit")) {
      editor.visitUrl("http://games.example/");
    } else if (com.equals(Editor.EDITOR_PREFERENCE)) {
      editor.setLocale();
    } else if (com.equals(Editor.TEST_RUN)) {
      SelbeRo slideGame = editor.getSlideGame();
      if (slideGame != null) {
        slideGame.kill();
        slideGame = null;
      }
      // With no story title, the branch stops here, after the old game has already been killed and
      // before anything is built.
      if (story.getTitle() == null) {
        return;
      }
      editor.buildProject();
      slideGame = new SelbeRo(true);
      editor.setSlideGame(slideGame);
      // The project is built first, then the game is loaded from the cleaned title under the games
      // folder.
      slideGame.load(editor.cleanTitle(dialogUtil.getDialog(story.getTitle())), "./games/");
    } else if (com.equals(Editor.BUILD)) {
      editor.buildProject();
    } else if (com.equals(Editor.ADD_PLUGIN)) {
      // A plugin entry is an ordinary slide from addSlide that gets an EmptyPlugin initialised
      // with a fresh uid.
      Slide slide = addSlide();
      slide.setPlugin(new EmptyPlugin());
      slide.getPlugin().init(uidCounter.getNewUid());
    } else if (com.equals(Editor.EDIT_PLUGIN)) {
      SlideComponentPane selected = getSelectedSlide();
      if (selected == null)
        return;
      Loadable l = selected.getLoadable();
      if (l == null)
        return;
      System.out.println("" + (l instanceof Slide));
      editor.showPane(Editor.EDIT_PLUGIN, l);
    } else if (com.equals(Editor.REMOVE_PLUGIN)) {
      SlideComponentPane scp = getSelectedSlide();
      if (scp == null)
        return;
      int opt =
          JOptionPane.showOptionDialog(this, Editor.REMOVE_PLUGIN, Editor.REMOVE_PLUGIN,
              JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {
                  Editor.resources.getString("YES"), Editor.resources.getString("NO")},
              Editor.resources.getString("YES"));
      if (opt != JOptionPane.YES_OPTION)
        return;
      story.removeSlide((Slide) scp.getLoadable());
      components.remove(scp);
      remove(scp);
      revalidate();
      repaint();
    } else if (com.equals(Editor.TODO)) {
      editor.showTodo();
    } else if (com.equals("") || com.equals("")) {

    } else {
      // Any command with no branch above shows a single-button notice.
      JOptionPane.showOptionDialog(this, ResourceBundle.getBundle(
          "lorrario/lorrario").getString("THIS FEATURE IS NOT IMPLEMENTED YET"),
          ResourceBundle.getBundle("lorrario/lorrario").getString(
              "THIS FEATURE IS NOT IMPLEMENTED YET"), JOptionPane.DEFAULT_OPTION,
          JOptionPane.INFORMATION_MESSAGE, null, new String[] {ResourceBundle.getBundle(
              "lorrario/lorrario").getString("YES")}, ResourceBundle
              .getBundle("lorrario/lorrario").getString("YES"));
    }
    // Repaints after every command, so the prompt and any added or removed panes update at once.
    repaint();
  }

  // POPUP
  void openPopup(int x, int y) {
    // The menu is rebuilt on each open: a help submenu, a project submenu, the add items, and
    // editor preferences.
    JPopupMenu popup = new JPopupMenu();
    JMenu jmenu = null;
    JMenuItem jmitem = null;
    jmenu = new JMenu(Editor.HELP);
    jmitem = new JMenuItem(Editor.HELP);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);
    jmitem = new JMenuItem(Editor.TODO);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);
    jmitem = new JMenuItem(Editor.ABOUT);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);
    popup.add(jmenu);
    popup.addSeparator();
    jmenu = new JMenu(Editor.PROJECT);
    popup.add(jmenu);

    jmitem = new JMenuItem(Editor.SET_PREFERENCES);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);
    jmenu.addSeparator();
    
    jmitem = new JMenuItem(Editor.TEST_RUN);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);
    
    jmitem = new JMenuItem(Editor.BUILD);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);
    
    jmenu.addSeparator();
    jmitem = new JMenuItem(Editor.NEW_PROJECT);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);
    jmitem = new JMenuItem(Editor.LOAD_PROJECT);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);
    jmitem = new JMenuItem(Editor.SAVE_PROJECT);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);

    jmitem = new JMenuItem(Editor.DELETE_PROJECT);
    jmitem.addActionListener(this);
    jmenu.add(jmitem);

    popup.addSeparator();

    jmitem = new JMenuItem(Editor.ADD_SLIDE);
    jmitem.addActionListener(this);
    popup.add(jmitem);

    jmitem = new JMenuItem(Editor.ADD_PLUGIN);
    jmitem.addActionListener(this);
    popup.add(jmitem);

    popup.addSeparator();
    jmitem = new JMenuItem(Editor.EDITOR_PREFERENCE);
    jmitem.addActionListener(this);
    popup.add(jmitem);

    popup.show(this, x, y);
  }


  // INNER CLASS
  class Adapter4Mouse extends MouseAdapter {
    /**
     * Set by the first press and cleared on release. Each press-release pair opens the popup at
     * the release point, for any mouse button. A release without a prior press does nothing.
     */
    boolean pressed = false;

    public void mousePressed(MouseEvent me) {
      if (!pressed) {
        pressed = true;
        return;
      }
    }

    public void mouseReleased(MouseEvent me) {
      if (pressed) {
        int x = me.getX();
        int y = me.getY();
        openPopup(x, y);
        pressed = false;
      }
    }
  }

}
