/*
 * Holds one card of a grid board as a slide object. It stores two type and level pairs, pixel
 * bounds with insets, grid cell indices, movable, removable and selected flags, and image, icon,
 * name and target strings. Hit tests and centers use the pixel bounds, while isNeighbor compares
 * grid cells only. save writes each field under a key "card_<uid>_<name>" and load reads them
 * back, so both depend on the uid given at construction. copy makes a full duplicate with the same
 * uid.
 */
package plugin.defaultplugin;

import java.util.Properties;

import melrotro.SlideObject;

public class Card implements SlideObject {

    // Kartentyp
    public final static String[] TYPES = new String[]{"PLAYER", "DOOR", "QUEST", "HINT", "LOCK", "KEY", "CHARAKTER", "BLOCK", "NULL"};
    public final static int TYPE_PLAYER = -1;
    public final static int TYPE_DOOR = -10;
    public final static int TYPE_CHARAKTER = -20;
    public final static int TYPE_QUEST = -30;
    public final static int TYPE_HINT = -40;
    public final static int TYPE_LOCK = -50;
    public final static int TYPE_KEY = -60;
    public final static int TYPE_BLOCK = -70;
    public final static int TYPE_NULL = -100;
    // Nachbarschaft
    public final static int NO_NEIGHBOR = 0;
    /**
     * Of these direction codes, isNeighbor returns only D_TOP, D_BOTTOM, D_LEFT, D_RIGHT or
     * NO_NEIGHBOR.
     */
    public final static int D_TOP = 1;
    public final static int D_LEFT = 2;
    public final static int D_BOTTOM = 3;
    public final static int D_RIGHT = 4;
    public final static int D_HORIZONTAL = 5;
    public final static int D_VERTICAL = 6;
    public final static int D_TOPLEFT = 7;
    public final static int D_BOTTOMLEFT =8;
    public final static int D_BOTTOMRIGHT=9;
    public final static int D_TOPRIGHT = 10;
    public final static int D_START=11;
    public final static int D_STOP=12;
    /**
     * Two type and level pairs kept side by side, and each is saved, loaded and copied separately.
     */
    private int type, level;
    private int type2, level2;
    private boolean removeable;
    /**
     * Pixel top-left corner plus insets. The insets are stored but are not used by isHit or
     * getCenter.
     */
    private int anchorX, anchorY, insetX, insetY;
    private int width, height;
    /**
     * Snapshot of the anchor, taken every time setSelected runs.
     */
    private int oldAnchorX, oldAnchorY;
    private boolean selected = false;
    /**
     * Grid cell of the card, saved under the keys posX and posY. The old pair uses oldPosX and
     * oldPosY.
     */
    private int oldIndexX, oldIndexY;
    private int indexX, indexY;
    private boolean moveable = false;
    private String uid;
    private String imageRef;
    private String iconRef;
    private String name;
    private String target;

    /**
     * The uid is fixed here and forms part of every saved key, and hasUid needs it to be non-null.
     */
    public Card(String uid) {
        this.uid = uid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType2() {
        return type2;
    }

    public void setRemoveable(boolean removeable) {
        this.removeable = removeable;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    /**
     * Parameters come in anchor, size, inset order, which differs from the order of the field
     * declarations.
     */
    public void setBounds(int anchorX, int anchorY, int width, int height, int insetX, int insetY) {
        this.width = width;
        this.height = height;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.insetX = insetX;
        this.insetY = insetY;
    }

    @Override
    public boolean isHit(int x, int y) {
        // The bounds are strict, so edges miss: with anchorX 10 and width 20, x from 11 to 29
        // hits, while 10 and 30 miss. The same holds on y.
        return x > anchorX && anchorX + width > x && y > anchorY && anchorY + height > y;
    }

    @Override
    public void moveBy(int x, int y) {
        anchorX = x;
        anchorY = y;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // The snapshot is taken for both true and false, so oldAnchor holds the position at the
        // last change of selection.
        this.selected = selected;
        oldAnchorX = anchorX;
        oldAnchorY = anchorY;
    }

    public int getOldAnchorX() {
        return oldAnchorX;
    }

    public int getOldAnchorY() {
        return oldAnchorY;
    }

    public int getOldIndexX() {
        return oldIndexX;
    }

    public int getOldIndexY() {
        return oldIndexY;
    }

    @Override
    public int getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(int anchorX) {
        this.anchorX = anchorX;
    }

    @Override
    public int getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(int anchorY) {
        this.anchorY = anchorY;
    }

    /**
     * Returns the side on which the given card lies next to this one,
     * or NO_NEIGHBOR if the two are not adjacent.
     */
    public int isNeighbor(Card c) {
        // Wenn auf oberer Linie dann...
        if (indexX == c.getIndexX() && (indexY - 1) == c.getIndexY()) {
            // A smaller indexY counts as top. With this card at (2,3), a card at (2,2) gives
            // D_TOP, while a card at (3,2) is diagonal and gives NO_NEIGHBOR. The same cell also
            // gives NO_NEIGHBOR.
            return D_TOP;

            // Wenn auf unterer Linie dann...
        } else if (indexX == c.getIndexX() && (indexY + 1) == c.getIndexY()) {
            return D_BOTTOM;

            // Wenn auf linker Linie dann.
        } else if (indexY == c.getIndexY() && (indexX - 1) == c.getIndexX()) {
            return D_LEFT;

            // Wenn auf rechter Linie dann.
        } else if (indexY == c.getIndexY() && (indexX + 1) == c.getIndexX()) {
            return D_RIGHT;

            // Wenn alles nicht's dann eben nicht's.
        } else {
            return NO_NEIGHBOR;
        }
    }

    public int[] getCenter() {
        // Integer division rounds down: anchorX 10 and width 25 give a center x of 22.
        return new int[]{anchorX + width / 2, anchorY + height / 2};
    }

    public boolean isMoveable() {
        return moveable;
    }

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public boolean isRemoveable() {
        return removeable;
    }

    public Card copy() {
        // The copy keeps the same uid, so it answers hasUid like the original and saves to the
        // same keys.
        Card c = new Card(getUid());
        c.setMoveable(moveable);
        c.setRemoveable(removeable);
        c.setAnchorX(anchorX);
        c.setAnchorY(anchorY);
        c.setInsetX(insetX);
        c.setInsetY(insetY);
        c.setType(type);
        c.setType2(type2);
        c.setImageRef(imageRef);
        c.setHeight(height);
        c.setWidth(width);
        c.setIndexX(indexX);
        c.setIndexY(indexY);
        c.setLevel(level);
        c.setLevel2(level2);
        c.setSelected(selected);
        c.setIconRef(iconRef);
        c.setName(name);
        c.setTarget(target);
        // Set after setSelected, which overwrote the old anchor with the current one, so these
        // lines bring back the original's snapshot.
        c.oldAnchorX = oldAnchorX;
        c.oldAnchorY = oldAnchorY;
        c.oldIndexX = oldIndexX;
        c.oldIndexY = oldIndexY;
        return c;
    }

    public void setInsetX(int insetX) {
        this.insetX = insetX;
    }

    public void setInsetY(int insetY) {
        this.insetY = insetY;
    }

    public void setIndexX(int posX) {
        this.indexX = posX;
    }

    public void setIndexY(int posY) {
        this.indexY = posY;
    }

    public int getInsetX() {
        return this.insetX;
    }

    public int getInsetY() {
        return this.insetY;
    }

    public int getIndexX() {
        return indexX;
    }

    public int getIndexY() {
        return indexY;
    }
    
    public void setPosition(int x,int y){
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getUid() {
        return uid;
    }

    public String getIconRef() {
        return this.iconRef;
    }

    public String getImageRef() {
        return this.imageRef;
    }

    public String getName() {
        return this.name;
    }

    public String getTarget() {
        return this.target;
    }

    public boolean hasUid(String uid) {
        // Throws if the card was built with a null uid.
        return this.uid.equals(uid);
    }

    public void load(Properties p) {
        // Every numeric key must exist and hold an int, or parseInt throws and all fields after it
        // stay unchanged. Missing boolean keys give false, and missing string keys give null.
        type = Integer.parseInt(p.getProperty("card_" + uid + "_type"));
        level = Integer.parseInt(p.getProperty("card_" + uid + "_level"));
        type2 = Integer.parseInt(p.getProperty("card_" + uid + "_type2"));
        level2 = Integer.parseInt(p.getProperty("card_" + uid + "_level2"));
        removeable = Boolean.parseBoolean(p.getProperty("card_" + uid + "_removeable"));
        anchorX = Integer.parseInt(p.getProperty("card_" + uid + "_anchorX"));
        anchorY = Integer.parseInt(p.getProperty("card_" + uid + "_anchorY"));
        insetX = Integer.parseInt(p.getProperty("card_" + uid + "_insetX"));
        insetY = Integer.parseInt(p.getProperty("card_" + uid + "_insetY"));
        width = Integer.parseInt(p.getProperty("card_" + uid + "_width"));
        height = Integer.parseInt(p.getProperty("card_" + uid + "_height"));
        oldAnchorX = Integer.parseInt(p.getProperty("card_" + uid + "_oldAnchorX"));
        oldAnchorY = Integer.parseInt(p.getProperty("card_" + uid + "_oldAnchorY"));
        selected = Boolean.parseBoolean(p.getProperty("card_" + uid + "_selected"));
        // The keys oldPosX, oldPosY, posX and posY fill the index fields, matching save.
        oldIndexX = Integer.parseInt(p.getProperty("card_" + uid + "_oldPosX"));
        oldIndexY = Integer.parseInt(p.getProperty("card_" + uid + "_oldPosY"));
        indexX = Integer.parseInt(p.getProperty("card_" + uid + "_posX"));
        indexY = Integer.parseInt(p.getProperty("card_" + uid + "_posY"));
        moveable = Boolean.parseBoolean(p.getProperty("card_" + uid + "_moveable"));
        imageRef = p.getProperty("card_" + uid + "_imageRef");
        iconRef = p.getProperty("card_" + uid + "_iconRef");
        name = p.getProperty("card_" + uid + "_name");
        target = p.getProperty("card_" + uid + "_target");
    }

    public Properties save(Properties p) {
        // Numbers and flags are written as decimal text or true/false, which load parses back.
        p.setProperty("card_" + uid + "_type", "" + type);
        p.setProperty("card_" + uid + "_level", "" + level);
        p.setProperty("card_" + uid + "_type2", "" + type2);
        p.setProperty("card_" + uid + "_level2", "" + level2);
        p.setProperty("card_" + uid + "_removeable", "" + removeable);
        p.setProperty("card_" + uid + "_anchorX", "" + anchorX);
        p.setProperty("card_" + uid + "_anchorY", "" + anchorY);
        p.setProperty("card_" + uid + "_insetX", "" + insetX);
        p.setProperty("card_" + uid + "_insetY", "" + insetY);
        p.setProperty("card_" + uid + "_width", "" + width);
        p.setProperty("card_" + uid + "_height", "" + height);
        p.setProperty("card_" + uid + "_oldAnchorX", "" + oldAnchorX);
        p.setProperty("card_" + uid + "_oldAnchorY", "" + oldAnchorY);
        p.setProperty("card_" + uid + "_selected", "" + selected);
        p.setProperty("card_" + uid + "_oldPosX", "" + oldIndexX);
        p.setProperty("card_" + uid + "_oldPosY", "" + oldIndexY);
        p.setProperty("card_" + uid + "_posX", "" + indexX);
        p.setProperty("card_" + uid + "_posY", "" + indexY);
        p.setProperty("card_" + uid + "_moveable", "" + moveable);
        // Properties rejects null values, so unset strings are left out, and load reads them back
        // as null.
        if (imageRef != null) p.setProperty("card_" + uid + "_imageRef", imageRef);
        if (iconRef != null) p.setProperty("card_" + uid + "_iconRef", iconRef);
        if (name != null) p.setProperty("card_" + uid + "_name", name);
        if (target != null) p.setProperty("card_" + uid + "_target", target);
        return p;
    }

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }

    public void setImageRef(String imageRef) {
        this.imageRef = imageRef;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
