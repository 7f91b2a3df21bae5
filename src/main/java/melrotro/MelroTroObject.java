/*
 * Concrete slide element with a rectangle (anchor, width, height), grid index and inset values, a
 * name, image, icon and target references, and the anchor it had before the last setPosition. save
 * and load use keys prefixed so_ plus the uid in a Properties object shared with other objects, so
 * uids must differ among slide objects. Numeric fields are always written; strings only when
 * non-null.
 */
package melrotro;

import java.util.Properties;

public class MelroTroObject implements SlideObject {

    private int anchorX, anchorY;
    private int indexX, indexY;
    private int insetX, insetY;
    private int height, width;
    /**
     * Set only by the full constructor and by setPosition; moveBy leaves these alone.
     */
    private int oldAnchorX, oldAnchorY;
    private String uid;
    private String imageRef;
    private String name;
    private String iconRef;
    private String target;

    public MelroTroObject(String uid) {
        this.uid=uid;
    }

    public MelroTroObject(String uid, int anchorX, int anchorY, int width, int height) {
        this.uid=uid;
        this.anchorX=anchorX;
        this.anchorY=anchorY;
        this.oldAnchorX =anchorX;
        this.oldAnchorY =anchorY;
        this.height=height;
        this.width=width;
    }

    public String getUid() {
        return uid;
    }

    public void load(Properties p) {

        // Every numeric key must be present and hold an integer, because Integer.parseInt throws
        // NumberFormatException for null or non-numeric text. Fields assigned before the failing
        // key keep their new values.
        anchorX = Integer.parseInt(p.getProperty("so_"+uid+"_posX"));
        anchorY = Integer.parseInt(p.getProperty("so_"+uid+"_posY"));
        width = Integer.parseInt(p.getProperty("so_"+uid+"_width"));
        height = Integer.parseInt(p.getProperty("so_"+uid+"_height"));
        indexX = Integer.parseInt(p.getProperty("so_"+uid+"_indexX"));
        indexY = Integer.parseInt(p.getProperty("so_"+uid+"_indexY"));
        insetX = Integer.parseInt(p.getProperty("so_"+uid+"_insetX"));
        insetY = Integer.parseInt(p.getProperty("so_"+uid+"_insetY"));
        // The old anchor is not stored, so it keeps its current value. An unset name or
        // reference was not written, so it loads back as null.
        name=p.getProperty("so_"+uid+"_name");
        imageRef=p.getProperty("so_"+uid+"_imageRef");
        iconRef=p.getProperty("so_"+uid+"_iconRef");
        // target is replaced only when the key exists; save leaves it out while it is null.
        if(p.containsKey("so_"+uid+"_target")) {
            target=p.getProperty("so_"+uid+"_target");
        }

    }

    public Properties save(Properties p) {

        p.setProperty("so_"+uid+"_posX", ""+anchorX);
        p.setProperty("so_"+uid+"_posY", ""+anchorY);
        p.setProperty("so_"+uid+"_indexX", ""+indexX);
        p.setProperty("so_"+uid+"_indexY", ""+indexY);
        p.setProperty("so_"+uid+"_insetX", ""+insetX);
        p.setProperty("so_"+uid+"_insetY", ""+insetY);
        p.setProperty("so_"+uid+"_width", ""+width);
        p.setProperty("so_"+uid+"_height", ""+height);
        if(name!=null) p.setProperty("so_"+uid+"_name", name);
        if(imageRef!=null) p.setProperty("so_"+uid+"_imageRef", imageRef);
        if(iconRef!=null) p.setProperty("so_"+uid+"_iconRef", iconRef);
        if(target!=null) p.setProperty("so_"+uid+"_target", target);

        return p;
    }

    public boolean hasUid(String uid) {
        // Throws NullPointerException when this object's uid is null; a null argument just gives
        // false.
        return this.uid.equals(uid);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public int getAnchorX() {
        return anchorX;
    }

    public void setAnchorX(int anchorX) {
        this.anchorX = anchorX;
    }

    public int getAnchorY() {
        return anchorY;
    }

    public void setAnchorY(int anchorY) {
        this.anchorY = anchorY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isHit(int x, int y) {

        // Strict comparisons leave out the border. With anchorX 10 and width 20, x from 11 to 29
        // hits, while 10 and 30 do not; the same holds vertically.
        return anchorX<x && x<(anchorX+width) &&
               anchorY<y && y<(anchorY+height);

    }

    public String getImageRef() {
        return imageRef;
    }

    public void setImageRef(String imageRef) {
        this.imageRef = imageRef;
    }

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }

    public String getIconRef() {
        return iconRef;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * @return the oldAnchorX
     */
    public int getOldAnchorX() {
        return oldAnchorX;
    }

    /**
     * @return the oldAnchorY
     */
    public int getOldAnchorY() {
        return oldAnchorY;
    }

    public void moveBy(int x, int y) {
        // Shifts from the current anchor without touching the old anchor, so after several moves
        // the old anchor still holds the position from before the last setPosition.
        this.anchorX += x;
        this.anchorY += y;
    }

    public void setPosition(int x, int y) {
        // The old anchor is copied before the overwrite. Starting at (5,5), setPosition(10,20)
        // leaves old (5,5) and anchor (10,20).
        this.oldAnchorX = this.anchorX;
        this.oldAnchorY = this.anchorY;
        this.anchorX = x;
        this.anchorY = y;
    }

}
