/*
 * Lets the user pick, replace and edit the plugin attached to a slide inside the editor. setSlide
 * reads the slide's plugin and loads a matching editor component by class name, and setPluginPane
 * hands that component the editor's shared services and the current slide before it replaces the
 * pane's contents. Releasing the mouse opens a popup whose first two entries list loadable classes
 * from the "plugin" or "garnolia" resource directories. Picking one creates and initializes a new
 * plugin, sets it on the slide and rebuilds the pane through setSlide, while DONE returns to the
 * story view.
 */
package lorrario;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;
import evletec.basic.UidCounter;

import java.awt.Color;
import java.awt.Dimension;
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
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import melrotro.PluginInterface;
import melrotro.Slide;

class EditorPluginPane extends JPanel implements ActionListener
{
	private Editor editor;
	private Slide slide;
	private MediaManager manager;
	private UidCounter uidCounter;
	private DialogUtil dialogUtil;
	/**
	 * Background fill for paintComponent, fetched once from the editor in the constructor and
	 * reused on every repaint.
	 */
	private TexturePaint texture;
	/**
	 * The current slide's plugin, taken from the slide by setSlide or replaced by a popup choice;
	 * null until one of those runs.
	 */
	private PluginInterface plugin;
	private EditorPluginInterface pluginPane;
	
	public EditorPluginPane(Editor editor)
	{
		// Changes the JVM-wide default locale, so every later locale-sensitive call in the process
		// uses the editor's locale, not just this pane.
		Locale.setDefault(Editor.locale);
    	ResourceBundle.getBundle("lorrario/lorrario",Editor.locale);
		setPreferredSize(new Dimension(800,480));
		// One column with no fixed row count, so the single component added by setPluginPane fills
		// the whole pane.
		setLayout(new GridLayout(0,1,0,0));
		this.editor = editor;
		this.manager = editor.getManager();
		this.uidCounter = editor.getUidCounter();
		this.dialogUtil = editor.getDialogUtil();
		texture = editor.drawTexture();
		Adapter4Mouse mouseAdapter = new Adapter4Mouse();
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
	}
	void kill()
	{
		editor.killPluginPane();
	}
	/**
	 * Does not call super; it covers the full area with the texture, and any editor component
	 * added as a child is painted over it afterwards.
	 */
	public void paintComponent(Graphics graphics)
	{
		Graphics2D g = (Graphics2D)graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setPaint(texture);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(Color.black);
		if (slide != null && plugin != null)
		{
			// Draws the result of slide.hasPlugin() and the plugin's simple class name at (17,34),
			// for example "true with Foo" for a plugin class Foo.
			g.drawString(slide.hasPlugin() 
					+ " with " 
					+ plugin.getClass().getSimpleName(), 17, 34);
		}
	}
	public PluginInterface getPlugin() {return plugin;}
	public void setPlugin(PluginInterface plugin) {this.plugin = plugin;}
	public EditorPluginInterface getPluginPane() {return pluginPane;}
	/**
	 * Needs slide to be set first, since the component receives the current slide; setSlide
	 * guarantees that order by assigning slide before calling here.
	 */
	public void setPluginPane(EditorPluginInterface pluginPane)
	{
		this.pluginPane = pluginPane;
		String className = "";
		try
		{
			className = plugin.getClass().getSimpleName();
		}
		catch (Exception ex) {ex.printStackTrace();}
		// Matches the 800x480 preferred size given to this pane in the constructor.
		pluginPane.setSize(new Dimension(800,480));
		pluginPane.setEditor(editor);
		pluginPane.setManager(manager);
		pluginPane.setDialogUtil(dialogUtil);
		pluginPane.setUidCounter(uidCounter);
		pluginPane.setSlide(slide);
		JScrollPane jsp = new JScrollPane(pluginPane.getComponent());
		jsp.setPreferredSize(new Dimension(800,480));
		// Clearing the children before adding keeps at most one editor component in the one-column
		// grid, so the new one gets the whole area.
		removeAll();
		add(pluginPane.getComponent());
	}
	/**
	 * The slide must not be null. The last slide's editor is cleared first; any failure inside the
	 * try, including a plugin without an editor class, is only printed, and the pane stays empty.
	 */
	public void setSlide(Slide slide) 
	{
		this.slide = slide;
		this.plugin = slide.getPlugin();
		removeAll();
		try
		{
			String className = plugin.getClass().getSimpleName();
			// The editor class is found by naming convention: a plugin class Foo is edited by
			// garnolia.EditorFoo, which needs a public no-argument constructor.
			pluginPane = (EditorPluginInterface)Class.forName("garnolia.Editor"+className).newInstance();
			setPluginPane(pluginPane);
		}
		catch (Exception ex) 
		{
			System.out.println("setSlide " + ex);
			ex.printStackTrace();
		}
		// The child set changed, so layout must be redone before the repaint shows the new editor
		// component.
		revalidate();
		repaint();		
	}
	/**
	 * Returns the simple names of classes in package "plugin" that can be created with a
	 * no-argument constructor and implement PluginInterface. The directory is found through the
	 * class loader; if the resource is missing or is not a file-system directory, the exception is
	 * printed and an empty list is returned.
	 */
	ArrayList<String> getAvailablePlugins()
	{
		ArrayList<String> al = new ArrayList<String>();
		try
		{
			File dir = new File(getClass().getClassLoader()
					.getResource("plugin").toURI());
			if (dir.isDirectory()) 
	        {
	    		File[] f = dir.listFiles();
	    		for (int i = 0; i < f.length; i++)
	        	if (f[i].getName().endsWith(".class"))
	        	{
	        		try
	        		{
		        		// Each candidate is actually instantiated to test its type, for example
		        		// Foo.class becomes "Foo" and is kept only if the new object is a
		        		// PluginInterface; a class that fails to load or construct is printed and
		        		// skipped.
		        		Object obj = Class.forName("plugin." 
		        				+ f[i].getName().replace(".class","")).newInstance();
	        			if (obj instanceof PluginInterface)
	        				al.add(f[i].getName().replace(".class",""));
	        		}
	        		catch (Exception ex) {ex.printStackTrace();}
	        	}
	        }			
		}
		catch (Exception ex) {ex.printStackTrace();}
		return al;
	}
	/**
	 * Same scan over "garnolia", limited to names starting with "Editor". The returned names
	 * keep that prefix.
	 */
	ArrayList<String> getAvailableEditablePlugins()
	{
		ArrayList<String> al = new ArrayList<String>();
		try
		{
			File dir = new File(getClass().getClassLoader().getResource("garnolia").toURI());
			if (dir.isDirectory()) 
	        {
	    		File[] f = dir.listFiles();
	    		for (int i = 0; i < f.length; i++)
	        	if (f[i].getName().endsWith(".class") && f[i].getName().startsWith("Editor"))
	        	{
	        		try
	        		{
		        		// For example EditorFoo.class is tested as garnolia.EditorFoo and listed
		        		// as "EditorFoo" only if it implements EditorPluginInterface.
		        		Object obj = Class.forName("garnolia." 
		        				+ f[i].getName().replace(".class","")).newInstance();
	        			if (obj instanceof EditorPluginInterface)
	        				al.add(f[i].getName().replace(".class",""));
	        		}
	        		catch (Exception ex) {ex.printStackTrace();}
	        	}
	        }			
		}
		catch (Exception ex) {ex.printStackTrace();}
		return al;
	}
	/**
	 * A new popup is built on every call; each item's label doubles as its action command, which
	 * actionPerformed matches as a string.
	 */
	public void openPopup(int x, int y)
	{
		JPopupMenu popup = new JPopupMenu();
		JMenu jmenu = null;
		JMenuItem jmitem = null;
		jmitem = new JMenuItem("available plugins");
		jmitem.addActionListener(this);
		popup.add(jmitem);
		jmitem = new JMenuItem("available editable plugins");
		jmitem.addActionListener(this);
		popup.add(jmitem);
		popup.addSeparator();
		jmitem = new JMenuItem(Editor.DONE);
		jmitem.addActionListener(this);
		popup.add(jmitem);
		popup.show(this, x, y);
	}
	public void actionPerformed(ActionEvent ae)
	{
		String com = ae.getActionCommand();
		if (com.equals("available plugins")) 
	    {
			@SuppressWarnings("unchecked")
			JComboBox jcb = new JComboBox(getAvailablePlugins().toArray());
			// The returned value is the index of the pressed button in the options array built by
			// showOptionDialog, or a negative value if the dialog is closed.
			int opt = showOptionDialog(jcb, "available plugins");
			// Only index 0, the SELECT button, goes on; DISMISS and a closed dialog change nothing.
			if (opt != 0) return;
			String className = (String)jcb.getSelectedItem();
			try
			{
				// A fresh instance gets a new uid from the shared counter before it is stored on
				// the slide; setSlide then loads its editor component. Any failure, including an
				// empty list that leaves no selection, is only printed and the slide keeps its
				// current plugin.
				plugin = (PluginInterface)Class.forName("plugin."+className).newInstance();
				plugin.init(uidCounter.getNewUid());
				slide.setPlugin(plugin);
				setSlide(slide);
				revalidate();
				repaint();
			}
			catch (Exception ex) {System.out.println(""+ex);}
	    }
		else if (com.equals("available editable plugins")) 
	    {
			@SuppressWarnings("unchecked")
			JComboBox jcb = new JComboBox(getAvailableEditablePlugins().toArray());
			int opt = showOptionDialog(jcb, "available plugins");
			if (opt != 0) return;
			String className = (String)jcb.getSelectedItem();
			try
			{
				// The list holds editor class names, so the first "Editor" is stripped to reach
				// the plugin they edit: "EditorFoo" becomes "Foo" and plugin.Foo is instantiated.
				className = className.replaceFirst("Editor", "");
				plugin = (PluginInterface)Class.forName("plugin."+className).newInstance();
				plugin.init(uidCounter.getNewUid());
				slide.setPlugin(plugin);
				setSlide(slide);
				revalidate();
				repaint();
			}
			catch (Exception ex) {System.out.println(""+ex);}
	    }
		else if (com.equals(Editor.DONE)) 
	    {
			actionDone();
	    }	
	}
	
	/**
	 * Hands the current slide back to the story view.
	 */
	public void actionDone()
	{
		editor.showPane(Editor.EDIT_STORY, slide);		
	}
	/**
	 * Shows the combo box as the message, with localized SELECT and DISMISS buttons in that order
	 * and SELECT as the default.
	 */
	private int showOptionDialog(JComboBox jcb, String string) 
	{
		return JOptionPane.showOptionDialog(
  				  this, 
  				  jcb, 
  				  string, 
  				  JOptionPane.DEFAULT_OPTION, 
  				  JOptionPane.PLAIN_MESSAGE, 
  				  null, 
  				  new String[]{Editor.resources.getString("SELECT"), Editor.resources.getString("DISMISS")},
  				  Editor.resources.getString("SELECT"));
	}
	
	/**
	 * Turns a press followed by a release inside this pane into a popup at the release position;
	 * the pressed flag ties each release to an earlier press.
	 */
	class Adapter4Mouse extends MouseAdapter implements MouseMotionListener
	{
		boolean pressed = false;
		
		public void mousePressed(MouseEvent me)
		{
			if (!pressed)
			{
				pressed = true;
			}
		}
		public void mouseReleased(MouseEvent me)
		{
			if (pressed)
			{
				pressed = false;
				openPopup(me.getX(), me.getY());
			}
		}
		public void mouseMoved(MouseEvent me)
		{
			if (pressed)
			{
				System.out.println(me.getX() + "" + me.getY());
			}
		}
	}
}
