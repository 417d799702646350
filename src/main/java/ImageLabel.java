/*
 * A Label that, once given an image, paints that image stretched over its whole size and draws its
 * own text over it with the stored font and color. Before an image is set, text, font and color
 * pass through to the ordinary Label; after that, the setters only store them and repaint.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;

public class ImageLabel extends Label  {
	/**
	 * While this is null, paint draws nothing and each setter hands its value to Label instead.
	 */
	private Image image = null;
	private String text;
	private Font font;
	private Color color;

	public void paint(Graphics g) {
		if (image != null) {
			Dimension d = getSize();
			g.drawImage(image, 0, 0, d.width, d.height, this);
			
			if (text != null) {
				if (font != null) {
					g.setFont(font);
				}
				
				if (color != null) {
					g.setColor(color);
				}
				
				if (text != null) {
					// The baseline sits at the font size plus one pixel, so with a 12-point font
					// the text is drawn at y 13, five pixels from the left edge.
					g.drawString(text, 5, g.getFont().getSize() + 1);
				}
			}
		}
	}
	
	public void setFont(Font font) {
		this.font = font;
		
		if (image == null) {
			super.setFont(font);
		}
		else {
			repaint();
		}
	}
	
	/**
	 * Text, font and color are always kept in fields, so values set before the image still appear
	 * over it on the next repaint.
	 */
	public void setImage(Image image) {
		this.image = image;
		repaint();
	}
	
	public void setForeground(Color color) {
		this.color = color;
		
		if (image == null) {
			super.setForeground(color);
		}
		else {
			repaint();
		}
	}
	
	public void setText(String text) {
		this.text = text;
		if (image == null) {
			super.setText(text);
		}
		else {
			repaint();
		}
	}
	
}
