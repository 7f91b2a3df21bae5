/*
 * Plays a slide story in a Swing window: the current slide's background, title, objects and
 * optional plugin are painted, with the current selection's texts as wrapped boxes stacked upward
 * from the bottom. load reads a project's XML properties into a Story, picks the starting slide
 * and selection, and sets gameStarted; before that, a mouse release opens a popup menu. After
 * loading, a release on a text box or slide object follows its target uid to another selection or
 * slide. setCurrentSlide and setCurrentSelection rebuild the texts list that paintComponent and
 * the mouse handler read.
 */
package selbero;

import evletec.basic.DialogUtil;
import evletec.basic.GameThread;
import evletec.basic.GameThreadListener;
import evletec.basic.MediaManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import melrotro.EmptyPlugin;
import melrotro.Slide;
import melrotro.SlideObject;
import melrotro.SlideSelection;
import melrotro.SlideText;
import melrotro.Story;

public class SelbeRo
extends JComponent
implements ActionListener, GameThreadListener
{
    private Story                            story;
    private Slide                            currentSlide;
    private GamePlugin                       gamePlugin;
    private ArrayList<GameSlideText>         texts         = new ArrayList<GameSlideText>();
    private SlideSelection             currentSelection;
    private MediaManager              manager       = new MediaManager();
    private DialogUtil                        dialogUtil    = new DialogUtil( "default" );
    /**
     * Loaded once when the class initialises; the four menu labels below are read from it then, so
     * the popup items and the commands actionPerformed compares against are the same strings.
     */
    private static ResourceBundle            resources = ResourceBundle.getBundle( "lorrario/lorrario" );
    private static String                    LOAD_GAME     = resources.getString( "LOAD SAVEGAME" ),
                                             SAVE_GAME     = resources.getString( "SAVE SAVEGAME" ),
                                             NEW_GAME      = resources.getString( "START NEW GAME" ),
                                             DOWNLOAD_GAME = resources.getString( "DOWNLOAD GAME" );
    private String                           projectTitle  = "";
    /**
     * gameStarted becomes true only when load gets to its end without an exception; it switches
     * mouse releases from opening the menu to playing the story.
     */
    private boolean                          gameStarted   = false,
                                             gameStop      = false;
    private JFrame                           jf;
    /**
     * From the constructor: true makes closing the window dispose it and leave the JVM running,
     * false makes closing exit the JVM.
     */
    private boolean                          control;
    private Font                             bigFont       = new Font( "Lucida", Font.BOLD | Font.ITALIC, 25 ),
                                             font          = new Font( "Lucida", Font.PLAIN, 14 );
    private Color                            backColor     = new Color( 0xbbffffff, true );
    private TexturePaint                     texture;
    private static boolean                   ONLINE        = false;

    public static void main( String[] args )
    {
        new SelbeRo();
    }
    
    public SelbeRo()
    {
        init( false );
    }

    public SelbeRo( boolean control )
    {
        init( control );
    }

    /**
     * The frame is built, packed and shown right away, so the window appears before any story is
     * loaded.
     */
    public void init( boolean control )
    {
        jf = new JFrame( resources.getString( "SLIDE GAME" ) );
        this.control = control;

        if( control )
        {
            jf.addWindowListener( new WindowAdapter()
            {
                public void windowClosing( WindowEvent we )
                { 
                    kill();
                    jf.dispose();
                }
            } );
        }
        else
            jf.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

        // 800 by 480 is also the size of the white fill, the background image and the off-screen
        // measuring buffer.
        this.setPreferredSize( new Dimension( 800, 480 ) );

        Adapter4Mouse a4m = new Adapter4Mouse();
        
        addMouseListener( a4m );
        addMouseMotionListener( a4m );

        jf.add( this );
        jf.pack();
        jf.setVisible( true );
    }

    /**
     * Removing the listener stops timeElapsed calls; the frame is disposed here only in control
     * mode, where closing the window also calls this.
     */
    public void kill()
    {
        GameThread.removeGameThreadListener( this );

        if( control )
            jf.dispose();
    }

    /**
     * Builds a 12 by 12 tile: an opaque pale fill with a translucent line down the left column and
     * along the bottom row, so filling an area with it draws a faint 12-pixel grid.
     */
    TexturePaint drawTexture()
    {
        BufferedImage bi = new BufferedImage( 12, 12, BufferedImage.TYPE_INT_ARGB );
        Graphics2D    g  = bi.createGraphics();

        g.setColor( new Color( 0xfff8fdff, false ) );
        g.fillRect( 0, 0, 12, 12 );

        g.setColor( new Color( 0x998899aa, true ) );
        g.drawLine( 0, 0, 0, 12 );
        g.drawLine( 0, 11, 12, 11 );

        return new TexturePaint( bi, new Rectangle( 0, 0, 12, 12 ) );
    }

    /**
     * Layers in order: white fill, start prompt, the tiling texture, which is opaque and hides the
     * prompt once the first load has made it, then the slide with its objects and plugin objects,
     * and last the text boxes.
     */
    public void paintComponent( Graphics graphics )
    {
        Graphics2D g = (Graphics2D)graphics;
        
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING,      RenderingHints.VALUE_ANTIALIAS_ON );
        g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );

        g.setColor( Color.white );
        g.fillRect( 0, 0, 800, 480 );

        g.setFont( bigFont );
        g.setColor( Color.cyan );
        g.drawString( resources.getString( "CLICK HERE TO START A GAME" ), 25, 250 );

        if( texture != null )
        {
            g.setPaint( texture );
            g.fillRect( 0, 0, getWidth(), getHeight() );
        }

        g.setFont( font );

        if( currentSlide != null )
        {
            String backgroundRef = currentSlide.getBackgroundRef();

            if( backgroundRef != null && MediaManager.hasImage( backgroundRef ) )
                g.drawImage( MediaManager.getImage( backgroundRef ), 0, 0, 800, 480, null );

            if( currentSlide.getTitle() != null )
            {
                g.setColor( backColor );
                // The box runs from y -12 to 20, so its top edge and corners lie above the
                // component and a 20-pixel tab shows, with the title baseline at y 15.
                g.fillRoundRect( 25, -12, getWidth() - 50, 32, 10, 10 );
                g.setColor( Color.black );
                g.drawRoundRect( 25, -12, getWidth() - 50, 32, 10, 10 );
                g.drawString( dialogUtil.getDialog( currentSlide.getTitle() ), 32, 15 );
            }

            ArrayList<SlideObject> objects = currentSlide.getObjects();
            g.setColor( Color.red );
            SlideObject so = null;

            // Objects are painted last to first, so the first object in the list ends up on top.
            for( int i=objects.size() - 1; i>=0; i-- )
            {
                 so = objects.get( i );
                drawObject( g, so );
            }

            if( gamePlugin != null )
                gamePlugin.draw( g );
        }

        if( currentSelection != null )
        {
            ArrayList<String> als = null;
            GameSlideText       gst = null;
            int                    h   = getHeight() - 10;

            // Box positions and line offsets come from setCurrentSelection, so this order only
            // decides overlap; each line sits 18 px below the one before, the first baseline 20 px
            // under the box top.
            for( int i=texts.size() - 1; i >= 0; i-- )
            {
                gst = texts.get( i );
                als = gst.getTextStrings();
                g.setColor( backColor );
                g.fillRoundRect( gst.getPosX(), gst.getPosY(), gst.getWidth(), gst.getHeight(), 10, 10 );
                g.setColor( Color.black );
                g.drawRoundRect( gst.getPosX(), gst.getPosY(), gst.getWidth(), gst.getHeight(), 10, 10 );

                for( int j = als.size() - 1; j >= 0; j-- )
                    g.drawString( als.get( j ), gst.getPosX() + 7, gst.getPosY() + 20 + j * 18 );
            }
        }
    }

    /**
     * A fresh MediaManager is loaded for the project, then prefix + title/title.xml is read, with
     * prefix defaulting to ./projects/. A story_<uid>_currentSlide key names a slide to rebuild
     * from the same properties; without it the story's first slide is used. Any exception is
     * printed and leaves gameStarted false, so the popup menu stays, while fields set before the
     * failure keep their new values.
     */
    public void load( String projectTitle, String prefix )
    {
        try
        {
            this.projectTitle = projectTitle;
            this.manager      = new MediaManager();

            manager.load( "projects", projectTitle );

            if( prefix == null )
                prefix = "./projects/";

            Properties p = new Properties();

            p.loadFromXML( new FileInputStream( prefix + 
                                                projectTitle + 
                                                "/" +
                                                projectTitle + 
                                                ".xml" ) );

            System.out.println( "pentries = " + p.size() );

            story = new Story( projectTitle );
            story.load( p );

            if( p.containsKey( "story_" +
                               story.getUid() +
                               "_currentSlide" ) )
            {
                currentSlide = new Slide( p.getProperty( "story_" + 
                                                        story.getUid() +
                                                        "_currentSlide" ) );
                currentSlide.load( p );
                setCurrentSlide( currentSlide );
            }
            else
            {
                // An empty story makes get(0) throw, which the catch below prints.
                currentSlide = story.getSlides().get( 0 );
                setCurrentSlide( currentSlide );
            }

            // The project's dialog text is loaded after setCurrentSlide, whose text boxes used the
            // previous DialogUtil; when the slide has selections, the step below rebuilds the
            // boxes with this one.
            dialogUtil = new DialogUtil( "default" );
            dialogUtil.load( projectTitle );

            if( p.containsKey( "slide_" +
                               currentSlide.getUid() +
                               "_currentSelection" ) )
            {
                currentSelection = currentSlide.getCurrentSelection();
                setCurrentSelection( currentSelection );
            }
            else if( currentSlide.getSelections().size() > 0 )
            {
                currentSelection = currentSlide.getSelections().get( 0 );
                setCurrentSelection( currentSelection );
            }

            jf.setTitle( "SlideGame " + dialogUtil.getDialog( currentSlide.getTitle() ) );

           // The texture is made on the first successful load and reused after that.
           if( texture == null )
                texture = drawTexture();

            gameStarted = true;
        }
        catch( Exception ex ) { ex.printStackTrace(); }

        repaint();
    }

    public void save()
    {
        String     prefix = "./savegame/";
        Properties p      = new Properties();

        p = story.save( p );
    }

    /**
     * Uses the slide's remembered selection, else its first selection, else none. Either way the
     * text boxes are rebuilt. A chosen plugin is started, gets the mouse and is painted; an
     * EmptyPlugin, where none was chosen, plays as a plain slide.
     */
    public void setCurrentSlide( Slide currentSlide )
    {
        this.currentSlide = currentSlide;
        gamePlugin = null;

        if( currentSlide.hasPlugin() && !( currentSlide.getPlugin() instanceof EmptyPlugin ) )
        {
            gamePlugin = new GamePlugin();
            gamePlugin.setPlugin( currentSlide.getPlugin() );
            gamePlugin.start();
            // Registers with GameThread using 40; timeElapsed repaints only while gamePlugin is
            // set, so after moving to a slide without a plugin the ticks do nothing, and kill
            // removes the listener.
            GameThread.addGameThreadListener( this, 40 );
        }

        if( currentSlide.getCurrentSelection() == null )
        {
            if( currentSlide.getSelections().size() > 0 )
                setCurrentSelection( currentSlide.getSelections().get( 0 ) );
            else
                setCurrentSelection( null );
        }
        else
            setCurrentSelection( currentSlide.getCurrentSelection() );
    }

    /**
     * Rebuilds texts from scratch on every call. The selection's texts are wrapped to the current
     * component width and laid out bottom-up, last text lowest, starting 10 px above the bottom
     * edge, so the component must already have its real size.
     */
    public void setCurrentSelection( SlideSelection currentSelection )
    {
        this.currentSelection = currentSelection;

        if( currentSelection == null )
        {
            texts = new ArrayList<GameSlideText>();
            repaint();
            return;
        }

        texts = new ArrayList<GameSlideText>();

        // The image is never shown; it only lends its Graphics to formatString for measuring
        // words.
        BufferedImage buf = new BufferedImage( 800, 480, BufferedImage.TYPE_4BYTE_ABGR );
        Graphics2D    g   = (Graphics2D)buf.getGraphics();
        int           h   = getHeight() - 10;

        SlideText   text = null;

        for( int i = currentSelection.getTexts().size() - 1; i >= 0; i-- )
        {
            text = currentSelection.getTexts().get( i );

            ArrayList<String> als = formatString( dialogUtil.getDialog( text.getText() ),
                                                  getWidth(), 
                                                  g );
            GameSlideText      gst = new GameSlideText( text, als );

            // Example: height 480 gives h 470; a last text of 2 lines gets a box at y 470 - 36 -
            // 10 = 424, 46 high, and h drops by 12 + 36 to 422, so a 1-line text before it gets y
            // 394, height 28, ending 2 px above the first box.
            gst.setBounds( 25, h - als.size() * 18 - 10, getWidth() - 50, als.size() * 18 + 10 );
            gst.setTextStrings( als );
            h -= 12 + als.size() * 18;
            texts.add( gst );
        }

        repaint();
    }

    /**
     * Draws an object's frame in the current colour, then its image where the MediaManager has it.
     */
    static void drawObject( Graphics2D g, SlideObject so )
    {
        g.drawRect( so.getAnchorX(), so.getAnchorY(), so.getWidth(), so.getHeight() );

        if( MediaManager.hasImage( so.getImageRef() ) )
            g.drawImage( MediaManager.getImage( so.getImageRef() ),
                         so.getAnchorX(),
                         so.getAnchorY(),
                         so.getWidth(),
                         so.getHeight(),
                         null );
    }

    /**
     * Repaints while a plugin plays, so its moves show.
     */
    public void timeElapsed( long time )
    {
        if( gamePlugin != null )
            repaint();
    }

    /**
     * Commands are the menu item labels, which a JMenuItem uses as its action command by default.
     * Download shows an offline notice while ONLINE is false; NEW_GAME and an empty command show
     * nothing, and any other unmatched command gets a not-implemented notice.
     */
    public void actionPerformed( ActionEvent ae )
    {
        String com = ae.getActionCommand();

        if( com.equals( LOAD_GAME ) )
        {
        }
        else if( com.equals( SAVE_GAME ) )
        {
        }
        else if( com.equals( DOWNLOAD_GAME ) )
        {
            if( !ONLINE )
            {
                JOptionPane.showOptionDialog( this,
                                              "<html><body style=\"font-size: 15px; font-weight: bold;\">" +
                                              "Please, connect to the server<br />" +
                                              "before you try download a game.",
                                              "you are offline",
                                              JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.PLAIN_MESSAGE,
                                              null,
                                              new String[] {
                                                             "okay" },
                                              "okay" );
            }
        }
        else if( !com.equals( NEW_GAME ) &&
                 !com.equals( "" ) &&
                 !com.equals( "" ) &&
                 !com.equals( "" ) &&
                 !com.equals( "" ) )
        {
            JOptionPane.showOptionDialog( this,
                                          "this feature is not implemented yet.",
                                          "this feature is not implemented yet.",
                                          JOptionPane.DEFAULT_OPTION,
                                          JOptionPane.PLAIN_MESSAGE,
                                          null,
                                          new String[] { "okay" },
                                         "okay" );
        }
    }

    /**
     * Greedy wrap on single spaces: w adds the measured width of each word plus a space, and the
     * line is emitted before the next word once w already exceeds width - 50. So with width 800
     * the limit is 750 px, and a line can run one word past it. Every word keeps a trailing space.
     */
    private ArrayList<String> formatString( String text, int width, Graphics g )
    {
        ArrayList<String> als  = new ArrayList<String> (); 
        String[]          t    = text.split( " " );
        int               w    = 0,
                          j    = 0;
        String            line = "";

        for( int i=0; i < t.length; i++ )
        {
            if( w > width - 50 )
            {
                    als.add( line );
                    line = "";
                    w    = 0;
            }
            else if( t[ i ].contains( "\n" ) )
            {
                // A word holding a newline closes the line with its text before the newline and
                // opens the next line with the text after it; the following word is then appended
                // in the same pass. Example: "a\nb c" gives "a" and "b c ".
                String[] pieces = t[ i ].split( "\n", -1 );

                als.add( line + pieces[ 0 ] );
                line = pieces[ 1 ] + " ";
                w    = g.getFontMetrics().stringWidth( pieces[ 1 ] + " " );
                i++;
            }

            if( i < t.length )
            {
                w = w + g.getFontMetrics().stringWidth( t[ i ] + " " );
                line = line + t[ i ] + " ";
            }
        }

        if( line.length() > 0 )
            als.add( line );

        return als;
    }

    /**
     * Each item reports to actionPerformed with its label as the command; the menu appears at the
     * pointer.
     */
    public void openPopup( int x, int y )
    {
        JPopupMenu popup  = new JPopupMenu();
        JMenuItem  jmitem = new JMenuItem( NEW_GAME );

        jmitem.addActionListener( this );
        popup.add( jmitem );

        popup.addSeparator();

        jmitem = new JMenuItem( DOWNLOAD_GAME );
        jmitem.addActionListener( this );
        popup.add( jmitem );

        jmitem = new JMenuItem( SAVE_GAME );
        jmitem.addActionListener( this );
        popup.add( jmitem );

        popup.addSeparator();

        jmitem = new JMenuItem( LOAD_GAME );
        jmitem.addActionListener( this );
        popup.add( jmitem );

        popup.show( this, x, y );
    }

    /**
     * pressed links a release to an earlier press; a release without one only repaints.
     */
    class Adapter4Mouse
    extends MouseAdapter
    {
        boolean pressed = false;

        public void mousePressed( MouseEvent me )
        {
            if( !pressed )
                pressed = true;

            // The plugin gets raw component coordinates.
            if( gameStarted && gamePlugin != null )
                gamePlugin.onPressed( me.getX(), me.getY() );

            repaint();
        }

        public void mouseReleased( MouseEvent me )
        {
            if( pressed )
            {
                int x = me.getX();
                int y = me.getY();

                if( gameStarted && gamePlugin != null )
                    gamePlugin.onReleased( x, y );

                // Text boxes are checked before slide objects. A hit switches to a selection on
                // this slide with the target uid and to a story slide with that uid. A slide match
                // ends the search; any other text hit ends the text search, whose boxes may have
                // been replaced, and lets the objects be checked.
                if( gameStarted && !gameStop )
                {
                    GameSlideText gst = null;

                    for( int i = texts.size() - 1; i >= 0; i-- )
                    {
                        gst = texts.get( i );

                        if( gst.isHit( x, y ) )
                        {
                            SlideSelection sel = null;

                            // The loop does not stop at a match, so the last selection with the
                            // target uid wins.
                            for( SlideSelection candidate : currentSlide.getSelections() )
                                if( candidate.hasUid( gst.getTarget() ) )
                                    sel = candidate;

                            // If a slide also matches below, setCurrentSlide then replaces this
                            // selection with that slide's own.
                            if( sel != null )
                                setCurrentSelection( sel );

                            for( Slide slide : story.getSlides() )
                            {
                                if( slide.hasUid( gst.getTarget() ) )
                                {
                                    setCurrentSlide( slide );
                                    // Reset before returning, because the reset at the end of this
                                    // block is skipped.
                                    pressed = false;
                                    return;
                                }
                            }

                            break;
                        }
                    }

                    // Objects are checked first to last, the same order in which the topmost
                    // painted object comes first. A hit whose target names no slide does not stop
                    // the loop, so later overlapping objects can still switch the selection or
                    // slide.
                    for( SlideObject so : currentSlide.getObjects() )
                    {
                        if( so.isHit( x, y ) )
                        {
                            SlideSelection sel = null;

                            for( SlideSelection candidate : currentSlide.getSelections() )
                                if( candidate.hasUid( so.getTarget() ) )
                                    sel = candidate;

                            if( sel != null )
                                setCurrentSelection( sel );

                            for( Slide slide : story.getSlides() )
                            {
                                if( slide.hasUid( so.getTarget() ) )
                                {
                                    setCurrentSlide( slide );
                                    pressed = false;
                                    return;
                                }
                            }
                        }
                    }
                }

                else if( !gameStarted && !gameStop )
                    openPopup( x, y );

                pressed = false;
            }

            repaint();
        }

        /**
         * Drags are treated as moves, so a plugin also sees motion while a button is held.
         */
        public void mouseDragged( MouseEvent me )
        {
            mouseMoved( me );
        }

        public void mouseMoved( MouseEvent me )
        {
            if( gameStarted && gamePlugin != null )
                gamePlugin.onMoved( me.getX(), me.getY() );

            // Every move repaints, whether or not a plugin is playing.
            repaint();
        }
    }
}
