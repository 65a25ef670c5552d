/*
 * Holds one list entry's text, optional icon and colors, none of which change after construction.
 * toString returns the text, so a default list renderer shows it.
 */
package de.renlezo.generalclasses;

import java.awt.Color;

import javax.swing.ImageIcon;

public final class ListItem
{
    
    public final Color getForeground()
    {
        return foreground;
    }

    public final Color getBackground()
    {
        return background;
    }

    private String text;

    private ImageIcon icon;

    private Color foreground = null;

    private Color background = null;

    public ListItem(String text, ImageIcon icon, Object font, Color background, Color foreground)
    {
        this.text = text;
        this.icon = icon;
        this.foreground = foreground;
        this.background = background;
    }

    /**
     * Text-only item: the icon and both colors stay null.
     */
    public ListItem(String text)
    {
        this.text = text;
        this.icon = null;
    }

    public final ImageIcon getIcon()
    {
        return icon;
    }

    public final String getText()
    {
        return text;
    }
    
    public final String toString()
    {
        return text;
    }
    
}
