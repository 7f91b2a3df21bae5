/*
 * Holds one SlideText, its wrapped display lines and the box SelbeRo lays out for it.
 * paintComponent draws the box and lines from these values, and the mouse handler hit-tests the
 * box and follows its target.
 */
package selbero;

import java.util.ArrayList;

import melrotro.SlideText;

class GameSlideText
{
    private ArrayList<String> textStrings;
    private SlideText          text;
    private int               posX,
                              posY,
                              width,
                              height;
    private boolean           over = false,
                              pressed = false;

    public GameSlideText( SlideText text, ArrayList<String> textStrings )
    {
        this.textStrings = textStrings;
        this.text = text;
    }

    public void setBounds( int posX, int posY, int width, int height )
    {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
    }

    public void setTextStrings( ArrayList<String> textStrings ) { this.textStrings = textStrings; }

    public int getHeight() { return height; }

    public int getPosX() { return posX; }

    public int getPosY() { return posY; }

    public ArrayList<String> getTextStrings() { return textStrings; }

    public int getWidth() { return width; }

    /**
     * The comparisons are strict, so the border misses: with posX 25 and width 750, x 25 and x 775
     * miss and x 26 to 774 hit.
     */
    public boolean isHit( int x, int y )
    {
        return posX < x && posY < y && x < posX + width && y < posY + height;
    }

    public String getTarget() { return text.getTarget(); }
}
