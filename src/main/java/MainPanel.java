/*
 * Paints up to two images, each scaled to its given size into its own off-screen buffer over
 * fillColor and then drawn at its given position. update is overridden to call paint directly, so
 * the panel is not cleared first. Action events go to the ChatFrame handler and are reported as
 * handled.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

class MainPanel extends Panel {
    Image leftImage;
    Image rightImage;
    Image leftBuffer = null;
    Image rightBuffer = null;
    Graphics leftGraphics;
    Graphics rightGraphics;
    int leftWidth;
    int leftHeight;
    int rightWidth;
    int rightHeight;
    int leftX;
    int leftY;
    int rightX;
    int rightY;
    Color fillColor;
    ChatFrame handler;

    MainPanel(ChatFrame handler, Image leftImage, Image rightImage, int leftWidth, int leftHeight, int rightWidth, int rightHeight, int leftX, int leftY, int rightX, int rightY, Color fillColor) {
        this.handler = handler;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.leftWidth = leftWidth;
        this.leftHeight = leftHeight;
        this.rightWidth = rightWidth;
        this.rightHeight = rightHeight;
        this.leftX = leftX;
        this.leftY = leftY;
        this.rightX = rightX;
        this.rightY = rightY;
        this.fillColor = fillColor;
        setBackground(fillColor);
    }

    @Override
    public void paint(Graphics g) {
        // A null image or a zero width skips the left image.
        if (leftImage != null && leftWidth != 0) {
            // The buffer is created once, on the first paint, with the constructor's width and
            // height. It is refilled and redrawn on every paint.
            if (leftBuffer == null) {
                leftBuffer = createImage(leftWidth, leftHeight);
                leftGraphics = leftBuffer.getGraphics();
            }
            leftGraphics.setColor(fillColor);
            leftGraphics.fillRect(0, 0, leftWidth, leftHeight);
            leftGraphics.drawImage(leftImage, 0, 0, leftWidth, leftHeight,
                    this);
            g.drawImage(leftBuffer, leftX, leftY, this);
        }
        if (rightImage != null) {
            // A zero width ends paint, and since nothing follows, only the right image is skipped.
            if (rightWidth == 0) {
                return;
            }
            if (rightBuffer == null) {
                rightBuffer = createImage(rightWidth, rightHeight);
                rightGraphics = rightBuffer.getGraphics();
            }
            rightGraphics.setColor(fillColor);
            rightGraphics.fillRect(0, 0, rightWidth, rightHeight);
            rightGraphics.drawImage(rightImage, 0, 0, rightWidth, rightHeight, this);
            g.drawImage(rightBuffer, rightX, rightY, this);
        }
    }

    @Override
    public void update(Graphics g) {
        // The default update clears the background before painting; calling paint directly skips
        // that clearing.
        paint(g);
    }

    @Override
    public boolean action(Event event, Object arg) {
        handler.action(event, arg);
        // Returning true stops the event from being passed to the parent container.
        return true;
    }

    @Override
    public boolean handleEvent(Event evt) {
        return super.handleEvent(evt);
    }
}
