/*
 * Edits the texts of one slide selection. setSelection builds one row per text, and each row's
 * remove and target buttons carry the text's uid in their action command, so setSelection must run
 * before any action. ADD_TEXT and REMOVE_TEXT change the selection and the row list together.
 * SET_TARGET picks a target among the story's slides and this slide's other objects and
 * selections. DONE writes each row back through the dialog utility and returns to the slide or
 * plugin editor.
 */
package lorrario;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;
import evletec.basic.UidCounter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import melrotro.Slide;
import melrotro.SlideObject;
import melrotro.SlideSelection;
import melrotro.SlideText;

class EditorSelectionPane extends JPanel implements ActionListener
{
	private Editor editor;
	private Slide slide;
	private SlideSelection selection;
	private DialogUtil dialogUtil;
	private UidCounter uidCounter;
	private MediaManager manager;
	private JTextField jtf_title = new JTextField();
	private JPanel jp_texts;
	/**
	 * Kept in step with the children of jp_texts and the selection's texts; every add and remove
	 * touches all three.
	 */
	private ArrayList<SelectionTextPane> textPanes = new ArrayList<SelectionTextPane>();
	private boolean hasParentSlide = true;
	
	public EditorSelectionPane(Editor editor)
	{
		Locale.setDefault(Editor.locale);
    	ResourceBundle.getBundle("lorrario/lorrario",Editor.locale);
		super.updateUI();
		this.editor = editor;
		this.manager = editor.getManager();
		this.uidCounter = editor.getUidCounter();
		this.dialogUtil = editor.getDialogUtil();
		setPreferredSize(new Dimension(800,480));
		// Layout: title field at the top, the scrollable list of text rows in the centre, and the
		// DONE button at the bottom.
		setLayout(new BorderLayout(5,5));
		jtf_title = new JTextField();
		add(jtf_title, BorderLayout.NORTH);
		JPanel jp_textHolder = new  JPanel(new BorderLayout(10,10));
		jp_texts = new JPanel();
		BoxLayout box = new BoxLayout(jp_texts,BoxLayout.Y_AXIS);
		jp_texts.setLayout(box);
		JButton jb_add = new JButton(Editor.ADD_TEXT);
		jb_add.addActionListener(this);
		jp_textHolder.add(jb_add, BorderLayout.NORTH);
		jp_textHolder.add(jp_texts, BorderLayout.CENTER);
		JScrollPane jsp = new JScrollPane(jp_textHolder);
		add(jsp,BorderLayout.CENTER);
		JButton jb_done = new JButton(Editor.DONE);
		jb_done.addActionListener(this);
		add(jb_done,BorderLayout.SOUTH);
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		String com = ae.getActionCommand();
		if (com.equals(Editor.ADD_TEXT))
		{
			// The new text gets a fresh uid and is added to the model and the view at once, so
			// later uid lookups find both.
			SlideText text = new SlideText(uidCounter.getNewUid());
			SelectionTextPane stp = new SelectionTextPane(this, text);
			selection.addText(text);
			textPanes.add(stp);
			jp_texts.add(stp);
			// Height is 95 pixels per row to match each row's preferred height, for example 3 rows
			// give 285; width is 30 less than this pane's current width.
			jp_texts.setMinimumSize(new Dimension(getWidth()-30, 95*textPanes.size()));
			jp_texts.setPreferredSize(new Dimension(getWidth()-30, 95*textPanes.size()));
		}
		else if (com.startsWith(Editor.REMOVE_TEXT))
		{
			// Takes the piece after the first underscore, so the uid comes back whole only when
			// neither it nor the label before it contains another underscore.
			String uid = com.split("_")[1];
			SlideText text = selection.getText(uid);
			SelectionTextPane stp = null;
			// If several rows matched, the last one would be kept; if none match, stp stays null.
			for (SelectionTextPane pane : textPanes)
			if (pane.hasUid(uid)) stp = pane;
			selection.removeText(text);
			textPanes.remove(stp);
			jp_texts.remove(stp);
			jp_texts.setMinimumSize(new Dimension(getWidth()-30, 95*textPanes.size()));
			jp_texts.setPreferredSize(new Dimension(getWidth()-30, 95*textPanes.size()));
		}
		else if (com.equals(Editor.DONE))
		{
			for (SelectionTextPane pane : textPanes)
			{
				// The SlideText holds a dialog key, which a row shows through getDialog. A
				// non-blank key is reused as the key under which the edited text is stored, a null
				// or blank one is replaced by a fresh uid, and addDialog's return value becomes
				// the stored key.
				SlideText st = selection.getText(pane.getUid());
				if (st.getText() != null && !st.getText().trim().equals(""))
				      st.setText(dialogUtil.addDialog(
				    		  st.getText(), pane.getText()));
				else st.setText(dialogUtil.addDialog(
						uidCounter.getNewUid(), pane.getText()));				
				st.setTarget(pane.getTarget());
			}
			// A slide with a plugin returns to the plugin editor, any other slide to the slide
			// editor.
			if (!slide.hasPlugin()) editor.showPane(Editor.EDIT_SLIDE, slide);
			else editor.showPane(Editor.EDIT_PLUGIN, slide);
		}
		else if (com.startsWith(Editor.SET_TARGET))
		{
			String uid = com.split("_")[1];
			SlideText text = selection.getText(uid);
			// The list excludes any object or selection whose uid equals the text's uid.
			ArrayList<ListObject> list = getTargets(uid);
			@SuppressWarnings("unchecked")
			JComboBox jcb = new JComboBox(list.toArray());
			int opt = JOptionPane.showOptionDialog(
				  this, 
				  jcb, 
				  ResourceBundle.getBundle("lorrario/lorrario")
				  	.getString("SELECT A TARGET FOR THE ")
				  	+ResourceBundle.getBundle("lorrario/lorrario")
				  	.getString("TEXT"), 
				  JOptionPane.DEFAULT_OPTION, 
				  JOptionPane.PLAIN_MESSAGE, 
				  null, 
				  new String[]{
						ResourceBundle.getBundle("lorrario/lorrario").getString("OK")
						, ResourceBundle.getBundle("lorrario/lorrario").getString("DISMISS")},
				  ResourceBundle.getBundle("lorrario/lorrario").getString("OK"));
			// Only index 0 is OK; DISMISS and a closed dialog keep the target.
			if (opt != 0) return;
			ListObject lo = (ListObject)jcb.getSelectedItem();
			// The combo box has no selection when the target list is empty.
			if (lo == null) return;
			text.setTarget(lo.getUid());
		}
		else if (com.equals(""))
		{
			
		}		
		else if (com.equals(""))
		{
			
		}		
		revalidate();
		repaint();
	}
	
	/**
	 * Order is every slide of the story, the current one included, then this slide's objects, then
	 * its selections, each labelled by resolving its title or name through the dialog utility. The
	 * loop variable hides the slide field, so the later loops name this.slide explicitly.
	 */
	private ArrayList<ListObject> getTargets(String uid)
	{
		ArrayList<ListObject> list = new ArrayList<ListObject>();
		for (Slide slide : editor.getStoryPane().getStory().getSlides())
		{
			ListObject lo = new ListObject(
	    		    slide.getUid(), 
	    		    dialogUtil.getDialog(slide.getTitle()));
			list.add(lo);
		}
		for (SlideObject obj : this.slide.getObjects())
		{
			if (!obj.hasUid(uid))
			{
				ListObject lo = new ListObject(
		    		    obj.getUid(), 
		    		    dialogUtil.getDialog(obj.getName()));
				list.add(lo);
			}
		}
		for (SlideSelection sel : this.slide.getSelections())
		{
			if (!sel.hasUid(uid))
			{
				ListObject lo = new ListObject(
		    		    sel.getUid(), 
		    		    dialogUtil.getDialog(sel.getName()));
				list.add(lo);
			}
		}
		return list;
	}
	
	/**
	 * One row for a single SlideText. Its sizes come from the outer pane's width at construction
	 * time and are not updated when the pane is resized.
	 */
	class SelectionTextPane extends JPanel
	{
		private SlideText text;
		private JTextArea jta;
		
		public SelectionTextPane(ActionListener al, SlideText text)
		{
			this.text = text;
			int width = EditorSelectionPane.this.getWidth();
			setPreferredSize(new Dimension(width-50,95));
			BoxLayout box = new BoxLayout(this,BoxLayout.Y_AXIS);
			setLayout(box);
			JPanel jp = new JPanel();
			jp.setPreferredSize(new Dimension(width-50,85));
			BoxLayout jpBox = new BoxLayout(jp,BoxLayout.Y_AXIS);
			jp.setLayout(jpBox);
			JPanel jp_buttons = new JPanel(new GridLayout(0,3,5,5));
			jp_buttons.setMaximumSize(new Dimension(width-50, 25));
			jp_buttons.setMinimumSize(new Dimension(width-50, 21));
			jp_buttons.setPreferredSize(new Dimension(width-50, 22));
			// The empty label fills the first of three grid cells, so the two buttons take the
			// right-hand cells.
			jp_buttons.add(new JLabel(""));
		    JButton jb = new JButton(Editor.REMOVE_TEXT);
		    // The uid suffix lets the shared listener in the outer pane tell which row sent the
		    // command.
		    jb.setActionCommand(Editor.REMOVE_TEXT + "_" + text.getUid());
		    jb.addActionListener(al);
			jp_buttons.add(jb);		    
		    jb = new JButton(Editor.SET_TARGET);
		    jb.setActionCommand(Editor.SET_TARGET + "_" + text.getUid());
		    jb.addActionListener(al);
			jp_buttons.add(jb);

			jp.add(jp_buttons);
			jp.add(Box.createRigidArea(new Dimension(0,5)));
			String txt = text.getText();
			// The stored text is a dialog key and is shown resolved; a null key gives an empty
			// text area.
			if (txt != null) txt = dialogUtil.getDialog(txt);
			jta = new JTextArea(txt);
			JScrollPane jsp = new JScrollPane(jta);
			jsp.setMinimumSize(new Dimension(width-50,50));
			jsp.setPreferredSize(new Dimension(width-50,50));
			jsp.setMaximumSize(new Dimension(width-50,50));
			jp.add(jsp);
			TitledBorder border = new TitledBorder(getBorder(), "");
			jp.setBorder(border);
			add(jp);
			add(Box.createRigidArea(new Dimension(0,5)));
		}
		
		/**
		 * Returns what the user typed, which DONE writes back; the SlideText itself is unchanged
		 * until then.
		 */
		public String getText() {return jta.getText();}
		public String getTarget() {return text.getTarget();}
		public void setTarget(String target) {text.setTarget(target);}
		public boolean hasUid(String uid) { return text.hasUid(uid); }
		public String getUid() {return text.getUid();}
	}
	/**
	 * Rebuilds every row from the given selection, dropping the rows of the previous selection.
	 */
	public void setSelection(SlideSelection selection, Slide slide)
	{
		this.slide = slide;
		this.selection = selection;
		jtf_title.setText(dialogUtil.getDialog(selection.getName()));
		// Empties the list by removing all of its own elements.
		textPanes.removeAll(textPanes);
		jp_texts.removeAll();
		if (selection.getTexts().size() > 0)
		{
			for (SlideText text : selection.getTexts())
			{
				SelectionTextPane stp = new SelectionTextPane(this, text);
				textPanes.add(stp);
				jp_texts.add(stp);
			}
		}
		jp_texts.setMinimumSize(new Dimension(getWidth()-30, 95*textPanes.size()));
		jp_texts.setPreferredSize(new Dimension(getWidth()-30, 95*textPanes.size()));
		revalidate();
		repaint();
	}
}
