/*
 * Shows a slide's puzzle cards in a Swing component and gives popup menus and modal dialogs to
 * create, lay out and set up the puzzle held by a DefaultPlugin. setEditor supplies the fallback
 * texture and the dialog, uid and media services, and setSlide binds the slide and reads its
 * plugin; both must run before painting or any dialog, since those use slide, plugin and the
 * services directly. A mouse release hit-tests the cards and opens either a card popup or the
 * general popup. Chosen items come back through actionPerformed as command strings and are sent to
 * actionNew, actionLayout or actionTypeAmount. Each of these changes the shared plugin field,
 * writes it back into the slide and repaints.
 */
package garnolia;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;
import evletec.basic.UidCounter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileFilter;

import plugin.DefaultPlugin;
import plugin.defaultplugin.Card;

import melrotro.Slide;
import melrotro.SlideObject;

import lorrario.Editor;
import lorrario.EditorPluginInterface;

/**
 * Serves as the editor's plugin view and also as the ActionListener of every popup item it builds,
 * so menu commands end up in actionPerformed below.
 */
public class EditorDefaultPlugin
	extends JComponent
	implements EditorPluginInterface, ActionListener
{
	/* *************************************************
	 * constructor
	 ***************************************************/
	public EditorDefaultPlugin()
	{
		// One adapter instance is registered for both roles, so the press and release handlers
		// share its pressed flag.
		Adapter4Mouse maus = new Adapter4Mouse();
		addMouseListener(maus);
		addMouseMotionListener(maus);
	}
	
	
	/* *************************************************
	 * function from EditorPluginInterface
	 ***************************************************/
	public JComponent getComponent()
	{ return this; }
	
	
	/**
	 * Sets preferred, minimum and maximum size to d as well, so layout managers keep the component
	 * at exactly the requested size instead of stretching or shrinking it.
	 */
	public void setSize( Dimension d )
	{
		super.setSize(d);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}
	
	public void setDialogUtil( DialogUtil dialogUtil )
	{ this.dialogUtil = dialogUtil; }
	public void setManager( MediaManager manager )
	{ this.manager = manager; }
	public void setUidCounter( UidCounter uidCounter )
	{ this.uidCounter = uidCounter; }
	
	/**
	 * The texture is taken here because paintComponent falls back to it whenever the slide has no
	 * background image. The editor's own dialog, uid and media services are reused, so titles and
	 * imported images land in the editor's shared stores.
	 */
	public void setEditor( Editor editor )
	{
		this.editor = editor;
		texture = editor.drawTexture();
		
		setDialogUtil(editor.getDialogUtil());
		setUidCounter(editor.getUidCounter());
		setManager(editor.getManager());
	}
	
	public Slide getSlide()
	{ return slide; }
	
	/**
	 * If the slide's plugin is not a DefaultPlugin, the cast throws, the trace is printed and
	 * plugin becomes null. paintComponent then draws a status line, and the layout and type
	 * dialogs return without doing anything.
	 */
	public void setSlide( Slide slide )
	{
		this.slide = slide;
		try
		{ plugin = (DefaultPlugin)slide.getPlugin(); } catch( Exception ex )
		{
			ex.printStackTrace();
			plugin = null;
		}
	}
	
	
	public void actionPerformed( ActionEvent ae )
	{
		String com = ae.getActionCommand();
		
		if ( com.equals("new") )
		{ actionNew(); } else
		if ( com.equals("background") )
		{
			// This dialog only informs the user; the button that was chosen is not read.
			JOptionPane jop = new JOptionPane();
			jop.showOptionDialog(
				this,
				"<html><body>To set the background image,<br />"
					+ "please use the slide panel.",
				"Use the slide editor",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				new String[] {"yes","no"},
				"yes");
		} else
		if ( com.equals("layout") )
		{ actionLayout(); } else
		if ( com.equals("type amount") )
		{ actionTypeAmount(); } else
		if ( com.equals("test & run") || com.equals("help") ) {}
		else
		if ( com.equals("about") )
		{ editor.about(this); } else
		if ( com.equals("visit") )
		{ editor.visitUrl("http://website.example"); }
		else if ( com.equals("todo") ) {}
		else if (com.equals("done") )
		{ editor.showPane("edit story",slide); }
		else
		{
			JOptionPane jop = new JOptionPane();
			jop.showOptionDialog(
				this,
				"This feature is not implemented yet.",
				"This feature is not implemented yet.",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				new String[] {"ok"},
				"ok");
		}
	}
	
    /**
     * Every item here carries an explicit command starting with "current card", so its label can
     * change without changing what actionPerformed receives.
     */
    void openCardPopup( int x, int y )
    {
		JPopupMenu popup = new JPopupMenu();
		
		JMenu jmenu = null;
		JMenuItem jmitem = null;
		
		jmenu = new JMenu("set type");
		jmitem = new JMenuItem("player");
		jmitem.setActionCommand("current card type player");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		jmitem = new JMenuItem("door");
		jmitem.setActionCommand("current card type door");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		jmitem = new JMenuItem("empty card");
		jmitem.setActionCommand("current card type null");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		jmitem = new JMenuItem("normal card");
		jmitem.setActionCommand("current card type normal");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		popup.add(jmenu);
		
		jmitem = new JMenuItem("set image");
		jmitem.setActionCommand("current card set image");
		jmitem.addActionListener(this);
		popup.add(jmitem);
		
		popup.show(this, x, y );
	}
	
    /**
     * None of these items call setActionCommand, so JMenuItem reports the label text as the
     * command. Renaming a label therefore changes which branch of actionPerformed it reaches.
     */
    void openPopup( int x, int y )
    {
		JPopupMenu popup = new JPopupMenu();
		
		JMenu jmenu = null;
		JMenuItem jmitem = null;
		
		jmenu = new JMenu("puzzle");
		popup.add(jmenu);
		
		jmitem = new JMenuItem("new");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		jmitem = new JMenuItem("background");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		jmitem = new JMenuItem("type amount");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		jmitem = new JMenuItem("layout");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		
		jmitem = new JMenuItem("test & run");
		jmitem.addActionListener(this);
		popup.add(jmitem);
		jmitem = new JMenuItem("done");
		jmitem.addActionListener(this);
		popup.add(jmitem);
		
		popup.addSeparator();
		
		jmenu = new JMenu("help");
		jmitem = new JMenuItem("help");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		jmitem = new JMenuItem("todo");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		
		jmenu.addSeparator();

		jmitem = new JMenuItem("about");
		jmitem.addActionListener(this);
		jmenu.add(jmitem);
		
		popup.add(jmenu);
		
		popup.show(this, x, y );
	}
	
	/**
	 * Needs slide to be set. A background image is stretched to a fixed 800 by 480 whatever the
	 * component's size. Without one, the texture tiles the whole component.
	 */
	public void paintComponent( Graphics graphics )
	{
		Graphics2D g = (Graphics2D)graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		if ( MediaManager.hasImage(slide.getBackgroundRef()) )
		{
			g.drawImage(
				MediaManager.getImage(slide.getBackgroundRef()),
				0,
				0,
				800,
				480,
				null);
		} else
		{
			g.setPaint( texture );
			g.fillRect(0,0,getWidth(),getHeight());
		}
		g.setColor( Color.black );
		
		// getAllSlideObjects is a keyed collection of object groups, so size counts groups, not
		// cards. Cards are drawn only when at least one group exists. Otherwise a diagnostic line
		// reports whether plugin is null and how many groups it has.
		if ( (plugin != null)&&(plugin.getAllSlideObjects().size() > 0) )
		{
			ArrayList<SlideObject> cardList = plugin.getSlideObjects("cards");
			
			Iterator<SlideObject> it = cardList.iterator();
			while (it.hasNext() )
			{
				// Every entry in the "cards" group is cast to Card, so the group must hold only
				// Card objects.
				Card c = (Card)it.next();
				
				// The image is scaled into the card's bounds and drawn before the outline, so the
				// outline stays visible on top of it.
				if ( MediaManager.hasImage(c.getImageRef()) )
				{
					g.drawImage(
						MediaManager.getImage(c.getImageRef()),
						c.getAnchorX(),
						c.getAnchorY(),
						c.getWidth(),
						c.getHeight(),
						null);
					
				}
				
				// The outline colour depends on the card's type value. Only TYPE_NULL also gets a
				// translucent gray fill (alpha 153 of 255) before the outline is drawn.
				switch ( c.getType() )
				{
				case Card.TYPE_QUEST:
				case Card.TYPE_HINT: g.setColor(Color.red); break;
				
				case Card.TYPE_CHARAKTER: g.setColor(Color.orange); break;
				
				case Card.TYPE_PLAYER:
				case Card.TYPE_DOOR: g.setColor(Color.green); break;
				
				case Card.TYPE_KEY: g.setColor(Color.blue); break;
				
				case Card.TYPE_NULL: g.setColor(new Color(204,204,204,153)); g.fillRect(c.getAnchorX(),c.getAnchorY(),c.getWidth(),c.getHeight()); break;
				
				default:
				// Any type value not listed above is outlined in black.
				g.setColor(Color.black);
				
				}
				// drawRect covers width+1 by height+1 pixels, so the outline sits just on and past
				// the card's image area.
				g.drawRect(c.getAnchorX(),c.getAnchorY(),c.getWidth(),c.getHeight());
				
				// The uid is offset 5 right and 20 down, so the text baseline falls inside the
				// card's top-left corner.
				g.drawString(
					c.getUid(),
					5+c.getAnchorX(),
					20+c.getAnchorY() );
			}
		} else
		{
			g.drawString("plugin null ="+(plugin == null)+" size="+(plugin == null ? 0 : plugin.getAllSlideObjects().size()),50,70);
		}
	}
	
    /**
     * Builds one row per type. Each file pick in the panel already writes the images into the
     * plugin, so either button keeps them, and the chosen button is not read.
     */
    private void setImagesDefaultTypes()
    {
		int opt = -1;
		int amount = plugin.getMaxTypes();
		JScrollPane jsp = new JScrollPane( new RandomTypeImagesComponent(amount) );
		jsp.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		jsp.setPreferredSize( new Dimension(250,250) );
		// showOptionDialog returns -1 when the window is closed without a button, so the loop
		// shows the dialog again until yes (0) or no (1) is pressed. The same pattern appears in
		// every dialog below.
		while ( opt < 0 )
		{
			JOptionPane jop = new JOptionPane();
			opt = jop.showOptionDialog(
				this, jsp, "select Images for RandomTypes",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				new String[] {"yes","no"},
				"yes");
	    }
		
	}
	
    /**
     * Only sizeX is passed to the plugin. The Y spinner is disabled at 5 and its value appears
     * only in the log line.
     */
    private void actionNew()
    {
		int opt = -1;
		CreatePuzzleComponent createPuzzle = new CreatePuzzleComponent();
		while ( opt < 0 )
		{
			JOptionPane jop = new JOptionPane();
			opt = jop.showOptionDialog(
				this, createPuzzle, "Create a new puzzle.",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				new String[] {"yes","no"},
				"yes");
	    }
		// Yes (index 0) replaces the plugin with a freshly initialised one under a new uid and
		// stores it in the slide. No (index 1) keeps the current puzzle.
		if ( opt == 0 )
		{
			int sizeX = createPuzzle.getSizeX();
			int sizeY = createPuzzle.getSizeY();
			// getTitle registers the typed text with dialogUtil under another new uid, so it is
			// called only once the creation has been confirmed.
			String title = createPuzzle.getTitle();
			plugin = new DefaultPlugin();
			plugin.init(uidCounter.getNewUid());
			plugin.setTitle(title);
			plugin.setSize(sizeX);
			plugin.generatePuzzle();
			slide.setPlugin( plugin );
			System.out.println("PuzzleEditor.actionNew -> "+sizeX+","+sizeY);
			repaint();
		}
	}
	
    private void actionLayout()
    {
		int opt = -1;
		// The panel reads the plugin's current values in its constructor, so without a puzzle
		// there is nothing to lay out.
		if ( plugin == null ) return;
		// The panel is prefilled with the plugin's current anchor, margins and card size.
		LayoutPuzzleComponent layoutPuzzle = new LayoutPuzzleComponent(plugin);
		while ( opt < 0 )
		{
			JOptionPane jop = new JOptionPane();
			opt = jop.showOptionDialog(
				this, layoutPuzzle, "Create a new puzzle.",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				new String[] {"yes","no"},
				"yes");
	    }
		// On yes, the six values (each falling back to the stored value if its text is not a
		// number) are applied in one setBounds call, in the order anchor, card size, margins.
		if ( opt == 0 )
		{
			int anchorX = layoutPuzzle.getAnchorX();
			int anchorY = layoutPuzzle.getAnchorY();

			int marginX = layoutPuzzle.getInsetX();
			int marginY = layoutPuzzle.getInsetY();
			int cardWidth = layoutPuzzle.getCardWidth();
			int cardHeight = layoutPuzzle.getCardHeight();
			
			plugin.setBounds(
				anchorX,
				anchorY,
				cardWidth, cardHeight,
				marginX, marginY);
			slide.setPlugin( plugin );
			System.out.println("PuzzleEditor.actionLayout -> "+anchorX+","+anchorY);
		}
		// Repaints after either button.
		repaint();
	}
	
    private void actionTypeAmount()
    {
    	int opt = -1;
    	if ( plugin == null ) return;
    	int i = plugin.getMaxTypes();
    	// When the stored count is below the spinner minimum of 4, it defaults to
    	// ceil(sqrt(size*size)), which equals size for a non-negative size, but at least 4; for
    	// example, size 7 gives 7 and size 3 gives 4. SpinnerNumberModel requires the initial value
    	// to lie within 4..25.
    	if ( i < 4 ) i = Math.max(4, (int)(Math.ceil(Math.sqrt(plugin.getSize()*plugin.getSize()))));
    	// Range 4 to 25 in steps of 1, so a confirmed amount is never below 4.
    	JSpinner jspin = new JSpinner( new SpinnerNumberModel(i,4,25,1) );
		JPanel jp = new JPanel( new GridLayout(2,0,5,5) );
		jp.add( new JLabel("amount puzzle types"));
		jp.add( jspin );
		while ( opt < 0 )
		{
			JOptionPane jop = new JOptionPane();
			opt = jop.showOptionDialog(
				this, jp, "Set the amount of default puzzle types.",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				new String[] {"yes","no"},
				"yes");
	    }
		if ( opt == 0 )
		{
			int amount = ((Integer)jspin.getValue()).intValue();
			plugin.setMaxTypes(amount);
			System.out.println("PuzzleEditor.actionTypeAmount -> "+amount);
			// Because of the spinner minimum of 4, this holds for every confirmed value, so the
			// warning is shown each time.
			if ( 0 < amount )
			{
				opt = -1;
				while ( opt < 0 )
				{
					JOptionPane jop = new JOptionPane();
					opt = jop.showOptionDialog(
						this,
						"Don't forget to select enough puzzle images!",
						"WARNING.",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						new String[] {"yes","no"},
						"yes");
				}
			}
			// opt here is the warning dialog's answer. Yes opens the image picker; no keeps the
			// new type count but skips choosing images.
			if (opt == 0 )
			{
				setImagesDefaultTypes();
				// Writes the changed plugin back so the slide holds its new type count and images.
				slide.setPlugin( plugin );
			}
			repaint();
		}
	}
	
	/**
	 * Turns a full press and release on this component into a popup at the release point.
	 */
	class Adapter4Mouse
		extends MouseAdapter
		implements MouseMotionListener
	{
		boolean pressed = false;
		
		public void mousePressed( MouseEvent me )
		{
			if ( !pressed )
			{
				pressed = true;
			}
			repaint();
		}
		
		public void mouseReleased( MouseEvent me )
		{
			// Only a release that follows a press on this component acts, and the flag is cleared
			// afterwards, so each press opens at most one popup.
			if ( pressed )
			{
				int x = me.getX();
				int y = me.getY();
				
				// The key check stops get from returning nothing for a puzzle without a "cards"
				// group.
				if (
					(plugin != null)
					&&
					(plugin.getAllSlideObjects().containsKey("cards"))
				)
				{
					ArrayList<SlideObject> also = plugin.getAllSlideObjects().get("cards");
					
					Iterator<SlideObject> it = also.iterator();
					SlideObject so = null;
					while (it.hasNext() )
					{
						so = it.next();
						// The first card in list order that contains the point wins. It becomes
						// currentCard, and the early return keeps the general popup from opening
						// as well.
						if ( so.isHit(x,y) )
						{
							currentCard = (Card)so;
	
							openCardPopup(x,y);
							pressed = false;
							repaint();
							return;
						}
					}
				}
				
				// A release over empty space, or with no usable plugin, opens the general puzzle
				// popup.
				openPopup(x,y);
				pressed = false;
			}
			repaint();
		}
	}
	
	/**
	 * The two-column grid pairs title label and field, then both size labels, then both spinners.
	 * X ranges 3 to 15 (default 7); the disabled Y spinner always reports 5.
	 */
	class CreatePuzzleComponent extends JPanel
	{
		JSpinner jspin_x = new JSpinner( new SpinnerNumberModel(7,3,15,1) );
		JSpinner jspin_y = new JSpinner( new SpinnerNumberModel(5,3,15,1) );
		
		JTextField jtf_title = new JTextField();
		
		public CreatePuzzleComponent()
		{
			setLayout( new GridLayout( 0, 2, 5, 5 ) );
			
			add( new JLabel("title:") );
			add( jtf_title );
			
			add( new JLabel("sizeX") );
			add( new JLabel("sizeY") );
			
			add( jspin_x );
			jspin_y.setEnabled(false);
			add( jspin_y );
		}
		
		public int getSizeX()
		{ return ((Integer)jspin_x.getValue()).intValue(); }
		
		public int getSizeY()
		{ return ((Integer)jspin_y.getValue()).intValue(); }
		
		/**
		 * Each call takes a new uid and registers the typed text with dialogUtil. It returns what
		 * addDialog gives back, and actionNew stores that as the puzzle title.
		 */
		private String getTitle()
		{ return dialogUtil.addDialog(uidCounter.getNewUid(),jtf_title.getText()); }
	}
	
	class LayoutPuzzleComponent extends JPanel
	{
		/**
		 * These empty fields are replaced in the constructor by fields prefilled from the plugin.
		 */
		JTextField jtf_anchorX = new JTextField("");
		JTextField jtf_anchorY = new JTextField("");
		
		JTextField jtf_marginX = new JTextField("");
		JTextField jtf_marginY = new JTextField("");
		
		JTextField jtf_cardWidth = new JTextField("");
		JTextField jtf_cardHeight = new JTextField("");
		
		DefaultPlugin plugin;
		
		public LayoutPuzzleComponent( DefaultPlugin defaultPlugin )
		{
			plugin = defaultPlugin;
			
			setLayout( new GridLayout( 0, 2, 5, 5 ) );
			setMinimumSize( new Dimension(200,100) );
			setPreferredSize( new Dimension(200,150) );
			setMaximumSize( new Dimension(200,500) );
			
			jtf_anchorX = new JTextField(""+defaultPlugin.getAnchorX());
			jtf_anchorY = new JTextField(""+defaultPlugin.getAnchorY());
			
			jtf_marginX = new JTextField(""+defaultPlugin.getInsetX());
			jtf_marginY = new JTextField(""+defaultPlugin.getInsetY());
			
			jtf_cardWidth = new JTextField(""+defaultPlugin.getCardWidth());
			jtf_cardHeight = new JTextField(""+defaultPlugin.getCardHeight());
			
			add( new JLabel("anchorX") );
			Dimension d = new Dimension(50,jtf_anchorX.getHeight());
			jtf_anchorX.setSize(d);
			add( jtf_anchorX );
			
			add( new JLabel("anchorY") );
			add( jtf_anchorY ); jtf_anchorY.setSize(d);
			
			add( new JLabel("card width") );
			add( jtf_cardWidth ); jtf_cardWidth.setSize(d);
			
			add( new JLabel("card height") );
			add( jtf_cardHeight ); jtf_cardHeight.setSize(d);
			
			add( new JLabel("marginX") );
			add( jtf_marginX ); jtf_marginX.setSize(d);
			
			add( new JLabel("marginY") );
			jtf_marginY.setSize(d);
			add( jtf_marginY );
		}
		
		/**
		 * Falls back to the plugin's stored value when the text is not an integer. For example, ""
		 * or "12a" makes parseInt throw, the exception is swallowed, and the current anchor is
		 * returned. The five getters below follow the same rule.
		 */
		int getAnchorX()
		{
			int i = plugin.getAnchorX();
			try { i = Integer.parseInt( jtf_anchorX.getText() ); } catch( Exception ex) {}
			return i;
		}
		int getAnchorY()
		{
			int i = plugin.getAnchorY();
			try { i = Integer.parseInt( jtf_anchorY.getText() ); } catch( Exception ex) {}
			return i;
		}
		
		int getInsetX() 
		{
			int i = plugin.getInsetX();
			try { i = Integer.parseInt( jtf_marginX.getText() ); } catch( Exception ex) {}
			return i;
		}
		int getInsetY()
		{
			int i = plugin.getInsetY();
			try { i = Integer.parseInt( jtf_marginY.getText() ); } catch( Exception ex) {}
			return i;
		}
		
		int getCardWidth()
		{
			int i = plugin.getCardWidth();
			try { i = Integer.parseInt( jtf_cardWidth.getText() ); } catch( Exception ex) {}
			return i;
		}
		int getCardHeight()
		{
			int i = plugin.getCardHeight();
			try { i = Integer.parseInt( jtf_cardHeight.getText() ); } catch( Exception ex) {}
			return i;
		}
	}
	
	/**
	 * Extensions include the dot and are matched against the lower-cased name, so "A.PNG" passes
	 * but "xpng" does not.
	 */
	class PuzzleFileFilter extends FileFilter
	{
		private String[] extensions = { ".jpg", ".jpeg", ".png" };
		private String description = "accepts only PNGs and JPGs";
		
		public boolean accept(File f)
		{
			// Directories are accepted so the chooser can still navigate into folders.
			if ( f.isDirectory() ) return true;
			String filename = f.getName().toLowerCase(); 
			for (int i=0;i<extensions.length;i++)
			{
				if ( filename.endsWith(extensions[i]) ) return true;
			}
			return false;
		}
		public String[] getExtensions()
		{ return extensions; }
		public void setExtensions( String[] extensions )
		{ this.extensions = extensions; }
		
		public String getDescription()
		{ return description; }
		public void setDescription( String description )
		{ this.description = description; }
	}
	
	/**
	 * Shows one read-only field and one "..." button per random type; the button's command is its
	 * row index. A status line counts how many rows have an image.
	 */
	class RandomTypeImagesComponent
		extends JPanel
		implements ActionListener
	{
		private int amount;
		private ArrayList<JTextField> jtfs = new ArrayList<JTextField>();
		
		private JLabel jl_status = new JLabel();
		
		public RandomTypeImagesComponent(int amount)
		{
			this.amount = amount;
			setLayout( new GridLayout(0,1,5,5) );
			// Height scales with amount plus two rows; for example, amount 7 gives a preferred
			// height of 40*9 = 360.
			setMinimumSize( new Dimension(225,35*(amount+2)) );
			setPreferredSize( new Dimension(225,40*(amount+2)) );
			setMaximumSize( new Dimension(500,40*(amount+2)) );
			
			add( jl_status );
			
			for (int i=0;i<amount;i++ )
			{
				JPanel jp = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
				
				// Each row shows the image its type already has.
				JTextField jtf = new JTextField(i < plugin.getRandomCardImages().size() ? plugin.getRandomCardImages().get(i) : "");
				jtf.setPreferredSize(new Dimension(150,22));
				jtf.setActionCommand(""+i);
				jtf.setEditable(false);
				jtfs.add(jtf);
				
				JButton jb = new JButton("...");
				
				jp.setMinimumSize( new Dimension(220,25) );
				jp.setMaximumSize( new Dimension(220,35) );
				jp.setPreferredSize( new Dimension(220,30) );
				
				jb.addActionListener(this);
				// The row index as text is what actionPerformed compares against to find the
				// starting row.
				jb.setActionCommand(""+i);
				
				jp.add(jtf);
				jp.add(jb);
				
				jb.setPreferredSize(new Dimension(25,22));
				
				add(jp);
			}
			showStatus();
			
			revalidate();
			repaint();
		}
		
		/**
		 * A row counts as selected when its field text is non-empty.
		 */
		private void showStatus()
		{
			int selected = 0;
			for ( JTextField jtf : jtfs )
				if ( jtf.getText().length() > 0 ) selected++;
			jl_status.setText(
				"<html><body style=\"text-align: center; width: 220px; font-weight: normal;\">You've selected <b>"
				+selected
				+"</b> of <b>"
				+amount
				+"</b> images.");
		}
		
		/**
		 * Several files can be picked at once, and they fill rows starting at the clicked one. For
		 * example, three files picked on row 5 of 7 fill rows 5 and 6 and drop the third, because
		 * i+j must stay below the row count.
		 */
		public void actionPerformed( ActionEvent ae )
		{
			String com = ae.getActionCommand();
			// determine selected file
			PuzzleFileFilter filter = new PuzzleFileFilter();
			
			JFileChooser jfc = new JFileChooser(".");
			jfc.setMultiSelectionEnabled(true);
			jfc.setFileFilter(filter);
			
			int value = jfc.showOpenDialog(this);
			
			// A cancelled chooser changes nothing.
			if ( value != JFileChooser.APPROVE_OPTION ) return;
			for (int i=0;i<amount;i++ )
			{
				if ( com.equals(""+i) )
				{
					if ( value == JFileChooser.APPROVE_OPTION )
					{
						File[] f = jfc.getSelectedFiles();
						for(int j=0;j<f.length;j++ )
						{
							File selected = f[j];
							if ( i+j < jtfs.size() )
							{
								String filename = null;
								// If one import fails, the method returns at once. Rows filled
								// before it keep their text, but the plugin's list is not rebuilt.
								try
								{ filename = editor.importFile( selected, null ); } catch( Exception ex ) { return; }
								
								// The image is loaded from the project's media folder, named after
								// the cleaned editor title, and registered under the imported
								// filename, which is also what the row shows.
								manager.loadImage(
									"projects/"
										+editor.cleanTitle(dialogUtil.getDialog(editor.getTitle()))
										+"/media/"+filename,
									filename);
								jtfs.get(i+j).setText(filename);
							}
						}
					}
				}
			}
			// Type n's image is the file shown in row n; an empty row leaves its type without one.
			plugin.getRandomCardImages().clear();
			for ( JTextField jtf : jtfs )
				plugin.addRandomCardImage( jtf.getText() );
			showStatus();
		}
	}
	
	/**
	 * These three services are normally set together by setEditor.
	 */
	private DialogUtil dialogUtil;
	private MediaManager manager;
	private UidCounter uidCounter;
	
	private Editor editor;
	
	/**
	 * Must be set through setSlide before painting, since paintComponent reads the background from
	 * it without a null check.
	 */
	private Slide slide;
	/**
	 * Either the slide's plugin cast to DefaultPlugin or the one built by actionNew; null means
	 * there is no puzzle to draw or edit.
	 */
	private DefaultPlugin plugin;
	
	private ArrayList<Card> cards = new ArrayList<Card>();
	
	/**
	 * Tiled over the component when the slide has no background image.
	 */
	private TexturePaint texture;
	
	/**
	 * The card hit by the release that opened the card popup.
	 */
	private Card currentCard;
	
}
