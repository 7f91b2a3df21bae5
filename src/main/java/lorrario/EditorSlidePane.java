/*
 * Lets a user edit one Slide of a story in an 800x480 layered pane, drawing its background, its
 * title or plugin area, its object outlines and images, and the last selection's texts stacked at
 * the bottom. One mouse adapter writes press, drag and release points into the shared px/py/dx/dy
 * fields. A release then does one of three things: it creates an object after ADD_OBJECT has armed
 * addObject; it opens the quick selection when the click falls below lastSelectionHeight, which
 * the previous paint stored; or it picks selectedObject and opens a popup menu. Every popup item
 * is routed back to actionPerformed, which dispatches on the command string. The commands change
 * the slide, load media through the MediaManager, or hand control to Editor. Analyze mode replaces
 * the object drawing with SlideComponentPane children built by setSlide, plus arrows drawn between
 * linked panes.
 */
package lorrario;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;
import evletec.basic.UidCounter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import melrotro.Loadable;
import melrotro.PluginInterface;
import melrotro.Slide;
import melrotro.SlideObject;
import melrotro.SlideSelection;
import melrotro.SlideText;
import melrotro.Story;
import melrotro.MelroTroObject;

import selbero.SelbeRo;

/**
*This is the main component of the <B>Editor</B>. It is here that the <B>Slide</B>s are edited using menu commands from
*this pane.
 */
class EditorSlidePane extends JLayeredPane implements ActionListener{
    /**
    *beginning x coordinate for drawing a box.
     */
    private int px = 0;
    /**
    *beginning y coordinate for drawing a box.
     */
    private int py = 0;
    /**
    *ending x coordinate for drawing a box.
     */
    private int dx = 0;
    /**
    *ending y coordinate for drawing a box.
     */
    private int dy = 0;

    /**
    *status of whether the user is adding objects. Default setting is false.
     */
    private boolean addObject = false;
    
    /**
     * When true, paintComponent draws component panes and link arrows instead of objects and the
     * selection strip, every release opens the popup, and the popup leaves out the editing items.
     */
    private boolean analyzeMode = false;

    /**
    *uid counter for assigning ids to <B>Loadable</B> objects.
     */
    private UidCounter uidCounter;
    /**
    *a media manager for obtaining resources (images and sounds).
     */
    private MediaManager manager;
    /**
    *used for translating text.
     */
    private DialogUtil dialogUtil;
    /**
    *points to the last of a collection of selections which is drawn underneath the <B>SlideObject</B>s. This provides a quick selection panel
    *for user interaction with the <B>Slide</B>.
     */
    private SlideSelection lastSelection = null;
    /**
    *the vertical position for editing a quick <B>SlideSelection</B>.
     */
    private int lastSelectionHeight = 1000;

    /**
    *a custom font.
     */
    private Font bigFont = new Font("Lucida", Font.BOLD | Font.ITALIC, 25);
    /**
    *a custom font.
     */
    private Font font = new Font("Lucida", Font.PLAIN, 14);

    /**
    *a custom texture for the slide pane.
     */
    private TexturePaint texture;

    /**
    reference to the parent pane.
     */
    private Editor editor;
    
    /**
     * Panes rebuilt by setSlide for the slide's selections, its objects and the slides they
     * target; they become children only when ANALYZE adds them.
     */
    private ArrayList<SlideComponentPane> components = new ArrayList<SlideComponentPane>();
    /**
     * Cascade position for the next pane, stepped by 50 in x and 25 in y and reset to 33 when it
     * passes the pane's edge; setSlide resets both to 33.
     */
    private int startX = 33;
    private int startY = 33;
    
    //this is for editing the existing object
    private SlideObject selectedObject = null;

    /**
    *the <B>Slide</B> being edited.
     */
    private Slide slide;

    /**
    *boolean indication that a <B>Slide</B> is about to be loaded. true means there is no <B>Slide</B> input, false means there is.
     */
    private boolean noInput = true;

    /**
     * Takes the manager, uid counter, dialog translator and texture from the editor, so all panes
     * share them. It also starts with an empty-named Slide, so paintComponent has a slide to read
     * before setSlide is ever called.
     */
    public EditorSlidePane(Editor editor){        
        setPreferredSize(new Dimension(800,480));
        this.editor = editor;
        manager = editor.getManager();
        uidCounter = editor.getUidCounter();
        dialogUtil = editor.getDialogUtil();
        texture = editor.drawTexture();
        texture = editor.drawTexture();

        slide = new Slide("");
                
        // The same adapter instance is registered for both button and motion events, so its
        // pressed flag is shared by press, drag and release.
        Adapter4Mouse a4m = new Adapter4Mouse();
        addMouseListener(a4m);
        addMouseMotionListener(a4m);
    }

    /**
     * Paints in layers: a white fill, then the start prompt while noInput is set, then the texture
     * over the whole pane, then the background image scaled to 800x480. After that it draws either
     * the plugin area or the normal slide content.
     */
    @Override
    public void paintComponent(Graphics graphics){
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        g.setColor(Color.white);
        g.fillRect(0,0,800,480);

        if(noInput){
            g.setFont(bigFont);
            g.setColor(Color.cyan);
            g.drawString(Editor.resources.getString("CLICK HERE TO START A PROJECT."),25,250);
        }
        
        g.setPaint(texture);
        g.fillRect(0,0,getWidth(),getHeight());        
        
        g.setFont(font);
        
        String backgroundRef = slide.getBackgroundRef();
        if(backgroundRef != null && MediaManager.hasImage(backgroundRef)){
            g.drawImage(MediaManager.getImage(backgroundRef),0,0,800,480,null);
        }
        // A plugin slide fills the plugin's bounds array, read as x, y, width and height, with
        // translucent magenta (alpha 0xBB). It then returns early, so the slide title, objects,
        // selection strip and analyze arrows are not drawn and lastSelectionHeight is left as it
        // was.
        PluginInterface p = slide.getPlugin();
        if(p != null){
            int[] bounds = p.getBounds();            
            g.setColor(new Color(0xBBFF00FF,true));
            g.fillRect(bounds[0],bounds[1],bounds[2],bounds[3]);
            //draw the title bar
            if(p.getTitle() != null){
                g.setColor(new Color(0xBBFFFFFF,true));
                // The bar starts at y -12, so its top rounded corners fall outside the pane and
                // only the lower 20 pixels show; the text baseline at 15 sits inside that visible
                // band.
                g.fillRoundRect(25,-12,getWidth() - 50,32,10,10);
                g.setColor(Color.black);
                g.drawRoundRect(25,-12,getWidth() - 50,32,10,10);
                g.drawString(dialogUtil.getDialog(p.getTitle()),33,15);
            }
            return;
        }
        if(slide.getTitle() != null){
            g.setColor(new Color(0xBBFFFFFF,true));
            g.fillRoundRect(25,-12,getWidth() - 50,32,10,10);
            g.setColor(Color.black);
            g.drawRoundRect(25,-12,getWidth() - 50,32,10,10);
            g.drawString(dialogUtil.getDialog(slide.getTitle()),33,15);            
        }
        // Analyze drawing makes two passes over the panes in PALETTE_LAYER. The first fills a
        // shadow box offset by 4 pixels behind each pane. The second draws an arrow from pane i to
        // every other pane j that holds one of i's target uids, so a target listed twice gives two
        // arrows.
        if(analyzeMode){
            Component[] l_components = getComponentsInLayer(JLayeredPane.PALETTE_LAYER);
            int mx = 0;
            int _mx = 0;
            int my = 0;
            int _my = 0;
            
            SlideComponentPane scp = null;

            //fill the targets
            g.setColor(new Color(0x33667766,true));
            for(int i = 0; i< l_components.length; i++){
                if(l_components[i] instanceof SlideComponentPane){
                    scp = (SlideComponentPane)l_components[i];
                    g.fillRect(scp.getPosX() + 4,scp.getPosY() + 4,scp.getWidth() + 4,scp.getHeight() + 4);                   
                }
            }
            g.setColor(new Color(0xDD779988,true));
            for(int i = 0; i< l_components.length; i++){
                if(l_components[i] instanceof SlideComponentPane){
                    scp = (SlideComponentPane)l_components[i];
                    //get point of interest
                    my = scp.getPosY() + scp.getHeight() / 2;
                    mx = scp.getPosX() + scp.getWidth() / 2;
                    SlideComponentPane _sc = null;
                    for(int j = 0; j< l_components.length; j++){
                        if(i != j && l_components[j] instanceof SlideComponentPane){
                            _sc = (SlideComponentPane)l_components[j];
                            for(String target: scp.getTargets()){
                                if(_sc.hasTargetUid(target)){                                   
                                    _my = _sc.getPosY() + _sc.getHeight() / 2;
                                    _mx = _sc.getPosX() + _sc.getWidth() / 2;
                                    drawConnection(g,mx,my,_mx,_my);
                                }
                            }
                        }
                    }
                }
            }
            g.setStroke(new BasicStroke(1.0f));
            g.setColor(new Color(0x99AABBCC,true));
        }else{
            g.setColor(Color.cyan);
            // Normalises the drag box to its top-left corner and absolute size. For example, a
            // press at (200,150) dragged to (120,180) draws (120,150,80,30); with no drag all four
            // values are 0 and nothing visible is drawn.
            g.drawRect((dx < px)? dx: px, (dy < py)? dy: py, (dx < px)? px - dx: dx - px, (dy < py)? py - dy: dy - py);
            g.setColor(Color.red);
            SlideObject so = null;
            ArrayList<SlideObject> objects = slide.getObjects();
            // Objects are drawn from last to first, so the first object in the list ends up
            // painted on top, which is also the one selectObject returns first for a shared point.
            for(int i = objects.size() - 1; i >= 0; i--){
                so = objects.get(i);
                g.drawRect(so.getAnchorX(),so.getAnchorY(),
                                   so.getWidth(),so.getHeight());
                if(so.getImageRef() != null && MediaManager.hasImage(so.getImageRef())){
                    g.drawImage(MediaManager.getImage(so.getImageRef()),so.getAnchorX(),so.getAnchorY(),
                                   so.getWidth(),so.getHeight(),null);
                }
            }

            //draw the last slide selection
            int width = getWidth();
            if(lastSelection != null){
                ArrayList<SlideText> texts = lastSelection.getTexts();
                // Text boxes stack upward from 5 pixels above the bottom edge, with the last text
                // lowest. Each box is 18 pixels per wrapped line, its lines are drawn bottom-up,
                // and a 5 pixel gap follows. For example, on a 480 high pane a two-line text fills
                // 439 to 475, has baselines at 470 and 452, and leaves h at 434.
                int h = getHeight() - 5;
                if(texts.size() > 0){
                    for(int i = texts.size() - 1; i >= 0; i--){
                        g.setColor(new Color(0xBBFFFFFF,true));
                        if(texts.get(i).getText() != null){
                            // Wraps to the pane width minus 50; formatString subtracts a further
                            // 50 before it breaks a line.
                            ArrayList<String> _txt = formatString(dialogUtil.getDialog(texts.get(i).getText()),getWidth() - 50,g);
                            
                            g.fillRoundRect(10,h - _txt.size() * 18,width - 20,_txt.size() * 18,10,10);
                            g.setColor(Color.black);
                            g.drawRoundRect(10,h - _txt.size() * 18,width - 20,_txt.size() * 18,10,10);
                            for(int j = _txt.size() - 1; j >= 0; j--){
                                g.drawString(_txt.get(j),25,h-5);
                                h -= 18;
                            }
                            h -= 5;
                        }else{
                            g.setColor(new Color(0xBBFFFFFF,true));
                            g.fillRoundRect(10,h-18,width - 20,18,10,10);
                            g.setColor(Color.black);
                            g.drawRoundRect(10,h-18,width - 20,18,10,10);
                            g.drawString(ResourceBundle.getBundle("lorrario/lorrario").getString("CLICK HERE TO ADD A TEXT TO THIS SELECTION. YOU MAY ALSO CLICK TO EDIT A TEXT."),25,h - 5);
                            h -= 18;
                        }
                    }
                    // Stores the top of the stack, which the release handler uses as the strip's
                    // edge: any release with y greater than lastSelectionHeight minus 5 opens the
                    // selection editor.
                    lastSelectionHeight = h;
                }else{  
                    g.setColor(new Color(0xBBFFFFFF,true));
                    g.fillRoundRect(10,h-18,width - 20,18,10,10);
                    g.setColor(Color.black);
                    g.drawRoundRect(10,h-18,width - 20,18,10,10);
                    g.drawString(ResourceBundle.getBundle("lorrario/lorrario").getString("CLICK HERE TO ADD A TEXT TO THIS SELECTION. YOU MAY ALSO CLICK TO EDIT A TEXT."),25,h - 5);
                    // An empty selection shows one prompt box, so on a 480 high pane the strip top
                    // is 475 minus 18, which is 457.
                    lastSelectionHeight = h - 18;
                }
            }
        }
    }
    
    /**
     * Draws a straight line plus a filled 12x12 triangle at its midpoint. The triangle's tip
     * points in the dominant direction: up when the rise is larger and the end is higher, down
     * when the rise is larger and the end is lower, otherwise left or right by the sign of the x
     * change. The graphics are then rotated about the midpoint by theta radians, where theta is a
     * component of the direction divided by the length. The saved transform is restored
     * afterwards, so later drawing is not rotated. For example, (100,100) to (100,20) gives a tip
     * at (100,60), a base at y 72 and theta 0.
     */
    private void drawConnection(Graphics2D g,int mx,int my,int _mx,int _my){
        double _h = _my - my;
        double _w = _mx - mx;
        double c = Math.hypot(_h,_w);
        double theta = _h / c;
        g.drawLine(mx,my,_mx,_my);
        Polygon p = null;
        if(_my < my && Math.abs(my - _my) > Math.abs(mx - _mx)){
            p = new Polygon(new int[]{(mx+_mx)/2,6+(mx+_mx)/2,(mx+_mx)/2-6},new int[]{(my+_my)/2, 12+(my+_my)/2,12+(my+_my)/2},3);
            theta = _w / c;
        }else if(_my > my && Math.abs(my - _my) > Math.abs(mx - _mx)){
            p = new Polygon(new int[]{(mx+_mx)/2,6+(mx+_mx)/2,(mx+_mx)/2-6},new int[]{(my+_my)/2, (my+_my)/2-12,(my+_my)/2-12},3);
            theta = -1.0 * (_w / c);
        }else if(_mx < mx ){
            p = new Polygon(new int[]{(mx+_mx)/2,(mx+_mx)/2+12,(mx+_mx)/2+12},new int[]{(my+_my)/2, (my+_my)/2-6,(my+_my)/2+6},3);
            theta = -1.0 * (_h / c);
        }else{
            p = new Polygon(new int[]{(mx+_mx)/2,(mx+_mx)/2-12,(mx+_mx)/2-12},new int[]{(my+_my)/2, (my+_my)/2-6,(my+_my)/2+6},3);
            theta = _h / c;
        }            
        AffineTransform af = g.getTransform();
        g.rotate(theta,(mx+_mx)/2,(my+_my)/2);
        g.fill(p);                
        g.setTransform(af);
    }

    public Slide getSlide(){
        return slide;
    }

    /**
     * Removes every child and rebuilds components: one pane per selection, then one per object,
     * then one per story slide whose uid appears in their targets. Each slide is added at most
     * once however often it is targeted. The panes are not added as children here; the ANALYZE
     * branch does that. A null slide is stored after clearing, and everything else is skipped.
     */
    public void setSlide(Slide slide){
        removeAll();
        components.clear();
        this.slide = slide;
                
        startY = 33;
        startX = 33;
        if(slide != null){
            ArrayList<Loadable> loadables = new ArrayList<Loadable>();
            loadables.addAll(slide.getSelections());
            loadables.addAll(slide.getObjects());
            ArrayList<String> targets = new ArrayList<String>();
            SlideComponentPane scp = null;
            for(Loadable la: loadables){
                scp = new SlideComponentPane(la,startX,startY,editor);
                components.add(scp);
                startX += 50;
                // The wrap limits come from the current size; on a laid-out 800x480 pane x resets
                // after passing 650 (33 plus 13 steps gives 683) and y after passing 430.
                if(startX > getWidth() - 150){
                    startX = 33;
                }
                startY += 25;
                if(startY > getHeight() - 50){
                    startY = 33;
                }
                targets.addAll(scp.getTargets());
                System.out.println("set slide loadable -> " + la.getUid());
            }
            // Slides are added only when some selection or object on this slide targets them, so
            // arrows can reach other slides in analyze mode.
            for(Slide _slide: editor.getStoryPane().getStory().getSlides()){
                if(targets.contains(_slide.getUid())){
                    scp = new SlideComponentPane(_slide,startX,startY,editor);
                    components.add(scp);
                    startX += 50;
                    if(startX > getWidth() - 150){
                        startX = 33;
                    }
                    startY += 25;
                    if(startY > getHeight() - 50){
                        startY = 33;
                    }
                    System.out.println("set slide sel -> " + _slide.getUid());
                }
            }
            // With no selections, no quick selection is shown and no click routes to editSelection.
            if(slide.getSelections().size() > 0){
                // The last selection in the list becomes the quick selection shown at the bottom
                // of the pane.
                lastSelection = slide.getSelections().get(slide.getSelections().size() - 1);
            }else{
                lastSelection = null;
                // Setting the strip top 10 below the pane puts the click threshold at height plus
                // 5, which no release inside the pane can pass.
                lastSelectionHeight = getHeight() + 10;
            }
        }
        repaint();
    }

    /**
     * Any command clears noInput. After the branch runs, the texture is recreated if it is null
     * and the pane repaints; branches that return early skip both.
     */
    @Override
    public void actionPerformed(ActionEvent ae){
        String com = ae.getActionCommand();
        noInput = false;
        // Only arms the flag; the next press, drag and release on the pane creates the object.
        if(com.equals(Editor.ADD_OBJECT)){
            addObject = true;
        }else if(com.equals(Editor.ADD_IMAGE)){
            //shows a filechooser for adding an image to a slideobject
            //make sure a slideobject is selected
            SlideObject so = selectObject();
            if(so == null) return;
                        
            String title = editor.getTitle();
            // importFile gives the media reference, or null when cancelled. The file is loaded
            // from the project's media folder under the cleaned project title and registered under
            // that reference, so paintComponent can find it with hasImage.
            String imageRef = editor.importFile(title);
            if(imageRef == null) return;
            String projectTitle = editor.cleanTitle(dialogUtil.getDialog(editor.getTitle()));
            manager.loadImage("./projects/" + projectTitle + "/media/" + imageRef,imageRef);
            so.setImageRef(imageRef);
        }else if(com.equals(Editor.ADD_BACKGROUND)){            
            //shows a filechooser for adding a background image to the slide
            String title = editor.getTitle();
            String backgroundRef = editor.importFile(title);
            if(backgroundRef == null) return;
            String projectTitle = editor.cleanTitle(dialogUtil.getDialog(editor.getTitle()));
            manager.loadImage("./projects/" + projectTitle + "/media/" + backgroundRef,backgroundRef);
            slide.setBackgroundRef(backgroundRef);
        }else if(com.equals(Editor.REMOVE_OBJECT)){
            //asks for confirmation before removing a slide object
            //make sure a slideobject is selected
            SlideObject so = selectObject();
            if(so == null) return;
            
            int opt = JOptionPane.showOptionDialog(this,
                      ResourceBundle.getBundle("lorrario/lorrario").getString("DO YOU WANT TO REMOVE THIS OBJECT?"),
                      ResourceBundle.getBundle("lorrario/lorrario").getString("DO YOU WANT TO REMOVE THIS OBJECT?"),
                      JOptionPane.DEFAULT_OPTION,
                      JOptionPane.PLAIN_MESSAGE,
                      null,
                      new String[] {ResourceBundle.getBundle("lorrario/lorrario").getString("YES"),ResourceBundle.getBundle("lorrario/lorrario").getString("NO")},
                      ResourceBundle.getBundle("lorrario/lorrario").getString("YES"));
            // Option 0 is YES; any other result, including a closed dialog, keeps the object.
            if(opt == 0){
                slide.getObjects().remove(so);
            }
        }else if(com.equals(Editor.SET_TITLE)){
            String title = slide.getTitle();
            // setTitle returns null on dismiss, a closed dialog or blank input; the slide then
            // keeps its title.
            title = setTitle(title,Editor.SET_TITLE);
            
            // The slide stores the new dialog key that setTitle registered, not the raw text.
            if(title != null) slide.setTitle(title);
        }else if(com.equals(Editor.ADD_ICON)){
            //shows a filechooser for adding an icon to a slideobject
            //make sure a slideobject is selected
            SlideObject so = selectObject();
            if(so == null) return;
            
            String title = editor.getTitle();
            String iconRef = editor.importFile(title);
            if(iconRef == null) return;            
            String projectTitle = editor.cleanTitle(dialogUtil.getDialog(editor.getTitle()));
            manager.loadImage("./projects/" + projectTitle + "/media/" + iconRef,iconRef);
            so.setIconRef(iconRef);
        }else if(com.equals(Editor.ADD_SELECTION)){
            // With an object selected, the user may link it to an existing slide, object or
            // selection instead of creating one. The buttons return 0 for new, 1 for select and 2
            // for dismiss.
            if(selectedObject != null) {
                ArrayList<ListObject> los = getTargets(null);
                JComboBox jcb = new JComboBox(los.toArray());
                int opt = JOptionPane.showOptionDialog(Editor.jf,
                     jcb,
                     "Create a new selection or select one.",
                     JOptionPane.DEFAULT_OPTION,
                     JOptionPane.PLAIN_MESSAGE,
                     null,
                     new String[] {"new","select","dismiss"},
                     "new");
                if(opt == 2) return;
                if(opt == 1){
                    String target = ((ListObject)jcb.getSelectedItem()).getUid();
                    selectedObject.setTarget(target);
                    return;
                }
            }
            // A uid is taken from the counter before the name prompt, so cancelling the name still
            // uses up that uid.
            SlideSelection sel = new SlideSelection(uidCounter.getNewUid());
            String name = setTitle("",Editor.ADD_SELECTION);
            if(name == null) return;
            sel.setName(name);
            slide.getSelections().add(sel);
            // The new selection becomes the quick selection, and is linked from the selected
            // object if there is one.
            lastSelection = sel;
            if(selectedObject != null){
                selectedObject.setTarget(sel.getUid());
            }
        }else if(com.equals(Editor.EDIT_SELECTION)){
            SlideSelection sel = selectSelection();
            if(sel == null) return;
            editSelection(sel);
        }else if(com.equals(Editor.REMOVE_SELECTION)){
            SlideSelection sel = selectSelection();
            if(sel == null) return;
            
            int opt = JOptionPane.showOptionDialog(this,
                      ResourceBundle.getBundle("lorrario/lorrario").getString("DO YOU WANT TO REMOVE THIS SELECTION?"),
                      "\n "+ResourceBundle.getBundle("lorrario/lorrario").getString("YOU HAVE SELECTED ") + sel.getName() + ResourceBundle.getBundle("lorrario/lorrario").getString("DO YOU WANT TO REMOVE THIS SELECTION?"),
                      JOptionPane.DEFAULT_OPTION,
                      JOptionPane.PLAIN_MESSAGE,
                      null,
                      new String[] {ResourceBundle.getBundle("lorrario/lorrario").getString("YES"),ResourceBundle.getBundle("lorrario/lorrario").getString("NO")},
                      ResourceBundle.getBundle("lorrario/lorrario").getString("YES"));
            // Option 1 is NO; other results continue to the removal.
            if(opt == 1) return;
            slide.getSelections().remove(sel);
            // Removing the quick selection hides the strip in the same way as a slide with no
            // selections.
            if(lastSelection != null && lastSelection.hasUid(sel.getUid())) {
                lastSelection = null;
                lastSelectionHeight = getHeight() + 10;
            }
        }else if(com.equals(Editor.ANALYZE)){
            // Entering analyze mode rebuilds the panes from the slide as it is now and adds every
            // pane at position 0 of PALETTE_LAYER. Leaving it removes all children, and validate
            // then lays out the change.
            analyzeMode = !analyzeMode;
            // Entering analyze mode rebuilds the panes, and each is added at index 0 of its layer,
            // which places it in front of those added before.
            if(analyzeMode){
                setSlide(slide);
                for(SlideComponentPane scp: components){
                    add(scp,JLayeredPane.PALETTE_LAYER,0);
                }
            }else{
                removeAll();
            }
            validate();
            repaint();
        }else if(com.equals(Editor.ADD_SOUND)){
            //shows a filechooser for adding a sound to a slideobject
            //make sure a slideobject is selected
            SlideObject so = selectObject();
            if(so == null) return;
                        
            String title = editor.getTitle();
            String soundRef = editor.importFile(title);
            if(soundRef == null) return;
            String projectTitle = editor.cleanTitle(dialogUtil.getDialog(editor.getTitle()));
            // Sound files go through loadSound from the same project media folder used for images.
            manager.loadSound("./projects/" + projectTitle + "/media/" + soundRef,soundRef);
            so.setIconRef(soundRef);
        }else if(com.equals(Editor.LOAD_PROJECT)){            
            // The loaded story is handed to the story pane first, because showPane reads it back
            // from there.
            editor.getStoryPane().setStory(editor.loadProject());
            editor.showPane(Editor.EDIT_STORY,editor.getStoryPane().getStory());
        }else if(com.equals(Editor.SAVE_PROJECT)){
            editor.saveProject();
        }else if(com.equals(Editor.NEW_PROJECT)){
            editor.newProject();
            editor.showPane(Editor.EDIT_STORY,editor.getStoryPane().getStory());
        }else if(com.equals(Editor.DELETE_PROJECT)){
            editor.deleteDirectory();
        }else if(com.equals(Editor.TEST_RUN)){
            // Any running game is killed first. An untitled story then stops here, after the kill.
            // Otherwise the project is built and a new SelbeRo is registered with the editor
            // before it loads from the games folder under the cleaned title.
            SelbeRo slideGame = editor.getSlideGame();
            Story story = editor.getStoryPane().getStory();
            if(slideGame != null){
                slideGame.kill();
                slideGame = null;
            }
            if(story.getTitle() == null){
                return;
            }
                        
            editor.buildProject();
            slideGame = new SelbeRo(true);
            editor.setSlideGame(slideGame);
            slideGame.load(editor.cleanTitle(dialogUtil.getDialog(story.getTitle())),"./games/");
        }else if(com.equals(Editor.HELP)){
            // Replaces any running game with a new one that loads the Help project from the
            // projects folder.
            SelbeRo slideGame = editor.getSlideGame();
            if(slideGame != null){
                slideGame.kill();
                slideGame = null;
            }
            
            //create the SelbeRo here
            slideGame = new SelbeRo(true);
            editor.setSlideGame(slideGame);
            slideGame.load("Help","./projects/");
        }else if(com.equals(Editor.DONE)){
            editor.showPane(Editor.EDIT_STORY,editor.getStoryPane().getStory());
        }else if(com.equals(Editor.ABOUT)){
            editor.about(this);
        }else if(com.equals("visit")){
            editor.visitUrl("http://studio.example/");
        }else if(!com.equals(Editor.BUILD) &&
                    !com.equals("") &&
                    !com.equals("") &&
                    !com.equals("") &&
                    !com.equals("")){
            //this is not yet implemented
            //pop up a dialog that indicates that
            JOptionPane.showOptionDialog(this,
                      ResourceBundle.getBundle("lorrario/lorrario").getString("THIS FEATURE IS NOT IMPLEMENTED YET"),
                      ResourceBundle.getBundle("lorrario/lorrario").getString("THIS FEATURE IS NOT IMPLEMENTED YET"),
                    JOptionPane.DEFAULT_OPTION,
                      JOptionPane.INFORMATION_MESSAGE,
                      null,
                      new String[] {ResourceBundle.getBundle("lorrario/lorrario").getString("YES")},
                      ResourceBundle.getBundle("lorrario/lorrario").getString("YES"));
        }

        // Recreates the texture lazily if the editor's earlier call gave null.
        if(texture == null){
            texture = editor.drawTexture();
        }        
        repaint();
    }

    /**
    *pops up a menu in the pane.
     */
    void openPopup(int x,int y){
        // Builds a fresh menu on each call. Every item uses this pane as its listener, so a choice
        // reaches actionPerformed with the item's text as its command. ADD_OBJECT is hidden while
        // it is already armed.
        JPopupMenu popup = new JPopupMenu();
        JMenuItem jmitem = null;
        JMenu jmenu = null;
        
        
        jmitem = new JMenuItem(Editor.DONE);
        
        jmitem.addActionListener(this);
        popup.add(jmitem);

        popup.addSeparator();
        
        jmenu = new JMenu(Editor.HELP);
        
        popup.add(jmenu);

        jmitem = new JMenuItem(Editor.HELP);
        
        jmitem.addActionListener(this);
        jmenu.add(jmitem);        
        
        jmitem = new JMenuItem(Editor.ABOUT);
        jmitem.addActionListener(this);
        jmenu.add(jmitem);

        popup.addSeparator();
        
        jmenu = new JMenu(Editor.PROJECT);
        jmenu.addActionListener(this);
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

        // Object and selection editing items appear only outside analyze mode.
        if(!analyzeMode){
            popup.addSeparator();

            if(!addObject){
                jmitem = new JMenuItem(Editor.ADD_OBJECT);
                jmitem.addActionListener(this);
                popup.add(jmitem);
                popup.addSeparator();
            }
            
            jmitem = new JMenuItem(Editor.REMOVE_OBJECT);
            jmitem.addActionListener(this);
            popup.add(jmitem);
            
            jmitem = new JMenuItem(Editor.ADD_SOUND);
            jmitem.addActionListener(this);
            popup.add(jmitem);
            
            jmitem = new JMenuItem(Editor.ADD_IMAGE);
            jmitem.addActionListener(this);
            popup.add(jmitem);            
            
            jmitem = new JMenuItem(Editor.ADD_ICON);
            jmitem.addActionListener(this);
            popup.add(jmitem);
            
            jmitem = new JMenuItem(Editor.ADD_BACKGROUND);
            jmitem.addActionListener(this);            
            popup.add(jmitem);
            
            jmitem = new JMenuItem(Editor.SET_TITLE);
            jmitem.addActionListener(this);
            popup.add(jmitem);
            
            popup.addSeparator();            
            
            jmitem = new JMenuItem(Editor.ADD_SELECTION);
            jmitem.addActionListener(this);
            popup.add(jmitem);
            
            jmitem = new JMenuItem(Editor.EDIT_SELECTION);
            jmitem.addActionListener(this);
            popup.add(jmitem);
            
            jmitem = new JMenuItem(Editor.REMOVE_SELECTION);
            jmitem.addActionListener(this);
            popup.add(jmitem);
        }
        
        popup.addSeparator();
        
        String s;
        if(analyzeMode) {
            s = Editor.ANALYZE+Editor.resources.getString(" OFF");
        }else {
            s = Editor.ANALYZE+Editor.resources.getString(" ON");
        }
        
        jmitem = new JMenuItem(s);
        // The label shows ON or OFF, but the command is fixed to ANALYZE so that actionPerformed
        // matches it with either label.
        jmitem.setActionCommand(Editor.ANALYZE);
        jmitem.addActionListener(this);
        popup.add(jmitem);
        
        //bring up the popup
        popup.show(this,x,y);
    }

    /**
     * Returns a new dialog key made from a fresh uid, even when the text is unchanged. Returns
     * null on DISMISS, on a closed dialog or on blank text.
     */
    private String setTitle(String title,String jopTitle){
        // The field is prefilled with the translated current text; option 0 is OK. Only the
        // trimmed text is checked for blank, and the text is stored untrimmed.
        JTextField jtf = new JTextField(dialogUtil.getDialog(title));
        int opt = -1;
        opt = JOptionPane.showOptionDialog(this,
                                                jtf,
                                                jopTitle,
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.PLAIN_MESSAGE,
                                    null,
                                    new String[] {ResourceBundle.getBundle("lorrario/lorrario").getString("OK"),ResourceBundle.getBundle("lorrario/lorrario").getString("DISMISS")},
                                    ResourceBundle.getBundle("lorrario/lorrario").getString("OK"));
        if(opt != 0) return null;
        if(jtf.getText().trim().equals("")) return null;
        
        return dialogUtil.addDialog(uidCounter.getNewUid(),jtf.getText());
    }

    /**
     * Returns the first object in list order whose isHit accepts the last press point. Otherwise
     * it shows a notice and returns null, and every caller then stops.
     */
    private SlideObject selectObject(){
        SlideObject so = null;
        ArrayList<SlideObject> objects = slide.getObjects();
        for(int i = 0; i < objects.size(); i++){
            so = objects.get(i);
            if(so.isHit(px,py)){
                return so;
            }
        }
        JOptionPane.showOptionDialog(this,
                      ResourceBundle.getBundle("lorrario/lorrario").getString("NO OBJECT HAS BEEN SELECTED."),
                      ResourceBundle.getBundle("lorrario/lorrario").getString("YOU HAVE NOT SELECTED ANY OBJECT."),
                      JOptionPane.DEFAULT_OPTION,
                      JOptionPane.PLAIN_MESSAGE,
                      null,
                      new String[] {ResourceBundle.getBundle("lorrario/lorrario").getString("YES")},
                      ResourceBundle.getBundle("lorrario/lorrario").getString("YES"));
        return null;
    }

    /**
     * Splits on spaces and builds each line while summing word widths from the current font. A
     * line is flushed before the next word once its width passes width minus 50, so a line can run
     * one word past that limit. For example, with a limit of 700 and 690 already used, a 40 pixel
     * word is added and the line is flushed on the next word. A word containing a newline ends the
     * line with its first part and starts the next line with its second part; the index then
     * advances, so the following word is appended. Each line keeps a trailing space.
     */
    private ArrayList<String> formatString(String text,int width,Graphics g){
        ArrayList<String> als = new ArrayList<String>();
        String[] t = text.split(" ");
        int w = 0;
        int j = 0;
        String[] _t;
        String _s = "";
        for(int i = 0; i < t.length; i++){
            if(w > width - 50){
                als.add(_s);
                _s = "";
                w = 0;
            }else if(t[i].contains("\n")){
                _t = t[i].split("\n", -1);
                als.add(_s + _t[0]);
                _s = _t[1] + " ";
                w = g.getFontMetrics().stringWidth(_t[1] + " ");
                i++;
            }
            if(i < t.length){
                w += g.getFontMetrics().stringWidth(t[i] + " ");
                _s = _s + t[i] + " ";
            }
        }
        if(_s.length() > 0) {
            als.add(_s);
        }
        return als;
    }

    /**
     * Collects combo items pairing uids with translated names: every slide in the story, then this
     * slide's objects and selections other than the given uid. The loop variable in the first loop
     * shadows the slide field; the later loops read the field.
     */
    private ArrayList<ListObject> getTargets(String uid){
        ArrayList<ListObject> list = new ArrayList<ListObject>();
        for(Slide slide : editor.getStoryPane().getStory().getSlides()){
            ListObject lo = new ListObject(slide.getUid(),dialogUtil.getDialog(slide.getTitle()));
            list.add(lo);
        }
        for(SlideObject obj : slide.getObjects()){
            if(!obj.hasUid(uid)){
                ListObject lo = new ListObject(obj.getUid(),dialogUtil.getDialog(obj.getName()));
                list.add(lo);                
            }
        }
        for(SlideSelection sel : slide.getSelections()){
            if(!sel.hasUid(uid)){
                ListObject lo = new ListObject(sel.getUid(),dialogUtil.getDialog(sel.getName()));
                list.add(lo);
            }
        }
        return list;
    }
    
    /**
     * Shows a combo of this slide's selections. It returns null on DISMISS (option 1) or when
     * nothing is selected, for example on a slide with no selections. Otherwise it returns the
     * selection whose uid matches the chosen item.
     */
    private SlideSelection selectSelection(){
        ArrayList<SlideSelection> selections = slide.getSelections();
        ListObject[] names = new ListObject[selections.size()];
        for(int i = 0; i < names.length; i++){
            names[i] = new ListObject(selections.get(i).getUid(),dialogUtil.getDialog(selections.get(i).getName()));
        }

        JComboBox jcb = new JComboBox(names);
        int opt = JOptionPane.showOptionDialog(this,
                                                jcb,
                                                ResourceBundle.getBundle("lorrario/lorrario").getString("SELECT A SELECTION."),                                               
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.PLAIN_MESSAGE,
                                    null,
                                    new String[] {ResourceBundle.getBundle("lorrario/lorrario").getString("OK"),ResourceBundle.getBundle("lorrario/lorrario").getString("DISMISS")},
                                    ResourceBundle.getBundle("lorrario/lorrario").getString("OK"));
        if(opt == 1) return null;
        
        ListObject lo = (ListObject)jcb.getSelectedItem();
        if(lo == null){
            System.out.println(ResourceBundle.getBundle("lorrario/lorrario").getString("NO SELECTION MADE"));
            return null;
        }
        for(SlideSelection _sel: selections){
            if(lo.hasUid(_sel.getUid())){
                System.out.println("selection is " + dialogUtil.getDialog(_sel.getName()));
                return _sel;
            }
        }
        return null;
    }
    
    /**
     *  opens the editor pane for the given selection.
     */
    public void editSelection(SlideSelection selection){
        // The editor shows its selection pane for this selection.
        if(selection == null) return;
        editor.showPane("edit selection", selection);
    }

    /**
     * pressed ignores a second press until a release has been handled, so the start point stays
     * the first press.
     */
    class Adapter4Mouse extends MouseAdapter{
        boolean pressed = false;

        @Override
        public void mousePressed(MouseEvent me){
            if(!pressed){
                // The drag end starts at the press point, so the box drawn before any drag has
                // zero size.
                px = me.getX();
                py = me.getY();
                dx = px;
                dy = py;
                pressed = true;
            }
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent me){
            if(pressed){
                int x = me.getX();
                int y = me.getY();
                
                // In analyze mode every release opens the popup, whatever was pressed.
                if(analyzeMode){
                    openPopup(x,y);
                }else if(addObject){
                    dx = x;
                    dy = y;
                    // A drag with zero width or height creates nothing and returns before
                    // repainting; addObject stays armed for another try.
                    if(dx == px || dy == py) {
                        dx = dy = px = py = 0;
                        pressed = false;
                        return;
                    }
                    //no negative values here
                    if(dx < px){
                        int ix = dx;
                        dx = px;
                        px = ix;
                    }
                    if(dy < py){
                        int iy = dy;
                        dy = py;
                        py = iy;
                    }
                    MelroTroObject object = new MelroTroObject(uidCounter.getNewUid(),px,py,dx-px,dy-py);
                    slide.getObjects().add(object);
                    // Clears the coordinates so the drag box vanishes, and disarms adding after
                    // one object.
                    dx = dy = px = py = 0;
                    addObject = false;
                }else{
                    // Releases inside the selection strip open the quick selection instead of the
                    // menu.
                    if(lastSelectionHeight - 5 < y){
                        editSelection(lastSelection);
                    }else{
                        selectedObject = null;
                        // The loop does not stop at the first hit, so the last object in the list
                        // under the point becomes selectedObject; with no hit it stays null.
                        for(SlideObject obj: slide.getObjects()){
                            if(obj.isHit(x,y)){
                                selectedObject = obj;
                            }
                        }
                        openPopup(x,y);
                    }
                }
                pressed = false;
            }
            repaint();
        }

        @Override
        public void mouseDragged(MouseEvent me){
            // Drag updates the box only while an object is being added.
            if(pressed && addObject){
                dx = me.getX();
                dy = me.getY();                
            }
            repaint();
        }
    }
}
