/*
 * Declares what a slide needs from an element: geometry, grid index and inset, name and
 * references, hit testing and movement, plus Loadable persistence.
 */
package melrotro;

import java.util.Properties;

/**
 * Positioned, sized element of a slide. Slide.load recreates every entry as a MelroTroObject,
 * whatever type was saved.
 */
public interface SlideObject extends Loadable {

    int getAnchorX();

    int getAnchorY();

    int getHeight();

    String getIconRef();

    String getImageRef();

    String getName();

    String getTarget();

    String getUid();

    int getWidth();

    boolean hasUid(String uid);

    /**
     * MelroTroObject treats points on the border as misses.
     */
    boolean isHit(int x, int y);

    void load(Properties p);

    Properties save(Properties p);

    void setAnchorX(int anchorX);

    void setAnchorY(int anchorY);

    void setHeight(int height);

    void setIconRef(String iconRef);

    void setImageRef(String imageRef);

    void setName(String name);

    void setTarget(String target);

    void setWidth(int width);

    void setInsetX(int insetX);

    void setInsetY(int insetY);

    void setIndexX(int indexX);

    void setIndexY(int indexY);

    /**
     * In MelroTroObject this records the previous anchor, which getOldAnchorX and getOldAnchorY
     * return; moveBy does not.
     */
    void setPosition(int x,int y);

    void moveBy(int x,int y);

    int getInsetX();

    int getInsetY();

    int getOldAnchorX();
    int getOldAnchorY();

    int getIndexX();
    int getIndexY();
}
