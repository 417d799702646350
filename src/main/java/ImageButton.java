/*
 * Canvas that draws one image stretched to its own size. When clicked, it inserts its command text
 * into the linked InputField and returns focus there. Its size comes from the image at
 * construction, and the other mouse events do nothing.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ImageButton extends Canvas implements MouseListener {
    Image image;
    InputField listener;
    String command;

    public void mouseClicked(MouseEvent event) {
        listener.insertText(command);
        listener.requestFocus();
    }

    public void mousePressed(MouseEvent event) {
    }

    public ImageButton(Image image, InputField listener, String code) {
        this.image = image;
        // Image.getWidth and getHeight return -1 while the image is not yet loaded, so the size is
        // only right for an image that has already loaded.
        setSize(image.getWidth(this), image.getHeight(this));
        this.listener = listener;
        command = code;
        addMouseListener(this);
    }

    public void mouseReleased(MouseEvent event) {
    }

    public synchronized void paint(Graphics g) {
        g.drawImage(image, 0, 0, super.getSize().width, getSize().height, this);
    }

    /**
     * Calls paint directly without clearing the background first, since the image covers the whole
     * canvas.
     */
    public synchronized void update(Graphics g) {
        paint(g);
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }
}
