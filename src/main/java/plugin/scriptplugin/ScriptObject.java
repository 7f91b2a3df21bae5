/*
 * ScriptObject keeps one slide element's position, size, look, flags and a map of typed script
 * variables, and stores them in a flat Properties as keys of the form uid plus "_" plus field
 * name. save writes each field, skipping null strings, then numbers the variable entries with a
 * value and a type tag. load reads the same keys back and rebuilds each "so" entry as a
 * ScriptObject loaded from the same Properties. During one load, a shared uid map lets objects
 * that refer to each other be built only once. Position changes made through setPosition keep the
 * prior anchor in the old anchor fields.
 */
package plugin.scriptplugin;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import melrotro.SlideObject;

public class ScriptObject implements SlideObject {

	//BASIC FIELDS
	private int anchorX;
	private int anchorY;

	//OFFSET FROM ANCHOR POINT
	private int insetX;
	private int insetY;
	private int width;
	private int height;
	private int indexX;
	private int indexY;

	//ASIGN UNIQUE ID
	private String uid;

	//VISUAL PROPERTIES
	private int color;
	private int ani;
	private String iconRef;
	private String imageRef;

	//POSSIBLE ANIMATION HELPER
	private int oldAnchorX;
	private int oldAnchorY;

	//SLOT FOR NAME
	private String name;

	//SLOT FOR SCRIPT TO EXECUTE CONCERNING THIS OBJECT TODO:REVISE
	private String target;

	//variables that may be needed
	private boolean removeable;
	private boolean moveable;
	private boolean selected;

	/**
	 * Holds the script variables; load only rebuilds entries tagged int, long, double, float,
	 * bool, str or so, and an entry with any other tag is not put back into the map.
	 */
	private HashMap<String, Object> objectVars = new HashMap<String, Object>();

	// The objects of the load in progress by uid, so that objects referring to each other are
	// loaded once and shared.
	private HashMap<String, ScriptObject> loading;

	public ScriptObject(String uid) {
		//assign
		this.uid = uid;

	}

	/**
	 * Shifts the anchor without touching the old anchor fields, unlike setPosition; for example,
	 * an anchor at (5,5) moved by (3,-2) becomes (8,3) while the old anchor stays where it was.
	 */
	public void moveBy(int x, int y) {
		this.anchorX += x;
		this.anchorY += y;
	}

	/**
	 * Sets the old anchor equal to the new one, so after this call no previous position is
	 * recorded.
	 */
	public void setBounds(int aX, int aY, int w, int h, int mX, int mY) {
		this.anchorX = aX;
		this.oldAnchorX = aX;
		this.anchorY = aY;
		this.oldAnchorY = aY;
		this.width = w;
		this.height = h;
		insetX = mX;
		insetY = mY;
	}

	/**
	 * The current anchor is copied to the old anchor before it is overwritten, so the pair always
	 * spans the latest move.
	 */
	public void setPosition(int x, int y) {
		this.oldAnchorX = this.anchorX;
		this.oldAnchorY = this.anchorY;
		this.anchorX = x;
		this.anchorY = y;
	}

	/**
	 * Every bound is strict, so edges miss: with the anchor at (10,10), width 20 and height 5, x
	 * values 11 to 29 and y values 11 to 14 hit, and x=10 or x=30 miss.
	 */
	public boolean isHit(int x, int y) {
		return anchorX < x
			&& anchorY < y
			&& x < anchorX + width
			&& y < anchorY + height;
	}

	public int getColor() {
		return color;
	}

	public void setColor(String c) {
		// The text is parsed as hex through a long and then narrowed, so eight digits with the top
		// bit set, such as FF000000, become a negative int rather than failing. save and load
		// write and read this field in decimal, not hex.
		this.color = (int) Long.parseLong(c, 16);
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int h) {
		this.height = h;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int w) {
		this.width = w;
	}

	public int getAnchorX() {
		return anchorX;
	}

	public void setAnchorX(int x) {
		this.anchorX = x;
	}

	public int getAnchorY() {
		return anchorY;
	}

	public void setAnchorY(int y) {
		this.anchorY = y;
	}

	public String getUid() {
		return uid;
	}

	public boolean hasUid(String id) {
		// uid must be non-null here, or this call throws.
		return this.uid.equals(id);
	}

	public int getAni() {
		return ani;
	}

	public void setAni(int ani) {
		this.ani = ani;
	}

	public String getIconRef() {
		return iconRef;
	}

	public void setIconRef(String iconRef) {
		this.iconRef = iconRef;
	}

	public String getImageRef() {
		return imageRef;
	}

	public void setImageRef(String imageRef) {
		this.imageRef = imageRef;
	}

	public void setIndex(int x, int y) {
		this.indexX = x;
		this.indexY = y;
	}

	public int getIndexX() {
		return indexX;
	}

	public void setIndexX(int indexX) {
		this.indexX = indexX;
	}

	public int getIndexY() {
		return indexY;
	}

	public void setIndexY(int indexY) {
		this.indexY = indexY;
	}

	public int getInsetX() {
		return insetX;
	}

	public void setInsetX(int insetX) {
		this.insetX = insetX;
	}

	public int getInsetY() {
		return insetY;
	}

	public void setInsetY(int insetY) {
		this.insetY = insetY;
	}

	public int getOldAnchorX() {
		return oldAnchorX;
	}

	public void setOldAnchorX(int oldAnchorX) {
		this.oldAnchorX = oldAnchorX;
	}

	public int getOldAnchorY() {
		return oldAnchorY;
	}

	public void setOldAnchorY(int oldAnchorY) {
		this.oldAnchorY = oldAnchorY;
	}

	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}

	@Override
	public void load(Properties p) {

		// Each numeric key must be present and hold an integer, since a missing key passes null to
		// parseInt and throws NumberFormatException. Missing boolean keys read as false and
		// missing string keys read as null.
		anchorX = Integer.parseInt(p.getProperty(uid + "_anchorX"));
		anchorY = Integer.parseInt(p.getProperty(uid + "_anchorY"));
		insetX = Integer.parseInt(p.getProperty(uid + "_insetX"));
		insetY = Integer.parseInt(p.getProperty(uid + "_insetY"));
		width = Integer.parseInt(p.getProperty(uid + "_width"));
		height = Integer.parseInt(p.getProperty(uid + "_height"));
		indexX = Integer.parseInt(p.getProperty(uid + "_indexX"));
		indexY = Integer.parseInt(p.getProperty(uid + "_indexY"));
		color = Integer.parseInt(p.getProperty(uid + "_color"));
		ani = Integer.parseInt(p.getProperty(uid + "_ani"));
		iconRef = p.getProperty(uid + "_iconRef");
		imageRef = p.getProperty(uid + "_imageRef");
		oldAnchorX = Integer.parseInt(p.getProperty(uid + "_oldAnchorX"));
		oldAnchorY = Integer.parseInt(p.getProperty(uid + "_oldAnchorY"));
		name = p.getProperty(uid + "_name");
		target = p.getProperty(uid + "_target");
		removeable = Boolean.parseBoolean(p.getProperty(uid + "_removeable"));
		moveable = Boolean.parseBoolean(p.getProperty(uid + "_moveable"));
		selected = Boolean.parseBoolean(p.getProperty(uid + "_selected"));

		//PROPERTIES OF THIS SCRIPTOBJECT HAVE BEEN SET

		if (loading == null) {
			loading = new HashMap<String, ScriptObject>();
		}
		// Registering this object before reading its variables means a reference cycle back to
		// this uid finds it here instead of recursing without end.
		loading.put(uid, this);
		int i = 0;
		objectVars = new HashMap<String, Object>();
		String key = null;
		String value = null;
		String type = null;

		//ADD POSSIBLE OBJECTVARS
		//ITERATE THROUGH POSSIBLE PROPERTIES
		while (p.containsKey(uid + "_objectVarsKey_" + i)) {

			//GET THE ENTRY FROM THE PROPS
			key = p.getProperty(uid + "_objectVarsKey_" + i);
			value = p.getProperty(uid + "_objectVarsValue_" + i);
			type = p.getProperty(uid + "_objectVarsType_" + i);
			i++;

			//PARSE THE VALUESTRING DEPENDING ON TYPE
			if (type.equals("int")) {
				// This constructor and the ones below throw NumberFormatException on text that
				// does not parse as the tagged type.
				objectVars.put(key, new Integer(value));
			}
			else if (type.equals("long")) {
				objectVars.put(key, new Long(value));
			}
			else if (type.equals("double")) {
				objectVars.put(key, new Double(value));
			}
			else if (type.equals("float")) {
				objectVars.put(key, new Float(value));
			}
			else if (type.equals("bool")) {
				objectVars.put(key, new Boolean(value));
			}
			else if (type.equals("str")) {
				objectVars.put(key, value);
			}
			else if (type.equals("so")) {
				//CREATE A NEW SCRIPTOBJECT AND LOAD IT FROM THE SAME PROPS, UNLESS THIS LOAD HAS IT
				ScriptObject so = loading.get(value);
				if (so == null) {
					so = new ScriptObject(value);
					// The child gets the shared map before loading, so its own references can
					// reuse objects this load has already built.
					so.loading = loading;
					so.load(p);
				}
				objectVars.put(key, so);
			}
		}
		// Only this object's reference is cleared; a parent that is still loading keeps the map
		// for its remaining entries.
		loading = null;
		//ADDING OBJECTVARS COMPLETE
	}

	@Override
	public Properties save(Properties p) {
		//ADD ALL RELIABLE PROPERTIES
		p.setProperty(uid + "_anchorX", "" + anchorX);
		p.setProperty(uid + "_anchorY", "" + anchorY);
		p.setProperty(uid + "_insetX", "" + insetX);
		p.setProperty(uid + "_insetY", "" + insetY);
		p.setProperty(uid + "_width", "" + width);
		p.setProperty(uid + "_height", "" + height);
		p.setProperty(uid + "_indexX", "" + indexX);
		p.setProperty(uid + "_indexY", "" + indexY);
		p.setProperty(uid + "_color", "" + color);
		p.setProperty(uid + "_ani", "" + ani);
		// A null reference is left out and reads back as null.
		if (iconRef != null) p.setProperty(uid + "_iconRef", iconRef);
		if (imageRef != null) p.setProperty(uid + "_imageRef", imageRef);
		p.setProperty(uid + "_oldAnchorX", "" + oldAnchorX);
		p.setProperty(uid + "_oldAnchorY", "" + oldAnchorY);
		if (name != null) p.setProperty(uid + "_name", name);
		if (target != null) p.setProperty(uid + "_target", target);
		p.setProperty(uid + "_removeable", "" + removeable);
		p.setProperty(uid + "_moveable", "" + moveable);
		p.setProperty(uid + "_selected", "" + selected);

		// Indices follow HashMap iteration order, which is unspecified, so the numbering can
		// differ between saves; load does not depend on the order.
		int i = 0;
		Set<String> keySet = objectVars.keySet();
		//ADD PROPERTIES FROM HASHMAP 
		for (String key : keySet) {
			//SAVE KEY
			p.setProperty(uid + "_objectVarsKey_" + i, "" + key);

			String value = "";
			String type = "";
			Object obj = objectVars.get(key);
			if (obj instanceof Integer) {
				value = "" + ((Integer) obj).intValue();
				type = "int";
			}
			else if (obj instanceof Long) {
				value = "" + ((Long) obj).longValue();
				type = "long";
			}
			else if (obj instanceof Double) {
				value = "" + ((Double) obj).doubleValue();
				type = "double";
			}
			else if (obj instanceof Float) {
				value = "" + ((Float) obj).floatValue();
				type = "float";
			}
			else if (obj instanceof Boolean) {
				value = "" + ((Boolean) obj).booleanValue();
				type = "bool";
			}
			else if (obj instanceof String) {
				value = "" + obj;
				type = "str";
			}
			else if (obj instanceof SlideObject) {
				// Only the uid is written; load expects that object's own fields under its uid in
				// the same Properties, and this method does not write them.
				value = "" + ((SlideObject) obj).getUid();
				type = "so";
			}
			// A value of any other type is written with an empty value and an empty type.
			p.setProperty(uid + "_objectVarsValue_" + i, "" + value);
			p.setProperty(uid + "_objectVarsType_" + i, "" + type);
			i++;

		}

		return p;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setTarget(String target) {
		this.target = target;
	}

	public boolean isMoveable() {
		return moveable;

	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public boolean isRemoveable() {
		return removeable;
	}

	public void setRemoveable(boolean removeable) {
		this.removeable = removeable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Object getObjectVar(String key) {
		return objectVars.get(key);
	}

	public void createObjectVar(String key, Object value) {
		// Creates the map on first use if it is null, then puts the value, replacing any existing
		// value under the same key.
		if (objectVars == null) {
			objectVars = new HashMap<String, Object>();
		}
		objectVars.put(key, value);
	}

}
