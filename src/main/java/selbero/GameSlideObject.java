/*
 * Pairs one SlideObject with over and pressed flags, both starting false.
 */
package selbero;

import melrotro.SlideObject;

class GameSlideObject
{
    private SlideObject object;
    private boolean    over    = false,
                       pressed = false;

    public GameSlideObject( SlideObject object )
    {
        this.object = object;
    }
}
