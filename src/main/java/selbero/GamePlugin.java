/*
 * Adapts a PluginInterface for SelbeRo: title, size, save and load, start, init and mouse calls go
 * straight to the wrapped plugin, and draw paints the plugin's slide objects through
 * SelbeRo.drawObject. setPlugin has to come before any forwarding call, because those use the
 * plugin without a null check; only draw copes with a null plugin. SelbeRo makes one per slide
 * that has a non-empty plugin and paints it after the slide's own objects.
 */
package selbero;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Properties;

import melrotro.PluginInterface;
import melrotro.SlideObject;

public class GamePlugin
{
    private PluginInterface plugin;

    public GamePlugin() {}

    public PluginInterface getPlugin() { return plugin; }
    public void            setPlugin( PluginInterface plugin ) { this.plugin = plugin; }

    public void start() { plugin.start(); }
    public void kill() {}
    /**
     * Draws every slide object of the plugin as SelbeRo draws a slide's objects: a red frame,
     * and the image where the MediaManager has it.
     */
    public void draw( Graphics2D g )
    {
        if( plugin != null && plugin.getAllSlideObjects() != null )
        {
            // Red is the frame colour drawObject draws every plugin object with.
            g.setColor( Color.red );

            // Each list is copied before the inner loop, so drawing walks a snapshot instead of
            // the plugin's live list.
            for( ArrayList<SlideObject> objects : plugin.getAllSlideObjects().values() )
                for( SlideObject so : new ArrayList<SlideObject>( objects ) )
                    SelbeRo.drawObject( g, so );
        }
    }

    public String getTitle() { return plugin.getTitle(); }
    public void   setBounds( int width, int height ) { plugin.setSize( width, height ); }
    public void   load( Properties p ) { plugin.load( p ); }
    public Properties save( Properties p ) { return plugin.save( p ); }

    public void onPressed( int x, int y ) { plugin.onPressed( x, y); }
    public void onReleased( int x, int y ) { plugin.onReleased( x, y ); }
    public void onMoved( int x, int y ) { plugin.onMoved( x, y ); }
    public void init( String uid ) { plugin.init( uid ); }
}
